package im.actor.sdk.view.emoji.keyboard.emoji

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.viewpager2.widget.ViewPager2
import im.actor.core.entity.Sticker
import im.actor.sdk.ActorStyle
import im.actor.sdk.util.Screen
import im.actor.sdk.view.PagerSlidingTabStrip
import im.actor.sdk.view.emoji.keyboard.KeyboardStatusListener
import im.actor.sdk.view.emoji.keyboard.emoji.smiles.SmilePagerAdapter

/**
 * A panel of emoji pages at the bottom of the window, in place of the soft keyboard, that types
 * the tapped smile into the edit text; with showStickers, a last page of stickers, whose tapped
 * sticker goes to onStickerClicked.
 */
class EmojiKeyboard(private val activity: Activity, private val editText: EditText, showStickers: Boolean) {

    private val adapter = SmilePagerAdapter(this, showStickers)
    private var listener: KeyboardStatusListener? = null
    var onStickerClicked: ((Sticker) -> Unit)? = null
    private val popup: PopupWindow

    init {
        val pager = ViewPager2(activity).apply { adapter = this@EmojiKeyboard.adapter }
        val tabs = PagerSlidingTabStrip(activity).apply { setViewPager(pager) }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ActorStyle.getBackgroundColor(activity))
            addView(tabs, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(280f), false).apply {
            setOnDismissListener { listener?.onDismiss() }
        }
    }

    fun setKeyboardStatusListener(listener: KeyboardStatusListener) {
        this.listener = listener
    }

    val isShowing: Boolean
        get() = popup.isShowing

    fun toggle() {
        if (popup.isShowing) dismiss() else show()
    }

    private fun show() {
        if (popup.isShowing || activity.isFinishing) return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
        popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        listener?.onShow()
    }

    /**
     * @param animated whether the panel slides away instead of disappearing at once
     */
    fun dismiss(animated: Boolean = false) {
        if (!popup.isShowing) return
        popup.animationStyle = if (animated) android.R.style.Animation_InputMethod else 0
        popup.update()
        popup.dismiss()
    }

    /**
     * Closes the panel if it is open; true when it was.
     */
    fun onBackPressed(): Boolean {
        if (!popup.isShowing) return false
        dismiss()
        return true
    }

    /**
     * The window changed size, so an open panel is closed.
     */
    fun onConfigurationChange() = dismiss()

    fun destroy() = dismiss()

    fun release() {
        dismiss()
        adapter.release()
    }

    /**
     * Types the smile in place of the edit text's selection.
     */
    fun onEmojiClicked(smile: String) {
        val start = maxOf(editText.selectionStart, 0)
        val end = maxOf(editText.selectionEnd, 0)
        editText.text.replace(minOf(start, end), maxOf(start, end), smile)
    }
}
