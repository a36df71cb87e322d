/*
 * Shows the dialogs from the organs source and opens a chat when a row is tapped. A long press
 * looks up the group's view model by the row's peer id and builds a bottom sheet whose labels and
 * icons depend on the group type and on whether the user may leave or delete it. Choosing the
 * third action shows a confirmation, and confirmGroupAction makes the positive button run a leave,
 * delete or chat-removal request through execute with a progress message.
 */
package im.actor.core.modules.organ.controller

import android.content.DialogInterface
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Dialog
import im.actor.core.viewmodel.CommandCallback
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.ActorSDK
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.dialogs.BaseDialogFragment
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.showSafe

class OrgansFragment() : BaseDialogFragment(DialogsSource.Organs) {

    /**
     * Setup runs in the initializer, so each instance is a root screen with an up arrow and the
     * organs title before any lifecycle callback runs.
     */
    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setTitle(R.string.organs)
    }

    override fun onItemClick(item: Dialog) {
        val activity = getActivity()
        // getActivity() is null while the fragment is detached, and the tap is then dropped
        // because the intent needs a context.
        if (activity != null) {
            startActivity(Intents.openDialog(item.getPeer(), false, activity))
        }
    }

    override fun onItemLongClick(dialog: Dialog): Boolean {
        // The peer id is used as a group id, so this menu expects every row to be a group; the
        // cast has no fallback.
        val vm = ActorSDKMessenger.groups()[dialog.getPeer().getPeerId()] as GroupVM
        val menu = ContextMenu(
            requireContext()
        )
        menu.addItem(
            getString(
                R.string.dialogs_menu_group_view,
                LayoutUtil.formatGroupType(getContext(), vm.groupType)
            ), R.drawable.ic_settings
        )
        menu.addItem(
            getString(
                R.string.dialogs_menu_group_rename,
                LayoutUtil.formatGroupType(getContext(), vm.groupType)
            ), R.drawable.ic_edit
        )
        // The third label is leave when leaving is allowed, otherwise delete when deleting is
        // allowed, otherwise leave again; for example, isCanLeave=false with isCanDelete=true
        // gives the delete text and the delete icon.
        menu.addItem(
            if (vm.isCanLeave.get()) getString(
                R.string.dialogs_menu_group_leave,
                LayoutUtil.formatGroupType(getContext(), vm.groupType)
            ) else if (vm.isCanDelete.get()) getString(
                R.string.dialogs_menu_group_delete,
                LayoutUtil.formatGroupType(getContext(), vm.groupType)
            ) else getString(
                R.string.dialogs_menu_group_leave,
                LayoutUtil.formatGroupType(getContext(), vm.groupType)
            ), if (vm.isCanLeave.get()) R.drawable.ic_exit else if (vm.isCanDelete.get()) R.drawable.ic_delete else R.drawable.ic_exit
        )
        // The sheet is dismissed first. Then id 0 opens group info, 1 opens the title editor and 2
        // asks for confirmation.
        menu.showBottomSheet { _, _, _, id ->
            menu.btmSheetDlg.dismiss()
            when (id.toInt()) {
                0 -> ActorSDK.sharedActor().startGroupInfoActivity(activity, dialog.peer)
                1 -> startActivity(Intents.editGroupTitle(dialog.getPeer().getPeerId(), activity))
                2 -> MaterialAlertDialogBuilder(requireContext())
                    .setMessage(
                        getString(
                            if (vm.isCanLeave.get()) R.string.alert_leave_group_message else if (vm.isCanDelete.get()) R.string.alert_delete_group_title else R.string.alert_leave_group_message,
                            LayoutUtil.formatGroupType(getContext(), vm.groupType),
                            dialog.dialogTitle
                        )
                    )
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(
                        if (vm.isCanLeave.get()) R.string.alert_leave_group_yes else R.string.dialog_delete,
                        confirmGroupAction(vm, dialog)
                    )
                    .showSafe()
                3 -> startActivity(
                    Intents.openChatDialog(
                        dialog.getPeer(),
                        false,
                        activity
                    )
                )
            }
        }
        return true
    }

    /**
     * The flags are read again when the button is pressed, not when the menu was built, so the
     * branch follows their values at that moment.
     */
    private fun confirmGroupAction(vm: GroupVM, dialog: Dialog): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { _, _ ->
            if (vm.isCanLeave.get()) {
                // On success the list footer is refreshed; on failure a long toast names the group
                // type.
                execute(
                    ActorSDKMessenger.messenger().leaveAndDeleteGroup(dialog.peer.peerId),
                    R.string.progress_common
                )
                    .then { updateFooter() }
                    .failure {
                        toastLong(
                            requireActivity().getString(
                                R.string.toast_unable_leave,
                                LayoutUtil.formatGroupType(context, vm.groupType)
                            )
                        )
                    }
            } else {
                if (vm.isCanDelete.get()) {
                    execute(
                        ActorSDKMessenger.messenger().deleteGroup(dialog.peer.peerId),
                        R.string.progress_common
                    )
                        .then { updateFooter() }
                        .failure { toastLong(R.string.toast_unable_delete_chat) }
                } else {
                    // When neither leaving nor deleting is allowed, only the chat with this peer
                    // is deleted. Success does nothing here, and an error shows the same toast as
                    // a failed group deletion.
                    execute(
                        ActorSDKMessenger.messenger().deleteChat(dialog.peer),
                        R.string.progress_common, object : CommandCallback<Void?> {
                            override fun onResult(res: Void?) {
                            }

                            override fun onError(e: Exception) {
                                toastLong(R.string.toast_unable_delete_chat)
                            }
                        }
                    )
                }
            }
        }
    }

}
