package im.actor.core.modules.workspace.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Holds a CalendarView, which it shows as the whole month or, shrunk, as the selected day's week.
 */
class CalendarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    private fun calendarView(): CalendarView? = (0 until childCount).map { getChildAt(it) }.filterIsInstance<CalendarView>().firstOrNull()

    fun shrink() {
        calendarView()?.setWeekMode(true)
    }

    fun expand() {
        calendarView()?.setWeekMode(false)
    }
}
