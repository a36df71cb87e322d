/*
 * Shows a calendar screen for the network module's peer: a calendar view with month and week
 * views, a list of calendar items under it, and a header describing the selected day's occasion.
 * onViewCreated wires the buttons and the calendar view, attaches the list adapter, then registers
 * the data observers and starts in agenda mode. Agenda mode and the per-day list share one
 * LiveData field, calendarItemsLive, and each switch removes the old observers before observing
 * the new source, so one source at a time feeds the shared adapter. Tapping an item opens the
 * dialog of that item's peer with an extra naming the task, meeting or exam.
 */
package im.actor.core.modules.network.controller.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.entity.Peer
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.network.NetworkModule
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
import im.actor.sdk.controllers.Intents
import im.actor.sdk.databinding.WorkspaceCalendarFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.getColorCompat
import im.actor.sdk.util.gone
import im.actor.sdk.util.spanLinks
import im.actor.sdk.util.visible

/**
 * Listens to its own calendar view for day selection and year changes, registered in
 * onViewCreated.
 */
class NetworkCalendarFragment :
        EntityFragment<NetworkModule, WorkspaceCalendarFragmentBinding>(ActorSDKMessenger.messenger().networkModule, true),
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener {
    /**
     * Year used to open the year picker; it starts from the calendar's current year and follows
     * each selected day.
     */
    private var mYear = 0

    private var dataIsLoaded = false
    private lateinit var workspaceViewModel: WorkspaceViewModel
    /**
     * Source currently feeding the item list, either agenda events or one day's events; replaced
     * by initAgenda and onCalendarSelect.
     */
    private var calendarItemsLive: LiveData<List<CalendarItem>>? = null
    /**
     * Occasion source for the day shown in the header, replaced on each day selection.
     */
    private var selectedDayCalendarLive: LiveData<Calendar?>? = null
    private var isAlive = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so its fields and the adapter, across configuration changes
        // while the view itself is destroyed and recreated.
        retainInstance = true
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): WorkspaceCalendarFragmentBinding {
        return WorkspaceCalendarFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so a recreated view of the retained instance gets the same view
        // model back.
        workspaceViewModel = ViewModelProvider(this)[WorkspaceViewModel::class.java]
        // The empty-state image is shown only for the official brand and hidden otherwise.
        if (Brand.isOfficial()) {
            binding.calendarLoadDataEmptyImageIV.visible()
            binding.calendarLoadDataEmptyImageIV.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.official_empty_workspace))
        } else {
            binding.calendarLoadDataEmptyImageIV.gone()
        }
        // If the year picker is already open, a tap only closes it; otherwise a bottom sheet
        // offers agenda or year.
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
                            binding.calendarView.showYearSelectLayout(mYear)
                            // While the picker is open the header shows just the year, formatted
                            // by LayoutUtil.formatNumber.
                            binding.calendarCurrentDateTV.text = LayoutUtil.formatNumber(mYear.toString())
                        }
                        menu.btmSheetDlg.dismiss()
                    }
                }
                // Dismissing again here also closes the sheet for any id not matched above.
                menu.btmSheetDlg.dismiss()
            }
        }

        binding.calendarGoToTodayIV.setOnClickListener {
            binding.calendarView.scrollToCurrent()
        }

        // View classes and listeners are set before curYear and the date string are read below.
        binding.calendarView.setMonthView(WorkspaceMonthView::class.java)
        binding.calendarView.setWeekView(WorkspaceWeekView::class.java)
        binding.calendarView.setOnYearChangeListener(this)
        binding.calendarView.setOnCalendarSelectListener(this)

        mYear = binding.calendarView.curYear

        // The layout is shrunk after a 100 ms delay on the main thread rather than immediately.
        Runtime.postDelayedToMainThread({ binding.calendarLayoutCL.shrink() }, 100)

        binding.calendarCurrentDateTV.text = binding.calendarView.currentDateString
        binding.calendarView.setupSelectedDayCalendar()

        // The adapter must be attached before loadCalendarData, whose initAgenda observer pushes
        // items into it.
        setUpRecyclerView()
        loadCalendarData()

    }

    private fun loadCalendarData() {
        // With the instance retained, this guard registers these observers once per view;
        // onDestroyView clears it so the next view registers them again.
        if (dataIsLoaded) return
        // Each update of the peer's month scheme is pushed into the calendar view.
        workspaceViewModel.getMonthSchemeLive(peer.peerId).observe(viewLifecycleOwner) {
            binding.calendarView.setSchemeDate(it)
        }

        // Both loading indicators show and hide together.
        workspaceViewModel.isLoading.observe(viewLifecycleOwner) {
            binding.calendarLoadOccasionsPB.visibility = if (it) View.VISIBLE else View.GONE
            binding.calendarLoadOccasionsSP.visibility = if (it) View.VISIBLE else View.GONE
        }

        workspaceViewModel.getOccasions().observe(viewLifecycleOwner) {
            binding.calendarView.setOccasionDate(it)
        }

        // The list starts in agenda mode before any day is selected.
        initAgenda()
        dataIsLoaded = true
    }


    override fun onCalendarOutOfRange(calendar: Calendar) {
    }

    /**
     * Runs when the selection changed, or when agenda painting is active; so tapping today right
     * after opening agenda, although not a change, still switches to that day's list.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean, changed: Boolean) {
        if (changed || binding.calendarView.isSelectedDayPaintAgenda) {
            binding.calendarCurrentDateTV.visible()
            binding.calendarCurrentDateTV.text = binding.calendarView.getCurrentDateString(calendar)
            initDailyListHeader(calendar)
            binding.calendarView.setupSelectedDayCalendar(calendar)
            binding.calendarView.setSelectedDayPaintNormal()
            mYear = calendar.year
            binding.calendarLoadDataPB.visible()
            // Without removing the previous source's observers, a late agenda update would call
            // setAgendaItems and overwrite the day list.
            calendarItemsLive?.removeObservers(viewLifecycleOwner)
            // Weekend detection is delegated to the calendar view through the passed lambda.
            calendarItemsLive = workspaceViewModel.getSelectedDayEvents(calendar, { binding.calendarView.checkDateIsWeekend(it) }, peer.peerId)
            calendarItemsLive?.observe(viewLifecycleOwner) {
                setCurrentDayItems(it)
            }
        }
    }


    /**
     * Scrolls to today and marks agenda painting, the flag that lets onCalendarSelect accept an
     * unchanged selection to leave agenda mode.
     */
    private fun initAgenda() {
        binding.calendarLoadDataPB.visible()
        binding.calendarView.scrollToCurrent()
        binding.calendarView.setSelectedDayPaintAgenda()
        calendarItemsLive?.removeObservers(viewLifecycleOwner)
        calendarItemsLive = workspaceViewModel.getAgendaEvents({ binding.calendarView.checkDateIsWeekend(it) }, peer.peerId)
        calendarItemsLive?.observe(viewLifecycleOwner) {
            setAgendaItems(it)
        }
    }

    private fun initDailyListHeader(calendar: Calendar) {
        binding.calendarDayTitleTV.text = binding.calendarView.getCurrentDateString(calendar)
        // Weekend days get a red title; the description stays in the primary color either way.
        if (calendar.isWeekend) {
            binding.calendarDayOccasionDescTV.setTextColor(ActorStyle.getPrimaryColor(context))
            binding.calendarDayTitleTV.setTextColor(requireContext().getColorCompat(R.color.material_red_primary))
        } else {
            binding.calendarDayOccasionDescTV.setTextColor(ActorStyle.getPrimaryColor(context))
            binding.calendarDayTitleTV.setTextColor(ActorStyle.getPrimaryColor(context))
        }

        selectedDayCalendarLive?.removeObservers(viewLifecycleOwner)
        // The occasion is looked up by the calendar's string form.
        selectedDayCalendarLive = workspaceViewModel.getOccasionCalendarLive(calendar.toString())
        selectedDayCalendarLive?.observe(viewLifecycleOwner) {
            if (it != null) {
                // A Persian layout always shows the Persian text; otherwise English is shown,
                // falling back to Persian when the English text is empty.
                if (LayoutUtil.isFA()) {
                    binding.calendarDayOccasionDescTV.spanLinks(it.occasion!!.persianDescription)
                } else {
                    if (it.occasion!!.englishDescription.isNotEmpty()) {
                        binding.calendarDayOccasionDescTV.spanLinks(it.occasion!!.englishDescription)
                    } else {
                        binding.calendarDayOccasionDescTV.spanLinks(it.occasion!!.persianDescription)
                    }
                }
                // A holiday turns both title and description red, even on a weekday.
                if (it.occasion!!.isHoliday) {
                    binding.calendarDayOccasionDescTV.setTextColor(requireContext().getColorCompat(R.color.material_red_primary))
                    binding.calendarDayTitleTV.setTextColor(requireContext().getColorCompat(R.color.material_red_primary))
                }
            } else {
                // With no occasion the text is cleared, and the line below then hides the view
                // because its text is empty.
                binding.calendarDayOccasionDescTV.text = ""
            }
            binding.calendarDayOccasionDescTV.visibility = if (binding.calendarDayOccasionDescTV.text.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * year更改事件
     * @param year 最新的年份
     */
    override fun onYearChange(year: Int) {
        binding.calendarCurrentDateTV.text = LayoutUtil.formatNumber(year.toString())
    }

    /**
     * The item's peerUniqueId must be non-null; the dialog opens with the task's randomId so it
     * can open the task directly.
     */
    private fun openTask(item: CalendarItem) {
        val peer = Peer.fromUniqueId(item.peerUniqueId!!)
        val intent = Intents.openDialog(peer, false, activity)
        intent.putExtra("AUTO_OPEN_TASK_ID", item.randomId)
        requireActivity().startActivity(intent)
    }

    private fun openMeeting(item: CalendarItem) {
        val peer = Peer.fromUniqueId(item.peerUniqueId!!)
        val intent = Intents.openDialog(peer, false, activity)
        intent.putExtra("AUTO_OPEN_MEETING_ID", item.randomId)
        requireActivity().startActivity(intent)
    }

    private fun openExam(item: CalendarItem) {
        val peer = Peer.fromUniqueId(item.peerUniqueId!!)
        val intent = Intents.openDialog(peer, false, activity)
        // A randomId of 0 adds no extra, so the dialog opens without targeting an exam.
        if (item.randomId != 0L) {
            intent.putExtra("AUTO_OPEN_EXAM_ID", item.randomId)
        }
        requireActivity().startActivity(intent)
    }

    /**
     * Created with the fragment, so with the retained instance the same adapter serves each
     * recreated view; only task, meeting and exam items open something, any other type throws.
     */
    private val adapter = CalendarItemAdapter {
        when (it.eventType) {
            EventType.PROJECT_TASK -> {
                openTask(it)
            }

            EventType.MEETING -> {
                openMeeting(it)
            }

            EventType.EXAM -> {
                openExam(it)
            }

            EventType.CUSTOM -> {
                throw NotImplementedError("EventType.CUSTOM is not implemented.")
            }

            else -> throw NullPointerException()
        }
    }


    private fun setUpRecyclerView() {
        // Starting with an empty list shows the empty-day state until data arrives.
        setCurrentDayItems(arrayListOf())
        binding.calendarItemListRV.adapter = adapter
        binding.calendarItemListRV.layoutManager = LinearLayoutManager(context)
        changeElevationDuringScroll(binding.calendarItemListRV)
    }

    /**
     * Shows the items, or the empty-day message with the list hidden, and always hides the
     * progress bar.
     */
    private fun setCurrentDayItems(currentDayItems: List<CalendarItem>) {
        adapter.setItems(currentDayItems)
        if (currentDayItems.isEmpty()) {
            binding.calendarLoadDataEmptyTV.text = this.resources.getString(R.string.calendar_empty_day_list)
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
        // Same as setCurrentDayItems except the agenda empty message and the true flag passed to
        // the adapter.
        adapter.setItems(agendaItems, true)
        if (agendaItems.isEmpty()) {
            binding.calendarLoadDataEmptyTV.text = this.resources.getString(R.string.calendar_empty_agenda)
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


    override fun onDestroyView() {
        super.onDestroyView()
        dataIsLoaded = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isAlive = false
    }

}
