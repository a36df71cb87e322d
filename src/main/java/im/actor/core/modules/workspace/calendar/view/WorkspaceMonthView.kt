/*
 * Draws a grid of the days handed in through setDays, seven per row, and maps a tap back to the
 * day under it. setDays stores the list and the selected index, then refreshes today, the marks
 * and the occasions before asking for layout. onDraw places each day by its position in the list,
 * picks a text paint from its state, and draws the mark dots below the number and the occasion dot
 * above it. The row count sets the measured height.
 */
package im.actor.core.modules.workspace.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.core.content.ContextCompat
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen

/**
 * The days of a month, six weeks of seven, with the marks of their events under the number and
 * a dot on a day with an occasion; a tap selects a day (onDaySelected).
 */
internal open class WorkspaceMonthView(context: Context) : BaseView(context) {

    internal var onDaySelected: ((Calendar) -> Unit)? = null
    internal var today: Calendar? = null

    /**
     * This is open so that a subclass can draw a different number of rows; the measured height is
     * mItemHeight times this value.
     */
    internal open val rows = 6

    internal fun setDays(days: List<Calendar>, selected: Calendar?) {
        mItems = days.toMutableList()
        // indexOf matches on year, month and day, and gives -1 when the selected day is not in the
        // list.
        mCurrentItem = if (selected == null) -1 else days.indexOf(selected)
        updateCurrentDate()
        updateScheme()
        updateOccasion()
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemHeight * rows)
    }

    override fun onDraw(canvas: Canvas) {
        val items = mItems ?: return
        mItemWidth = width / 7
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        items.forEachIndexed { i, day ->
            val column = if (rtl) 6 - i % 7 else i % 7
            val cx = column * mItemWidth + mItemWidth / 2f
            val top = (i / 7) * mItemHeight
            if (isSelected(day)) {
                canvas.drawCircle(cx, top + mItemHeight / 2f, mItemHeight * 0.4f, mSelectedPaint)
            }
            val holiday = day.isWeekend || day.occasion?.isHoliday == true
            // The first true case wins: a selected day in normal paint mode, then today, then days
            // of other months, then holidays.
            val paint = when {
                isSelected(day) && mDelegate!!.isSelectedDayPaintNormal() -> mSelectTextPaint
                day.isCurrentDay -> mCurDayTextPaint
                !day.isCurrentMonth -> if (holiday) mOtherMonthHolidayTextPaint else mOtherMonthTextPaint
                holiday -> mHolidayTextPaint
                else -> mCurMonthTextPaint
            }
            canvas.drawText(LayoutUtil.formatNumber(day.day), cx, top + mTextBaseLine, paint)
            val schemes = day.schemes.orEmpty()
            schemes.forEachIndexed { k, scheme ->
                mSchemePaint.color = ContextCompat.getColor(context, scheme.color)
                // The mark dots are centred under the number, 6dp apart: with three marks, k - 1
                // gives offsets of -6, 0 and 6 dp.
                canvas.drawCircle(cx + (k - (schemes.size - 1) / 2f) * Screen.dp(6), top + mItemHeight - Screen.dp(6f).toFloat(),
                    Screen.dp(2f).toFloat(), mSchemePaint)
            }
            if (day.occasion != null) {
                canvas.drawCircle(cx + mItemWidth * 0.3f, top + Screen.dp(8f).toFloat(), Screen.dp(2f).toFloat(), mOccasionPaint)
            }
        }
    }

    override fun onClick(v: View) {
        val items = mItems ?: return
        if (!isClick || mItemWidth == 0) return
        val column = (mX / mItemWidth).toInt().coerceIn(0, 6)
        // This undoes the layout of onDraw: the row comes from mY and the column from mX, mirrored
        // again in right-to-left.
        val index = (mY / mItemHeight).toInt() * 7 + if (layoutDirection == View.LAYOUT_DIRECTION_RTL) 6 - column else column
        val day = items.getOrNull(index) ?: return
        // When onCalendarIntercept returns true, the tap does not select the day.
        if (!onCalendarIntercept(day)) {
            onDaySelected?.invoke(day)
        }
    }

    override fun onLongClick(v: View): Boolean = false

    override fun updateCurrentDate() {
        mItems?.forEach { it.isCurrentDay = it == today }
    }

    override fun onDestroy() {
        onDaySelected = null
    }
}
