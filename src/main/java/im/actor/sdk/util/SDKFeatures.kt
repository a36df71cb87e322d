package im.actor.sdk.util

import android.content.pm.PackageManager
import im.actor.runtime.android.AndroidContext

/**
 * Features that depend on outside services. Map images and the location picker need a Google
 * Maps key in the app's manifest (meta-data com.google.android.geo.API_KEY).
 */
object SDKFeatures {

    /**
     * The app's Google Maps key, or "" when the manifest has none.
     */
    val apiKey: String by lazy {
        val context = AndroidContext.getContext()
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("com.google.android.geo.API_KEY") ?: ""
    }

    fun isGoogleMapsSupported(): Boolean = apiKey.isNotEmpty()
}
