/*
 * Shows a group's members, or its blocked members when the launching intent sets
 * EXTRA_SHOW_BLOCKED, and lets the user act on a member through a long-press bottom sheet.
 * onCreate reads the group id from the activity intent and resolves the GroupVM and Peer.
 * onViewCreated then builds the adapter, wires search and paging to MemberViewModel, and observes
 * its memberState, which feeds the adapter's list. Actions go to the messenger; their results come
 * back either as full view model reloads or as a single index the view model returns for the
 * adapter to redraw. Bus events about role and owner changes in this same group are applied on the
 * main thread.
 */
package im.actor.sdk.controllers.media.sharedmedia.member.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import im.actor.core.entity.GroupMember
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.groups.router.GroupRouter
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.CommandCallback
import im.actor.core.viewmodel.GroupVM
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.Runtime
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.eventbus.BusSubscriber
import im.actor.runtime.eventbus.Event
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.group.view.MembersRVAdapter
import im.actor.sdk.controllers.media.sharedmedia.member.view.viewmodel.MemberViewModel
import im.actor.sdk.databinding.FragmentGroupMembersBinding
import im.actor.sdk.databinding.NetworkPositionDialogBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subscribes itself to the messenger event bus so that role and owner changes made elsewhere reach
 * the open list.
 */
class MemberFragment : BaseViewBindingFragment<FragmentGroupMembersBinding>(),
    BusSubscriber {

    /**
     * Built in initRcy and disposed in onDestroyView; row updates from kicks and bus events all go
     * through it.
     */
    private lateinit var groupUserAdapter: MembersRVAdapter
    /**
     * Resolved from the intent's group id in onCreate; supplies the group type, owner id and
     * permission flags that decide which menu entries show.
     */
    lateinit var groupVM: GroupVM
    private lateinit var peer: Peer
    /**
     * True when the screen lists blocked members: paging is skipped, the remove, role, position
     * and block entries are hidden, and the two unblock entries appear.
     */
    private var showBlocked: Boolean = false
    private lateinit var viewModel: MemberViewModel

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // A missing extra gives group id 0; the same id builds both the GroupVM and the Peer, so
        // they refer to the same group.
        val id = requireActivity().intent.getIntExtra("group_id", 0)
        showBlocked = requireActivity().intent.getBooleanExtra(EXTRA_SHOW_BLOCKED, false)
        groupVM = ActorSDKMessenger.groups().get(id)
        peer = Peer.group(id)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentGroupMembersBinding = FragmentGroupMembersBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        // Scoped to this fragment, so loaded members survive a configuration change but not the
        // fragment itself.
        viewModel = ViewModelProvider(this).get(MemberViewModel::class.java)
        initRcy()
        // Tapping anywhere on the collapsed search view expands it, not only its icon.
        binding.searchMemberFragSV.setOnClickListener {
            binding.searchMemberFragSV.isIconified = false
        }
        binding.searchMemberFragSV.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean = false
            override fun onQueryTextChange(newText: String?): Boolean {
                // Queries are trimmed and lowercased in the default locale before filtering, so "
                // Ann " and "ann" give the same query; null stays null.
                viewModel.setQuery(newText?.trim()?.lowercase(Locale.getDefault()))
                return false
            }
        })
        // The view model is told which group and which list (members or blocked) to load only
        // after the adapter and observer exist.
        subscribeObserverMemberState()
        viewModel.setPeerIdAndShowBlock(peer.peerId, showBlocked)
    }

    private fun initRcy() {
        groupUserAdapter = MembersRVAdapter(peer, groupVM)
        with(binding.memberList) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = groupUserAdapter
            // Pages on every scroll-state change that leaves the final row visible: with 20 rows,
            // a last visible position of 19 calls loadMore. The blocked list is never paged.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (showBlocked) return
                    val lastVisibleItemPos =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    if (lastVisibleItemPos == groupUserAdapter.itemCount - 1) {
                        viewModel.loadMore()
                    }
                }
            })
        }
        // A tap opens a private chat with the member; a member whose user is not found locally is
        // ignored.
        groupUserAdapter.setClickListener {
            ActorSDKMessenger.users().get(it.uid)?.let { user ->
                ContextCompat.startActivity(
                    requireContext(),
                    Intents.openPrivateDialog(user.id, true, requireContext()),
                    null
                )
            }
        }
        // Returning false for an unknown user leaves the long press unhandled, and no menu is
        // shown.
        groupUserAdapter.setLongClickListener {
            val user = ActorSDKMessenger.users().get(it.uid)
            return@setLongClickListener if (user != null) {
                onMemberLongClick(it, user)
                true
            } else {
                false
            }
        }
    }

    /**
     * Adds all eleven entries in a fixed order, then hides those ruled out by the member and the
     * current user's rights. Visibility is set by the index each entry was added at, so adding or
     * reordering an entry means shifting every later getItem index and the matching when branch.
     */
    private fun onMemberLongClick(item: GroupMember, userVM: UserVM) {
        val groupType = groupVM.groupType
        // Every visibility rule requires editable, so the current user's own row never gets a
        // menu.
        val editable = (userVM.id != ActorSDKMessenger.myUid())
        val menu = ContextMenu(requireActivity())
        val phones = userVM.getPhones().get()
        val isOwner = (userVM.id == groupVM.ownerId.get())
        // The kick-invited right only covers members whose inviter is the current user.
        val canKick =
            (item.inviterUid == ActorSDKMessenger.myUid())
        menu.addItem(
            getString(R.string.group_context_message),
            R.drawable.ic_chat
        )
        menu.getItem(0).isVisible = (editable)
        menu.addItem(
            getString(R.string.group_context_call),
            R.drawable.ic_phone
        )
        menu.getItem(1).isVisible = (editable && !phones.isEmpty())
        menu.addItem(
            getString(R.string.group_context_view),
            R.drawable.ic_contact
        )
        menu.getItem(2).isVisible = (editable)
        menu.addItem(
            getString(R.string.group_context_remove),
            R.drawable.ic_delete
        )
        // Removal needs either the kick-anyone right or the kick-invited right for a member this
        // user invited, and is never offered for the owner or on the blocked list.
        menu.getItem(3).isVisible =
            (editable && ((groupVM.isCanKickAnyone.get() || (groupVM.isCanKickInvited.get() && canKick)) && !isOwner) && !showBlocked)
        menu.addItem(
            getString(R.string.group_revoke_admin_role),
            R.drawable.ic_cross
        )
        // One revoke entry serves both administrators and guests; its title switches to the guest
        // text when the member is a guest.
        menu.getItem(4).isVisible =
            (editable && groupVM.isCanEditAdmins.get() && (item.isAdministrator || item.isGuest) && !isOwner && !showBlocked)
        if (menu.getItem(4).isVisible) {
            if (item.isGuest) {
                menu.getItem(4).setTitle(getString(R.string.group_revoke_guest_role))
            }
        }
        menu.addItem(getString(R.string.group_make_admin), R.drawable.ic_star)
        menu.getItem(5)
            .isVisible = (editable && groupVM.isCanEditAdmins.get() && !item.isAdministrator && !isOwner && !showBlocked)
        menu.addItem(getString(R.string.group_make_guest), R.drawable.ic_lock)
        menu.getItem(6).isVisible =
            (editable && groupVM.isCanEditAdmins.get() && !item.isGuest && !isOwner && !showBlocked)
        menu.addItem(getString(R.string.net_set_position), R.drawable.ic_settings)
        // Setting a position exists only in NETWORK groups and, unlike the role entries, is
        // offered for the owner as well.
        menu.getItem(7).isVisible =
            (editable && groupVM.groupType == GroupType.NETWORK && groupVM.isCanEditAdmins.get() && !showBlocked)
        menu.addItem(getString(R.string.group_block), R.drawable.ic_block)
        menu.getItem(8)
            .isVisible = (editable && groupVM.isCanEditAdmins.get() && !isOwner && !showBlocked)
        menu.addItem(getString(R.string.group_unblock), R.drawable.ic_check)
        menu.getItem(9).isVisible = (editable && groupVM.isCanEditAdmins.get() && showBlocked)
        menu.addItem(getString(R.string.group_unblock_invite), R.drawable.ic_read)
        menu.getItem(10).isVisible = (editable && groupVM.isCanEditAdmins.get() && showBlocked)
        // Scans for any visible entry; the sheet opens only if at least one was found.
        var allInvisible = true
        for (i in 0 until menu.size) {
            if (menu.getItem(i).isVisible) {
                allInvisible = false
                break
            }
        }
        // In showcase groups block, remove and revoke are hidden whatever the user's rights, since
        // revoke is only ever visible for admins or guests.
        if (groupType == GroupType.SHOWCASE) {
            menu.getItem(8).isVisible = false
            menu.getItem(3).isVisible = false
            if (item.isAdministrator) {
                menu.getItem(4).isVisible = false
            }
            if (item.isGuest) {
                menu.getItem(4).isVisible = false
            }
        }
        if (!menu.isEmpty && !allInvisible) {
            menu.showBottomSheet { view, v, position, itemId ->
                menu.btmSheetDlg.dismiss()
                // Branch numbers follow the entry order above: 0 message, 1 call, 2 profile, 3
                // remove, 4 revoke, 5 make admin, 6 make guest, 7 position, 8 block, 9 unblock, 10
                // unblock and invite.
                when (itemId.toInt()) {
                    0 -> startActivity(Intents.openPrivateDialog(userVM.id, true, requireContext()))
                    // The call entry is hidden when there are no phones, so this sees at least
                    // one; a single number is dialed directly, several open a picker.
                    1 -> if (phones.size == 1) {
                        startActivity(Intents.call(phones.get(0).phone))
                    } else {
                        val phoneNumberDialogs = arrayOfNulls<CharSequence>(phones.size)
                        for (j in phoneNumberDialogs.indices) {
                            try {
                                // Each stored number gets a leading plus, so it is parsed as
                                // international and the "us" region does not decide its country;
                                // the label shows it in international format.
                                val number: Phonenumber.PhoneNumber =
                                    PhoneNumberUtil.getInstance().parse("+" + phones.get(j).phone, "us")
                                phoneNumberDialogs[j] =
                                    phones.get(j).title + ": " + PhoneNumberUtil.getInstance()
                                        .format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                            } catch (e: NumberParseException) {
                                // A number that fails to parse is still listed, raw with a plus,
                                // so picker positions keep matching the phones list.
                                e.printStackTrace()
                                phoneNumberDialogs[j] = phones.get(j).title + ": +" + phones.get(j).phone
                            }
                        }
                        MaterialAlertDialogBuilder(requireContext()).setItems(
                            phoneNumberDialogs
                        ) { dialog, which ->
                            startActivity(
                                Intents.call(phones.get(which).phone)
                            )
                        }.show().setCanceledOnTouchOutside(true)
                    }
                    2 -> ActorSDKLauncher.startProfileActivity(requireContext(), userVM.id)
                    3 -> MaterialAlertDialogBuilder(requireContext())
                        .setMessage(
                            getString(
                                R.string.alert_group_remove_text,
                                LayoutUtil.formatGroupType(requireContext(), groupVM.groupType)
                            )
                                .replace("{0}", userVM.completeName.get())
                        )
                        .setPositiveButton(R.string.dialog_remove) { dialog, which ->
                            execute(
                                ActorSDKMessenger.messenger().kickMember(groupVM.id, userVM.id),
                                R.string.progress_common,
                                object : CommandCallback<Void?> {
                                    override fun onResult(res: Void?) {
                                        // After a successful kick the view model drops the member
                                        // and returns its position, which the adapter uses to
                                        // remove just that row.
                                        val index = viewModel.deleteMember(userVM.id)
                                        groupUserAdapter.deleteMember(index)
                                    }

                                    override fun onError(e: Exception) {
                                        Toast.makeText(
                                            requireContext(),
                                            getString(
                                                R.string.toast_unable_kick,
                                                LayoutUtil.formatGroupType(
                                                    requireContext(),
                                                    groupVM.groupType
                                                )
                                            ),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            )
                        }
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show()
                        .setCanceledOnTouchOutside(true)
                    // No callback is passed, so the list is not reloaded here; onBusEvent updates
                    // a row when a role-change event for this group arrives.
                    4 -> execute(
                        ActorSDKMessenger.messenger().revokeMemberRole(groupVM.id, userVM.id)
                    )
                    5 -> execute(
                        ActorSDKMessenger.messenger().makeAdmin(groupVM.id, userVM.id)
                    )
                    6 -> execute(
                        ActorSDKMessenger.messenger().makeGuest(groupVM.id, userVM.id)
                    )
                    7 -> {
                        val builder =
                            MaterialAlertDialogBuilder(requireContext())
                        builder.setTitle(
                            getString(R.string.net_set_position_hint, userVM.completeName.get())
                        )
                        // This local binding shadows the fragment's binding inside the branch and
                        // holds the dialog's own layout.
                        val binding = NetworkPositionDialogBinding.inflate(layoutInflater)
                        val input = binding.input
                        input.setTypeface(Fonts.light())
                        builder.setView(binding.root)
                        // Pre-fills the stored position; the field stays empty when none is
                        // stored.
                        val text: String? =
                            ActorSDKMessenger.messenger().networkModule.getMemberPosition(
                                peer,
                                userVM.id
                            )
                        if (!StringUtil.isNullOrEmpty(text)) {
                            input.setText(text)
                        }
                        // The list reloads only after the position has been saved; cancel closes
                        // the dialog without saving.
                        builder.setPositiveButton(
                            R.string.dialog_accept
                        ) { dialog, which ->
                            ActorSDKMessenger.messenger().networkModule.setMemberPosition(
                                peer,
                                userVM.id,
                                input.text.toString()
                            )
                                .then { void -> viewModel.reloadMember() }
                        }
                        builder.setNegativeButton(
                            R.string.dialog_cancel
                        ) { dialog, which -> dialog.cancel() }
                        builder.show()
                    }
                    // Block and unblock reload the whole list on success, as the member moves
                    // between the regular and blocked lists; a failure shows the error message or,
                    // lacking one, the exception text.
                    8 -> (requireActivity() as BaseActivity).execute(
                        ActorSDKMessenger.messenger().blockMember(groupVM.id, userVM.id),
                        object : CommandCallback<Void?> {
                            override fun onResult(res: Void?) {
                                viewModel.reloadMember()
                            }

                            override fun onError(e: Exception) {
                                Toast.makeText(requireContext(), e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    )
                    9 -> (requireActivity() as BaseActivity).execute(
                        ActorSDKMessenger.messenger().unblockMember(groupVM.id, userVM.id),
                        object : CommandCallback<Void?> {
                            override fun onResult(res: Void?) {
                                viewModel.reloadMember()
                            }

                            override fun onError(e: Exception) {
                                Toast.makeText(requireContext(), e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    )
                    // Unblocks, reloads, then invites the member back; the invite's result and
                    // errors are ignored.
                    10 -> (requireActivity() as BaseActivity).execute(
                        ActorSDKMessenger.messenger().unblockMember(groupVM.id, userVM.id),
                        object : CommandCallback<Void?> {
                            override fun onResult(res: Void?) {
                                viewModel.reloadMember()
                                (requireActivity() as BaseActivity).execute(
                                    ActorSDKMessenger.messenger().inviteMember(groupVM.id, userVM.id),
                                    object : CommandCallback<Void?> {
                                        override fun onResult(res: Void?) {
                                        }

                                        override fun onError(e: Exception?) {
                                        }

                                    }
                                )
                            }

                            override fun onError(e: Exception) {
                                Toast.makeText(requireContext(), e.localizedMessage ?: e.toString(), Toast.LENGTH_SHORT).show()
                            }

                        }
                    )
                }
            }
        }
    }

    private fun subscribeObserverMemberState() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed and resume on a
        // recreated view.
        viewModel.memberState.observe(viewLifecycleOwner) { memberState ->
            memberState?.let {
                groupUserAdapter.submitList(it.members)
                showProgress(it.inProgress)
                // Only states flagged isFirstInit scroll to the top; other updates keep the user's
                // scroll position.
                if (it.isFirstInit) {
                    lifecycleScope.launch {
                        // wait briefly, then scroll the list back to the top
                        delay(200)
                        launch(Dispatchers.Main) {
                            binding.memberList.scrollToPosition(0)
                        }
                    }
                }
            }
        }
    }

    private fun showProgress(isShow: Boolean) {
        if (isShow) {
            binding.loading.visibility = View.VISIBLE
        } else {
            binding.loading.visibility = View.GONE
        }
    }

    /**
     * Removes the bus subscription that onResume adds.
     */
    override fun onDestroy() {
        ActorSDKMessenger.messenger().moduleContext
            .events.unsubscribe(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The subscription is added each time the fragment resumes and removed only in onDestroy.
        ActorSDKMessenger.messenger().moduleContext.events.subscribe(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is released with the view; init builds a new one if the view is recreated.
        groupUserAdapter.dispose()
    }

    /**
     * Lets the host force a fresh load of the list through the view model.
     */
    fun reloadMember() {
        viewModel.reloadMember()
    }

    override fun onBusEvent(event: Event?) {
        super.onBusEvent(event)
        // Events for other groups are ignored; posting to the main thread keeps the view model and
        // adapter updates on the UI thread.
        if (event is GroupRouter.GroupMemberRoleChangedEvent) {
            if (event.peer == peer) {
                Runtime.postToMainThread {
                    // The view model applies the new admin and guest flags and returns the
                    // member's position, so only that row redraws.
                    val index =
                        viewModel.memberRoleChanged(event.uid, event.isAdmin, event.isGuest)
                    groupUserAdapter.memberRoleChanged(index)
                }
            }
        } else if (event is GroupRouter.GroupOwnerChangedEvent) {
            if (event.peer == peer) {
                Runtime.postToMainThread {
                    // The adapter receives the new owner id directly; the list is not reloaded.
                    groupUserAdapter.changeOwnerId(event.newOwnerId)
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra read in onCreate; absent or false shows the regular member list.
         */
        const val EXTRA_SHOW_BLOCKED = "show_blocked"
    }

}
