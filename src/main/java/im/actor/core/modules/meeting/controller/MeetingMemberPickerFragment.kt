/*
 * Shows a bottom sheet for picking group members and guest users for a meeting, starting from a
 * selection passed in through the arguments. onCreate finds the group view model and dismisses the
 * sheet when the id is 0 or unknown. onViewCreated then wires up the buttons, the select-all
 * checkbox, the member adapter and the guest-name input. isSetSelectAllFromUser is cleared around
 * every change the code makes to the checkbox, so its listener reacts only to taps. The adapter
 * holds the live selection, and next passes it to a parent fragment that implements
 * OnMeetingMemberPicked.
 */
package im.actor.core.modules.meeting.controller

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.entity.GuestUser
import im.actor.core.modules.meeting.view.adapter.MeetingMemberPickerAdapter
import im.actor.core.modules.meeting.view.viewmodel.MeetingViewModel
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Runtime
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.MeetingPickGroupMemberFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible
import im.actor.sdk.view.FullBottomSheetFragment
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeetingMemberPickerFragment :
    FullBottomSheetFragment<MeetingPickGroupMemberFragmentBinding>() {

    companion object {
        /**
         * The argument keys "groupId", "selectedUser" and "selectedGuestUser" must match the ones
         * onCreate reads. Users are stored as an Integer ArrayList and guests as a long array.
         */
        fun create(
            groupId: Int,
            selectedUsers: List<Int>,
            selectedGuestUsers: List<Long>
        ): MeetingMemberPickerFragment {
            val meetingPickMemberFragment = MeetingMemberPickerFragment()
            val bundle = Bundle()
            bundle.putInt("groupId", groupId)
            bundle.putIntegerArrayList("selectedUser", ArrayList(selectedUsers))
            bundle.putLongArray("selectedGuestUser", selectedGuestUsers.toLongArray())
            meetingPickMemberFragment.arguments = bundle
            return meetingPickMemberFragment
        }
    }

    private var memberAdapter: MeetingMemberPickerAdapter? = null
    private lateinit var groupVm: GroupVM
    /**
     * True only while a change to selectAll may come from the user. Code that sets isChecked
     * itself clears this flag first and restores it after, so the listener returns early.
     */
    private var isSetSelectAllFromUser = false
    /**
     * Seeds the adapter's selection and the first select-all state computed in onViewCreated.
     */
    private var initialSelectedUsers: ArrayList<Int> = arrayListOf()
    private var initialSelectedGuestUsers: ArrayList<Long> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key reads as 0 and is treated as no group. The return after dismiss leaves
        // groupVm uninitialized.
        val groupId = requireArguments().getInt("groupId", 0)
        if (groupId == 0) {
            dismiss()
            return
        }
        val grVm = ActorSDKMessenger.groups().getOrNull(groupId.toLong())
        if (grVm == null) {
            dismiss()
            return
        }
        groupVm = grVm
        initialSelectedUsers = requireArguments().getIntegerArrayList("selectedUser") ?: arrayListOf()
        // A missing long array becomes an empty list. Otherwise the array is copied into a mutable
        // ArrayList.
        initialSelectedGuestUsers = ArrayList(requireArguments().getLongArray("selectedGuestUser")?.toList() ?: emptyList())
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MeetingPickGroupMemberFragmentBinding {
        return MeetingPickGroupMemberFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stops here when onCreate dismissed before setting groupVm, since reading it would throw
        // UninitializedPropertyAccessException.
        if (!::groupVm.isInitialized) return
        binding.cancelBtn.setOnClickListener {
            dismiss()
        }
        binding.nextBtn.setOnClickListener {
            next()
        }
        binding.selectAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isSetSelectAllFromUser) {
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                // When the list is not fully loaded and the connection is still being set up, the
                // tap is undone. The flag is cleared during the undo so that unchecking does not
                // reach the unSelectAll branch.
                if ((memberAdapter?.loadedToEnd == false) && GlobalUtils.isConnecting()) {
                    toast(R.string.error_connection)
                    isSetSelectAllFromUser = false
                    buttonView?.isChecked = false
                    isSetSelectAllFromUser = true
                    return@setOnCheckedChangeListener
                }
                // If the list is not fully loaded, selectAll's result is passed to execute.
                // Otherwise selectAll is called directly.
                memberAdapter?.run {
                    if (!loadedToEnd) {
                        execute(selectAll())
                    } else {
                        selectAll()
                    }
                }
            } else {
                memberAdapter?.unSelectAll()
            }
        }
        // The box starts checked only when the seeded total equals members plus guests. For
        // example, 3 users and 1 guest selected, with membersCount 3 and 1 guest, gives 4 == 4, so
        // the box is checked.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val vm = ViewModelProvider(this@MeetingMemberPickerFragment)
                .get(MeetingViewModel::class.java)
            val peer = Peer.group(groupVm.id)
            val guestUsers = vm.getGuestUsers(peer)

            isSetSelectAllFromUser = false
            binding.selectAll.isChecked =
                (initialSelectedUsers.size + initialSelectedGuestUsers.size) ==
                        (groupVm.membersCount.get() + guestUsers.size)
            isSetSelectAllFromUser = true
        }

        // Turns on handling of user taps. The coroutine above clears and restores the flag around
        // its own update.
        isSetSelectAllFromUser = true
        initRecyclerView()
        bindAddGuestUser()
    }

    override fun onExpanded() {
        super.onExpanded()
        binding.selectAll.visible()
    }

    override fun onCollapsed() {
        super.onCollapsed()
        binding.selectAll.invisible()
    }

    private fun initRecyclerView() {
        memberAdapter = MeetingMemberPickerAdapter(
            Peer.group(groupVm.id),
            groupVm.ownerId.get()
        ) {
            if (!isVisible) return@MeetingMemberPickerAdapter
            isSetSelectAllFromUser = false
            binding.selectAll.isChecked = memberAdapter!!.itemCount == it
            isSetSelectAllFromUser = true
            bindSelectionCounter(it)
        }
        memberAdapter?.selectionUsers = initialSelectedUsers
        memberAdapter?.selectionGuestUsers = initialSelectedGuestUsers

        // Shows the seeded total before the adapter reports any change.
        bindSelectionCounter(initialSelectedUsers.size + initialSelectedGuestUsers.size)

        binding.memberList.layoutManager = LinearLayoutManager(binding.memberList.context)
        binding.memberList.adapter = memberAdapter
        // The list stays hidden until onLoaded or onLoadedToEnd shows it.
        binding.memberList.gone()

        val vm = ViewModelProvider(this).get(MeetingViewModel::class.java)
        val peer = Peer.group(groupVm.id)
        // Pushes each guest list update into the adapter while the view lifecycle is active.
        vm.getGuestUsersLive(peer).observe(viewLifecycleOwner) {
            memberAdapter?.setGuestUsers(it)
        }

        memberAdapter?.initLoad(object : MeetingMemberPickerAdapter.LoadingCallback {

            // Does nothing while the fragment is not visible. Otherwise it posts the view changes
            // to the main thread. The list is only ever shown here, never hidden again.
            private fun updateUiTask(
                isShowProgress: Boolean,
                isEnabledSelectAll: Boolean,
                isShowList: Boolean
            ) {
                if (!isVisible) return
                Runtime.postToMainThread {
                    if (isShowProgress) {
                        binding.progressbar.visible()
                    } else {
                        binding.progressbar.gone()
                    }
                    binding.selectAll.isEnabled = isEnabledSelectAll
                    if (isShowList) {
                        binding.memberList.visible()
                    }
                }
            }

            // Select-all is disabled during loading so it cannot act on a partial list.
            override fun onLoading() {
                updateUiTask(
                    isShowProgress = true,
                    isEnabledSelectAll = false,
                    isShowList = false
                )
            }

            override fun onLoaded() {
                updateUiTask(
                    isShowProgress = false,
                    isEnabledSelectAll = true,
                    isShowList = true
                )
            }

            override fun onLoadedToEnd() {
                updateUiTask(
                    isShowProgress = false,
                    isEnabledSelectAll = true,
                    isShowList = true
                )
            }
        })
    }

    private fun bindAddGuestUser() {
        binding.meetingPickMemberGuestUserNameET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The add icon is enabled only for non-blank text, and its tint switches between
                // the primary and dark grey colors to match.
                binding.meetingPickMemberAddGuestUserIV.isEnabled = !s.isNullOrBlank()
                with(binding.meetingPickMemberAddGuestUserIV) {
                    ImageViewCompat.setImageTintList(
                        this,
                        ColorStateList.valueOf(
                            if (isEnabled) {
                                ActorStyle.getPrimaryColor(context)
                            } else {
                                ActorStyle.getDarkGreyColor(context)
                            }
                        )
                    )
                }
            }

        })

        binding.meetingPickMemberAddGuestUserIV.setOnClickListener {
            val name = binding.meetingPickMemberGuestUserNameET.text
            // The guest's second value is the current time in milliseconds. A blank name adds
            // nothing, but the field is still cleared and the box unchecked.
            if (!name.isNullOrBlank()) {
                ActorSDKMessenger.messenger().meetingModule.addGuestUser(
                    Peer.group(groupVm.id),
                    GuestUser(name.toString(), Date().time)
                )
            }
            binding.meetingPickMemberGuestUserNameET.setText("")

            // A new guest makes an earlier all-selected state stale. The box is unchecked with the
            // flag cleared, so the listener does not call unSelectAll.
            isSetSelectAllFromUser = false
            binding.selectAll.isChecked = false
            isSetSelectAllFromUser = true

            KeyboardHelper.setImeVisibility(binding.meetingPickMemberGuestUserNameET, false)
        }
    }

    private fun bindSelectionCounter(value: Int) {
        // Zero shows empty text rather than "0".
        if (value == 0) {
            binding.selectedCounter.text = ""
        } else {
            binding.selectedCounter.text = LayoutUtil.formatNumber(value)
        }
    }

    /**
     * A null adapter yields empty lists. Without an OnMeetingMemberPicked parent nothing is
     * delivered, yet the sheet still closes.
     */
    private fun next() {
        (parentFragment as? OnMeetingMemberPicked)?.onMemberPicked(
            selectedUsers = memberAdapter?.selectionUsers ?: emptyList(),
            selectedGuestUsers = memberAdapter?.selectionGuestUsers ?: emptyList(),
        )
        dismiss()
    }

}
