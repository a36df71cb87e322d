/*
 * Shows one icon and one line of text in a padded horizontal row, and keeps the millisecond value
 * it last displayed so that callers can read it back through date or time. showDate and showTime
 * set the text through the messenger's formatter. setCallBack turns a tap anywhere on the row into
 * onDateClick.
 */
package im.actor.core.modules.workspace.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen

/**
 * A date or a time of an event (milliseconds; 0 while none is chosen) with its icon; a tap asks
 * the callback to pick it.
 */
class CalendarEventDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface EventCallBack {
        fun onDateClick()
    }

    private val icon = AppCompatImageView(context)
    private val text = AppCompatTextView(context)

    /**
     * Both stay 0 until showDate or showTime is called, and only this view can set them.
     */
    var date = 0L
        private set
    var time = 0L
        private set

    init {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        addView(icon, LayoutParams(Screen.dp(24), Screen.dp(24)))
        // marginStart puts the gap on the icon's side in both left-to-right and right-to-left
        // layouts.
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = Screen.dp(16) })
    }

    fun setCallBack(callBack: EventCallBack) {
        setOnClickListener { callBack.onDateClick() }
    }

    fun setIcon(res: Int) {
        icon.setImageResource(res)
    }

    fun showDate(millis: Long) {
        date = millis
        text.text = ActorSDKMessenger.messenger().formatter.formatDateFull(millis)
    }

    fun showTime(millis: Long) {
        time = millis
        text.text = if (millis == 0L) context.getString(R.string.calendar_please_add_reminder_time)
        else ActorSDKMessenger.messenger().formatter.formatTime(millis)
    }
}
