package im.actor.sdk.view.emoji.stickers

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import im.actor.sdk.R
import im.actor.sdk.view.emoji.keyboard.emoji.EmojiKeyboard

/**
 * The stickers page of the emoji keyboard. The messenger offers no sticker packs to list, so the
 * page tells that there are none.
 */
@SuppressLint("ViewConstructor")
class StickersView(context: Context, keyboard: EmojiKeyboard) : FrameLayout(context) {

    init {
        addView(TextView(context).apply {
            setText(R.string.stickers_empty)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun release() {
        removeAllViews()
    }
}
