package im.actor.sdk.util.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import im.actor.sdk.R
import im.actor.sdk.util.DateUtils
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A value, a date or a text, in an oval with a remove mark. A tap on the value and a tap on the
 * mark go to the callback; a disabled view shows the value only.
 */
class OvalValueView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface EventCallBack {
        fun onContentClick()
        fun onRemoveClick()
    }

    private val value = TextView(context)
    private val remove = ImageView(context)
    private var callBack: EventCallBack? = null
    private var date = 0L
    private var timeEnable = false

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.rounded_24dp_bg_border_grey)
        setPadding(Screen.dp(12f), Screen.dp(6f), Screen.dp(8f), Screen.dp(6f))
        value.typeface = Fonts.regular()
        addView(value)
        remove.setImageResource(R.drawable.ic_cross)
        addView(remove, LayoutParams(Screen.dp(20f), Screen.dp(20f)).apply { marginStart = Screen.dp(8f) })
        value.setOnClickListener { callBack?.onContentClick() }
        remove.setOnClickListener { callBack?.onRemoveClick() }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        value.isEnabled = enabled
        remove.visibility = if (enabled) VISIBLE else GONE
    }

    fun setCallBack(callBack: EventCallBack) {
        this.callBack = callBack
    }

    /**
     * Whether a date is shown with its time of day.
     */
    fun setTimeEnable(timeEnable: Boolean) {
        this.timeEnable = timeEnable
        if (date != 0L) setDate(date)
    }

    /**
     * Shows the date in the app's calendar; 0 means none.
     */
    fun setDate(date: Long) {
        this.date = date
        if (date == 0L) {
            value.text = ""
        } else {
            val time = if (timeEnable) " " + SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(date)) else ""
            value.text = DateUtils.formatDate(date) + time
        }
    }

    fun getDate(): Long = date

    fun setText(text: CharSequence?) {
        date = 0
        value.text = text
    }
}
