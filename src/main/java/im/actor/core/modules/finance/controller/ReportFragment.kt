/*
 * Shows a list of finance transactions in one of two modes, chosen by whether the launching intent
 * carries a report model: a report over a day, week, month, year or custom range, or a free-text
 * search. A live list of all transactions from the view model is stored in one field, and each
 * change re-runs a single binding pass. That pass narrows the list by search text or by date
 * range, then by category, source and tag filters, and hands the result to the adapter. Date
 * pickers and the filter sheet are shown as child fragments. Picker results come back through this
 * fragment's own callbacks, which forward to a one-shot listener set just before each picker
 * opens.
 */
package im.actor.core.modules.finance.controller

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.controller.ReportFragment.FinanceReportPeriodType.DAILY
import im.actor.core.modules.finance.controller.ReportFragment.FinanceReportPeriodType.MONTHLY
import im.actor.core.modules.finance.controller.ReportFragment.FinanceReportPeriodType.SELECTIVE
import im.actor.core.modules.finance.controller.ReportFragment.FinanceReportPeriodType.WEEKLY
import im.actor.core.modules.finance.controller.ReportFragment.FinanceReportPeriodType.YEARLY
import im.actor.core.modules.finance.storage.RichTransactionModel
import im.actor.core.modules.finance.util.FinanceIntents
import im.actor.core.modules.finance.view.adapter.ReportAdapter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.sdk.R
import im.actor.sdk.databinding.FinanceReportFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.DateUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.invisible
import java.util.Calendar
import java.util.Date

class ReportFragment : EntityFragment<FinanceModule, FinanceReportFragmentBinding>(
    messenger().financeModule,
    true
), OnDatePickerJobDone {

    /**
     * Null means search mode. When present, its fromDate and toDate are changed in place by the
     * navigation buttons and date pickers, and every bind reads them.
     */
    private var reportModel: FinanceReportModel? = null
    /**
     * One-shot target for the next picker result, set by whichever action opened the picker and
     * cleared on pick or dismissal, so one set of fragment callbacks can serve three different
     * actions.
     */
    private var datePickerListener: OnDatePickerJobDone? = null
    private var viewModel: FinanceViewModel? = null
    private var isSearch = false
    private var reportAdapter: ReportAdapter? = null
    /**
     * Starts with no active filter. It is replaced when the filter sheet returns a different
     * model, and its lists are cleared in place by the remove-filter action.
     */
    private var currentFilterModel: FinanceFilterFragment.FinanceFilterModel =
        FinanceFilterFragment.FinanceFilterModel()
    /**
     * Latest full snapshot from the live data; bind always filters from this list, never from the
     * adapter's current contents.
     */
    private var allTransactions: List<RichTransactionModel> = emptyList()

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        reportModel =
            requireActivity().intent.getParcelableExtra("PARAM_1")
        // The mode is fixed for the fragment's lifetime; setState and bind both branch on it.
        isSearch = reportModel == null

        val title = if (reportModel != null) {
            when (reportModel!!.type) {
                DAILY -> getString(R.string.finance_report_day)
                WEEKLY -> getString(R.string.finance_report_week)
                MONTHLY -> getString(R.string.finance_report_month)
                YEARLY -> getString(R.string.finance_report_year)
                SELECTIVE -> getString(R.string.finance_report)
            }
        } else {
            getString(R.string.main_menu_search)
        }
        setTitle(title)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FinanceReportFragmentBinding.inflate(inflater, container, false)

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model and its live data are kept across
        // configuration changes of the same fragment.
        viewModel = ViewModelProvider(this)[FinanceViewModel::class.java]

        binding.date.setOnClickListener { onDateClicked() }
        binding.next.setOnClickListener { onNextClicked() }
        binding.prev.setOnClickListener { onPrevClicked() }

        // Re-filters on every keystroke, but only in search mode; in report mode the search field
        // is hidden anyway.
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isSearch) bind()
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        reportAdapter = ReportAdapter(
            peer,
            false,
            R.string.empty,
            false,
            object : ReportAdapter.TransactionEventListener {
                override fun onTransactionClick(item: RichTransactionModel) {
                    // Only the transaction's sender or a user with admin-edit rights gets the
                    // edit/delete menu; anyone else goes straight to the edit screen.
                    if (item.transaction.senderUserId == myUid() || groupVM.isCanEditAdmins.get()) {
                        val menu = ContextMenu(context)
                        menu.addItem(R.string.messages_action_edit, R.drawable.ic_edit)
                        menu.addItem(R.string.messages_action_delete, R.drawable.ic_delete)
                        menu.showBottomSheet { _, _, _, id ->
                            menu.btmSheetDlg.dismiss()
                            // Id 0 is handled as edit and id 1 as delete; delete asks for
                            // confirmation first and removes the transaction by its randomId.
                            when (id.toInt()) {
                                0 -> {
                                    startActivity(
                                        FinanceIntents.openEditTransaction(
                                            activity,
                                            item.transaction.randomId
                                        )
                                    )
                                }
                                1 -> {
                                    MaterialAlertDialogBuilder(requireContext())
                                        .setMessage(getString(R.string.finance_alert_delete_trans))
                                        .setNegativeButton(R.string.dialog_cancel, null)
                                        .setPositiveButton(R.string.dialog_delete) { _, _ ->
                                            module.deleteMessages(
                                                peer,
                                                longArrayOf(item.transaction.randomId)
                                            )
                                        }.show()
                                }
                            }
                        }
                    } else {
                        startActivity(
                            FinanceIntents.openEditTransaction(
                                activity,
                                item.transaction.randomId
                            )
                        )
                    }
                }

                // Long clicks are consumed with no action, so nothing else reacts to them.
                override fun onTransactionLongClick(item: RichTransactionModel): Boolean {
                    return true
                }
            }
        )

        binding.collection.run {
            layoutManager = LinearLayoutManager(context)
            adapter = reportAdapter
        }

        // Sets toolbars and button labels before the first data arrives; for custom ranges the
        // prev/next labels are filled in later by bind.
        setState()

        // Each emission replaces the stored snapshot and rebinds, so edits and deletes show up
        // through this path.
        viewModel
            ?.getAllRichTransactionsLive(peer)
            ?.observe(viewLifecycleOwner, { it ->
                allTransactions = it
                bind()
            })

        // The filter sheet is shown on childFragmentManager, so its result is listened for there.
        // A result equal to the current model is ignored, which avoids a needless menu refresh and
        // rebind.
        childFragmentManager.setFragmentResultListener(
            "CURRENT_FILTER_KEY",
            this@ReportFragment, { _, bundle ->
                val filterModel =
                    bundle.getParcelable<FinanceFilterFragment.FinanceFilterModel>("CURRENT_FILTER_KEY")!!
                if (filterModel != currentFilterModel) {
                    // Invalidating the menu makes onPrepareOptionsMenu run again, updating the
                    // filter icon and the remove-filter item.
                    activity?.invalidateOptionsMenu()
                    currentFilterModel = filterModel
                    bind()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.finance_report_fragment, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The remove-filter item is shown only while a filter is active, and the filter icon
        // switches to its highlighted form at the same time.
        menu.findItem(R.id.financeReportRemoveFilter).isVisible =
            currentFilterModel.hasActiveFilter

        menu.findItem(R.id.financeReportFilter)
            .setIcon(if (currentFilterModel.hasActiveFilter) R.drawable.ic_filter_primary else R.drawable.ic_filter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the filter sheet pre-filled with the current selection.
            R.id.financeReportChooseFilter -> {
                FinanceFilterFragment.create(peer, currentFilterModel)
                    .show(childFragmentManager, "FinanceFilterFragment")
            }
            R.id.financeReportRemoveFilter -> {
                // The lists are cleared in place rather than replaced, then the menu and the list
                // are refreshed.
                currentFilterModel.categories.clear()
                currentFilterModel.sources.clear()
                currentFilterModel.tags.clear()
                activity?.invalidateOptionsMenu()
                bind()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items report the event as consumed; anything else falls through to the
        // superclass.
        return true
    }

    private fun setState() {
        binding.searchToolbar.visibility = if (isSearch) View.VISIBLE else View.GONE
        binding.dateToolbar.visibility = if (!isSearch) View.VISIBLE else View.GONE

        binding.divider.visibility = if (!isSearch) View.VISIBLE else View.GONE

        // In search mode the input gets focus and the keyboard opens at once.
        if (isSearch) {
            binding.searchInput.requestFocus()
            KeyboardHelper.setImeVisibility(binding.searchInput, true)
        } else {
            // Fixed period types label prev/next by unit. A custom range hides and disables the
            // date label, which is why onDateClicked never sees SELECTIVE; its prev/next labels
            // show the range bounds and are set in bind.
            when (reportModel!!.type) {
                DAILY -> {
                    binding.next.setText(R.string.finance_nav_next_day)
                    binding.prev.setText(R.string.finance_nav_prev_day)
                }
                WEEKLY -> {
                    binding.next.setText(R.string.finance_nav_next_week)
                    binding.prev.setText(R.string.finance_nav_prev_week)
                }
                MONTHLY -> {
                    binding.next.setText(R.string.finance_nav_next_month)
                    binding.prev.setText(R.string.finance_nav_prev_month)
                }
                YEARLY -> {
                    binding.next.setText(R.string.finance_nav_next_year)
                    binding.prev.setText(R.string.finance_nav_prev_year)
                }
                SELECTIVE -> {
                    binding.date.invisible()
                    binding.date.isEnabled = false
                }
            }
        }
    }

    /**
     * Opens a picker at the current period start and turns the picked instant into the whole
     * period containing it. For example, a date mid-month in MONTHLY mode becomes that month's
     * start and end.
     */
    private fun onDateClicked() {
        this@ReportFragment.datePickerListener = object : OnDatePickerJobDone {
            override fun onDatePicked(dateInMillis: Long) {
                this@ReportFragment.datePickerListener = null
                val model = this@ReportFragment.reportModel!!
                val data = when (model.type) {
                    DAILY -> DateUtils.getDay(dateInMillis)
                    WEEKLY -> DateUtils.getWeek(dateInMillis)
                    MONTHLY -> DateUtils.getMonth(dateInMillis)
                    YEARLY -> DateUtils.getYear(dateInMillis)
                    // Unreachable in practice, because the date view is disabled for custom ranges
                    // in setState.
                    SELECTIVE -> throw Exception()
                }
                model.fromDate = data.startDate
                model.toDate = data.endDate
                this@ReportFragment.bind()
            }

            override fun onDismissed() {
                this@ReportFragment.datePickerListener = null
            }
        }
        DatePickerFragment
            .create(
               this.reportModel!!.fromDate!!,
                false
            )
            .show(childFragmentManager, "DatePickerFragment")
    }

    /**
     * For fixed periods, steps one unit forward from the current start and takes the new period's
     * bounds from DateUtils. For a custom range, the next button instead edits the range start.
     */
    private fun onNextClicked() {
        val model = this.reportModel!!

        if (model.type != SELECTIVE) {
            val data = when (model.type) {
                DAILY -> DateUtils.getNext(Calendar.DAY_OF_MONTH, model.fromDate!!)
                WEEKLY -> DateUtils.getNext(Calendar.WEEK_OF_YEAR, model.fromDate!!)
                MONTHLY -> DateUtils.getNext(Calendar.MONTH, model.fromDate!!)
                YEARLY -> DateUtils.getNext(Calendar.YEAR, model.fromDate!!)
                SELECTIVE -> throw Exception()
            }
            model.fromDate = data.startDate
            model.toDate = data.endDate
            bind()
        } else {
            this@ReportFragment.datePickerListener = object : OnDatePickerJobDone {
                override fun onDatePicked(dateInMillis: Long) {
                    this@ReportFragment.datePickerListener = null
                    // Only fromDate is passed, so the new start is checked against the existing
                    // toDate, which is taken from the default argument.
                    if (validateRange(fromDate = dateInMillis)) {
                        val model = this@ReportFragment.reportModel!!
                        model.fromDate = dateInMillis
                        this@ReportFragment.bind()
                    } else {
                        // An invalid pick leaves the model untouched.
                        toast(R.string.finance_report_error_from_date_greater_to_date)
                    }
                }

                override fun onDismissed() {
                    this@ReportFragment.datePickerListener = null
                }
            }
            // The picker opens at the current start, or at the current time when no start is set.
            DatePickerFragment
                .create(
                    model.fromDate ?: Date().time,
                    false
                )
                .show(childFragmentManager, "DatePickerFragment")
        }
    }

    /**
     * Mirrors onNextClicked: steps one unit back for fixed periods, and for a custom range edits
     * the range end.
     */
    private fun onPrevClicked() {
        val model = this.reportModel!!

        if (model.type != SELECTIVE) {
            val data = when (model.type) {
                DAILY -> DateUtils.getPrev(Calendar.DAY_OF_MONTH, model.fromDate!!)
                WEEKLY -> DateUtils.getPrev(Calendar.WEEK_OF_YEAR, model.fromDate!!)
                MONTHLY -> DateUtils.getPrev(Calendar.MONTH, model.fromDate!!)
                YEARLY -> DateUtils.getPrev(Calendar.YEAR, model.fromDate!!)
                SELECTIVE -> throw Exception()
            }
            model.fromDate = data.startDate
            model.toDate = data.endDate
            bind()
        } else {
            this@ReportFragment.datePickerListener = object : OnDatePickerJobDone {
                override fun onDatePicked(dateInMillis: Long) {
                    // The listener is cleared only after a valid end date, so after an invalid
                    // pick it stays set and a later pick or dismissal still reaches it.
                    if (validateRange(toDate = dateInMillis)) {
                        this@ReportFragment.datePickerListener = null
                        val model = this@ReportFragment.reportModel!!
                        model.toDate = dateInMillis
                        this@ReportFragment.bind()
                    } else {
                        toast(R.string.finance_report_error_from_date_greater_to_date)
                    }
                }

                override fun onDismissed() {
                    this@ReportFragment.datePickerListener = null
                }
            }
            DatePickerFragment
                .create(
                    model.toDate ?: Date().time,
                    false
                )
                .show(childFragmentManager, "DatePickerFragment")
        }
    }

    // Checks by calendar day that the range start is not after its end
    private fun validateRange(
        fromDate: Long = reportModel!!.fromDate!!,
        toDate: Long = reportModel!!.toDate!!
    ): Boolean {
        // A result of zero or less means the start falls on or before the end. For example, from
        // the 5th to the 3rd gives a positive result and is rejected.
        return DateUtils.compareYearMonthDay(fromDate, toDate) <= 0
    }

    /**
     * Rebuilds the visible list in two stages: a mode filter, then the category/source/tag filter.
     * It also refreshes the date labels in report mode.
     */
    private fun bind() {
        var data = if (isSearch) {
            val text = binding.searchInput.text.toString()
            if (text.isNotEmpty()) {
                allTransactions.filter {
                    // Plain case-sensitive substring match against the transaction, source or
                    // category title; a null title never matches.
                    it.transaction.title?.contains(text) == true ||
                            it.sourceModel?.title?.contains(text) == true ||
                            it.categoryModel?.title?.contains(text) == true
                }
            } else {
                // An empty query shows nothing unless a filter is active, in which case the filter
                // stage below runs over all transactions.
                if (currentFilterModel.hasActiveFilter) allTransactions else emptyList()
            }
        } else {
            val model = reportModel!!
            if (model.type == SELECTIVE) {
                // In a custom range the prev button shows the end date and the next button shows
                // the start date, matching the bound each one edits.
                binding.prev.text = "${getString(R.string.finance_report_to_date)}: ${
                    messenger().formatter.formatDateGeneric(
                        model.toDate!!
                    )
                }"
                binding.next.text = "${getString(R.string.finance_report_from_date)}: ${
                    messenger().formatter.formatDateGeneric(
                        model.fromDate!!
                    )
                }"
            } else {
                // Fixed periods show only the period start.
                binding.date.text =
                    messenger().formatter.formatDateGeneric(model.fromDate!!)
            }
            // Both bounds are inclusive, so a transaction stamped exactly at fromDate or toDate is
            // kept.
            allTransactions.filter {
                it.transaction.transactionDate >= model.fromDate!! &&
                        it.transaction.transactionDate <= model.toDate!!
            }
        }

        data = if (currentFilterModel.hasActiveFilter) {
            data.filter {
                // An empty category list places no limit on category; otherwise the transaction's
                // category must be in the list. Sources are checked the same way.
                if (currentFilterModel.categories.isNotEmpty() && !currentFilterModel.categories.contains(
                        it.categoryModel
                    )
                ) return@filter false
                if (currentFilterModel.sources.isNotEmpty() && !currentFilterModel.sources.contains(
                        it.sourceModel
                    )
                ) return@filter false
                // Tags need at least one shared tag with the selection; with an empty selection,
                // tags place no limit.
                if (currentFilterModel.tags.isNotEmpty() && currentFilterModel.tags.intersect(it.tagModels.toSet())
                        .isEmpty()
                ) return@filter false

                true
            }
        } else {
            data
        }

        // The adapter receives the fully filtered list each time.
        reportAdapter!!.updateDataSet(data)
    }

    /**
     * The picker calls back into this fragment, and the call is forwarded to whichever action
     * opened the picker; it is dropped if none is pending.
     */
    override fun onDatePicked(dateInMillis: Long) {
        datePickerListener?.onDatePicked(dateInMillis)
    }

    override fun onDismissed() {
        datePickerListener?.onDismissed()
    }

    /**
     * SELECTIVE is a user-chosen range. The other four are fixed periods that the prev/next
     * buttons step through.
     */
    enum class FinanceReportPeriodType {
        DAILY,
        WEEKLY,
        MONTHLY,
        YEARLY,
        SELECTIVE
    }

    /**
     * Carried in the intent under "PARAM_1". Both bounds are nullable and are read with non-null
     * assertions wherever a report is shown.
     */
    data class FinanceReportModel(
        var type: FinanceReportPeriodType = FinanceReportPeriodType.DAILY,
        var fromDate: Long? = null,
        var toDate: Long? = null
    ) :
        Parcelable {
        override fun describeContents(): Int = 0
        /**
         * Layout: the type name, then a 0/1 presence flag for each date, each followed by its long
         * only when the flag is 1. For example, with fromDate null and toDate set, it writes the
         * name, 0, 1 and the toDate value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type.name)
            if (fromDate == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(fromDate!!)
            }
            if (toDate == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(toDate!!)
            }
        }

        companion object CREATOR : Parcelable.Creator<FinanceReportModel> {
            /**
             * Reads in the exact write order, with constructor arguments evaluated left to right,
             * so each presence flag is read before its optional long.
             */
            override fun createFromParcel(parcel: Parcel) =
                FinanceReportModel(
                    FinanceReportPeriodType.valueOf(parcel.readString()!!),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null
                )

            /**
             * Standard Parcelable array factory; the array elements start as null.
             */
            override fun newArray(size: Int) = arrayOfNulls<FinanceReportModel>(size)
        }
    }
}
