/*
 * Lays out a quote as two stacked lines: the sender in bold on one line over the text on up to two
 * lines. bind fills both from a MessageQuote. The two colour properties push each new value into
 * their view when assigned.
 */
package im.actor.sdk.controllers.conversation.quote

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import im.actor.core.entity.MessageQuote
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen

/**
 * The message that a message replies to, inside its bubble: the sender's name over its text.
 */
class QuoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val senderView = AppCompatTextView(context).apply { typeface = Fonts.bold(); maxLines = 1 }
    private val bodyView = AppCompatTextView(context).apply { maxLines = 2 }

    init {
        orientation = VERTICAL
        setPadding(Screen.dp(8f), Screen.dp(4f), Screen.dp(8f), Screen.dp(4f))
        addView(senderView)
        addView(bodyView)
    }

    fun bind(quote: MessageQuote) {
        senderView.text = quote.name
        bodyView.text = quote.text
    }

    /**
     * The initial 0 goes straight to the backing field without running the setter, so the view
     * keeps its default colour until a value is assigned.
     */
    var senderTextColor: Int = 0
        set(value) {
            field = value
            senderView.setTextColor(value)
        }

    var bodyTextColor: Int = 0
        set(value) {
            field = value
            bodyView.setTextColor(value)
        }
}
