/*
 * Shows the finance transactions for the inherited peer and sends the user on to screens for
 * creating, editing, reporting, help and chat. onViewCreated builds the view model and adapter,
 * feeds the adapter from a live transaction query, and wires the income and expense buttons behind
 * a guest check. onResume binds to group state so the activity closes when membership ends, the
 * toolbar hides for guests and rows redraw on ext changes; it also uses a one-shot scroll target
 * from the intent. The report dialog is kept in a field so the date-picker callbacks can forward
 * to it, and they do nothing until that menu item has been chosen.
 */
package im.actor.core.modules.finance.controller

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.entity.GroupType
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.controller.dialogs.FinanceReportSelectPeriodDialog
import im.actor.core.modules.finance.storage.RichTransactionModel
import im.actor.core.modules.finance.util.FinanceIntents
import im.actor.core.modules.finance.view.adapter.ReportAdapter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.activity.help.controllers.HelpIntents
import im.actor.sdk.databinding.FinanceFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.tour.Tour
import im.actor.sdk.util.visible

class HomeFragment : EntityFragment<FinanceModule, FinanceFragmentBinding>(ActorSDKMessenger.messenger().financeModule, false), OnDatePickerJobDone {

    /**
     * Assigned in onViewCreated; it is lateinit, so reading it before then throws.
     */
    private lateinit var viewModel: FinanceViewModel
    private var reportAdapter: ReportAdapter? = null
    /**
     * Replaced each time the report menu item is picked; onDatePicked and onDismissed forward to
     * it and do nothing while it is null.
     */
    private var reportDialog: FinanceReportSelectPeriodDialog? = null
    /**
     * Cached from the binding so the guest binding in onResume can change its visibility.
     */
    private var toolbar: ConstraintLayout? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FinanceFragmentBinding {
        return FinanceFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment through ViewModelProvider(this).
        viewModel = ViewModelProvider(this).get(FinanceViewModel::class.java)
        toolbar = binding.toolbar
        // A click opens the edit screen by the transaction's randomId; a long click returns true,
        // which consumes the event without doing anything.
        reportAdapter = ReportAdapter(peer, true, R.string.finance_welcome, true, object : ReportAdapter.TransactionEventListener {
            override fun onTransactionClick(item: RichTransactionModel) {
                startActivity(FinanceIntents.openEditTransaction(activity as Activity, item.transaction.randomId))
            }

            override fun onTransactionLongClick(item: RichTransactionModel): Boolean {
                return true
            }
        })

        binding.collection.layoutManager = LinearLayoutManager(binding.collection.context)
        binding.collection.adapter = reportAdapter
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; each emission
        // replaces the adapter's whole data set.
        viewModel.getAllRichTransactionsLive(peer).observe(viewLifecycleOwner) { reportAdapter?.updateDataSet(it) }

        // The guest flag is read at click time, so a role change takes effect without rewiring;
        // guests get a toast instead of the new-transaction screen.
        binding.btnNewIn.setOnClickListener {
            if (!groupVM.isGuest.get()) {
                startActivity(FinanceIntents.openNewTransaction(
                    requireActivity(),
                    TransactionContent.Type.IN
                ))
            } else {
                toast(R.string.not_access)
            }
        }
        binding.btnNewOut.setOnClickListener {
            if (!groupVM.isGuest.get()) {
                startActivity(FinanceIntents.openNewTransaction(
                    requireActivity(),
                    TransactionContent.Type.OUT
                ))
            } else {
                toast(R.string.not_access)
            }
        }

        // A missing extra reads as false; while the extra stays true, defaults are created every
        // time the view is created.
        if (requireActivity().intent.getBooleanExtra("is_new_group", false)) {
            module.createDefaults(requireContext(), peer)
        }

        // The settings tour appears only for users who can edit admins.
        if (groupVM.isCanEditAdmins.get()) {
            Tour.show(requireActivity(), "tour.finance.settings", null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Bindings are made on every resume; only an explicit false membership or a true deleted
        // flag closes the activity, and null values do not.
        bind(groupVM.isMember, groupVM.isDeleted) { isMember, _, isDeleted, _ ->
            if (isMember == false || isDeleted == true) {
                finishActivity()
            }
        }
        // A null guest value counts as not a guest, so the toolbar stays visible.
        bind(groupVM.isGuest) { value ->
            if (value == true) {
                toolbar?.let { gone(it) }
            } else {
                toolbar?.let { visible(it) }
            }

        }
        // Any change to the group's ext redraws every row.
        bind(groupVM.ext) { _, _ -> reportAdapter?.notifyDataSetChanged() }

        if (activity != null && requireActivity().intent != null) {
            // The default of 0 means there is no scroll target.
            val rid = requireActivity().intent.getLongExtra("message_id_to_scroll", 0)
            if (rid != 0L) {
                // Resetting the extra to 0 makes the jump happen once, not on every later resume.
                requireActivity().intent.putExtra("message_id_to_scroll", 0L)
                // The message is looked up in this peer's conversation engine; if it is not found,
                // nothing opens; otherwise the edit screen opens for its parentId, scrolled to its
                // rid.
                val message =
                    ActorSDKMessenger.messenger().getModuleContext().messagesModule.getConversationEngine(peer)
                        .getValue(rid)
                if (message != null) {
                    startActivity(
                        FinanceIntents.openAndScrollEditTransaction(
                            activity as Activity,
                            message.parentId.toLong(),
                            message.rid
                        )
                    )
                }
            }
        }

        // Makes onPrepareOptionsMenu run again so the help item's visibility is checked anew.
        activity?.invalidateOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The help item may be missing from the menu, so it is looked up before being changed.
        if (menu.findItem(R.id.finance_help) != null) {
            menu.findItem(R.id.finance_help).isVisible = Brand.hasHelp()
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.finance_help -> {
                AnalyticsEvents.Help.subsystemOpenHelp(GroupType.FINANCE.toString())
                HelpIntents.openSubSystemHelp(activity as Activity, GroupType.FINANCE)
                return true
            }

            R.id.finance_chat -> {
                startActivity(FinanceIntents.openPublicChat(requireActivity()))
                return true
            }

            R.id.finance_report -> {
                // A new dialog replaces any earlier reference, so date callbacks reach only the
                // latest one.
                reportDialog = FinanceReportSelectPeriodDialog(this)
                reportDialog!!.show()
                return true
            }

            // Opens the report screen with a null argument; unlike the other branches, it does not
            // return true and falls through to super.
            R.id.search -> {
                startActivity(FinanceIntents.openReport(requireActivity(), null))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDatePicked(dateInMillis: Long) {
        reportDialog?.onDatePicked(dateInMillis)
    }

    override fun onDismissed() {
        reportDialog?.onDismissed()
    }

}
