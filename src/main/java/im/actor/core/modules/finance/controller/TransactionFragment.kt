/*
 * Shows a form for creating or editing one finance transaction in the current peer. onViewCreated
 * first runs initialData, which reads the transaction type and id from the activity intent, loads
 * the stored transaction when the id is non-zero and works out the canEdit and canEditMembers
 * flags. Only then does it call bindViews on the main dispatcher to fill the form, while category
 * and source dropdowns load in their own coroutines. The menu's next action reads the form back
 * and either updates the loaded transaction or adds a new one, and delete removes it after
 * confirmation. The assigned members live only in memberAdapter, which assignTo rebuilds after
 * each member pick.
 */
package im.actor.core.modules.finance.controller

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.entity.Transaction
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.storage.RichTransactionModel
import im.actor.core.modules.finance.storage.SourceModel
import im.actor.core.modules.finance.util.FinanceIntents
import im.actor.core.modules.finance.util.Formatter
import im.actor.core.modules.finance.view.adapter.CategoryDropDownAdapter
import im.actor.core.modules.finance.view.adapter.SourceDropDownAdapter
import im.actor.core.modules.finance.view.adapter.TransactionMemberAdapter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.utils.readOnlyTheme
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.R
import im.actor.sdk.databinding.FinanceTransFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import java.math.BigDecimal
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TransactionFragment : EntityFragment<FinanceModule, FinanceTransFragmentBinding>(ActorSDKMessenger.messenger().financeModule,true), OnDatePickerJobDone {

    private lateinit var viewModel: FinanceViewModel
    /**
     * Holds the type from the intent until a stored transaction overrides it, and changes again
     * when the type spinner changes. bindViews and next both dereference it with !!.
     */
    private var type: TransactionContent.Type? = null
    /**
     * Stays null for a new transaction; when set, the form works in edit mode.
     */
    private var model: RichTransactionModel? = null
    /**
     * Null until assignTo receives a non-empty list; next and pickMember read the current members
     * from it.
     */
    private var memberAdapter: TransactionMemberAdapter? = null

    private var canEditMembers = false
    private var canEdit = false

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FinanceTransFragmentBinding {
        return FinanceTransFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initialData must finish before bindViews, because bindViews reads type, model and both
        // permission flags.
        lifecycleScope.launch {
            initialData()
            lifecycleScope.launch(Dispatchers.Main) {
                bindViews()
            }
        }
    }
    private suspend fun initialData(){
        viewModel = ViewModelProvider(this)[FinanceViewModel::class.java]
        type =
            TransactionContent.Type.parse(
                requireActivity().intent.getIntExtra(
                    "PARAM_1",
                    0
                )
            )
        val id = requireActivity().intent.getLongExtra("PARAM_2", 0)
        // An id of 0, which is also the default when the extra is missing, means a new
        // transaction, so every field is editable.
        if (id ==0L){
            canEditMembers = true
            canEdit = true
            setTitle(R.string.finance_trans_new)
        }else {

            model = viewModel.getRichTransaction(peer, id)
            if (model == null) {
                // The return only leaves initialData; the flags keep their false defaults.
                finishActivity()
                return
            }
            type = model!!.transaction.type
            val isSender = model!!.transaction.senderUserId == ActorSDKMessenger.myUid()
            val isAdmin = groupVM.isCanEditAdmins.get()
            val isMember = model!!.transaction.memberUserIds.contains(ActorSDKMessenger.myUid())
            // Because of short-circuit evaluation, isAdmin is dereferenced only when the user is
            // not the sender. Example: a member who is neither sender nor admin and not a guest
            // gets canEdit true but canEditMembers false.
            canEditMembers = isSender || isAdmin!!
            canEdit =
                if (isSender || isMember || isAdmin!!)
                    !groupVM.isGuest.get()
                else
                    false
        }
    }

    private fun bindViews() {

        if (!canEdit)
            binding.root.readOnlyTheme()


        // The field's tag always holds the date in epoch milliseconds, set later in bindViews
        // before any click can happen; the picker opens on that value.
        binding.date.setOnClickListener {
            DatePickerFragment.create(
                it.tag as Long,
                true
            ).show(childFragmentManager, "DatePickerFragment")
        }

        // Assumes spinner positions match the type values. The listener maps position 0 to IN and
        // any other position to OUT, then reloads categories for the new type.
        binding.type.setSelection(type!!.value)
        binding.type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                type =
                    if (p2==0) TransactionContent.Type.IN
                    else TransactionContent.Type.OUT
                bindCategory()
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

        // amount view
        binding.amountTitle.hint =
            "${getString(R.string.finance_trans_amount)} (${Formatter.getCurrencyTitle(module.getCurrency(peer))})"
        binding.amount.setTypeface(Fonts.medium())

        binding.tags.peer = peer

        // The assign button is hidden for read-only users, and it is disabled unless members may
        // be edited.
        binding.assign.visibility = if (canEdit) View.VISIBLE else View.GONE
        binding.assign.isEnabled = canEditMembers
        binding.assign.setOnClickListener {
            pickMember()
        }
        binding.members.layoutManager = LinearLayoutManager(context)

        // data


        val model = model
        if (model != null) {
            binding.date.setText(ActorSDKMessenger.messenger().formatter.formatDateFull(model.transaction.transactionDate))
            binding.date.tag = model.transaction.transactionDate
            binding.amount.value = BigDecimal.valueOf(model.transaction.amount)
            binding.description.setText(model.transaction.title)

            // Member ids that the user lookup cannot resolve are dropped from the shown list.
            val ids = ArrayList<UserVM>().apply {
                model.transaction.memberUserIds.forEach {
                    val user = ActorSDKMessenger.users().getOrNull(it.toLong())
                    if (user != null) {
                        add(user)
                    }
                }
            }
            assignTo(ids)
        } else {
            binding.date.setText(ActorSDKMessenger.messenger().formatter.now(true))
            // For a new transaction the tag starts at the current time in milliseconds.
            binding.date.tag = Date().time
        }
        bindCategory()
        bindSource()
        bindTags()
    }

    /**
     * Loads CAT_IN or CAT_OUT categories according to the current type, then sets the adapter on
     * the main dispatcher. The stored category is selected at one past its list index, for example
     * index 2 becomes spinner position 3.
     */
    private fun bindCategory() {
        lifecycleScope.launch {
            val data = viewModel.getAllCategoryWithType(
                peer,
                if (type == TransactionContent.Type.IN)
                    Tag.Type.CAT_IN
                else
                    Tag.Type.CAT_OUT
            )
            lifecycleScope.launch(Dispatchers.Main) {
                val adapter = CategoryDropDownAdapter(requireContext(), ArrayList(data))
                binding.category.adapter = adapter
                if (model != null && model!!.categoryModel != null) {
                    val selectedModel = data.find {
                        it.randomId == model!!.categoryModel!!.randomId
                    }
                    if (selectedModel !=null){
                        val index = data.indexOf(selectedModel)
                        binding.category.setSelection(index+1)
                    }

                }
            }
        }
    }

    /**
     * Leaves the source spinner without an adapter when no sources exist, so next then reads a
     * null source. Otherwise it selects the stored source with the same one-past-index offset as
     * categories.
     */
    private fun bindSource() {
        lifecycleScope.launch {


            val data = viewModel.getAllSources(peer)
            lifecycleScope.launch(Dispatchers.Main) {
                if (data.isNotEmpty()) {


                    val adapter = SourceDropDownAdapter(requireContext(), true, ArrayList(data))
                    binding.source.adapter = adapter
                    val sourceModel = model?.sourceModel
                    if (sourceModel != null) {
                        val selectedModel = data.find {
                            it.randomId == sourceModel.randomId
                        }
                        if (selectedModel !=null){
                            val index = data.indexOf(selectedModel)
                            binding.source.setSelection(index+1)
                        }
                    }
                }
            }
        }
    }

    private fun bindTags() {
        binding.tags.bind(
            model?.tagModels ?: emptyList()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete appears only for an existing transaction the user can edit. Next appears for a
        // new transaction, or for an existing one that is editable and not pending.
        menu.findItem(R.id.delete).isVisible = model != null && canEdit
        menu.findItem(R.id.next).isVisible =
            model.let { it == null || (!it.transaction.pending && canEdit) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        if (item.itemId == R.id.delete) {
            delete()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // The connectivity check applies only when editing. A new transaction skips it.
        if (model != null && GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        val amount = binding.amount.value.toDouble()
        // Zero and negative amounts are rejected and marked on the amount field.
        if (amount <= 0.0) {
            required(binding.amount, R.string.finance_req_amount)
            return
        }
        val date = binding.date.tag as Long
        // A blank or whitespace-only description is stored as a null title.
        val title = binding.description.text.toString().run {
            if (isNullOrBlank())
                null
            else
                this
        }
        // Any selected item that is not a CategoryModel gives a null category.
        val category = (binding.category.selectedItem as? CategoryModel)
        val tags = binding.tags.tags
        // An absent or empty member list becomes null.
        val members = memberAdapter?.items.run {
            if (isNullOrEmpty()) {
                null
            } else
                this!!.toList()
        }
        val source = (binding.source.selectedItem as SourceModel?)
        val model = model
        // Editing changes the loaded transaction in place and marks it pending. The activity
        // finishes only after updateTransaction's result arrives through then.
        if (model != null) {
            model.transaction.type = type!!
            model.transaction.transactionDate = date
            model.transaction.amount = amount
            model.transaction.title = title
            model.transaction.categoryId = category?.randomId
            model.transaction.sourceId = source?.randomId
            model.transaction.tagIds = tags.map { it.randomId }
            model.transaction.memberUserIds = members?.map { it.id } ?: emptyList()
            model.transaction.pending = true
            execute(module.updateTransaction(peer, model.transaction)).then {
                finishActivity()
            }
        }else{

            // A new transaction stores an empty tag list as null. The activity finishes right
            // after addTransaction is called, without waiting for any result.
            val entity = Transaction(
                date,
                type!!,
                title,
                amount,
                category?.randomId,
                source?.randomId,
                null,
                tags.map { it.randomId }.run {
                    if (isEmpty())
                        null
                    else
                        this
                },
                members?.map { it.id }
            )
            module.addTransaction(
                peer,
                entity
            )
            finishActivity()
        }
    }

    /**
     * Deletes the transaction as a message through its randomId, only after the user confirms.
     */
    private fun delete() {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.finance_alert_delete_trans))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                module.deleteMessages(peer, longArrayOf(model!!.transaction.randomId))
                finishActivity()
            }
            .show()
    }

    /**
     * Each non-empty call replaces the adapter with a new one built from the given list. An empty
     * list only hides the container and leaves memberAdapter unchanged.
     */
    private fun assignTo(userVMS: List<UserVM>) {
        if (userVMS.isNotEmpty()) {
            memberAdapter = TransactionMemberAdapter(ArrayList(userVMS), object : TransactionMemberAdapter.TaskMemberEvents{
                override fun onClick(model: UserVM) {
                    removeMember(model)
                }
            })
            binding.members.adapter = memberAdapter
            visible(binding.membersContainer)
        } else
            gone(binding.membersContainer)
    }

    /**
     * Does nothing unless members may be edited. After removal the adapter stays non-null, so a
     * count of zero hides the container and next then sees an empty list.
     */
    private fun removeMember(userVM: UserVM) {
        if (canEditMembers) {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(
                    LayoutUtil.addLangMarker(
                        getString(
                            R.string.project_alert_delete_assignee,
                            userVM.completeName.get()
                        )
                    )
                )
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    memberAdapter!!.remove(userVM)
                    if (memberAdapter!!.itemCount==0)
                        gone(binding.membersContainer)
                }
                .show()
        }
    }

    /**
     * Collects the ids of the members already assigned and passes them, with the group id, to the
     * member picker.
     */
    private fun pickMember() {
        val members = ArrayList<Int>()
        if (memberAdapter != null) {
            for (index in 0 until memberAdapter!!.itemCount)
                members.add(memberAdapter!!.getMemberId(index))
        }
        pickMemberLauncher.launch(
            FinanceIntents.openMemberPicker(
                requireActivity(),
                groupVM.id,
                false,
                members
            )
        )
    }

    /**
     * Registered as a property initializer, because registerForActivityResult must be called
     * before the fragment reaches the started state.
     */
    private val pickMemberLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {

            val memberUid = it.data!!.getIntExtra("PARAM_1", 0)
            // A uid of 0 means nothing was picked. Otherwise the user is appended to the current
            // members and assignTo rebuilds the adapter.
            if (memberUid != 0) {
                val user = ActorSDKMessenger.users().get(memberUid)
                val current = memberAdapter?.items?.toList() ?: emptyList()
                assignTo(current + user)
            }
        }
    }

    override fun onDatePicked(dateInMillis: Long) {
        // next reads the date from the tag, not the text. The text now uses the date-and-time
        // format, while the initial text used formatDateFull.
        binding.date.setText(ActorSDKMessenger.messenger().formatter.formatDateAndTimeFull(dateInMillis))
        binding.date.tag = dateInMillis
    }

    override fun onDismissed() {}
}
