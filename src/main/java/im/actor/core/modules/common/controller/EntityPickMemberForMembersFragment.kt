/*
 * Shows the members of one group and lets the user pick one member or, in multiple mode, several,
 * then hands the choice back to the hosting activity. The arguments written by createForMember are
 * read in init(). The group id goes to the view model, whose member state the observer pushes into
 * the adapter and the progress footer, and search text is sent to the same view model as a query.
 * A single tap returns the picked user id as an OK result, then either finishes the activity or
 * notifies the listener. In multiple mode the Next menu item returns the adapter's selection
 * instead.
 */
package im.actor.core.modules.common.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import im.actor.core.entity.GroupMember
import im.actor.core.modules.common.viewmodel.EntityPickMemberForMembersViewModel
import im.actor.core.modules.mailbox.controller.MailboxComposeSelectReceiverActivity
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.group.view.MembersAdapter
import im.actor.sdk.databinding.FragmentMembersBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import java.util.Locale

class EntityPickMemberForMembersFragment :
    BaseViewBindingFragment<FragmentMembersBinding>() {

    private lateinit var membersAdapter: MembersAdapter
    private var onItemSelectedListener: OnItemSelectedListener? = null

    /**
     * Default for the auto-finish behaviour; init overwrites it from the arguments, which also
     * fall back to true when the key is absent.
     */
    private var finishOnSelect = true

    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentMembersBinding {
        return FragmentMembersBinding.inflate(layoutInflater, container, false)
    }

    //region vars
    private var groupId: Int = 0
    private var multiple: Boolean = false
    private var usersSelection: ArrayList<Int>? = null
    private lateinit var viewModel: EntityPickMemberForMembersViewModel
    //endregion

    //region init
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // requireArguments throws if the fragment was built without a bundle; createForMember
        // always attaches one.
        groupId = requireArguments().getInt(ARGS_GROUP_ID)
        multiple = requireArguments().getBoolean(ARGS_MULTIPLE)
        viewModel =
            ViewModelProvider(this)[EntityPickMemberForMembersViewModel::class.java]
        // The group id reaches the view model before initLoad and the query listener are set up
        // below.
        viewModel.setGroupId(groupId)
        val title = requireArguments().getString(ARGS_TITLE)

        usersSelection = requireArguments().getIntegerArrayList(ARGS_USERS_SELECTION)

        finishOnSelect = requireArguments().getBoolean(ARGS_FINISH_ON_SELECT, true)

        // A custom title wins; otherwise the title follows the mode, e.g. multiple=true gives the
        // plural pick-members string.
        if (title != null) setTitle(title)
        else {
            if (multiple) setTitle(R.string.pick_members_title)
            else setTitle(R.string.pick_member_title)
        }
        // Must run before subscribeObserverMemberState, because the observer writes into the
        // lateinit membersAdapter and would throw if it were still unset.
        initRcy()
        viewModel.initLoad()

        subscribeObserverMemberState()

        initSearchView()

        setVisibilityTransferMembershipWarningText()
    }

    private fun initRcy() {
        binding.itemsList.visible()
        membersAdapter = MembersAdapter(
            requireContext(),
            groupId,
            ActorSDKMessenger.groups().get(groupId).ownerId.get(),
            multiple
        )
        binding.itemsList.setAdapter(membersAdapter)

        membersAdapter.setClickListenerCheckBox {
            viewModel.loadMore()
        }
        membersAdapter.setClickListener {
            onGroupMemberClick(it)
        }
        // Preselection applies only in multiple mode; the adapter checks members in the argument
        // list itself, which a host such as the letter's receiver picker shares with its other tabs.
        if (multiple) usersSelection?.let { selection -> membersAdapter.setSelection(selection) }
        binding.items.gone()
    }

    private fun initSearchView() {
        binding.searchMemberFragSV.setOnClickListener { binding.searchMemberFragSV.isIconified = false }
        binding.searchMemberFragSV.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // Null text stays null; otherwise the text is trimmed and lowercased with the
                // device locale, e.g. "  Ann " becomes "ann".
                val newQuery = newText?.trim()?.lowercase(Locale.getDefault())
                viewModel.setQuery(newQuery)
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?) = false
        })
    }

    private fun subscribeObserverMemberState() {
        viewModel.memberState.observe(viewLifecycleOwner) { state ->
            if (state != null) {
                membersAdapter.submitList(state.members)
                showProgress(state.inProgress)
            }
        }
    }

    private fun showProgress(isShow: Boolean) {
        if (isShow) showView(binding.memberListFooterViewFL) else hideView(binding.memberListFooterViewFL)
    }

    private fun onGroupMemberClick(item: GroupMember) {
        // A member whose user cannot be resolved produces no result and no callback.
        val peer = ActorSDKMessenger.users().get(item.uid)
        if (peer != null) {
            val intent = Intent()
            // In this single-pick path "PARAM_1" carries one Int user id, whereas next() stores an
            // ArrayList of ids under the same key, so the caller must read it according to the
            // mode.
            intent.putExtra("PARAM_1", peer.id)
            requireActivity().setResult(Activity.RESULT_OK, intent)

            // The OK result is set before this branch, so it is already in place even when the
            // listener handles the pick instead of finishing.
            if (finishOnSelect) finishActivity() else onItemSelectedListener?.onSelected(peer.id)
        }
    }

    private fun setVisibilityTransferMembershipWarningText() {
        // A groupId of 0, the field default, skips the lookup and leaves the warning's visibility
        // unchanged.
        if (groupId == 0) return
        val groupVM = ActorSDKMessenger.groups().getOrNull(groupId.toLong()) as GroupVM
        val accountNumber = groupVM.accountNumber.get()
        // The transfer-membership warning is shown only when the group has a non-empty account
        // number.
        if (accountNumber.isNullOrEmpty()) binding.transferMembershipWarningTV.gone()
        else binding.transferMembershipWarningTV.visible()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only multiple mode gets a menu, and its delete item is hidden, leaving the form's other
        // actions such as Next.
        if (multiple) {
            inflater.inflate(R.menu.entity_form, menu)
            menu.findItem(R.id.delete).isVisible = false
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // When the host is the mailbox receiver picker, that activity's next() handles the
        // selection and no result is set here.
        if (requireActivity() is MailboxComposeSelectReceiverActivity) {
            (requireActivity() as MailboxComposeSelectReceiverActivity).next()
        } else {
            val intent = Intent()
            // Returns the ids currently checked in the adapter, including any preselected ones.
            intent.putIntegerArrayListExtra("PARAM_1", membersAdapter.selection)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            finishActivity()
        }
    }

    //endregion

    //region view
    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is disposed along with the view; a new one is built in initRcy if the view
        // is recreated.
        membersAdapter.dispose()
    }
    //endregion

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    companion object {
        private const val ARGS_MULTIPLE = "multiple"
        private const val ARGS_GROUP_ID = "groupId"
        private const val ARGS_USERS_SELECTION = "usersSelection"
        private const val ARGS_TITLE: String = "title"
        private const val ARGS_FINISH_ON_SELECT: String = "finishOnSelect"

        /**
         * Create Group Member Picker
         *
         * @param groupId         Group Id
         * @param multiple        multiple mode (with choose)
         * @param usersSelection  pre selected users
         * @param title           custom title
         * @param finishOnSelect  automatically finish fragment on select.
         * Use false, to process select yourself in the OnItemSelectedListener
         * @return Group Member Picker Fragment
         */
        @JvmStatic
        fun createForMember(
            groupId: Int,
            multiple: Boolean,
            usersSelection: ArrayList<Int>? = null,
            title: String? = null,
            finishOnSelect: Boolean? = null
        ): EntityPickMemberForMembersFragment {

            val b = Bundle()
            b.putInt(ARGS_GROUP_ID, groupId)
            b.putBoolean(ARGS_MULTIPLE, multiple)
            // A null selection is stored as null, which init reads back as null and skips
            // preselection.
            b.putIntegerArrayList(ARGS_USERS_SELECTION, usersSelection)
            b.putString(ARGS_TITLE, title)
            // Leaving the key out when null makes init fall back to finishing on select.
            if (finishOnSelect != null) {
                b.putBoolean(ARGS_FINISH_ON_SELECT, finishOnSelect)
            }

            val f =
                EntityPickMemberForMembersFragment()
            f.arguments = b
            return f
        }
    }
}
