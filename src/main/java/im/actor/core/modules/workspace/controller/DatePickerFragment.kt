/*
 * Shows a bottom sheet where the user picks a day on a calendar widget, and optionally a time
 * after it, then reports the result as epoch millis to a parent fragment that implements
 * OnDatePickerJobDone. create puts the start date and time flag into the arguments, and onCreate
 * reads them back. onViewCreated wires the buttons, moves the widget to dateToShow through
 * setDateToShow, and starts observing view-model data. Each day selection swaps the LiveData
 * observers for the header, occasion text and item list, so only the latest day is observed.
 * next() builds the final timestamp, and isTimePicked tells onDismiss whether to report a cancel
 * instead.
 */
package im.actor.core.modules.workspace.controller

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat

import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.calendar.view.CalendarView
import im.actor.core.modules.workspace.calendar.view.WorkspaceMonthView
import im.actor.core.modules.workspace.calendar.view.WorkspaceWeekView
import im.actor.core.modules.workspace.entity.CalendarItem
import im.actor.core.modules.workspace.view.adapter.CalendarItemAdapter
import im.actor.core.modules.workspace.view.viewmodel.WorkspaceViewModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.DatePickerFragmentBinding
import im.actor.sdk.util.DatePicker
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.visible
import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.view.FullBottomSheetFragment

class DatePickerFragment : FullBottomSheetFragment<DatePickerFragmentBinding>(),
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener
{

    // When true, next() asks for an hour and minute after the day is chosen; otherwise it rounds
    // the hour to a preset slot.
    private var isGetTimeEnabled : Boolean = false
    // Set just before each dismiss() that follows a delivered date, so onDismiss does not also
    // call onDismissed.
    private var isTimePicked = false
    // Kept so its observers can be removed before a newly selected day's LiveData is observed;
    // otherwise an older day's results could overwrite the list.
    private var selectedDayItemsLive : LiveData<List<CalendarItem>>? = null
    // Same swap pattern as selectedDayItemsLive, for the selected day's occasion data.
    private var selectedDayCalendarLive: LiveData<Calendar?>? = null
    private val adapter = CalendarItemAdapter()
    // Guards loadCalendarData so the view-model observers are registered only once for the life of
    // this fragment instance.
    private var calendarDataIsLoaded = false
    private lateinit var workspaceViewModel: WorkspaceViewModel

    companion object{
        private const val KEY_DATE_TO_SHOW = "dateToShow"
        private const val KEY_IS_TIME_ENABLED = "isTimeEnabled"

        /**
         * dateToShow is epoch millis. It is the day first shown, and its hour and minute become
         * the time picker's defaults.
         */
        fun create(dateToShow : Long, isTimeEnabled : Boolean = false):DatePickerFragment{

            val fragment = DatePickerFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_DATE_TO_SHOW, dateToShow)

            bundle.putBoolean(KEY_IS_TIME_ENABLED, isTimeEnabled)

            fragment.arguments = bundle

            return fragment
        }
    }

    override fun getPeekHeight(): Int {
        // The sheet peeks at 80% of the screen height, for example 2000 px gives 1600.
        return (Screen.getHeight() * 0.80).toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was not given arguments; a missing key reads as
        // 0 or false.
        dateToShow = requireArguments().getLong(KEY_DATE_TO_SHOW)
        isGetTimeEnabled = requireArguments().getBoolean(KEY_IS_TIME_ENABLED)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): DatePickerFragmentBinding {
        return DatePickerFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        workspaceViewModel = ViewModelProvider(this).get(WorkspaceViewModel::class.java)


        binding.nextBtn.setOnClickListener {
            next()
        }

        binding.cancelBtn.setOnClickListener {
            dismiss()
        }

        binding.datePickerCurDateTV.setOnClickListener {
            showPickerDialog()
        }

        // Runs before the select listener is attached, so setDateToShow calls onCalendarSelect
        // itself to fill the header and list for the start date.
        setDateToShow()
        // init calendar widget
        binding.datePickerCalendarView.setMonthView(WorkspaceMonthView::class.java)
        binding.datePickerCalendarView.setWeekView(WorkspaceWeekView::class.java)
        binding.datePickerCalendarView.setOnYearChangeListener(this)
        binding.datePickerCalendarView.setOnCalendarSelectListener(this)
        // Captured once here; the year button always opens the year selector at this year, not at
        // the year being viewed.
        val curYear = binding.datePickerCalendarView.curYear
        binding.datePickerCalendarView.setupSelectedDayCalendar()

        binding.datePickerCalendarGoToTodayIV.setOnClickListener {
            binding.datePickerCalendarView.scrollToCurrent()
        }

        // Toggles the year selector. While it is open, the header shows a year instead of a date,
        // and onYearChange keeps that year current.
        binding.datePickerCalendarGoToYearIV.setOnClickListener {
            if (binding.datePickerCalendarView.isShowYearSelectedLayout){
                binding.datePickerCalendarView.closeYearSelectLayout()
            }else{
                binding.datePickerCalendarView.showYearSelectLayout(curYear)
                binding.datePickerCurDateTV.text = LayoutUtil.formatNumber(curYear.toString())
            }
        }

        setUpRecyclerView()
        loadCalendarData()


    }
    private fun loadCalendarData(){
        if (!calendarDataIsLoaded){
            // Month scheme marks and occasion dates are pushed into the widget whenever the view
            // model emits them.
            workspaceViewModel.getMonthSchemeLive().observe(viewLifecycleOwner, Observer {
                binding.datePickerCalendarView.setSchemeDate(it)
            })

            workspaceViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            })

            workspaceViewModel.getOccasions().observe(viewLifecycleOwner, Observer {
                binding.datePickerCalendarView.setOccasionDate(it)
            })
            calendarDataIsLoaded = true
        }

    }

    // Tells the parent the sheet closed without a result, unless a date was already sent through
    // onDatePicked.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isTimePicked){
            ((parentFragment) as? OnDatePickerJobDone)?.onDismissed()
        }
    }

    private fun next() {
        val calendar = java.util.Calendar.getInstance()
        // Starts from the day currently selected in the widget; only the hour and minute are
        // changed below.
        calendar.timeInMillis = binding.datePickerCalendarView.currentCalendarTimeMillis

        if (isGetTimeEnabled) {
            val calendarTime = java.util.Calendar.getInstance()
            // The picker's default hour and minute come from dateToShow, not from the selected
            // day.
            calendarTime.timeInMillis = dateToShow

            val picker = MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
                .setHour(calendarTime.get(java.util.Calendar.HOUR_OF_DAY))
                .setMinute(calendarTime.get(java.util.Calendar.MINUTE))
                .build()

            // Only a positive click delivers a result. If the time picker is cancelled, nothing is
            // reported and this sheet stays open.
            picker.addOnPositiveButtonClickListener {
                calendar.set(java.util.Calendar.HOUR_OF_DAY, picker.hour)
                calendar.set(java.util.Calendar.MINUTE, picker.minute)

                (parentFragment as? OnDatePickerJobDone)?.onDatePicked(calendar.timeInMillis)
                // Must be set before dismiss(), because onDismiss reads it.
                isTimePicked = true
                dismiss()
            }

            picker.show(childFragmentManager, "calendarFragTimePicker")
        }else{
            //set time based on hours (9AM means hours up to 9)
            var recommendedTime = calendar.get(java.util.Calendar.HOUR_OF_DAY)

            // Rounds the hour up to the next slot: 0–9 to 9, 10–12 to 12, 13–15 to 15, 16–18 to
            // 18, 19–23 to 21. For example, 14:37 becomes 15:00 and 22:10 becomes 21:00.
            recommendedTime = when{
                recommendedTime <= 9 -> 9
                recommendedTime in 10..12 -> 12
                recommendedTime in 13..15 -> 15
                recommendedTime in 16..18 -> 18
                recommendedTime in 19..23 -> 21
                else -> recommendedTime
            }

            calendar.set(java.util.Calendar.HOUR_OF_DAY, recommendedTime)
            // Minutes are zeroed; seconds and milliseconds keep their values from
            // currentCalendarTimeMillis.
            calendar.set(java.util.Calendar.MINUTE, 0)

            (parentFragment as? OnDatePickerJobDone)?.onDatePicked(calendar.timeInMillis)
            isTimePicked = true
            dismiss()
        }

    }

    override fun onCalendarOutOfRange(calendar: Calendar) {

    }

    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean, changed: Boolean) {
        // Does nothing when the same day is reported again, so the header and observers are
        // rebuilt only when the selection actually moves.
        if (changed){
            initDailyListHeader(calendar)
            binding.datePickerCalendarView.setupSelectedDayCalendar(calendar)
            binding.datePickerCalendarView.setSelectedDayPaintNormal()
            selectedDayItemsLive?.removeObservers(viewLifecycleOwner)
            // The lambda lets the view model ask the widget whether a given day is a weekend.
            selectedDayItemsLive = workspaceViewModel.getSelectedDayEvents(calendar, { day ->
                binding.datePickerCalendarView.checkDateIsWeekend(day)
            })
            selectedDayItemsLive?.observe(viewLifecycleOwner, Observer {
                setCurrentDayItems(it)
            })
        }
    }

    private fun initDailyListHeader(calendar: Calendar) {
        // Weekend days get a red title, other days the primary color. The occasion observer below
        // may later turn both red for a holiday.
        setHeaderTexts(binding.datePickerCalendarView.getCurrentDateString(calendar))

        if (calendar.isWeekend) {
            binding.datePickerCalendarDayOccasionDescTV.setTextColor(
                ActorStyle.getPrimaryColor(
                    requireContext()
                ))
            binding.datePickerCalendarDayTitleTV.setTextColor(requireContext().getColorCompat(im.actor.sdk.R.color.material_red_primary))
        } else {
            binding.datePickerCalendarDayOccasionDescTV.setTextColor(
                ActorStyle.getPrimaryColor(
                    requireContext()
                ))
            binding.datePickerCalendarDayTitleTV.setTextColor(
                ActorStyle.getPrimaryColor(
                    requireContext()
                ))
        }

        selectedDayCalendarLive?.removeObservers(viewLifecycleOwner)
        // Occasion data is looked up by the calendar's string form, so the key depends on
        // Calendar.toString.
        selectedDayCalendarLive = workspaceViewModel.getOccasionCalendarLive(calendar.toString())

        // The lambda parameter shadows the selected-day calendar; inside it, calendar is the
        // occasion record, or null when the day has none.
        selectedDayCalendarLive?.observe(viewLifecycleOwner, Observer { calendar ->
            if (calendar != null) {
                // prefer the English description outside Persian locale, falling back to the Persian one
                if (LayoutUtil.isFA) {
                    // occasion is force-unwrapped, so a non-null record without an occasion throws
                    // here.
                    binding.datePickerCalendarDayOccasionDescTV.spanLinks(calendar.occasion!!.persianDescription)
                } else {
                    if (calendar.occasion!!.englishDescription.isNotEmpty()) {
                        binding.datePickerCalendarDayOccasionDescTV.spanLinks(
                            calendar.occasion!!.englishDescription
                        )
                    } else {
                        binding.datePickerCalendarDayOccasionDescTV.spanLinks(
                            calendar.occasion!!.persianDescription
                        )
                    }
                }

                if (calendar!!.occasion!!.isHoliday()) {
                    binding.datePickerCalendarDayOccasionDescTV.setTextColor(
                        requireContext().getColorCompat(
                            im.actor.sdk.R.color.material_red_primary
                        )
                    )
                    binding.datePickerCalendarDayTitleTV.setTextColor(
                        requireContext().getColorCompat(
                            im.actor.sdk.R.color.material_red_primary
                        )
                    )
                }
            } else {
                // Clearing the text makes the visibility check below hide the description for days
                // without an occasion.
                binding.datePickerCalendarDayOccasionDescTV.text = ""
            }
            // Visibility follows the text whichever branch ran, so an empty description in either
            // language also hides the view.
            binding.datePickerCalendarDayOccasionDescTV.visibility =
                if (binding.datePickerCalendarDayOccasionDescTV.text!!.isNotEmpty()) View.VISIBLE else View.GONE
        })
    }

    override fun onYearChange(year: Int) {
        // show the year in the header while the year selector is open
        if (binding.datePickerCalendarView.isShowYearSelectedLayout) {
            binding.datePickerCurDateTV.text =  LayoutUtil.formatNumber(year.toString())
        }
    }


    private fun setUpRecyclerView() {

        // Shows the empty-day state until the selected day's LiveData delivers its items.
        setCurrentDayItems(mutableListOf())
        binding.datePickerCalendarItemListRV.adapter = adapter

        binding.datePickerCalendarItemListRV.layoutManager = LinearLayoutManager(context)
    }

    private fun setCurrentDayItems(currentDayItems: List<CalendarItem>) {
        // The adapter always receives the list, even when it is empty.
        adapter.setItems(currentDayItems)

        // An empty list shows the empty message and the date description; a non-empty list shows
        // the list and hides both.
        if (currentDayItems.isNullOrEmpty()) {
            binding.datePickerCalendarLoadDataEmptyTV.visible()
            binding.datePickerCalendarLoadDataEmptyTV.text = resources.getString(im.actor.sdk.R.string.calendar_empty_day_list)
            binding.datePickerCalendarCurrentDateDescLL.visible()
        }
        else {
            binding.datePickerCalendarItemListRV.visible()
            binding.datePickerCalendarLoadDataEmptyTV.gone()
            binding.datePickerCalendarCurrentDateDescLL.gone()
        }
    }

    private fun setHeaderTexts(curDateString: String) {
        // set weekday name and date string
        binding.datePickerCurDateTV.setText(curDateString)
        binding.datePickerCalendarDayTitleTV.setText(curDateString)

    }

    // Epoch millis of the day to show. It is set from the arguments in onCreate and replaced when
    // a date is chosen in the picker dialog.
    private var dateToShow: Long = 0
    private fun setDateToShow() {
        // 1. convert dateToShow (gregorian date) to user's selected calendar type date (persian date)
        val date = CivilDate()
        date.timeInMillis = dateToShow

        val calendar = Calendar()
        // The day is first built as Gregorian and converted only when the widget is in Persian
        // mode, so year, month and day match the widget's calendar system.
        calendar.setUpGregorian(date.year, date.month, date.dayOfMonth)

        if (binding.datePickerCalendarView.isPersianType) {
            calendar.convertToPersian()
        }

        val selectedCalendar = binding.datePickerCalendarView.setupSelectedDayCalendar(calendar)

        // 2. scroll calendar widget to dateToShow
        binding.datePickerCalendarView.scrollToCalendar(selectedCalendar.year, selectedCalendar.month, selectedCalendar.day, true, false)
        // Called with changed = true so the header, occasion and item list are refreshed even
        // though no user click happened.
        onCalendarSelect(selectedCalendar, false, true)
    }

    private fun showPickerDialog() {
        val date = CivilDate()
        date.timeInMillis = binding.datePickerCalendarView.currentCalendarTimeMillis

        val calendar = Calendar()
        calendar.setUpGregorian(date.year, date.month, date.dayOfMonth)

        if (binding.datePickerCalendarView.isPersianType) {
            calendar.convertToPersian()
        }

        val dateTimePickerDialog = DatePicker(requireContext())
        dateTimePickerDialog.setTimeEnable(false)
        // The dialog allows 100 years either side of the displayed year; in Persian mode a
        // displayed year of 1402 gives 1302 to 1502.
        dateTimePickerDialog.setMinYear(calendar.year - 100)
        dateTimePickerDialog.setMaxYear(calendar.year + 100)
        // Prefers a Long stored in the header's tag, otherwise the widget's current date; any
        // other tag type makes the cast below throw. The local name shadows the field, hence the
        // qualified assignment below.
        val dateToShow = binding.datePickerCurDateTV.tag ?: date.timeInMillis
        dateTimePickerDialog.show((dateToShow as Long)) {
            val date = CivilDate()
            date.timeInMillis = dateTimePickerDialog.time

            val calendar2 = Calendar()
            calendar2.setUpGregorian(date.year, date.month, date.dayOfMonth)

            // Updates the header at once from the Gregorian fields; setDateToShow below rewrites
            // it from the converted selection.
            setHeaderTexts(binding.datePickerCalendarView.getCurrentDateString(calendar2))

            // The field must be updated before setDateToShow, which reads it to move the widget to
            // the chosen day.
            this@DatePickerFragment.dateToShow = dateTimePickerDialog.time
            setDateToShow()

            // close the year selector if it is open
            if (binding.datePickerCalendarView.isShowYearSelectedLayout) {
                binding.datePickerCalendarView.closeYearSelectLayout()
            }
        }
    }
}
