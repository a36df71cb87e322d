/*
 * A one-line rounded text badge for messages, with optional tint, text color and click action. Its
 * styling is fixed once in init, and bind sets the per-use title, colors and listener. The
 * background color is applied as a tint over the rounded drawable, so changing the color keeps the
 * shape.
 */
package im.actor.sdk.controllers.conversation.messages

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity

import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

import im.actor.core.entity.Message
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getColorCompat

class MessageBadgeView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Applied once per instance, whichever constructor ran, so every badge starts with the same
     * drawable, padding, font and single-line ellipsizing.
     */
    init {
        background = AppCompatResources.getDrawable(context, R.drawable.rounded_24dp_bg)
        setPadding(Screen.dp(8f), 0, Screen.dp(8f), Screen.dp(4f))
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        typeface = Fonts.regular()
        maxLines = 1
        isSingleLine = true
    }

    /**
     * The argument is handled as a color resource id, not a packed color, because it is resolved
     * through getColorCompat before tinting.
     */
    override fun setBackgroundColor(color: Int) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(getColorCompat(context, color)))
    }

    /**
     * A resource id of 0 means the color is left as it was, whether from an earlier bind or the
     * drawable's default.
     */
    fun bind(title:String, @ColorRes backgroundColorRes:Int = 0, @ColorRes textColorRes:Int = 0, message: Message? = null, onClick: ((Message?) -> Unit)? = null) {
        text = title
        if (backgroundColorRes != 0) {
            setBackgroundColor(backgroundColorRes)
        }
        if (textColorRes != 0) {
            setTextColor(getColorCompat(context, textColorRes))
        }
        // The listener is always replaced, and set to null when onClick is absent, so a click set
        // by an earlier bind does not remain.
        if (onClick != null) {
            setOnClickListener{
                onClick.invoke(message)
            }
        } else {
            setOnClickListener(null)
        }
    }
}
