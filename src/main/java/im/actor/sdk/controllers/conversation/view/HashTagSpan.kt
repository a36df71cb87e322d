package im.actor.sdk.controllers.conversation.view

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A #tag in a text, in the given colour; a tap hands the tag to the nearest fragment around the
 * text that listens for tags (the chat, which searches for it).
 */
class HashTagSpan(context: Context, private val hashTag: String, colorRes: Int) : ClickableSpan() {

    private val color = ContextCompat.getColor(context, colorRes)

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        val fragment = try {
            FragmentManager.findFragment<Fragment>(widget)
        } catch (e: IllegalStateException) {
            return
        }
        generateSequence(fragment) { it.parentFragment }
            .filterIsInstance<HashTagListener>()
            .firstOrNull()
            ?.onHashTagClicked(hashTag)
    }

    interface HashTagListener {
        fun onHashTagClicked(hashTag: String)
    }
}
