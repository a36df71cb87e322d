/*
 * Lists the user's organ-type groups with a search box and reports the chosen organ back to the
 * hosting activity. createForOrgans stores the options as arguments, and init reads them in
 * onViewCreated, then sets up the adapter, the search filter and the transfer-membership warning.
 * Single mode returns on the first tap. Multiple mode waits for the toolbar's next item, which
 * either defers to the mailbox compose activity or sets the selection list as the result and
 * finishes.
 */
package im.actor.core.modules.common.controller

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView

import im.actor.core.entity.Group
import im.actor.core.entity.GroupType
import im.actor.core.modules.mailbox.controller.MailboxComposeSelectReceiverActivity
import im.actor.core.modules.mailbox.view.adapter.MailboxNetworksAdapter
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentMembersBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class EntityPickMemberForOrgansFragment : BaseViewBindingFragment<FragmentMembersBinding>() {
    /**
     * Stays 0 when the factory received no groupId, and then the warning check is skipped.
     */
    private var groupId = 0
    private var multiple = false
    /**
     * Preselected ids in multiple mode; next() sends back this same list under PARAM_2.
     */
    private var groupsSelection: ArrayList<Int>? = null
    private var onItemSelectedListener: OnItemSelectedListener? = null
    /**
     * Matters only in single mode: true finishes the activity after a tap, false notifies
     * onItemSelectedListener.
     */
    private var finishOnSelect = true
    /**
     * Built in initRcy from onViewCreated and disposed in onDestroyView.
     */
    private lateinit var organsAdapter: MailboxNetworksAdapter

    /**
     * Configures the toolbar as a root screen with the home/up button shown.
     */
    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): FragmentMembersBinding {
        return FragmentMembersBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        val args = requireArguments()
        // An absent groupId or multiple reads as 0 or false, while an absent finishOnSelect reads
        // as true.
        groupId = args.getInt("groupId")
        multiple = args.getBoolean("multiple")
        val title = args.getString("title")
        groupsSelection = args.getIntegerArrayList("groupsSelection")
        finishOnSelect = args.getBoolean("finishOnSelect", true)
        if (title != null) {
            setTitle(title)
        } else {
            // Without a caller title, the title is plural for multiple mode and singular
            // otherwise.
            setTitle(if (multiple) R.string.pick_members_title else R.string.pick_member_title)
        }
        initRcy()
        initSearchView()
        setVisibilityTransferMembershipWarningText()
    }

    private fun initRcy() {
        val itemsList = binding.itemsList
        visible(itemsList)
        // Loads all organ-type groups; the filter below removes, for example, a deleted organ or
        // one where the user cannot edit admins.
        val organs = ActorSDKMessenger.groups().engine.getValuesWithGroupType(GroupType.ORGAN.value)
        // Only live organs the user belongs to and may administer
        val filterOrgans = organs.filter { group ->
            !group.isDeleted && group.isMember && group.isCanEditAdmins
        }
        organsAdapter = MailboxNetworksAdapter(requireContext(), filterOrgans, multiple)
        itemsList.setAdapter(organsAdapter)
        // binding.items is hidden so only the organ list shows.
        gone(binding.items)
        if (!multiple) {
            // A single-mode tap sets result -1 (Activity.RESULT_OK) carrying the organ's groupId
            // under PARAM_1, then finishes or calls the listener depending on finishOnSelect.
            organsAdapter.setClickListener() { item: Group ->
                val intent = Intent()
                intent.putExtra("PARAM_1", item.groupId)
                requireActivity().setResult(-1, intent)
                if (finishOnSelect) {
                    finishActivity()
                } else {
                    onItemSelectedListener?.onSelected(item.groupId)
                }
            }
        } else if (groupsSelection != null) {
            // In multiple mode taps are left to the adapter, which starts with the passed ids
            // selected.
            organsAdapter.setSelection(groupsSelection!!)
        }
    }

    private fun initSearchView() {
        binding.searchMemberFragSV.setOnClickListener {
            // Expands the search field when the collapsed icon is tapped.
            binding.searchMemberFragSV.isIconified = false
        }
        binding.searchMemberFragSV.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Passes each text change to the adapter's Filter so rows narrow live; false lets
                // SearchView keep its default behaviour.
                organsAdapter.filter.filter(newText)
                return false
            }

        })
    }

    private fun setVisibilityTransferMembershipWarningText() {
        // Shows the warning only when the group's account number is non-empty, and hides it when
        // that number is null or empty.
        if (groupId != 0) {
            val groupVM = ActorSDKMessenger.groups().getOrNull(groupId.toLong()) as GroupVM
            if (groupVM.accountNumber.get().isNullOrEmpty()) {
                gone(binding.transferMembershipWarningTV)
            } else {
                visible(binding.transferMembershipWarningTV)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // A menu exists only in multiple mode; the delete item of the entity form menu is hidden,
        // and R.id.next is what onOptionsItemSelected reacts to.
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
        val activity = requireActivity()
        // Under the mailbox compose activity the pick continues there; elsewhere the activity gets
        // RESULT_OK with groupsSelection under PARAM_2, which is null when none was passed.
        if (activity is MailboxComposeSelectReceiverActivity) {
            activity.next()
        } else {
            val intent = Intent()
            intent.putIntegerArrayListExtra("PARAM_2", groupsSelection)
            requireActivity().setResult(-1, intent)
            finishActivity()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the adapter together with the view.
        organsAdapter.dispose()
    }

    /**
     * Receives organ ids from single-mode taps when finishOnSelect is false.
     */
    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    companion object {
        /**
         * Null finishOnSelect or groupId adds no key, so the fragment falls back to true and 0.
         */
        @JvmStatic
        fun createForOrgans(
            multiple: Boolean,
            groupsSelection: ArrayList<Int>?,
            title: String?,
            finishOnSelect: Boolean?,
            groupId: Int?
        ): EntityPickMemberForOrgansFragment {
            val bundle = Bundle()
            val pickMemberForOrgansFragment = EntityPickMemberForOrgansFragment()
            bundle.putBoolean("multiple", multiple)
            bundle.putIntegerArrayList("groupsSelection", groupsSelection)
            bundle.putString("title", title)
            if (finishOnSelect != null) {
                bundle.putBoolean("finishOnSelect", finishOnSelect)
            }
            if (groupId != null) {
                bundle.putInt("groupId", groupId)
            }
            pickMemberForOrgansFragment.arguments = bundle
            return pickMemberForOrgansFragment
        }
    }
}
