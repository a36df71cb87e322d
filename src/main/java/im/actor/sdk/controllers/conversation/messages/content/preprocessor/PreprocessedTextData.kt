package im.actor.sdk.controllers.conversation.messages.content.preprocessor

import android.content.Context
import android.text.Spannable
import im.actor.sdk.view.markdown.AndroidMarkdown

/**
 * A message's text (or caption) ready to show: the plain text and its markdown form with links.
 */
class PreprocessedTextData(val text: String, val spannableString: Spannable?) : PreprocessedData() {

    companion object {
        @JvmStatic
        fun process(context: Context, text: String): PreprocessedTextData =
            PreprocessedTextData(text, AndroidMarkdown.processText(context, text))
    }
}
