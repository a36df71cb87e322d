/*
 * Hosts the shop settings screens and the product view in one activity. onCreate reads the
 * FRAGMENT_ID int extra, maps it through ShopConstants to a new fragment and shows it. Shown
 * fragments can read further extras from this activity's intent; EditProductFragment, for one,
 * reads PARAM_1 there.
 */
package im.actor.core.modules.shop.controller

import android.os.Bundle
import im.actor.core.modules.shop.controller.settings.CategoriesFragment
import im.actor.core.modules.shop.controller.settings.EditProductFragment
import im.actor.core.modules.shop.controller.settings.GeneralSettingFragment
import im.actor.core.modules.shop.controller.settings.IntroSliderSettingFragment
import im.actor.core.modules.shop.controller.settings.ManageProductsFragment
import im.actor.core.modules.shop.controller.settings.ShopAuthenticationFragment
import im.actor.core.modules.shop.controller.settings.ShopCurrencySettingFragment
import im.actor.core.modules.shop.controller.settings.ShopDeliverySettingFragment
import im.actor.core.modules.shop.controller.settings.ShopProductFragment
import im.actor.core.modules.shop.controller.settings.ShopShowcaseSettingFragment
import im.actor.core.modules.shop.controller.settings.TermsConditionsFragment
import im.actor.core.modules.shop.util.ShopConstants
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Opens the shop screen that the FRAGMENT_ID extra of ShopIntents names.
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the shown fragment, so creating a new one
        // here would add a second copy.
        if (savedInstanceState != null) return
        // A missing extra reads as 0.
        val fragment = when (intent.getIntExtra("FRAGMENT_ID", 0)) {
            ShopConstants.FRAG_SETTINGS_CATEGORIES -> CategoriesFragment()
            ShopConstants.FRAG_SETTINGS_CREATE_PRODUCT -> EditProductFragment()
            ShopConstants.FRAG_SETTINGS_MANAGE_PRODUCTS -> ManageProductsFragment()
            ShopConstants.FRAG_SETTINGS_DELIVERY -> ShopDeliverySettingFragment()
            ShopConstants.FRAG_SETTINGS_GENERAL_SETTING -> GeneralSettingFragment()
            ShopConstants.FRAG_SETTINGS_AUTHENTICATION -> ShopAuthenticationFragment()
            ShopConstants.FRAG_SETTINGS_INTRO_SLIDER -> IntroSliderSettingFragment()
            ShopConstants.FRAG_SETTINGS_SHOWCASE -> ShopShowcaseSettingFragment()
            ShopConstants.FRAG_SETTINGS_CURRENCY -> ShopCurrencySettingFragment()
            ShopConstants.FRAG_SETTINGS_TERMS -> TermsConditionsFragment()
            ShopConstants.FRAG_SHOW_PRODUCT -> ShopProductFragment()
            else -> null
        }
        // An unknown id shows nothing and leaves the activity empty.
        fragment?.let { showFragment(it, false) }
    }
}
