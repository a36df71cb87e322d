/*
 * Backs the home dialog list: a tap logs analytics for a few known dialogs and then opens the
 * chat, and a long press builds a bottom-sheet menu for private or group dialogs. In that menu,
 * the chosen index is mapped back to an action by position, so each `when` branch must match the
 * order of the `addItem` calls above it. On pause, the dialogs currently displayed are turned into
 * a short list of direct-share targets. That list is stored as JSON in shared preferences together
 * with the user's own id.
 */
package im.actor.sdk.controllers.dialogs

import android.content.Context
import android.os.Build

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

import im.actor.core.entity.Dialog
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.network.RpcException
import im.actor.core.viewmodel.CommandCallback
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.analytics.AnalyticsEvents
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.dialogs.filter.FilterType
import im.actor.sdk.controllers.share.DirectShareDialogModel
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getAdjustedAvatarImage
import im.actor.sdk.util.getDownloadedPath
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.sortDialogByDate

import java.util.ArrayList
import java.util.Locale

/**
 * Relies on state inherited from BaseDialogFragment: `displayList`, `currentFilterType` and
 * `collection`, plus the `execute`, `toast` and pin helpers used below.
 */
class DialogsDefaultFragment() :
    BaseDialogFragment(DialogsSource.Home) {

    /**
     * Does nothing while the fragment is detached from an activity. Analytics events are only side
     * effects, and the dialog is opened in every attached case.
     */
    override fun onItemClick(item: Dialog) {
        activity?.let {
            val peer = item.peer

            // Balome
            if (peer.peerType == PeerType.PRIVATE && GlobalUtils.isBalome(peer.peerId)) {
                AnalyticsEvents.Balome.openBalomeFromDialogs()
            }

            // Listen to groups
            if (peer.peerType == PeerType.GROUP) {
                // Each check below fetches the group again and lowercases its short name with the
                // default locale. A name such as "BaloNews" therefore matches "balonews". The
                // names differ, so at most one event fires per tap.
                if (ActorSDKMessenger.groups().get(peer.peerId).shortName.get() != null) {
                    // Balonext
                    if (ActorSDKMessenger.groups().get(peer.peerId).shortName.get()
                            .lowercase(Locale.getDefault()) == "balonext"
                    ) {
                        AnalyticsEvents.BalonextGroup.openBalonextFromDialogs()
                    }
                    // Balonet Survey
                    if (ActorSDKMessenger.groups().get(peer.peerId).shortName.get()
                            .lowercase(Locale.getDefault()) == "balonetsurvey"
                    ) {
                        AnalyticsEvents.BalonetSurvey.openBalonetSurveyFromDialogs()
                    }
                    // Balonews
                    if (ActorSDKMessenger.groups().get(peer.peerId).shortName.get()
                            .lowercase(Locale.getDefault()) == "balonews"
                    ) {
                        AnalyticsEvents.BalonewsChannel.openBalonewsFromDialogs()
                    }
                    // Balohelp
                    if (ActorSDKMessenger.groups().get(peer.peerId).shortName.get()
                            .lowercase(Locale.getDefault()) == "balohelp"
                    ) {
                        AnalyticsEvents.BalohelpChannel.openBalohelpFromDialogs()
                    }
                    // User Channel
                    if (ActorSDKMessenger.groups().get(peer.peerId).shortName.get()
                            .lowercase(Locale.getDefault()) == "userchannel"
                    ) {
                        AnalyticsEvents.UserChannel.openUserChannelFromDialogs()
                    }
                    // Request Channel Intro Form
                    if (ActorSDKMessenger.groups().get(peer.peerId).shortName.get()
                            .lowercase(Locale.getDefault()) == "requestchannelintro"
                    ) {
                        AnalyticsEvents.RequestChanelIntroForm.openRequestChanelIntroFromDialogs()
                    }
                }
            }
            // Runs after any analytics call, whatever the peer type.
            startActivity(Intents.openDialog(peer, false, activity))
        }
    }

    /**
     * Returns true when a menu was shown (private or group peers) and false for any other peer
     * type, leaving the long press unconsumed.
     */
    override fun onItemLongClick(dialog: Dialog): Boolean {
        if (dialog.peer.peerType == PeerType.PRIVATE) {

            // Items are added in a fixed order: 0 pin/unpin, 1 view contact, 2 rename, 3 mute
            // toggle, 4 delete, 5 clear cache (developers only). The handler below depends on
            // these positions.
            val menu = ContextMenu(context)
            val isDialogPinned = isDialogPinned(dialog)
            if (isDialogPinned) {
                menu.addItem(R.string.unpin, R.drawable.ic_unpin)
            } else {
                menu.addItem(R.string.pin, R.drawable.ic_pin)
            }
            // Pinning is hidden while the list is filtered to unread dialogs.
            menu.getItem(0).isVisible = currentFilterType != FilterType.UNREAD
            menu.addItem(R.string.dialogs_menu_contact_view, R.drawable.ic_contact)
            menu.addItem(R.string.dialogs_menu_contact_rename, R.drawable.ic_edit)
            // Renaming is hidden for the user's own dialog.
            menu.getItem(2).isVisible = dialog.peer.peerId != ActorSDKMessenger.myUid()
            // The label shows the opposite of the current state: if notifications are enabled, the
            // item offers "mute".
            if (messenger().isNotificationsEnabled(dialog.peer)) {
                menu.addItem(R.string.chat_mute, R.drawable.ic_mute)
            } else {
                menu.addItem(R.string.chat_unmute, R.drawable.ic_unmute)
            }
            menu.addItem(R.string.dialogs_menu_conversation_delete, R.drawable.ic_delete)
            if (GlobalUtils.isDeveloper()) {
                menu.addItem(R.string.settings_clear_cache, R.drawable.ic_broom)
            }

            // The sheet is dismissed first, so any follow-up dialog or activity opens without the
            // sheet still on screen.
            menu.showBottomSheet { _, _, _, which ->
                menu.btmSheetDlg.dismiss()
                when (which.toInt()) {
                    0 -> if (isDialogPinned) {
                        unpinDialog(dialog)
                    } else {
                        pinDialog(dialog)
                    }
                    1 -> ActorSDKLauncher.startProfileActivity(activity, dialog.peer.peerId)
                    2 -> startActivity(Intents.editUserName(dialog.peer.peerId, activity))
                    // Reads the notification state again at tap time and stores its negation, so
                    // the toggle follows the current value rather than the label.
                    3 -> messenger().changeNotificationsEnabled(
                        dialog.peer,
                        !messenger().isNotificationsEnabled(dialog.peer)
                    )
                    4 -> {
                        MaterialAlertDialogBuilder(requireContext())
                            .setMessage(
                                getString(
                                    R.string.alert_delete_chat_message,
                                    dialog.dialogTitle
                                )
                            )
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(
                                R.string.dialog_delete
                            ) { _, _ ->
                                execute(
                                    messenger().deleteChat(dialog.peer),
                                    R.string.progress_common,
                                    object : CommandCallback<Void> {
                                        // Success needs no handling here; only failure gives
                                        // feedback.
                                        override fun onResult(res: Void?) {
                                        }

                                        // A failed delete shows a long toast and leaves the dialog
                                        // in place.
                                        override fun onError(e: Exception?) {
                                            toastLong(R.string.toast_unable_delete_chat)
                                        }
                                    }
                                )
                            }
                            .showSafe()
                    }
                    // Clears the locally stored message history for this peer through its history
                    // actor. This is only reachable when the developer item was added.
                    5 -> execute(
                        messenger().moduleContext.messagesModule.getHistoryActor(dialog.peer).clear()
                    )
                }
            }
            return true
        }
        if (dialog.peer.peerType == PeerType.GROUP) {
            // Assumes the group view model exists for this peer id; unlike `storeDirectShareList`,
            // no null fallback is used here.
            val vm = ActorSDKMessenger.groups().get(dialog.peer.peerId)
            // True for every group type except GROUP and CHANNEL; for example, a FORM group
            // qualifies. It gates the developer-only "show content" item.
            val canShowContent =
                vm.groupType != GroupType.GROUP && vm.groupType != GroupType.CHANNEL
            // Positions: 0 pin/unpin, 1 view group, 2 rename, 3 mute toggle, 4 leave/delete. Then,
            // for developers only: 5 clear cache, 6 show content, 7 clone form.
            val menu = ContextMenu(context)

            val isDialogPinned = isDialogPinned(dialog)
            if (isDialogPinned) {
                menu.addItem(R.string.unpin, R.drawable.ic_unpin)
            } else {
                menu.addItem(R.string.pin, R.drawable.ic_pin)
            }
            menu.addItem(
                getString(
                    R.string.dialogs_menu_group_view,
                    LayoutUtil.formatGroupType(context, vm.groupType)
                ), R.drawable.ic_settings
            )
            menu.addItem(
                getString(
                    R.string.dialogs_menu_group_rename,
                    LayoutUtil.formatGroupType(context, vm.groupType)
                ), R.drawable.ic_edit
            )
            // Renaming is offered only to users who can edit admins.
            menu.getItem(2).isVisible = vm.isCanEditAdmins.get()
            if (messenger().isNotificationsEnabled(dialog.peer)) {
                menu.addItem(R.string.chat_mute, R.drawable.ic_mute)
            } else {
                menu.addItem(R.string.chat_unmute, R.drawable.ic_unmute)
            }
            val deleteTitle: String
            val deleteIcon: Int
            // Precedence is leave, then delete, then leave as a fallback. A group where the user
            // can both leave and delete therefore shows "leave", and one where neither is allowed
            // also shows "leave".
            if (vm.isCanLeave.get()) {
                // Always show Leave Group if its possible
                deleteTitle =
                    getString(
                        R.string.dialogs_menu_group_leave,
                        LayoutUtil.formatGroupType(context, vm.groupType)
                    )
                deleteIcon = R.drawable.ic_exit
            } else if (vm.isCanDelete.get()) {
                // Then if we able to delete conversation - do it
                deleteTitle =
                    getString(
                        R.string.dialogs_menu_group_delete,
                        LayoutUtil.formatGroupType(context, vm.groupType)
                    )
                deleteIcon = R.drawable.ic_delete
            } else {
                // Else - leave
                deleteTitle =
                    getString(
                        R.string.dialogs_menu_group_leave,
                        LayoutUtil.formatGroupType(context, vm.groupType)
                    )
                deleteIcon = R.drawable.ic_exit
            }
            menu.addItem(deleteTitle, deleteIcon)
            if (GlobalUtils.isDeveloper()) {
                menu.addItem(R.string.settings_clear_cache, R.drawable.ic_broom)
                // Positions 6 and 7 exist only for developers on a non-GROUP, non-CHANNEL group,
                // and 7 only for FORM groups.
                if (canShowContent) {
                    menu.addItem(
                        R.string.dialogs_menu_show_content,
                        R.drawable.ic_incognito_black_18dp
                    )
                    if (vm.groupType == GroupType.FORM) {
                        menu.addItem(R.string.form_settings_clone, R.drawable.ic_copy)
                    }
                }
            }
            // Group actions are dispatched by the same positional scheme as the private menu.
            menu.showBottomSheet { _, _, _, which ->
                menu.btmSheetDlg.dismiss()
                when (which.toInt()) {
                    0 -> if (isDialogPinned) {
                        unpinDialog(dialog)
                    } else {
                        pinDialog(dialog)
                    }
                    // Opens the group info screen through the SDK singleton rather than an Intents
                    // helper.
                    1 -> ActorSDK.sharedActor().startGroupInfoActivity(activity, dialog.peer)
                    2 -> startActivity(Intents.editGroupTitle(dialog.peer.peerId, activity))
                    3 -> messenger().changeNotificationsEnabled(
                        dialog.peer,
                        !messenger().isNotificationsEnabled(dialog.peer)
                    )
                    4 -> {
                        // The message and button re-read `isCanLeave` and `isCanDelete` at tap
                        // time, using the same precedence as the menu title. When neither flag is
                        // set, the message says "leave" but the button says "delete" and the
                        // fallback branch deletes the chat.
                        MaterialAlertDialogBuilder(requireContext())
                            .setMessage(
                                getString(
                                    if (vm.isCanLeave.get()) {
                                        R.string.alert_leave_group_message
                                    } else if (vm.isCanDelete.get()) {
                                        R.string.alert_delete_group_title
                                    } else {
                                        R.string.alert_leave_group_message
                                    },
                                    LayoutUtil.formatGroupType(context, vm.groupType),
                                    dialog.dialogTitle
                                )
                            )
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(
                                if (vm.isCanLeave.get())
                                    R.string.alert_leave_group_yes
                                else
                                    R.string.dialog_delete
                            ) { _, _ ->
                                if (vm.isCanLeave.get()) {
                                    // Leaving also deletes the group from the user's list; failure
                                    // shows a long toast.
                                    execute(
                                        messenger().leaveAndDeleteGroup(dialog.peer.peerId),
                                        R.string.progress_common
                                    )
                                        .failure {
                                            toastLong(R.string.toast_unable_leave)
                                        }
                                } else if (vm.isCanDelete.get()) {
                                    // Analytics for the deleted group type fire only after the
                                    // server confirms the deletion.
                                    execute(
                                        messenger().deleteGroup(dialog.peer.peerId),
                                        R.string.progress_common
                                    )
                                        .then {
                                            AnalyticsEvents.Subsystems.deleteSubsystem(vm.groupType)
                                        }
                                        .failure {
                                            // An RPC error whose tag contains GROUP_HAS_CHILD gets
                                            // its own short toast. Every other failure gets the
                                            // generic long toast.
                                            if (it is RpcException && it.tag.contains(
                                                    "GROUP_HAS_CHILD"
                                                )
                                            ) {
                                                toast(R.string.toast_unable_delete_network)
                                            } else {
                                                toastLong(R.string.toast_unable_delete_chat)
                                            }
                                        }
                                } else {
                                    // Reached when the user may neither leave nor delete the
                                    // group: only the chat itself is deleted, using the same
                                    // callback form as private dialogs.
                                    execute(
                                        messenger().deleteChat(dialog.peer),
                                        R.string.progress_common,
                                        object : CommandCallback<Void> {
                                            override fun onResult(res: Void?) {
                                            }

                                            override fun onError(e: Exception?) {
                                                toastLong(R.string.toast_unable_delete_chat)
                                            }
                                        }
                                    )
                                }
                            }
                            .showSafe()
                    }
                    5 -> execute(
                        messenger().moduleContext
                            .messagesModule.getHistoryActor(dialog.peer).clear()
                    )
                    // Opens the dialog through the chat-specific intent; reachable only from the
                    // developer "show content" item.
                    6 -> startActivity(Intents.openChatDialog(dialog.peer, false, activity))
                    // Activity may be null if the fragment detached before the tap was handled, in
                    // which case nothing opens.
                    7 -> activity?.let {
                        startActivity(FormIntents.openSettingsClone(it, dialog.peer.peerId))
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * `collection` may be null before the view exists, in which case reselecting the tab does
     * nothing.
     */
    fun tabReselect() {
        collection?.smoothScrollToPosition(0)
    }

    override fun onPause() {
        // The share list is written only on API 23 and above, before the superclass pause runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storeDirectShareList()
        }
        super.onPause()
    }

    /**
     * Builds up to ten share targets. The first is the user's own saved-messages entry; then up to
     * 9 dialogs follow, newest first, skipping unsuitable ones. Any exception is caught and
     * printed, so pausing never fails because of this.
     */
    private fun storeDirectShareList() {
        if (context != null) {
            try {
                // Sorting is done on a copy, so the list backing the display is not reordered.
                val list = ArrayList(displayList.list).sortDialogByDate()
                val directShareDialogModelArrayList = arrayListOf<DirectShareDialogModel>()
                // Counts only dialogs actually added, so skipped ones do not use slots. For
                // example, if the three newest dialogs are blocked users, the loop keeps going
                // until 9 others are found or the list ends.
                val maxListSize = 9
                var directShareDialogModel: DirectShareDialogModel?

                val myUniqueId = Peer.user(myUid()).uniqueId
                val type = GroupType.OTHER
                val title = getString(R.string.saved_message)
                // The saved-messages entry uses the own user's unique id, type OTHER and no avatar
                // path, and is always first.
                directShareDialogModel = DirectShareDialogModel(myUniqueId, type, title, null)
                directShareDialogModelArrayList.add(directShareDialogModel)

                var c = 0
                for (item in list) {
                    val peer = item.peer
                    // Checked before processing each item, so the loop stops as soon as 9 dialogs
                    // have been added.
                    if (c == maxListSize) break
                    if (peer.peerType == PeerType.GROUP) {
                        val groupVm =
                            ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong()) ?: continue
                        val groupType = groupVm.groupType
                        // Keeps only GROUP, WORKGROUP and CHANNEL types. Guests are excluded, and
                        // channels are kept only when the user can edit admins.
                        if (!(groupType == GroupType.GROUP || groupType == GroupType.WORKGROUP || groupType == GroupType.CHANNEL) ||
                            groupVm.isGuest.get() == true ||
                            (groupType == GroupType.CHANNEL && !groupVm.isCanEditAdmins.get())
                        ) {
                            continue
                        }
                    } else {
                        // The user's own dialog is skipped because saved messages were already
                        // added at the head of the list.
                        if (peer.peerId == myUid())
                            continue
                        val userVm =
                            ActorSDKMessenger.users().getOrNull(peer.peerId.toLong()) ?: continue
                        // Blocked users, and users without a loaded view model, are not offered as
                        // share targets.
                        if (userVm.isBlocked.get()) {
                            continue
                        }
                    }
                    var avatarPath: String? = null
                    // The avatar path stays null unless the dialog has an avatar whose adjusted
                    // image carries a file reference. In that case the path comes from
                    // `getDownloadedPath`.
                    item.dialogAvatar?.getAdjustedAvatarImage()?.fileReference?.let {
                        avatarPath = it.getDownloadedPath()
                    }
                    directShareDialogModel =
                        DirectShareDialogModel(
                            peer.uniqueId,
                            item.groupType,
                            item.dialogTitle,
                            avatarPath
                        )
                    directShareDialogModelArrayList.add(directShareDialogModel)
                    c++
                }
                // Context is checked again before writing, since the fragment may have detached
                // while the list was built.
                if (context != null) {
                    // Stores the JSON list and the own uid in a private preferences file. `apply`
                    // writes the change asynchronously.
                    context!!.getSharedPreferences(
                        "direct_share_element_preference",
                        Context.MODE_PRIVATE
                    )?.edit()?.putString(
                        "direct_share_list",
                        Gson().toJson(directShareDialogModelArrayList)
                    )?.putInt(
                        "direct_share_my_id",
                        myUid()
                    )?.apply()
                }
            } catch (e: Exception) {
                // Failures are only printed to the stack trace; whatever was stored earlier under
                // these keys stays unchanged.
                e.printStackTrace()
            }
        }
    }
}
