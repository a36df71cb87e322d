/*
 * Shows the network groups that are not deleted and where the current user is an administrator,
 * and lets the user pick one group or several. The arguments bundle, normally built by
 * createForPositions, is read in onViewCreated. That step sets the title, builds the adapter and
 * hooks the search box to the adapter's filter. In single mode, a tap stores the group id as
 * PARAM_1 in the activity result, then either finishes the activity or tells the listener. In
 * multiple mode, the next menu item either hands control to MailboxComposeSelectReceiverActivity
 * or returns both selection lists as PARAM_1 and PARAM_2.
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
import im.actor.core.entity.GroupType
import im.actor.core.modules.mailbox.controller.MailboxComposeSelectReceiverActivity
import im.actor.core.modules.mailbox.view.adapter.MailboxPositionsAdapter
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentMembersBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class EntityPickMemberForPositionsFragment : BaseViewBindingFragment<FragmentMembersBinding>() {

    /**
     * Chooses single-pick mode, where a tap returns at once, or multi-pick mode, where the choice
     * is confirmed through the next menu item.
     */
    private var multiple: Boolean = false
    /**
     * Read from the arguments and null when the key is absent; the same lists are handed to the
     * adapter and returned by next.
     */
    private var usersSelection: ArrayList<Int>? = null
    private var groupsSelection: ArrayList<Int>? = null
    private var onItemSelectedListener: OnItemSelectedListener? = null
    /**
     * When false, a single pick still sets the result but keeps the activity open and reports to
     * onItemSelectedListener instead.
     */
    private var finishOnSelect: Boolean = true
    /**
     * Assigned in initRcy during onViewCreated, so the search callbacks and onDestroyView depend
     * on the view having been created.
     */
    private lateinit var positionsAdapter: MailboxPositionsAdapter

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentMembersBinding.inflate(layoutInflater, container, false)

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    /**
     * Runs at construction, so the toolbar flags are set before any view exists.
     */
    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // requireArguments throws if no arguments were set, so the fragment must be created with a
        // bundle, as createForPositions does.
        multiple = requireArguments().getBoolean("multiple")
        val title = requireArguments().getString("title")
        usersSelection = requireArguments().getIntegerArrayList("usersSelection")
        groupsSelection = requireArguments().getIntegerArrayList("groupsSelection")
        // createForPositions never stores this key, so fragments built that way always finish on
        // select.
        finishOnSelect = requireArguments().getBoolean("finishOnSelect", true)

        if (title != null) {
            setTitle(title)
        } else {
            setTitle(if (multiple) R.string.pick_members_title else R.string.pick_member_title)
        }

        initRcy()
        initSearchView()
    }


    private fun initRcy() = with(binding) {
        itemsList.visible()
        // Network groups that are not deleted and where the current user is an administrator
        val positions = ActorSDKMessenger.groups().engine.getValuesWithGroupType(GroupType.NETWORK.value).filter {
            !it.isDeleted && it.members.filter { it.isAdministrator }.map { it.uid }
                .contains(ActorSDKMessenger.myUid())
        }
        positionsAdapter = MailboxPositionsAdapter(requireContext(), positions, multiple)
        itemsList.setAdapter(positionsAdapter)

        items.gone()
        if (!multiple) {
            positionsAdapter.setClickListener { item ->
                val returnIntent = Intent()
                // The result is set before the finishOnSelect check, so the activity holds
                // RESULT_OK with the id even when it stays open.
                returnIntent.putExtra("PARAM_1", item.groupId)
                requireActivity().setResult(Activity.RESULT_OK, returnIntent)

                if (finishOnSelect) {
                    finishActivity()
                } else onItemSelectedListener?.onSelected(item.groupId)
            }
        } else {
            // A preselection is applied only when both lists were supplied; a single list on its
            // own is ignored.
            if (usersSelection != null && groupsSelection != null) {
                positionsAdapter.setSelection(usersSelection!!, groupsSelection!!)
            }
        }

    }


    private fun initSearchView() {
        // Tapping the collapsed search view expands it for typing.
        binding.searchMemberFragSV.setOnClickListener {
            binding.searchMemberFragSV.isIconified = false
        }

        binding.searchMemberFragSV.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(s: String?): Boolean {
                // Each text change re-filters the adapter; returning false leaves the default
                // handling to the SearchView.
                positionsAdapter.filter.filter(s)
                return false
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Only multiple mode gets a menu, with delete hidden so that only the next action is
        // offered.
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
        val activity = getActivity()
        // Inside the compose-receiver activity, that activity handles the next step; anywhere
        // else, the selection lists are returned as the result.
        if (activity is MailboxComposeSelectReceiverActivity) {
            activity.next()
        } else {
            val returnIntent = Intent()
            returnIntent.putIntegerArrayListExtra("PARAM_1", usersSelection)
            returnIntent.putIntegerArrayListExtra("PARAM_2", groupsSelection)
            requireActivity().setResult(Activity.RESULT_OK, returnIntent)
            finishActivity()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new adapter is built each time the view is created, so it is disposed along with the
        // view.
        positionsAdapter.dispose()
    }

    companion object {
        /**
         * JvmStatic lets Java callers call it without going through Companion; a null title falls
         * back to the mode-based default title.
         */
        @JvmStatic
        fun createForPositions(
            multiple: Boolean,
            usersSelection: ArrayList<Int?>?,
            groupsSelection: ArrayList<Int?>?,
            title: String?
        ): EntityPickMemberForPositionsFragment {
            val bundle = Bundle()
            bundle.putBoolean("multiple", multiple)
            bundle.putIntegerArrayList("usersSelection", usersSelection)
            bundle.putIntegerArrayList("groupsSelection", groupsSelection)
            bundle.putString("title", title)
            val fragment = EntityPickMemberForPositionsFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
