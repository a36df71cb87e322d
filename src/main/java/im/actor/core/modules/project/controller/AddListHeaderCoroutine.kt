/*
 * Shows the options popup for a task list's header on the project board and carries out the chosen
 * action: archive or unarchive, rename, or delete. run looks the list up again by its randomId and
 * does nothing when the module returns null or that copy is pending. Archiving and deleting first
 * mark the affected records pending through the module, then send the change through the messenger
 * or the module. Renaming edits the passed list object directly and puts its title back if the
 * update fails.
 */
package im.actor.core.modules.project.controller

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.view.adapter.ItemAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.showSafe

internal class AddListHeaderCoroutine(
    val fragment: HomeFragment,
    val list: TaskListModel,
    val view: View,
    val adapter: ItemAdapter
) {
    suspend fun run() {
        val module = fragment.module
        val peer = fragment.peer
        // The fresh copy from the module is used only for its pending flag; the archived state and
        // the title are read from the list passed in.
        val model = module.getTaskList(peer, list.randomId)
        model?.let {
            // A list that is still pending gets no header menu
            if (it.isPending) return@let
            val menu = PopupMenu(fragment.requireContext(), view)
            menu.menuInflater.inflate(R.menu.project_list_header_option, menu.menu)
            // The archive item's label follows the passed list's state, so an archived list offers
            // Unarchive instead.
            menu.menu.findItem(R.id.project_list_header_menu_archive).title =
                fragment.getString(if (list.isArchived) R.string.unarchive else R.string.archive)
            // Renaming is hidden for archived lists, while archive and delete stay available.
            menu.menu.findItem(R.id.project_list_header_menu_edit).isVisible = !list.isArchived
            menu.setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.project_list_header_menu_archive -> {
                        // Mark the list and its tasks as pending, then (un)archive all of them together
                        fragment.module
                            .updateTaskListPending(fragment.peer, list.randomId, true)
                        // Each task the adapter holds is marked pending while its randomId is
                        // collected, and the list's own id is appended last. Example: tasks 11 and
                        // 12 in list 5 give the array [11, 12, 5], sent in one messenger call.
                        adapter.itemList.mapTo(ArrayList<Long>()) { tm: TaskModel ->
                            fragment.module
                                .updateTaskPending(fragment.peer, tm.randomId, true)
                            tm.randomId
                        }.also {
                            it.add(list.randomId)
                        }.toLongArray().run {
                            // The direction is chosen from list.isArchived at the time the item is
                            // clicked.
                            if (list.isArchived)
                                ActorSDKMessenger.messenger().unarchiveMessages(fragment.peer, this)
                            else
                                ActorSDKMessenger.messenger().archiveMessages(fragment.peer, this)
                        }
                    }

                    R.id.project_list_header_menu_edit -> {
                        val editTextBinding =
                            DialogWithEditTextBinding.inflate(fragment.layoutInflater)
                        // The field starts with the current title, so the user edits it rather
                        // than retyping it.
                        editTextBinding.dialogTitle.setText(list.title)
                        val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                            .setPositiveButton(R.string.dialog_accept) { dialog, _ ->
                                if (GlobalUtils.isConnecting()) {
                                    // While the connection is being re-established, no request is
                                    // sent and the title is left unchanged.
                                    fragment.toast(R.string.error_connection)
                                    return@setPositiveButton
                                }
                                val oldTitle = list.title
                                // The new title is written into the shared list object before the
                                // request because updateTaskList receives that object. The failure
                                // handler below restores it.
                                list.title = editTextBinding.dialogTitle.text.toString()
                                fragment.execute(
                                    fragment.module.updateTaskList(
                                        fragment.peer,
                                        list
                                    )
                                ).failure {
                                    // On failure the previous title is put back. The dialog is
                                    // dismissed after any outcome.
                                    list.title = oldTitle
                                    // Only this exact error message maps to the deleted-item
                                    // toast; every other failure is reported as a connection
                                    // error.
                                    if (it.message == "Item was deleted") {
                                        fragment.toast(R.string.error_deleted_item)
                                    } else {
                                        fragment.toast(R.string.error_connection)
                                    }
                                }.after { _, _ ->
                                    dialog.dismiss()
                                }
                            }
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setView(editTextBinding.root)
                            .setOnDismissListener {
                                // Hiding the keyboard is posted to the field's queue, so it runs
                                // after the dismiss callback has returned.
                                editTextBinding.dialogTitle.post {
                                    KeyboardHelper.setImeVisibility(
                                        editTextBinding.dialogTitle,
                                        false
                                    )
                                }
                            }
                        builder.showSafe()
                        // The keyboard is requested right after the dialog is shown, so the
                        // prefilled field is ready for typing.
                        KeyboardHelper.setImeVisibility(editTextBinding.dialogTitle, true)
                        return@setOnMenuItemClickListener true
                    }

                    R.id.project_list_header_menu_delete -> {
                        // Deletion asks for confirmation first. The list is removed by deleting
                        // the message whose id is the list's randomId; its tasks are not touched
                        // here.
                        MaterialAlertDialogBuilder(fragment.requireActivity())
                            .setMessage(fragment.getString(R.string.project_alert_delete_list))
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                                if (GlobalUtils.isConnecting()) {
                                    fragment.toast(R.string.error_connection)
                                    return@setPositiveButton
                                }
                                // As with archiving, the pending flag is set before the delete
                                // call.
                                fragment.module.updateTaskListPending(
                                    fragment.peer,
                                    list.randomId,
                                    true
                                )
                                fragment.module.deleteMessages(
                                    fragment.peer,
                                    longArrayOf(list.randomId)
                                )
                            }
                            .show()
                        return@setOnMenuItemClickListener true
                    }
                }
                // Reached by the archive branch and by any unknown item id; the click is reported
                // as not handled.
                false
            }
            // The popup is anchored to the header view passed in.
            menu.show()
        }
    }
}
