package im.actor.sdk

import android.app.Application
import android.content.Context
import android.content.res.Configuration

import coil.Coil

import com.facebook.drawee.backends.pipeline.Fresco

import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.core.utils.buildImageLoader
import im.actor.sdk.controllers.activity.LocaleInterceptor
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.brand.Brand

import io.github.inflationx.viewpump.ViewPump

import java.util.Locale

/**
 * The application of the messenger: applies the chosen language, then starts ActorSDK. Keeps the
 * app-wide settings: calendar, default tab and font scale.
 */
open class ActorSDKApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Fresco.initialize(this)
        Coil.setImageLoader(buildImageLoader(this))
        ViewPump.init(ViewPump.builder().addInterceptor(LocaleInterceptor()).build())
        setLocale(this, false)
        LayoutUtil.init(this)
        ActorSDK.sharedActor().createActor(this)
    }

    companion object {
        private const val SETTINGS = "settings"
        private lateinit var instance: ActorSDKApplication

        /**
         * The style of the text sizes (FontStyle attributes) that ActorStyle reads.
         */
        @JvmField
        var currentFontScaleStyle = R.style.FontStyle_Normal

        private fun settings() = instance.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)

        @JvmStatic
        fun getDefaultTab(): String? = settings().getString("default_tab", null)

        /**
         * The calendar the user chose, else the brand's default one.
         */
        @JvmStatic
        fun getCalendarType(): CalendarType {
            val id = settings().getInt("calendar_type", 0)
            if (id != 0) return CalendarType.fromId(id)
            return if (Brand.defaultCalendar == "gregorian") CalendarType.GREGORIAN else CalendarType.PERSIAN
        }

        @JvmStatic
        fun setCalendarType(context: Context, type: CalendarType) {
            context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putInt("calendar_type", type.id).apply()
        }

        /**
         * Applies the language saved in the "locale" preferences, if one was chosen.
         */
        @JvmStatic
        fun setLocale(context: Context, wrap: Boolean): Context {
            val prefs = context.getSharedPreferences("locale", Context.MODE_PRIVATE)
            val lang = prefs.getString("lang", null) ?: return context
            return setLocale(context, lang, prefs.getString("country", "") ?: "", wrap)!!
        }

        /**
         * With wrap, returns a context in that locale; without, changes the resources of the
         * context (and of the application) in place and returns the context.
         */
        @JvmStatic
        fun setLocale(context: Context?, lang: String, country: String, wrap: Boolean): Context? {
            if (context == null) return null
            val locale = Locale(lang, country)
            Locale.setDefault(locale)
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            if (wrap) {
                return context.createConfigurationContext(config)
            }
            @Suppress("DEPRECATION")
            for (resources in setOf(context.resources, context.applicationContext.resources)) {
                resources.updateConfiguration(config, resources.displayMetrics)
            }
            LayoutUtil.init(context)
            return context
        }
    }
}
