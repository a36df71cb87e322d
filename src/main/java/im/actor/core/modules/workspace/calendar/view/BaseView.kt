/*
 * Abstract base for calendar views that show a list of Calendar day items. It builds the paints
 * used to draw day text and markers, holds the index of the selected day, and copies scheme and
 * occasion data onto the items from maps held by a CalendarViewDelegate. setup must run first,
 * because updateItemHeight, the map-copying methods and the intercept helper dereference mDelegate
 * with !! and throw while it is null. mItems must likewise be set before any scheme or occasion
 * method runs. Touch handling only records whether a gesture stays a tap and leaves click dispatch
 * to View.
 */
package im.actor.core.modules.workspace.calendar.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.calendar.util.CalendarViewDelegate
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.getColorCompat

/**
 * The class declares View.OnClickListener and View.OnLongClickListener but implements neither
 * callback, so concrete subclasses must supply onClick and onLongClick, which initPaint registers
 * on the view itself.
 */
@SuppressLint("ViewConstructor")
internal abstract class BaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), View.OnClickListener, View.OnLongClickListener {

    /**
     * Set to true on ACTION_DOWN and cleared once a move drifts more than 50 px vertically. It
     * starts true, so a view that never saw ACTION_DOWN still reads as a tap.
     */
    internal var isClick: Boolean = true

    /**
     * The scheme and occasion methods mutate these Calendar objects in place. They iterate with
     * !!, so the list must be assigned first; isSelected alone tolerates null.
     */
    internal var mItems: MutableList<Calendar>? = null
    internal var mDelegate: CalendarViewDelegate? = null

    internal var mParentLayout: CalendarLayout? = null
    protected var mItemWidth: Int = 0
    protected var mItemHeight: Int = 0
    /**
     * Index into mItems of the selected day; -1 means nothing is selected.
     */
    internal var mCurrentItem = -1

    /**
     * Defaults come from initPaint(context); updateStyle later overwrites colors and text sizes
     * from the delegate. The two holiday paints keep their initPaint colors and only get new
     * sizes.
     */
    protected var mCurMonthTextPaint = Paint()
    protected var mOtherMonthTextPaint = Paint()
    protected var mOtherMonthHolidayTextPaint = Paint()
    protected var mOccasionPaint = Paint()
    protected var mHolidayTextPaint = Paint()
    protected var mSchemePaint = Paint()
    protected var mSelectedPaint = Paint()
    protected var mSchemeTextPaint = Paint()
    protected var mSelectTextPaint = Paint()
    protected var mCurDayTextPaint = Paint()

    /**
     * Vertical text baseline inside a cell, recomputed by updateItemHeight from the cell height
     * and the font metrics of mCurMonthTextPaint.
     */
    protected var mTextBaseLine: Float = 0.toFloat()

    /**
     * Runs inside the base constructor, before any subclass property initializers, so paints exist
     * before a subclass touches them.
     */
    init {
        initPaint(context)
    }

    /**
     * Applies theme defaults from ActorStyle. mSelectedPaint gets no color here; it stays at
     * Paint's default black until updateStyle picks a selection mode.
     */
    private fun initPaint(context: Context) {
        mCurMonthTextPaint.isAntiAlias = true
        mCurMonthTextPaint.textAlign = Paint.Align.CENTER
        mCurMonthTextPaint.color = ActorStyle.getTextPrimaryColor(context)
        mCurMonthTextPaint.isFakeBoldText = true
        mCurMonthTextPaint.textSize = ActorStyle.getTextSizeUltralight(context)
        mCurMonthTextPaint.typeface = Fonts.light()

        mOtherMonthTextPaint.isAntiAlias = true
        mOtherMonthTextPaint.textAlign = Paint.Align.CENTER
        mOtherMonthTextPaint.color = ActorStyle.getTextPrimaryColor(context)
        mOtherMonthTextPaint.isFakeBoldText = true
        mOtherMonthTextPaint.textSize = ActorStyle.getTextSizeUltralight(context)
        mOtherMonthTextPaint.typeface = Fonts.light()

        mSchemeTextPaint.isAntiAlias = true
        mSchemeTextPaint.style = Paint.Style.FILL
        mSchemeTextPaint.textAlign = Paint.Align.CENTER
        mSchemeTextPaint.color = ActorStyle.getTextPrimaryColor(context)
        mSchemeTextPaint.isFakeBoldText = true
        mSchemeTextPaint.textSize = ActorStyle.getTextSizeUltralight(context)
        mSchemeTextPaint.typeface = Fonts.light()

        mSelectTextPaint.isAntiAlias = true
        mSelectTextPaint.style = Paint.Style.FILL
        mSelectTextPaint.textAlign = Paint.Align.CENTER
        mSelectTextPaint.color = ActorStyle.getTextPrimaryColor(context)
        mSelectTextPaint.isFakeBoldText = true
        mSelectTextPaint.textSize = ActorStyle.getTextSizeUltralight(context)
        mSelectTextPaint.typeface = Fonts.light()

        mHolidayTextPaint.isAntiAlias = true
        mHolidayTextPaint.style = Paint.Style.FILL
        mHolidayTextPaint.textAlign = Paint.Align.CENTER
        mHolidayTextPaint.color = getColorCompat(this.context, R.color.material_red_primary)
        mHolidayTextPaint.isFakeBoldText = true
        mHolidayTextPaint.textSize = ActorStyle.getTextSizeUltralight(context)
        mHolidayTextPaint.typeface = Fonts.light()

        mOtherMonthHolidayTextPaint.isAntiAlias = true
        mOtherMonthHolidayTextPaint.style = Paint.Style.FILL
        mOtherMonthHolidayTextPaint.textAlign = Paint.Align.CENTER
        mOtherMonthHolidayTextPaint.color = getColorCompat(this.context, R.color.message_color_red)
        mOtherMonthHolidayTextPaint.isFakeBoldText = true
        mOtherMonthHolidayTextPaint.textSize = ActorStyle.getTextSizeUltralight(context)
        mOtherMonthHolidayTextPaint.typeface = Fonts.light()

        mSchemePaint.isAntiAlias = true
        mSchemePaint.style = Paint.Style.FILL
        mSchemePaint.strokeWidth = 2f
        mSchemePaint.color = ActorStyle.getPrimaryColor(context)

        mOccasionPaint.isAntiAlias = true
        mOccasionPaint.style = Paint.Style.FILL
        mOccasionPaint.strokeWidth = 2f
        mOccasionPaint.color = ActorStyle.getTextPrimaryColor(context)

        mCurDayTextPaint.isAntiAlias = true
        mCurDayTextPaint.textAlign = Paint.Align.CENTER
        mCurDayTextPaint.typeface = Fonts.light()
        mCurDayTextPaint.color = Color.BLUE
        mCurDayTextPaint.isFakeBoldText = true
        mCurDayTextPaint.textSize = ActorStyle.getTextSizeUltralight(context)

        mSelectedPaint.isAntiAlias = true
        mSelectedPaint.style = Paint.Style.FILL
        mSelectedPaint.strokeWidth = 2f

        // Registering listeners makes the view clickable and long-clickable, so View.onTouchEvent
        // consumes the touch sequence and dispatches onClick and onLongClick.
        setOnClickListener(this)
        setOnLongClickListener(this)
    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    protected open fun onPreviewHook() {

    }

    /**
     * Order matters. The delegate is stored first because both following calls read it.
     * updateStyle runs before updateItemHeight so that the baseline is measured with the
     * delegate's day text size, not the theme default.
     */
    internal fun setup(delegate: CalendarViewDelegate) {
        mDelegate = delegate
        updateStyle()
        updateItemHeight()
        // Resolves to the empty no-argument overload, not the constructor-time initPaint(context),
        // so the paints are not reset here.
        initPaint()
    }

    private fun initPaint() {}

    /**
     * Silently does nothing until a delegate is present, so the theme defaults stay in force.
     */
    internal fun updateStyle() {
        if (mDelegate == null) {
            return
        }
        mCurDayTextPaint.color = mDelegate!!.curDayTextColor
        mCurMonthTextPaint.color = mDelegate!!.getCurrentMonthTextColor()
        mOtherMonthTextPaint.color = mDelegate!!.getOtherMonthTextColor()
        mSelectTextPaint.color = mDelegate!!.getSelectedTextColor()
        mSchemePaint.color = mDelegate!!.getSchemeThemeColor()
        mSchemeTextPaint.color = mDelegate!!.getSchemeTextColor()
        mCurMonthTextPaint.textSize = mDelegate!!.getDayTextSize()
        mOtherMonthTextPaint.textSize = mDelegate!!.getDayTextSize()
        mCurDayTextPaint.textSize = mDelegate!!.getDayTextSize()
        mSchemeTextPaint.textSize = mDelegate!!.getDayTextSize()
        mSelectTextPaint.textSize = mDelegate!!.getDayTextSize()
        mHolidayTextPaint.textSize = mDelegate!!.getDayTextSize()
        mOtherMonthHolidayTextPaint.textSize = mDelegate!!.getDayTextSize()


        // Agenda mode draws the selected day as an outline ring. Normal mode draws a filled shape
        // with a glow and switches the selected text to the on-primary color. If neither mode is
        // set, mSelectedPaint is left untouched.
        if (mDelegate!!.isSelectedDayPaintAgenda()) {
            mSelectedPaint.style = Paint.Style.STROKE
            mSelectedPaint.color = ActorStyle.getPrimaryColor(context)
        } else if (mDelegate!!.isSelectedDayPaintNormal()) {
            mSelectedPaint.style = Paint.Style.FILL
            // With SOLID, the shape is drawn fully opaque and a 6 px blurred halo is added outside
            // it.
            mSelectedPaint.maskFilter = BlurMaskFilter(6f, BlurMaskFilter.Blur.SOLID)
            mSelectedPaint.color = ActorStyle.getPrimaryColor(context)
            mSelectTextPaint.color = ActorStyle.getOnPrimaryColor(context)
        }
    }

    internal abstract fun updateCurrentDate()

    /**
     * The baseline centres the text vertically. mItemHeight / 2 is integer division, so an odd
     * height loses half a pixel. Example: height 100, descent 5, top -20, bottom 6 gives 50 - 5 +
     * 13 = 58.
     */
    internal open fun updateItemHeight() {
        mItemHeight = mDelegate!!.getCalendarItemHeight()
        val fontMetrics = mCurMonthTextPaint.fontMetrics
        mTextBaseLine = mItemHeight / 2 - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2
    }

    /**
     * Resets every item's scheme fields in place; updateScheme calls it when the delegate has no
     * scheme data.
     */
    private fun removeSchemes() {
        for (calendar in mItems!!) {
            calendar.scheme = ""
            calendar.schemeColor = 0
            calendar.schemes = null
        }
    }

    private fun removeOccasions() {
        for (calendar in mItems!!) {
            calendar.occasion = null
            calendar.occasionText = null
        }
    }

    /**
     * Items are matched by calendar.toString() keys. An empty or null map returns early and leaves
     * old values in place, which is why updateScheme clears the items itself in that case. A
     * missing key clears the item, while a key mapped to null skips it and keeps its old scheme.
     */
    internal fun addSchemesFromMap() {
        if (mDelegate!!.getMSchemeDatesMap() == null || mDelegate!!.getMSchemeDatesMap()!!.isEmpty()) {
            return
        }
        for (calendar in mItems!!) {
            if (mDelegate!!.getMSchemeDatesMap()!!.containsKey(calendar.toString())) {
                val schemeCalendar = mDelegate!!.getMSchemeDatesMap()!![calendar.toString()]
                if (schemeCalendar == null) {
                    continue
                }
                // An entry with no scheme text falls back to the delegate's default scheme text,
                // so marked days always carry a label.
                if (TextUtils.isEmpty(schemeCalendar.scheme)) {
                    calendar.scheme = mDelegate!!.getSchemeText()
                } else {
                    calendar.scheme = schemeCalendar.scheme
                }
                calendar.schemeColor = schemeCalendar.schemeColor
                calendar.schemes = schemeCalendar.schemes
            } else {
                calendar.scheme = ""
                calendar.schemeColor = 0
                calendar.schemes = null
            }
        }
    }

    /**
     * Mirrors addSchemesFromMap for occasions. A missing key sets occasionText to "", whereas
     * removeOccasions sets it to null.
     */
    internal fun addOccasionsFromMap() {
        if (mDelegate!!.getMOccasionDatesMap() == null || mDelegate!!.getMOccasionDatesMap()!!.isEmpty()) {
            return
        }

        for (calendar in mItems!!) {
            if (mDelegate!!.getMOccasionDatesMap()!!.containsKey(calendar.toString())) {

                // A key mapped to null skips the item and leaves its previous occasion data
                // unchanged.
                val occasionCalendar: Calendar = mDelegate!!.getMOccasionDatesMap()!!.get(calendar.toString()) ?: continue
                if (TextUtils.isEmpty(occasionCalendar.occasionText)) {
                    calendar.occasionText = mDelegate!!.getOccasionText()
                } else {
                    calendar.occasionText = occasionCalendar.occasionText
                }
                // Reads the same map entry again, so this is occasionCalendar's occasion.
                calendar.occasion = mDelegate!!.getMOccasionDatesMap()!!.get(calendar.toString())!!.occasion
            } else {
                calendar.occasionText = ""
                calendar.occasion = null
            }
        }
    }

    /**
     * Coordinates of the last ACTION_DOWN or ACTION_UP, in view-local pixels.
     */
    internal var mX: Float = 0.toFloat()
    internal var mY: Float = 0.toFloat()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Multi-touch events return false without reaching super, so pinch gestures never trigger
        // a click.
        if (event.pointerCount > 1) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mX = event.x
                mY = event.y
                isClick = true
            }
            MotionEvent.ACTION_MOVE -> if (isClick) {
                // The threshold is in raw pixels and checks vertical drift only. Once cleared,
                // isClick stays false until the next ACTION_DOWN.
                isClick = Math.abs(event.y - mY) <= 50
            }
            MotionEvent.ACTION_UP -> {
                mX = event.x
                mY = event.y
            }
        }
        // Passing every single-pointer event on lets View run its own click and long-click
        // detection.
        return super.onTouchEvent(event)
    }

    /**
     * Compares list position rather than calendar equality, so the answer depends on mItems and
     * mCurrentItem agreeing.
     */
    protected fun isSelected(calendar: Calendar): Boolean {
        return mItems != null && mItems!!.indexOf(calendar) == mCurrentItem
    }

    /**
     * Always invalidates, so the view redraws whether schemes were applied or cleared.
     */
    internal fun updateScheme() {
        if (mDelegate!!.getMSchemeDatesMap() == null || mDelegate!!.getMSchemeDatesMap()!!.isEmpty()) {
            removeSchemes()
            invalidate()
            return
        }
        addSchemesFromMap()
        invalidate()
    }

    internal fun updateOccasion() {
        if (mDelegate!!.getMOccasionDatesMap() == null || mDelegate!!.getMOccasionDatesMap()!!.isEmpty()) {
            removeOccasions()
            invalidate()
            return
        }
        addOccasionsFromMap()
        invalidate()
    }

    /**
     * Returns false when no intercept listener is set; otherwise the listener decides.
     */
    protected fun onCalendarIntercept(calendar: Calendar): Boolean {
        return mDelegate!!.getMCalendarInterceptListener() != null && mDelegate!!.getMCalendarInterceptListener()!!.onCalendarIntercept(calendar)
    }

    /**
     * Returns false without a delegate. getCalendarUtil() is force-unwrapped, so a delegate
     * without a calendar util throws.
     */
    protected fun isInRange(calendar: Calendar): Boolean {
        return if (mDelegate != null) mDelegate!!.getCalendarUtil()!!.isCalendarInRange(calendar, mDelegate!!) else false

    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values. Example: 10 dp
     * at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
     */
    fun dipToPx(context: Context, dpValue: Float): Int {
        val dm = context.resources.displayMetrics
        return (dpValue * dm.density + 0.5f).toInt()
    }

    abstract fun onDestroy()

    companion object {
        internal const val TEXT_SIZE = 14
    }
}
