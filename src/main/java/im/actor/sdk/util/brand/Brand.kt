/*
 * Holds fixed build settings for one branded app and derives feature switches from them: official
 * status, store origin, assistant, reporting, calendars, languages and tab layout. Most values are
 * set once when the object is first used. The tab helpers all read hasSignal() and hasWorkSpace(),
 * so getTabIndex, getTabPosition and getTabsSequences stay consistent with each other. root trims
 * the navigation drawer at run time, and config passes the app id and name into ActorSDK.
 */
package im.actor.sdk.util.brand


import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.navigation.NavigationView

import im.actor.core.util.JavaUtil
import im.actor.core.util.StringUtil
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.ActorStyle
import im.actor.sdk.BuildConfig
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.util.LayoutUtil

import java.util.Locale

object Brand {

    /**
     * Computed once when the object initializes. The assistant, reporting, help, workspace tab and
     * default-tab choices all branch on it.
     */
    val isOfficial = JavaUtil.equalsE("firooze", "official") || JavaUtil.equalsE("firooze", "balonet")

    // Some callers read it as a call.
    @JvmName("isOfficialCall")
    fun isOfficial() = isOfficial
    const val APPLICATION_NAME = "Firooze"
    const val APP_PACKAGE_NAME = "link.zamin.balonet"
    const val SOURCE_URL = "https://brand.example"
    const val JOIN_LINK = "https://brand.example/join/"
    const val API_HTTP_URL = "https://api.brand.example"
    const val API_APP_ID = 1030
    const val HAS_NIGHT_MODE = true
    const val BRAND_STORE = "none"
    const val ID_SUFFIX = ".firooze"
    const val groupCallCount = 25
    // Push sender ID
    const val PUSH_ID = 0L
    const val defaultFont = "default"
    const val hasVoiceCall = false
    val endPoints = BuildConfig.ENDPOINTS
    val gateWays = BuildConfig.GATEWAYS
    /**
     * Both comparisons must hold. The second one checks the feature-list literal against an empty
     * string.
     */
    val isSupportAllFeatures = JavaUtil.equalsE("none", "none") && JavaUtil.equalsE("shop", "")
    val isDownloadedFromBazaar = JavaUtil.equalsE("none", "bazaar")
    val isDownloadedFromMyket = JavaUtil.equalsE("none", "myket")
    val isDownloadedFromIranapps = JavaUtil.equalsE("none", "iranapps")
    val isDownloadedFromCharkhoneh = JavaUtil.equalsE("none", "charkhoneh")
    val isDownloadedFromPlay = JavaUtil.equalsE("none", "play")
    /**
     * True for any store token other than "none", so it is true exactly when none of the "none"
     * checks would match.
     */
    val isDownloadedFromStore = !JavaUtil.equalsE("none", "none")

    /**
     * Only the official build gets an assistant name. hasAssistant then depends on isOfficial
     * alone, because otherwise the name is empty.
     */
    val assistantName: String = if (isOfficial) "balome" else ""
    val hasAssistant = isOfficial || !StringUtil.isNullOrEmpty(assistantName)
    val reportBotId = (if (isOfficial) 1 else 0)
    /**
     * Both operands are the same test, so reporting is on exactly when reportBotId is non-zero,
     * which happens only in the official build.
     */
    val isReportEnabled = (reportBotId != 0 || reportBotId != 0)

    // Some callers read it as a call.
    @JvmName("isReportEnabledCall")
    fun isReportEnabled() = isReportEnabled


    const val skipSlider = false
    const val hasWallet = false
    const val costCreateAccountSubSystem = 0
    const val costTypeWalletAuthentication = 0
    const val versionWalletAuthentication = 0
    const val hasReferralCode = false
    const val hasVideoCall = false

    const val STORE_RATING_URL = ""
    const val hastTermsAndConditions = true

    const val DEFAULT_TAB = "showcase"
    private const val HAS_CUSTOM_INTRO_PAGES = false
    const val IS_LOGO_CENTER = true

    private const val enabledCalendars = "persian,gregorian"
    /**
     * Mutable, so callers can change it after startup. It starts as "persian" because the enabled
     * list contains that word.
     */
    var defaultCalendar: String? = if (enabledCalendars.contains("persian")) "persian" else null

    private const val enabledLanguages = "fa,en"

    /**
     * Must be a lowercase code that matches a Lang constant once uppercased, since
     * getAvailableLanguages calls valueOf on it.
     */
    var defaultLanguage = (if (enabledLanguages.contains("fa")) "fa" else "en")

    @JvmField
    val hasThirdAccount = false

    fun isSupportFeature(feature: String): Boolean {
        // Uses substring tests. For example, "shop" or even "sh" is found inside "shop", so that
        // feature is unsupported unless isSupportAllFeatures holds. An empty feature string
        // matches too.
        return isSupportAllFeatures || !("none".contains(feature) || "shop".contains(feature))
    }

    fun config(cfg: ActorSDK) {
        cfg.setApiAppId(API_APP_ID)
        cfg.setAppName(APPLICATION_NAME)
    }

    fun isJustAdminPermittedToCreate(): Boolean {
        if (isOfficial) return false
        // A string always contains itself, so every non-official build returns true.
        return "create_subsystem".contains("create_subsystem")
    }

    /**
     * Official builds keep the drawer untouched. Other builds lose the share item, and the
     * assistant item is either renamed or removed.
     */
    fun root(activity: BaseActivity, navView: NavigationView) {
        if (isOfficial) return
        with(navView) {
            menu.removeItem(R.id.nav_share)
            if (hasAssistant)
                menu.findItem(R.id.nav_assistant).title = activity.getString(R.string.personal_assistant)
            else
                menu.removeItem(R.id.nav_assistant)
            // Guards getHeaderView(0), which needs at least one header. A missing headerProfile
            // view is skipped.
            if (headerCount > 0) {
                val navViewHeaderLayout = getHeaderView(0).findViewById<ConstraintLayout>(R.id.headerProfile)
                navViewHeaderLayout?.background = ActorStyle.getNavigationShape(activity)
            }
        }
    }

    /**
     * The trailing false makes this always false, so getDefaultTabIndex ignores the stored default
     * tab and uses DEFAULT_TAB.
     */
    fun canChooseDefaultTab() = needTabs() && false

    fun getDefaultTabIndex(): Int {
        if (isOfficial) {
            return 0
        }
        // In a non-official build without signal or workspace, "showcase" maps to position 1.
        return getTabPosition(if (canChooseDefaultTab() && !ActorSDKApplication.getDefaultTab().isNullOrEmpty())
            ActorSDKApplication.getDefaultTab()!!
        else
            DEFAULT_TAB)
    }

    /**
     * Inverse of getTabPosition. Any index outside the mapped range falls back to "home". For
     * example, with the workspace tab but no signal tab, 1 is "workspace", 2 is "showcase" and 3
     * is "contacts".
     */
    fun getTabIndex(index: Int): String {
        return if (hasSignal()) {
            if (hasWorkSpace()) {
                when (index) {
                    1 -> "workspace"
                    2 -> "showcase"
                    3 -> "signal"
                    4 -> "contacts"
                    else -> "home"
                }
            } else {
                when (index) {
                    1 -> "showcase"
                    2 -> "signal"
                    3 -> "contacts"
                    else -> "home"
                }
            }
        } else {
            if (hasWorkSpace()) {
                when (index) {
                    1 -> "workspace"
                    2 -> "showcase"
                    3 -> "contacts"
                    else -> "home"
                }
            } else {
                when (index) {
                    1 -> "showcase"
                    2 -> "contacts"
                    else -> "home"
                }
            }
        }
    }

    /**
     * Unknown names return 0, which is the home tab position. The order here must match
     * getTabsSequences, or tab indices will point at the wrong tab.
     */
    fun getTabPosition(TabName: String): Int {
        return if (hasSignal()) {
            if (hasWorkSpace()) {
                when (TabName) {
                    "workspace" -> 1
                    "showcase" -> 2
                    "signal" -> 3
                    "contacts" -> 4
                    else -> 0
                }
            } else {
                when (TabName) {
                    "showcase" -> 1
                    "signal" -> 2
                    "contacts" -> 3
                    else -> 0
                }
            }
        } else {
            if (hasWorkSpace()) {
                when (TabName) {
                    "workspace" -> 1
                    "showcase" -> 2
                    "contacts" -> 3
                    else -> 0
                }
            } else {
                when (TabName) {
                    "showcase" -> 1
                    "contacts" -> 2
                    else -> 0
                }
            }
        }
    }

    fun intro(activity: BaseActivity) {
    }

    /**
     * Returns the tabs in the same order that getTabPosition numbers them when hasSignal() is
     * false. The workspace tab sits directly after home.
     */
    fun getTabsSequences(homeTab: Tab,
                         workSpace: Tab,
                         showcaseTab: Tab,
                         contactsTab: Tab): Array<Tab> {
        return if (hasWorkSpace())
            if (Brand.hasContactsTab())
                arrayOf(homeTab, workSpace, showcaseTab, contactsTab)
            else
                arrayOf(homeTab, workSpace, showcaseTab)
        else
            if (Brand.hasContactsTab())
                arrayOf(homeTab, showcaseTab, contactsTab)
            else
                arrayOf(homeTab, showcaseTab)
    }

    fun isPersianCalendarEnabled(): Boolean {
        return enabledCalendars.contains("persian")
    }

    fun isGregorianCalendarEnabled(): Boolean {
        return enabledCalendars.contains("gregorian")
    }

    fun isHijriCalendarEnabled(): Boolean {
        return enabledCalendars.contains("hijri")
    }

    fun canChooseCalendars(): Boolean {
        // "persian,gregorian" splits into two entries, so this returns true.
        return enabledCalendars.split(",").size > 1
    }

    fun getAvailableLanguages(): List<LayoutUtil.Lang> {
        val defaultLanguage = LayoutUtil.Lang.valueOf(defaultLanguage.uppercase(Locale.ROOT))
        // Puts the default language first and then the remaining enabled ones in list order. With
        // "fa" as the default this gives [FA, EN]. An unknown code makes valueOf throw.
        return arrayListOf(defaultLanguage).apply { addAll(enabledLanguages.split(",").map { LayoutUtil.Lang.valueOf(it.uppercase(Locale.ROOT)) }.filter { it != defaultLanguage }) }
    }

    fun isFaLanguageEnabled(): Boolean {
        return enabledLanguages.contains("fa")
    }

    fun isEnLanguageEnabled(): Boolean {
        return enabledLanguages.contains("en")
    }

    fun isArLanguageEnabled(): Boolean {
        return enabledLanguages.contains("ar")
    }

    fun isHyLanguageEnabled(): Boolean {
        return enabledLanguages.contains("hy")
    }

    /**
     * Counts the comma-separated codes. "fa,en" gives 2, so the user can choose a language.
     */
    fun canChooseLanguage() = enabledLanguages.split(",").size > 1

    fun getConsoleBotId(): Int? {
        return null
    }

    fun hasContactsTab() = true

    fun hasCustomIntroSlider() = false

    fun hasHelp() = isOfficial

    fun hasSignal() = false

    fun hasWorkSpace() = isOfficial

    fun needTabs() = true
}
