/*
 * A bottom sheet that lets the user choose members of a group, starting from a preselected set of
 * user ids, and passes the final selection to the parent fragment. The arguments written by create
 * are read in onCreate, and onViewCreated then wires the buttons and the select-all checkbox
 * before building the paging member adapter. The adapter reports each new selected count back, and
 * that count drives both the checkbox state and the counter text. The isSetSelectAllFromUser flag
 * keeps the listener from treating these code-driven checkbox updates as user taps.
 */
package im.actor.sdk.util.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.project.controller.OnMemberPicked
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Runtime
import im.actor.sdk.R
import im.actor.sdk.databinding.PickGroupMemberFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment

class PickGroupMembersFragment : FullBottomSheetFragment<PickGroupMemberFragmentBinding>() {

    private lateinit var groupVm: GroupVM
    /**
     * Stays false while code sets the checkbox, so the listener ignores those changes. It starts
     * false, so the initial check in onViewCreated never selects or clears anyone.
     */
    private var isSetSelectAllFromUser = false
    private var memberAdapter: GroupMemberPickerAdapter? = null
    private var initialSelectedUsers = emptyList<Int>()

    companion object {
        // A groupId of 0 makes the fragment dismiss itself in onCreate.
        fun create(groupId: Int, selectedUsers: ArrayList<Int>): PickGroupMembersFragment {
            val fragment = PickGroupMembersFragment()
            val bundle = Bundle()
            bundle.putInt("groupId", groupId)
            bundle.putIntegerArrayList("selected",selectedUsers)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val groupId = requireArguments().getInt("groupId", 0)
        if(groupId == 0) {
            dismiss()
            return
        }
        // If the group is missing, the sheet dismisses and groupVm is never set, which
        // onViewCreated checks for.
        groupVm = ActorSDKMessenger.groups().getOrNull(groupId.toLong()) ?: run {
            dismiss()
            return
        }
        initialSelectedUsers = requireArguments().getIntegerArrayList("selected") ?: emptyList()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): PickGroupMemberFragmentBinding {
        return PickGroupMemberFragmentBinding.inflate(inflater, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Calling dismiss in onCreate does not stop the view from being created, so this guard
        // skips all wiring for an invalid group.
        if (!::groupVm.isInitialized) return

        binding.cancelBtn.setOnClickListener { dismiss() }
        binding.nextBtn.setOnClickListener { next() }
        binding.selectAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isSetSelectAllFromUser) return@setOnCheckedChangeListener
            if (isChecked) {
                // Selecting everyone needs the full member list, which can't be loaded while offline
                if (memberAdapter?.loadedToEnd == false &&
                    GlobalUtils.isConnecting()
                ) {
                    toast(R.string.error_connection)
                    // The checkbox is reverted with the flag lowered, so the revert does not
                    // re-enter the branch below as a user unselect.
                    isSetSelectAllFromUser = false
                    buttonView?.isChecked = false
                    isSetSelectAllFromUser = true
                    return@setOnCheckedChangeListener
                }
                // If not every page is loaded, the result of selectAll() is handed to the
                // adapter's execute. Otherwise selectAll runs directly.
                memberAdapter?.apply { if(!loadedToEnd) execute(selectAll()) else selectAll() }
            } else {
                memberAdapter?.unSelectAll()
            }
        }


        // The checkbox starts checked only when the preselected count equals membersCount. For
        // example, 5 of 5 checks it and 4 of 5 leaves it unchecked.
        binding.selectAll.isChecked = initialSelectedUsers.size==groupVm.membersCount.get()
        isSetSelectAllFromUser = true
        initRecyclerView()
    }

    override fun onExpanded() {
        super.onExpanded()
        binding.selectAll.visible()
    }

    override fun onCollapsed() {
        super.onCollapsed()
        binding.selectAll.invisible()
    }

    private fun initRecyclerView(){
        // The lambda receives the adapter's current selected count after each change.
        memberAdapter = GroupMemberPickerAdapter(
            groupVm.id,
            groupVm.ownerId.get()
        ) {
            if (!isVisible) return@GroupMemberPickerAdapter
            isSetSelectAllFromUser = false
            // A count of 12 in a 12-member group checks the box. Any lower count unchecks it,
            // without clearing the selection.
            binding.selectAll.isChecked = it==groupVm.membersCount.get()
            isSetSelectAllFromUser = true
            bindSelectionCounter(it)
        }
        // The initial selection is applied before the adapter is attached or starts loading.
        memberAdapter!!.setSelection(initialSelectedUsers)
        bindSelectionCounter(initialSelectedUsers.size)

        binding.memberList.run {
            layoutManager = LinearLayoutManager(context)
            adapter = memberAdapter
            // The list stays hidden until onLoaded or onLoadedToEnd makes it visible. Select-all
            // is disabled while a load is in progress.
            gone()
        }
        memberAdapter?.initLoad(object :
            GroupMemberPickerAdapter.LoadingCallback {
            override fun onLoading() {

                if (!isVisible) return
                // View changes are posted to the main thread rather than made inside the callback.
                Runtime.postToMainThread {
                    binding.progressbar.visible()
                    binding.selectAll.isEnabled = false
                }
            }

            override fun onLoaded() {
                if (!isVisible) return
                Runtime.postToMainThread {
                    binding.progressbar.gone()
                    binding.selectAll.isEnabled = true
                    binding.memberList.visible()
                }
            }

            override fun onLoadedToEnd() {
                if (!isVisible) return
                Runtime.postToMainThread {
                    binding.progressbar.gone()
                    binding.selectAll.isEnabled = true
                    binding.memberList.visible()
                }
            }
        })
    }
    private fun bindSelectionCounter(selectedSize: Int){
        // A count of zero shows empty text instead of "0".
        if(selectedSize == 0) {
            binding.selectedCounter.text=""
        } else {
            binding.selectedCounter.text = LayoutUtil.formatNumber(selectedSize)
        }
    }
    private fun next(){
        (parentFragment as? OnMemberPicked)?.onPicked(memberAdapter?.selection)
        dismiss()
    }
}
