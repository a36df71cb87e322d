package im.actor.sdk.controllers.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Links of pages that are not web pages: they open in the apps that handle them.
 */
object IntentUtil {

    /**
     * An intent: link opens its intent; when no app takes it, its fallback page.
     */
    fun intentScheme(context: Context, url: String) {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            view(context, Uri.parse(intent.getStringExtra("browser_fallback_url") ?: throw e))
        }
    }

    fun view(context: Context, uri: Uri) {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
