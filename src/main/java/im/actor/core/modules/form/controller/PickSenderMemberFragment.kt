/*
 * Shows a bottom sheet for picking group members. The group id, the initially selected user ids
 * and the `senderMember` id list come in through its arguments. `onCreate` resolves the group and
 * dismisses if it cannot. `onViewCreated` wires the buttons and the select-all checkbox, then
 * builds a `SenderMemberPickerAdapter`, which loads members and reports each new selection count
 * back to sync the checkbox and counter. While code changes the checkbox, `isSetSelectAllFromUser`
 * is held false so the checkbox's own listener does nothing. Next hands the adapter's selection to
 * the parent fragment, if it implements `OnMemberPicked`, and closes the sheet.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.form.view.adapter.SenderMemberPickerAdapter
import im.actor.core.modules.project.controller.OnMemberPicked
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Runtime.postToMainThread
import im.actor.sdk.R
import im.actor.sdk.databinding.PickGroupMemberFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment

class PickSenderMemberFragment : FullBottomSheetFragment<PickGroupMemberFragmentBinding>() {

    companion object {
        /**
         * Packs the inputs under the keys "groupId", "selected" and "member", which `onCreate`
         * reads back, so they are restored along with the fragment's arguments.
         */
        fun create(groupId: Int, selectedUsers: ArrayList<Int>, senderMember: ArrayList<Int>): PickSenderMemberFragment {
            val res = PickSenderMemberFragment()
            val args = Bundle()

            args.putInt("groupId", groupId)
            args.putIntegerArrayList("selected", selectedUsers)
            args.putIntegerArrayList("member", senderMember)

            res.arguments = args
            return res
        }
    }

    /**
     * Stays uninitialized when `onCreate` dismisses early, which is why `onViewCreated` checks
     * `isInitialized` before building the list.
     */
    private lateinit var groupVm: GroupVM
    private var memberAdapter: SenderMemberPickerAdapter? = null
    private var initialSelectedUsers: List<Int> = emptyList()
    private var senderMember: List<Int> = emptyList()

    // False while the select-all checkbox is changed from code, so its listener ignores the change
    private var isSetSelectAllFromUser = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val groupId = requireArguments().getInt("groupId", 0)

        // A group id of 0 is treated as missing; the sheet dismisses and `groupVm` is never set.
        if (groupId == 0) {
            return dismiss()
        }
        groupVm = ActorSDKMessenger.groups().getOrNull(groupId.toLong()) ?: return dismiss()

        // Absent lists fall back to empty, so an empty initial selection is valid.
        initialSelectedUsers = requireArguments().getIntegerArrayList("selected") ?: emptyList()
        senderMember = requireArguments().getIntegerArrayList("member") ?: emptyList()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): PickGroupMemberFragmentBinding {
        return PickGroupMemberFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.cancelBtn.setOnClickListener {
            this.dismiss()
        }

        binding.nextBtn.setOnClickListener {
            next()
        }

        binding.selectAll.setOnCheckedChangeListener { checkBox, isChecked ->

            if (!isSetSelectAllFromUser) {
                return@setOnCheckedChangeListener
            }

            if (isChecked) {
                memberAdapter?.let {
                    // If members remain unloaded and the connection is still connecting,
                    // select-all cannot complete, so it shows an error and unchecks the box with
                    // the flag off so the revert does not re-enter this branch.
                    if (!it.loadedToEnd && GlobalUtils.isConnecting()) {
                        toast(R.string.error_connection)
                        isSetSelectAllFromUser = false
                        checkBox.isChecked = false
                        isSetSelectAllFromUser = true
                        return@setOnCheckedChangeListener
                    }
                }

                if (memberAdapter != null) {
                    // While more members remain to load, the result of `selectAll` is passed to
                    // `execute`; once everything is loaded it is called directly.
                    if (!memberAdapter!!.loadedToEnd) {
                        execute(memberAdapter!!.selectAll())
                    } else {
                        memberAdapter!!.selectAll()
                    }
                }
            } else {
                memberAdapter?.unSelectAll()
            }
        }
        // Starts checked when the counts match, e.g. 3 selected of 3 sender members; it is set
        // while the flag is still false, so the listener ignores it.
        binding.selectAll.isChecked = initialSelectedUsers.size == senderMember.size
        isSetSelectAllFromUser = true

        // After an early dismiss there is no group, so the adapter is not built.
        if (!::groupVm.isInitialized) {
            return
        }
        initRecyclerView()
    }

    override fun onExpanded() {
        super.onExpanded()
        // Select-all is shown only while the sheet is expanded; `invisible` in `onCollapsed` keeps
        // its space in the layout.
        binding.selectAll.visible()
    }

    override fun onCollapsed() {
        super.onCollapsed()
        binding.selectAll.invisible()
    }

    private fun initRecyclerView() {

        // The callback receives the new selection count and re-syncs the checkbox with the flag
        // off: with 5 sender members, a count of 5 checks it and 4 unchecks it. It is skipped when
        // the fragment is not visible.
        memberAdapter = SenderMemberPickerAdapter(
            groupVm.id,
            groupVm.ownerId.get(),
            senderMember,
            onSelectionSizeChanged = {
                if (!isVisible) {
                    return@SenderMemberPickerAdapter
                }
                isSetSelectAllFromUser = false
                binding.selectAll.isChecked = senderMember.size == it
                isSetSelectAllFromUser = true
                bindSelectionCounter(it)
            }
        )
        memberAdapter!!.setSelection(initialSelectedUsers)

        // The counter is bound straight from the initial list size.
        bindSelectionCounter(initialSelectedUsers.size)

        with(binding.memberList) {
            layoutManager = LinearLayoutManager(this.context)
            adapter = memberAdapter
            // The list stays hidden until the first `onLoaded` or `onLoadedToEnd` callback shows
            // it.
            gone()
        }

        // Each callback returns early when the fragment is not visible, otherwise posts its view
        // changes to the main thread. Select-all stays disabled while a load is running and is
        // re-enabled when a page or the last page arrives.
        memberAdapter?.initLoad(object : SenderMemberPickerAdapter.LoadingCallback {
            override fun onLoading() {
                if (!isVisible) {
                    return
                }
                postToMainThread {
                    binding.progressbar.visible()
                    binding.selectAll.isEnabled = false
                }
            }

            override fun onLoaded() {
                if (!isVisible) {
                    return
                }
                postToMainThread {
                    binding.progressbar.gone()
                    binding.selectAll.isEnabled = true
                    binding.memberList.visible()
                }
            }

            override fun onLoadedToEnd() {
                if (!isVisible) {
                    return
                }
                postToMainThread {
                    binding.progressbar.gone()
                    binding.selectAll.isEnabled = true
                    binding.memberList.visible()
                }
            }
        })
    }

    private fun bindSelectionCounter(selectedSize: Int) {
        // A count of zero shows blank text rather than a number.
        if (selectedSize == 0) {
            binding.selectedCounter.text = ""
        } else {
            binding.selectedCounter.text = LayoutUtil.formatNumber(selectedSize)
        }
    }

    private fun next() {
        // If the parent does not implement `OnMemberPicked`, nothing is delivered, but the sheet
        // still dismisses. The selection passed is null if the adapter was never built.
        val cb = parentFragment as? OnMemberPicked
        cb?.onPicked(memberAdapter?.selection)

        this.dismiss()
    }
}
