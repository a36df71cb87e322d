/*
 * Form screen that either adds a new task list or renames or deletes an existing one. The list id
 * comes from the activity intent, and a nonzero id switches the screen into edit mode and loads
 * that list's model to prefill the title. The options menu saves through next() and deletes
 * through delete(). Both actions check the connection first and close the activity when they
 * succeed.
 */
package im.actor.core.modules.project.controller.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.entity.TaskList
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.util.JavaUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectSettingsListAddFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TaskListsAddFragment : EntityFragment<ProjectModule, ProjectSettingsListAddFragmentBinding>(ActorSDKMessenger.messenger().projectModule, true) {

    /**
     * Set from the intent before the model loads, so the delete item can be shown even while model
     * is still null.
     */
    private var isEditMode = false
    /**
     * Stays null in add mode, and in edit mode until getTaskList returns.
     */
    private var model: TaskListModel? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProjectSettingsListAddFragmentBinding {

        return ProjectSettingsListAddFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing extra defaults to 0, which means add mode; any other value is used as the list
        // id.
        val editListId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        if (editListId != 0L) {
            isEditMode = true
            // Runs on the view's lifecycle scope, so the load is cancelled if the view is
            // destroyed before it returns.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                model = module.getTaskList(peer, editListId)
                model?.let { binding.titleET.setText(it.title) }
            }
        }

        setTitle(
            if (editListId != 0L) {
                R.string.project_settings_list_edit
            } else {
                R.string.project_settings_list_add
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete is shown only when isEditMode was already true at the time the menu was built.
        menu.findItem(R.id.delete).isVisible = isEditMode

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        } else if (item.itemId == R.id.delete) {
            delete()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun next() {

        if (!validate(binding.titleET, R.string.entity_req_title)) {
            return
        }

        // Saving is refused while connecting; a toast is shown and the form stays open.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        val text = binding.titleET.text.toString()

        // In edit mode with the model not yet loaded, neither branch runs, so the press does
        // nothing and the screen stays.
        if (model != null) {
            model!!.title = text
            execute(module.updateTaskList(peer, model!!))
                .failure {
                    // Only this exact failure message gets a toast; the after step then closes the
                    // activity.
                    if (it.message == "Item was deleted") {
                        toast(R.string.error_deleted_item)
                    }
                }
                .after { _, _ ->
                    finishActivity()
                }
        } else if (!isEditMode) {
            // The new list gets its key from getSortKey(0L), and the activity closes without
            // waiting for addTaskList.
            val entry = TaskList(text, JavaUtil.getSortKey(0L))
            module.addTaskList(peer, entry)
            finishActivity()
        }
    }

    private fun delete() {
        // Confirmation dialog; Cancel dismisses it with no action.
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.project_alert_delete_list))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _: DialogInterface?, _: Int ->
                if (GlobalUtils.isConnecting()) {
                    toast(R.string.error_connection)
                } else {
                    // A list is removed through deleteMessages by its randomId. Nothing is removed,
                    // and the screen stays, if model has not loaded.
                    val m = model ?: return@setPositiveButton
                    module.deleteMessages(peer, longArrayOf(m.randomId))
                    finishActivity()
                }
            }.show()
    }
}
