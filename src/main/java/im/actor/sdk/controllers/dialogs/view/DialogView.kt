/*
 * Builds a chat row in code: the avatar, then a column filling the remaining width with two lines.
 * Each line pairs a stretching start text with an end text sized to its content. bind fills the
 * row from a Dialog; unbind clears it for reuse.
 */
package im.actor.sdk.controllers.dialogs.view

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import im.actor.core.entity.Dialog
import im.actor.sdk.ActorStyle
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.view.avatar.AvatarView

import java.text.DateFormat

/**
 * A row of a chat list: the avatar, the title with the time of the last message, and that
 * message's text with the unread count.
 */
class DialogView(context: Context?) : LinearLayout(context) {

    private val avatar = AvatarView(getContext()).init(Screen.dp(48f), 20f)
    private val title = text(Fonts.medium(), ActorStyle.getTextPrimaryColor(getContext()))
    private val date = text(Fonts.light(), ActorStyle.getTextSecondaryColor(getContext()))
    private val message = text(Fonts.regular(), ActorStyle.getTextSecondaryColor(getContext()))
    /**
     * The minimum width keeps a one-digit count at least 22dp wide, with 6dp of padding on each
     * side for longer counts.
     */
    private val counter = text(Fonts.medium(), ActorStyle.getOnPrimaryColor(getContext())).apply {
        background = ActorStyle.getPrimaryRectangle18dp(getContext())
        gravity = Gravity.CENTER
        minWidth = Screen.dp(22f)
        setPadding(Screen.dp(6f), 0, Screen.dp(6f), 0)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(Screen.dp(16f), Screen.dp(8f), Screen.dp(16f), Screen.dp(8f))
        setBackgroundResource(LayoutUtil.getSelectableItemBackground(getContext()))
        addView(avatar, LayoutParams(Screen.dp(48f), Screen.dp(48f)))
        val texts = LinearLayout(getContext()).apply { orientation = VERTICAL }
        // Width 0 with weight 1 gives the column all the width left after the avatar and its 12dp
        // margin.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = Screen.dp(12f) })
        texts.addView(row(title, date))
        texts.addView(row(message, counter))
    }

    /**
     * One line, cut with an ellipsis at the end, so each row keeps a fixed height.
     */
    private fun text(typeface: android.graphics.Typeface, color: Int) = TextView(context).apply {
        this.typeface = typeface
        setTextColor(color)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * The start view takes the leftover width and the end view its own, so a long title is cut
     * short rather than the date.
     */
    private fun row(start: TextView, end: TextView) = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(start, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(end, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(dialog: Dialog, source: DialogsSource) {
        avatar.bind(dialog.dialogAvatar, dialog.dialogTitle, dialog.peer.peerId, dialog.groupType)
        title.text = dialog.dialogTitle
        message.text = dialog.text
        // A date of 0 or less shows no time. formatSameDayTime shows only the time when the
        // message is from today and only the date otherwise; for example, a message sent at 9:05
        // today shows as 9:05.
        date.text = if (dialog.date > 0) DateUtils.formatSameDayTime(dialog.date, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT) else null
        // The text is set even when the counter is hidden, so it is current whenever it appears.
        counter.text = LayoutUtil.formatNumber(dialog.unreadCount)
        // The share picker never shows unread counts.
        counter.visibility = if (dialog.unreadCount > 0 && source != DialogsSource.Share) VISIBLE else GONE
    }

    /**
     * Clears everything bind set, so a reused row shows nothing from its previous chat.
     */
    fun unbind() {
        avatar.unbind()
        title.text = null
        message.text = null
        date.text = null
        counter.visibility = GONE
    }

    companion object {
        /**
         * Rows take their colours from the theme when they are made; nothing is kept across a
         * theme change.
         */
        fun resetStyles() {
        }
    }
}
