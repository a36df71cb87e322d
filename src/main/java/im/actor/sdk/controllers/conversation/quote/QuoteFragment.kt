/*
 * Builds the quote bar in code: a 40dp thumbnail, a bold one-line title in the primary colour over
 * a one-line body, and a cross. The fields are lateinit and are set in onCreateView, so either
 * setContent must run only after the view is created. A tap on the cross reaches the parent
 * fragment only if it is a QuoteCallback.
 */
package im.actor.sdk.controllers.conversation.quote

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import im.actor.core.entity.content.FastThumb
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.view.link.LinkPreviewMetadata

/**
 * The bar over the chat's input: the message replied to (or edited), or the preview of a link in
 * the text; its cross tells the parent screen (a QuoteCallback).
 */
class QuoteFragment : BaseFragment() {

    private lateinit var thumb: AppCompatImageView
    private lateinit var title: AppCompatTextView
    private lateinit var body: AppCompatTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        thumb = AppCompatImageView(context)
        title = AppCompatTextView(context).apply {
            typeface = Fonts.bold()
            maxLines = 1
            setTextColor(ActorStyle.getPrimaryColor(context))
        }
        body = AppCompatTextView(context).apply { maxLines = 1 }
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(body)
        }
        val close = AppCompatImageView(context).apply {
            setImageResource(R.drawable.ic_cross)
            // If the parent fragment is not a QuoteCallback, the tap does nothing.
            setOnClickListener { (parentFragment as? QuoteCallback)?.onQuoteCancelled() }
        }
        return LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            val padding = Screen.dp(8f)
            setPadding(padding, padding, padding, padding)
            addView(thumb, LinearLayout.LayoutParams(Screen.dp(40f), Screen.dp(40f)))
            // The texts take the width left between the thumbnail and the cross.
            addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(close)
        }
    }

    fun setContent(metaData: LinkPreviewMetadata) {
        // A link preview never shows an image here, so a thumbnail left from an earlier message is
        // hidden.
        thumb.visibility = View.GONE
        // A preview with no title shows its URL in the title line.
        title.text = metaData.title ?: metaData.url
        body.text = metaData.description
    }

    /**
     * A reply shows its sender; an edit or a caption shows only the text being changed.
     */
    fun setContent(text: String, senderName: String?, fastThumb: FastThumb?, isQuote: Boolean) {
        // The fast thumb's bytes are decoded on the calling thread, and the image is shown only
        // when the message has them.
        val image = fastThumb?.image
        if (image != null) {
            thumb.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.size))
            thumb.visibility = View.VISIBLE
        } else {
            thumb.visibility = View.GONE
        }
        // When isQuote is false, senderName is ignored and the title is the edit label.
        title.text = if (isQuote) senderName else getString(R.string.messages_action_edit)
        body.text = text
    }
}
