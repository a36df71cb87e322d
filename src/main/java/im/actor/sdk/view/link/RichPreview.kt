/*
 * Fetches a web page and reads its preview. getPreview cancels any call still running, makes the
 * address absolute and enqueues an OkHttp call on a client shared by every instance. The callbacks
 * run on OkHttp's threads and report to the listener only while their call is not cancelled, so a
 * newer getPreview or detach silences older calls. parse reads meta tags by their property or name
 * attribute, falls back to the title tag and decodes HTML entities.
 */
package im.actor.sdk.view.link

import android.text.Html
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Fetches a web page and reads its preview: the Open Graph title and description, else the page
 * title and meta description. Only the latest request reports, until detach.
 */
class RichPreview(private val listener: ResponseListener) {

    private var call: Call? = null

    fun getPreview(url: String) {
        call?.cancel()
        val address = if (url.contains("://")) url else "http://$url"
        val request = try {
            Request.Builder().url(address).build()
        } catch (e: IllegalArgumentException) {
            listener.onError(e)
            return
        }
        call = client.newCall(request).apply {
            enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (!call.isCanceled()) listener.onError(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response even when reading fails. A missing body parses as
                    // empty text, which gives a preview with null title and description.
                    val html = response.use { it.body?.string() ?: "" }
                    if (!call.isCanceled()) listener.onData(parse(url, html))
                }
            })
        }
    }

    fun detach() {
        call?.cancel()
        call = null
    }

    companion object {
        private val client = OkHttpClient()
        private val META = Regex("<meta\\s[^>]*>", RegexOption.IGNORE_CASE)
        private val TITLE = Regex("<title[^>]*>([^<]*)</title>", RegexOption.IGNORE_CASE)

        private fun parse(url: String, html: String): LinkPreviewMetadata {
            val meta = HashMap<String, String>()
            for (tag in META.findAll(html)) {
                val key = attribute(tag.value, "property") ?: attribute(tag.value, "name") ?: continue
                val content = attribute(tag.value, "content") ?: continue
                // putIfAbsent keeps the first tag for each key, with keys compared in lower case.
                // For example, a second og:title tag is ignored.
                meta.putIfAbsent(key.lowercase(), content)
            }
            val title = meta["og:title"] ?: TITLE.find(html)?.groupValues?.get(1)
            val description = meta["og:description"] ?: meta["description"]
            return LinkPreviewMetadata(url, decode(title), decode(description))
        }

        private fun attribute(tag: String, name: String) =
            Regex("\\s$name\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", RegexOption.IGNORE_CASE).find(tag)?.let {
                it.groupValues[2].ifEmpty { it.groupValues[3] }
            }

        /**
         * Decodes entities, drops tags and trims the result. Null input gives null, and text that
         * is empty after trimming also becomes null.
         */
        private fun decode(text: String?) =
            text?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString().trim() }?.ifEmpty { null }
    }
}
