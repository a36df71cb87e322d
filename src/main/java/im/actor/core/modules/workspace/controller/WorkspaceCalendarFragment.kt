/*
 * Shows a workspace calendar (month and week views) above a list that holds either the agenda or
 * the items of the selected day, and lets the user open items or add a reminder. onViewCreated
 * wires the views, listeners and the list; the host must then call active(), which loads the
 * calendar data once per view and starts in agenda mode. Picking a day switches the list to that
 * day's events, and the menu's agenda entry switches it back. calendarItemsLive and
 * selectedDayCalendarLive each hold the one LiveData currently feeding the list or the day header,
 * and the old one's observers are removed before a new one is stored.
 */
package im.actor.core.modules.workspace.controller

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.entity.Peer
import im.actor.core.modules.workspace.calendar.entity.Calendar
import im.actor.core.modules.workspace.calendar.view.CalendarView
import im.actor.core.modules.workspace.calendar.view.WorkspaceMonthView
import im.actor.core.modules.workspace.calendar.view.WorkspaceWeekView
import im.actor.core.modules.workspace.entity.CalendarItem
import im.actor.core.modules.workspace.storage.EventType
import im.actor.core.modules.workspace.view.adapter.CalendarItemAdapter
import im.actor.core.modules.workspace.view.viewmodel.WorkspaceViewModel
import im.actor.runtime.Runtime
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.WorkspaceCalendarFragmentBinding
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.tour.Tour
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.visible

class WorkspaceCalendarFragment : BaseViewBindingFragment<WorkspaceCalendarFragmentBinding>(),
    CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {

    private lateinit var workspaceViewModel: WorkspaceViewModel
    private var occasionHolidayColor = 0
    private var occasionColor = 0
    /**
     * Occasion source for the day header; kept so that its observers can be removed before another
     * day's occasion is observed.
     */
    private var selectedDayCalendarLive: LiveData<Calendar?>? = null
    /**
     * Year handed to the year selector; it starts at the calendar's current year and changes only
     * when a day is selected, not in onYearChange.
     */
    private var mYear = 0
    private var dataIsLoaded = false
    /**
     * The single list source, either agenda or selected-day events; replacing it without removing
     * observers would let two sources overwrite the adapter in turn.
     */
    private var calendarItemsLive: LiveData<List<CalendarItem>>? = null
    /**
     * Stops the agenda tour from being shown more than once per fragment instance, which
     * retainInstance keeps alive across configuration changes.
     */
    private var isTourShown = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields and the adapter outlive a recreated view, so view-bound state such as
        // dataIsLoaded has to be reset in onDestroyView.
        retainInstance = true
    }

    /**
     * Created with the fragment rather than with the view, so the same adapter is reattached by
     * setUpRecyclerView; items with a null event type are ignored on click.
     */
    private val adapter = CalendarItemAdapter {
        when (it.eventType) {
            EventType.PROJECT_TASK -> {
                openTask(it)
            }
            EventType.EXAM -> {
                openExam(it)
            }
            EventType.MEETING -> {
                openMeeting(it)
            }
            EventType.CUSTOM -> {
                throw NotImplementedError("EventType.CUSTOM is not implemented.")
            }
            null -> {}
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): WorkspaceCalendarFragmentBinding {
        return WorkspaceCalendarFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so with the retained instance the view model and its LiveData
        // survive view recreation.
        workspaceViewModel = ViewModelProvider(this)[WorkspaceViewModel::class.java]
        occasionHolidayColor = requireContext().getColorCompat(R.color.material_primary_red)
        occasionColor = requireContext().getColorCompat(R.color.material_primary_green)
        if (Brand.isOfficial) {
            binding.calendarLoadDataEmptyImageIV.visible()
            context?.let {
                binding.calendarLoadDataEmptyImageIV.setImageDrawable(
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.official_empty_workspace
                    )
                )
            }
        } else binding.calendarLoadDataEmptyImageIV.gone()
        // While the year selector is open, this button only closes it; otherwise it offers a
        // bottom sheet whose ids follow the addItem order, 0 for agenda and 1 for year.
        binding.calendarGoToYearIV.setOnClickListener {
            val menu = ContextMenu(context)
            if (binding.calendarView.isShowYearSelectedLayout) {
                binding.calendarView.closeYearSelectLayout()
                return@setOnClickListener
            }
            menu.addItem(R.string.calendar_menu_agenda)
            menu.addItem(R.string.calendar_menu_year)
            menu.showBottomSheet { _, _, _, id ->
                when (id.toInt()) {
                    0 -> {
                        initAgenda()
                        binding.calendarLayoutCL.shrink()
                        menu.btmSheetDlg.dismiss()
                    }
                    1 -> {
                        if (!binding.calendarView.isShowYearSelectedLayout) {
                            // The header then shows the year alone, e.g. 2024 formatted by
                            // LayoutUtil.formatNumber, instead of the full date.
                            binding.calendarView.showYearSelectLayout(mYear)
                            binding.calendarCurrentDateTV
                                .text =
                                LayoutUtil.formatNumber(mYear.toString())
                        }
                        menu.btmSheetDlg.dismiss()
                    }
                }
                menu.btmSheetDlg.dismiss()
            }
        }

        binding.calendarGoToTodayIV.setOnClickListener {
            binding.calendarView.scrollToCurrent()
        }

        binding.calendarView.setMonthView(WorkspaceMonthView::class.java)
        binding.calendarView.setWeekView(WorkspaceWeekView::class.java)
        binding.calendarView.setOnYearChangeListener(this)
        binding.calendarView.setOnCalendarSelectListener(this)

        // Read before any selection event arrives, so the year menu works even if the user never
        // taps a day.
        mYear = binding.calendarView.curYear
        // Delayed by 100 ms; isViewBounded is checked because the view may be destroyed before the
        // callback runs.
        Runtime.postDelayedToMainThread({
            if (isViewBounded) {
                binding.calendarLayoutCL.shrink()
            }
        }, 100)
        binding.calendarCurrentDateTV
            .text = binding.calendarView.currentDateString

        binding.calendarView.setupSelectedDayCalendar()

        // Both calendar permissions must be granted to open the reminder sheet at the calendar's
        // current time; otherwise the disclosure activity is launched and the sheet opens from
        // permissionLauncher's result.
        binding.workspaceCalendarFabFB.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                CalendarAddReminderFragment.create(
                    binding.calendarView.currentCalendarTimeMillis, 0
                ).show(childFragmentManager, "CalendarAddReminderFragment")
                binding.calendarLayoutCL.shrink()
            } else {
                val permissions = arrayOf(
                    Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CALENDAR
                )
                permissionLauncher.launch(
                    PermissionDisclosureActivity.launch(
                        requireContext(), permissions, permissions, permissions
                    )
                )
            }
        }
        setUpRecyclerView()
    }

    /**
     * Registered as a property initializer so the registration happens while the fragment is being
     * created, before it starts. The sheet opens only if the activity returns RESULT_OK with a
     * non-empty GRANTED_PERMISSIONS array; the array's contents are not checked.
     */
    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts
                .StartActivityForResult()
        )
        { result: ActivityResult? ->
            var permissions: Array<String>? = null
            if (result?.resultCode == Activity.RESULT_OK) {
                permissions = result.data
                    ?.getStringArrayExtra("GRANTED_PERMISSIONS")
            }
            permissions?.let {
                if (it.isNotEmpty()) {
                    CalendarAddReminderFragment.create(
                        binding.calendarView.currentCalendarTimeMillis, 0
                    ).show(childFragmentManager, "CalendarAddReminderFragment")
                    binding.calendarLayoutCL.shrink()
                }
            }
        }

    /**
     * Entry point for the host; it touches binding and viewLifecycleOwner, so it must be called
     * only while the view exists. The FAB is hidden in agenda mode and shown in day mode.
     */
    fun active() {
        loadCalendarData()
        if (binding.calendarView.isSelectedDayPaintAgenda) {
            hideFab()
        } else showFab()
    }

    /**
     * Shows the progress bar, jumps to today and switches to agenda painting before swapping the
     * list source. The weekend predicate lets the view model classify dates. If getAgendaEvents
     * returns null, calendarItemsLive becomes null and nothing is observed.
     */
    private fun initAgenda() {
        binding.calendarLoadDataPB.visible()
        binding.calendarView.scrollToCurrent()
        binding.calendarView.setSelectedDayPaintAgenda()
        calendarItemsLive?.removeObservers(viewLifecycleOwner)
        calendarItemsLive = workspaceViewModel.getAgendaEvents(
            { binding.calendarView.checkDateIsWeekend(it) }
        )?.apply {
            observe(viewLifecycleOwner) {
                setAgendaItems(it)
                hideFab()
            }
        }
    }

    private fun loadCalendarData() {
        // Makes sure these observers are added only once per view; repeated active() calls would
        // otherwise stack duplicate observers. onDestroyView clears the flag for the next view.
        if (!dataIsLoaded) {
            // Each of these observers is bound to viewLifecycleOwner, so they end with the view,
            // which is why the once-per-view flag is enough.
            workspaceViewModel.getMonthSchemeLive().observe(viewLifecycleOwner) {
                binding.calendarView.setSchemeDate(it)
            }
            workspaceViewModel.isLoading.observe(viewLifecycleOwner) {
                // The progress bar and its spacer are shown and hidden together from the same
                // loading flag.
                binding.calendarLoadOccasionsPB.visibility = if (it) View.VISIBLE
                else View.GONE
                binding.calendarLoadOccasionsSP.visibility = if (it) View.VISIBLE
                else View.GONE
            }
            workspaceViewModel.getOccasions().observe(viewLifecycleOwner) {
                binding.calendarView.setOccasionDate(it)
            }
            // Agenda is the default list once data first loads.
            initAgenda()
            dataIsLoaded = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dataIsLoaded = false
    }

    private fun hideFab() {
        binding.workspaceCalendarFabFB.apply { hide() }
    }

    private fun showFab() {
        binding.workspaceCalendarFabFB.apply { show() }
    }

    override fun onCalendarOutOfRange(calendar: Calendar) {
    }

    /**
     * Runs when the date changed or when the agenda is showing. So tapping the already selected
     * day while in agenda mode returns to that day's list, while tapping it again in day mode does
     * nothing. Each emission of the new day source shows the FAB, the reverse of the agenda
     * observer.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean, changed: Boolean) {
        if (changed || binding.calendarView.isSelectedDayPaintAgenda) {
            binding.calendarCurrentDateTV.visible()
            binding.calendarCurrentDateTV.text =
                binding.calendarView.getCurrentDateString(calendar)
            initDailyListHeader(calendar)
            binding.calendarView.setupSelectedDayCalendar(calendar)
            binding.calendarView.setSelectedDayPaintNormal()
            // Keeps the year menu opening at the year of the last picked day.
            mYear = calendar.year
            binding.calendarLoadDataPB.visible()
            calendarItemsLive?.removeObservers(viewLifecycleOwner)
            calendarItemsLive =
                workspaceViewModel.getSelectedDayEvents(
                    calendar,
                    { binding.calendarView.checkDateIsWeekend(it) }
                )?.apply {
                    observe(viewLifecycleOwner) {
                        setCurrentDayItems(it)
                        showFab()
                    }
                }
        }
    }

    /**
     * Colours are reset on every call before observing, so a red holiday title from a previous day
     * does not carry over. The title is red on weekends and uses the primary colour otherwise,
     * while the description always starts in the primary colour.
     */
    private fun initDailyListHeader(calendar: Calendar) {
        binding.calendarDayTitleTV.text = binding.calendarView.getCurrentDateString(calendar)
        if (calendar.isWeekend) {
            binding.calendarDayOccasionDescTV.setTextColor(
                ActorStyle.getPrimaryColor(
                    requireContext()
                )
            )
            binding.calendarDayTitleTV.setTextColor(requireContext().getColorCompat(R.color.material_red_primary))
        } else {
            binding.calendarDayOccasionDescTV.setTextColor(
                ActorStyle.getPrimaryColor(
                    requireContext()
                )
            )
            binding.calendarDayTitleTV.setTextColor(ActorStyle.getPrimaryColor(requireContext()))
        }
        selectedDayCalendarLive?.removeObservers(viewLifecycleOwner)
        selectedDayCalendarLive =
            workspaceViewModel.getOccasionCalendarLive(calendar.toString())?.apply {
                observe(viewLifecycleOwner) {
                    if (it != null) {
                        // Persian layouts use the Persian text; other layouts use the English text
                        // and fall back to Persian when it is empty.
                        if (LayoutUtil.isFA)
                            binding.calendarDayOccasionDescTV.spanLinks(it.occasion!!.persianDescription)
                        else {
                            if (it.occasion!!.englishDescription.isNotEmpty())
                                binding.calendarDayOccasionDescTV.spanLinks(it.occasion!!.englishDescription)
                            else
                                binding.calendarDayOccasionDescTV.spanLinks(it.occasion!!.persianDescription)
                        }
                        // A holiday turns both the description and the title red, overriding the
                        // weekday colour set above.
                        if ((it.occasion)!!.isHoliday) {
                            binding.calendarDayOccasionDescTV.setTextColor(
                                requireContext().getColorCompat(
                                    R.color.material_red_primary
                                )
                            )
                            binding.calendarDayTitleTV.setTextColor(
                                requireContext().getColorCompat(
                                    R.color.material_red_primary
                                )
                            )
                        }
                    } else {
                        binding.calendarDayOccasionDescTV.text = ""
                    }
                    // The description is visible only when it has text, so a day without an
                    // occasion, or with an empty description, hides it.
                    val text = binding.calendarDayOccasionDescTV.text
                    binding.calendarDayOccasionDescTV.visibility =
                        if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
            }
    }


    /**
     * Only the header text follows the year being browsed; mYear and the selection stay unchanged.
     */
    override fun onYearChange(year: Int) {
        binding.calendarCurrentDateTV.text =
            LayoutUtil.formatNumber(year.toString())
    }

    /**
     * Opens the conversation of the item's peer and passes the item's randomId so the task opens
     * there; peerUniqueId must be non-null or the !! throws.
     */
    private fun openTask(item: CalendarItem) {
        val intent = Intents.openDialog(Peer.fromUniqueId(item.peerUniqueId!!), false, activity)
        intent.putExtra("AUTO_OPEN_TASK_ID", item.randomId)
        requireActivity().startActivity(intent)
    }

    private fun openMeeting(item: CalendarItem) {
        val intent = Intents.openDialog(Peer.fromUniqueId(item.peerUniqueId!!), false, activity)
        intent.putExtra("AUTO_OPEN_MEETING_ID", item.randomId)
        requireActivity().startActivity(intent)
    }

    /**
     * The exam id is attached unless randomId is exactly 0; for example 0L opens the conversation
     * without the extra, while 42L or null is passed on.
     */
    private fun openExam(item: CalendarItem) {
        val intent = Intents.openDialog(Peer.fromUniqueId(item.peerUniqueId!!), false, activity)
        if (item.randomId == null || item.randomId != 0L)
            intent.putExtra("AUTO_OPEN_EXAM_ID", item.randomId)
        requireActivity().startActivity(intent)
    }

    private fun setUpRecyclerView() {
        // Starting with an empty list shows the empty-day message until the first data arrives.
        setCurrentDayItems(mutableListOf())
        binding.calendarItemListRV.adapter = adapter
        binding.calendarItemListRV.layoutManager = LinearLayoutManager(context)
        changeElevationDuringScroll(binding.calendarItemListRV)
    }

    /**
     * Any non-empty list replaces the empty message with the list; both outcomes hide the progress
     * bar shown when the source was swapped.
     */
    private fun setCurrentDayItems(currentDayItems: List<CalendarItem>) {
        adapter.setItems(currentDayItems)
        if (currentDayItems.isEmpty()) {
            binding.calendarLoadDataEmptyTV.text =
                resources.getString(R.string.calendar_empty_day_list)
            binding.calendarCurrentDateDescLL.visible()
            binding.calendarItemListRV.gone()
            binding.calendarLoadDataEmptyContainerLL.visible()
        } else {
            binding.calendarLoadDataEmptyContainerLL.gone()
            binding.calendarCurrentDateDescLL.gone()
            binding.calendarItemListRV.visible()
        }
        binding.calendarLoadDataPB.gone()
    }

    private fun setAgendaItems(agendaItems: List<CalendarItem>) {
        // Same visibility logic as setCurrentDayItems, but the adapter is told these are agenda
        // items and the empty message differs.
        adapter.setItems(agendaItems, true)
        if (agendaItems.isEmpty()) {
            binding.calendarLoadDataEmptyTV.text =
                resources.getString(R.string.calendar_empty_agenda)
            binding.calendarCurrentDateDescLL.visible()
            binding.calendarItemListRV.gone()
            binding.calendarLoadDataEmptyContainerLL.visible()
        } else {
            binding.calendarLoadDataEmptyContainerLL.gone()
            binding.calendarCurrentDateDescLL.gone()
            binding.calendarItemListRV.visible()
        }
        binding.calendarLoadDataPB.gone()
        // The tour appears after the first non-empty agenda, 400 ms later, and only if the
        // fragment is still attached to an activity by then.
        if (agendaItems.isNotEmpty() && !isTourShown) {
            isTourShown = true
            Runtime.postDelayedToMainThread({
                activity?.let {
                    Tour.show(
                        it,
                        "tour.root.work_space_tab",
                        null
                    )
                }
            }, 400)
        }
    }
}
