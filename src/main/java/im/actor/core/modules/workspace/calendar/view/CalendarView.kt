/*
 * Builds the calendar widget: a hidden year picker on top, then a month view and a week view
 * created from classes the caller gives, all fed from one shared CalendarViewDelegate. The state
 * lives in selected, shownYear and shownMonth. Taps, flings, scrollToCalendar and the month grid
 * go through select or showMonth, which end in refresh; refresh rebuilds both day lists and picks
 * which view is visible. Today's date and the calendar type are read once, when the view is built.
 */
package im.actor.core.modules.workspace.calendar.view

import android.content.Context
import android.icu.text.DateFormat
import android.icu.util.ULocale
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.calendar.util.CalendarUtil
import im.actor.core.modules.workspace.calendar.util.CalendarViewDelegate
import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.util.persian.calendar.helpers.DateConverter
import java.util.Locale
import kotlin.math.abs

/**
 * A month (or, inside a shrunk CalendarLayout, a week) of the calendar that the user chose, in
 * which a day is selected; a swipe sideways goes to the next or previous month (week), up or
 * down shrinks or expands the parent CalendarLayout. The year layout picks a month of a year.
 * The views that draw the days are given by class (setMonthView, setWeekView).
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar)
        fun onCalendarSelect(calendar: Calendar, isClick: Boolean, changed: Boolean)
    }

    interface OnYearChangeListener {
        fun onYearChange(year: Int)
    }

    val isPersianType = ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN
    /**
     * Today comes from the device's Gregorian date and is converted in Persian mode, so its
     * numbers match the days that CalendarUtil produces for the same type.
     */
    private val today: Calendar = CivilDate().let {
        if (isPersianType) DateConverter.civilToPersian(it).let { p -> CalendarUtil.create(p.year, p.month, p.dayOfMonth, true) }
        else CalendarUtil.create(it.year, it.month, it.dayOfMonth, false)
    }
    val curYear: Int get() = today.year
    /**
     * The allowed range is today's year plus or minus 100, and select rejects any day outside it.
     */
    private val delegate = CalendarViewDelegate(context, today.year)
    private var selected: Calendar = today
    private var shownYear = today.year
    private var shownMonth = today.month
    private var monthView: WorkspaceMonthView? = null
    private var weekView: WorkspaceMonthView? = null
    private var weekMode = false
    /**
     * This is the year shown in the year picker, kept apart from shownYear so that paging years
     * there does not move the month on screen.
     */
    private var yearShown = today.year
    private val yearTitle = AppCompatTextView(context).apply { gravity = Gravity.CENTER }
    private val yearLayout = LinearLayout(context).apply {
        orientation = VERTICAL
        visibility = View.GONE
    }
    private var selectListener: OnCalendarSelectListener? = null
    private var yearListener: OnYearChangeListener? = null

    var isShowYearSelectedLayout = false
        private set

    val isSelectedDayPaintAgenda: Boolean get() = delegate.isSelectedDayPaintAgenda()

    val currentDateString: String get() = getCurrentDateString(selected)

    val currentCalendarTimeMillis: Long get() = selected.timeInMillis

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (abs(velocityX) > abs(velocityY)) {
                // A leftward fling (negative velocityX) means forward in a left-to-right layout,
                // and the RTL comparison flips it: velocityX -800 gives true != false, so forward,
                // while the same fling in RTL gives true != true, so backward.
                val forward = (velocityX < 0) != (layoutDirection == View.LAYOUT_DIRECTION_RTL)
                if (weekMode) {
                    // In week mode the selection itself moves by seven days, and select then shows
                    // the new month if the week crossed into one.
                    select(CalendarUtil.addDays(selected, if (forward) 7 else -7), true)
                } else {
                    // The month may become 0 or 13 here; showMonth carries it into the previous or
                    // next year.
                    showMonth(shownYear, shownMonth + if (forward) 1 else -1)
                }
            } else {
                (parent as? CalendarLayout)?.let { if (velocityY > 0) it.expand() else it.shrink() }
            }
            return true
        }
    })

    /**
     * The year picker is added first, so the day views that addDaysView appends later sit below
     * it.
     */
    init {
        orientation = VERTICAL
        val yearBar = LinearLayout(context).apply { gravity = Gravity.CENTER }
        yearBar.addView(yearButton("‹", -1))
        yearBar.addView(yearTitle, LayoutParams(Screen.dp(120), LayoutParams.WRAP_CONTENT))
        yearBar.addView(yearButton("›", 1))
        yearLayout.addView(yearBar)
        val months = GridLayout(context).apply { columnCount = 3 }
        for (month in 1..12) {
            months.addView(AppCompatTextView(context).apply {
                gravity = Gravity.CENTER
                setPadding(0, Screen.dp(12), 0, Screen.dp(12))
                text = monthName(month)
                setOnClickListener {
                    closeYearSelectLayout()
                    showMonth(yearShown, month)
                }
            }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)))
        }
        yearLayout.addView(months)
        addView(yearLayout)
    }

    private fun yearButton(text: String, step: Int) = AppCompatTextView(context).apply {
        this.text = text
        setPadding(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
        setOnClickListener {
            yearShown += step
            yearTitle.text = LayoutUtil.formatNumber(yearShown)
            // Paging the year only updates the title and tells the listener; the day views keep
            // their month until a month is tapped.
            yearListener?.onYearChange(yearShown)
        }
    }

    private fun monthName(month: Int): String {
        // The ICU calendar keyword makes the formatter use the widget's calendar, so in Persian
        // mode the month names are Persian months, written in the device language.
        val locale = ULocale.forLocale(Locale.getDefault()).setKeywordValue("calendar", if (isPersianType) "persian" else "gregorian")
        return DateFormat.getInstanceForSkeleton(android.icu.util.Calendar.getInstance(locale), "MMMM", locale)
            .format(CalendarUtil.create(today.year, month, 1, isPersianType).timeInMillis)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        gestures.onTouchEvent(ev)
        // The gesture detector sees every touch, but interception is left to the superclass, so
        // taps still reach the day views while flings are handled here.
        return super.onInterceptTouchEvent(ev)
    }

    fun setMonthView(viewClass: Class<*>) {
        monthView = addDaysView(viewClass, monthView)
        refresh()
    }

    fun setWeekView(viewClass: Class<*>) {
        weekView = addDaysView(viewClass, weekView)
        refresh()
    }

    private fun addDaysView(viewClass: Class<*>, old: WorkspaceMonthView?): WorkspaceMonthView {
        old?.let {
            it.onDestroy()
            removeView(it)
        }
        // The class must be a WorkspaceMonthView with a public constructor that takes only a
        // Context; otherwise the reflection call or the cast throws.
        val view = viewClass.getConstructor(Context::class.java).newInstance(context) as WorkspaceMonthView
        view.setup(delegate)
        view.today = today
        view.onDaySelected = { select(it, true) }
        addView(view)
        return view
    }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener) {
        selectListener = listener
    }

    fun setOnYearChangeListener(listener: OnYearChangeListener) {
        yearListener = listener
    }

    /**
     * Shrunk, only the selected day's week is shown.
     */
    internal fun setWeekMode(week: Boolean) {
        weekMode = week
        refresh()
    }

    /**
     * Marks the day as the selected one (today without one) and returns it.
     */
    @JvmOverloads
    fun setupSelectedDayCalendar(calendar: Calendar = today): Calendar {
        // The given day is changed in place: its flag is forced to the widget's type and its
        // weekend bit is recomputed.
        calendar.isPersian = isPersianType
        calendar.isWeekend = checkDateIsWeekend(calendar)
        selected = calendar
        refresh()
        return calendar
    }

    fun getCurrentDateString(calendar: Calendar): String =
        ActorSDKMessenger.messenger().formatter.formatDateFull(calendar.timeInMillis)

    fun checkDateIsWeekend(calendar: Calendar): Boolean {
        val index = CalendarUtil.weekIndex(CalendarUtil.create(calendar.year, calendar.month, calendar.day, isPersianType))
        // In Persian mode weekIndex counts from Saturday, so index 6 is Friday, the only weekend
        // day; in Gregorian mode it counts from Sunday, so 0 and 6 are Sunday and Saturday.
        return if (isPersianType) index == 6 else index == 0 || index == 6
    }

    fun scrollToCurrent() {
        scrollToCalendar(today.year, today.month, today.day, true, true)
    }

    /**
     * Shows the day's month and selects the day; the listener hears of it when invokeListener.
     */
    fun scrollToCalendar(year: Int, month: Int, day: Int, smoothScroll: Boolean, invokeListener: Boolean) {
        val calendar = CalendarUtil.create(year, month, day, isPersianType)
        showMonth(year, month)
        // The month is shown first, so select finds it already on screen; the call counts as a
        // non-click and reaches the listener only when invokeListener is set.
        select(calendar, false, invokeListener)
    }

    private fun select(calendar: Calendar, isClick: Boolean, notify: Boolean = true) {
        // A day outside the delegate's years changes nothing, and the listener is only told that
        // it was out of range.
        if (!delegate.calendarUtil.isCalendarInRange(calendar, delegate)) {
            selectListener?.onCalendarOutOfRange(calendar)
            return
        }
        // Equality uses only year, month and day, so tapping the selected day again reports
        // changed as false.
        val changed = calendar != selected
        setupSelectedDayCalendar(calendar)
        if (calendar.year != shownYear || calendar.month != shownMonth) {
            showMonth(calendar.year, calendar.month)
        }
        if (notify) {
            selectListener?.onCalendarSelect(calendar, isClick, changed)
        }
    }

    private fun showMonth(year: Int, month: Int) {
        // floorDiv and floorMod carry overflow both ways: month 13 of 1403 becomes month 1 of
        // 1404, and month 0 becomes month 12 of the year before (floorDiv(-1, 12) = -1,
        // floorMod(-1, 12) = 11).
        shownYear = year + Math.floorDiv(month - 1, 12)
        shownMonth = Math.floorMod(month - 1, 12) + 1
        refresh()
    }

    private fun refresh() {
        monthView?.visibility = if (weekMode || isShowYearSelectedLayout) View.GONE else View.VISIBLE
        weekView?.visibility = if (weekMode && !isShowYearSelectedLayout) View.VISIBLE else View.GONE
        // Both lists are rebuilt on each refresh; the weekend bit is set here, while the in-month
        // bit comes from CalendarUtil.month.
        monthView?.setDays(CalendarUtil.month(shownYear, shownMonth, isPersianType).onEach { it.isWeekend = checkDateIsWeekend(it) }, selected)
        // The week follows the selected day, not the shown month.
        weekView?.setDays(CalendarUtil.week(selected).onEach { it.isWeekend = checkDateIsWeekend(it) }, selected)
    }

    fun showYearSelectLayout(year: Int) {
        yearShown = year
        yearTitle.text = LayoutUtil.formatNumber(year)
        isShowYearSelectedLayout = true
        yearLayout.visibility = View.VISIBLE
        refresh()
    }

    fun closeYearSelectLayout() {
        isShowYearSelectedLayout = false
        yearLayout.visibility = View.GONE
        refresh()
    }

    fun setSelectedDayPaintAgenda() {
        setPaint(true)
    }

    fun setSelectedDayPaintNormal() {
        setPaint(false)
    }

    private fun setPaint(agenda: Boolean) {
        delegate.setSelectedDayPaintAgenda(agenda)
        listOfNotNull(monthView, weekView).forEach {
            it.updateStyle()
            it.invalidate()
        }
    }

    /**
     * The days that have events, with their marks, by Calendar.toString().
     */
    fun setSchemeDate(map: Map<String, Calendar>) {
        delegate.setMSchemeDatesMap(map)
        listOfNotNull(monthView, weekView).forEach { it.updateScheme() }
    }

    fun setOccasionDate(map: Map<String, Calendar>) {
        delegate.setMOccasionDatesMap(map)
        listOfNotNull(monthView, weekView).forEach { it.updateOccasion() }
    }
}
