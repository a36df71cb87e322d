/*
 * Shows a checklist dialog of task statuses, pre-checked from the caller's list, and runs the
 * callback on OK so the caller can read checkedItems. Each entry's status and icon come from its
 * position in the status options string array, mapped through Formatter.
 */
package im.actor.core.modules.project.controller.dialogs

import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.view.adapter.StatusFilterAdapter
import im.actor.core.modules.project.view.entity.TaskStatusVM
import im.actor.sdk.R
import im.actor.sdk.databinding.EntityPickerStatusBinding

class StatusPicker(
    private val context: Context,
    private val selectedStatus: ArrayList<Int>
) {
    private var adapter: StatusFilterAdapter? = null

    /**
     * Valid only once show() has built the adapter; the !! throws before that.
     */
    val checkedItems: List<Int>
        get() = adapter!!.getCheckedItems()

    fun show(callback: Runnable) {
        val ls = context.resources.getStringArray(R.array.project_task_status_options)
        val items: MutableList<TaskStatusVM> = ArrayList()
        // Index i maps to a status, so the string array's order must match Formatter's
        // index-to-status mapping.
        for (i in ls.indices) {
            val text = ls[i]
            val status = Formatter.getTaskStatusFromIndex(i)
            val icon = Formatter.getTaskStatusIcon(status)
            items.add(TaskStatusVM(status, text, icon))
        }

        adapter = StatusFilterAdapter(items, selectedStatus)

        val builder = MaterialAlertDialogBuilder(context)
        val binding: EntityPickerStatusBinding = EntityPickerStatusBinding.inflate(
            LayoutInflater.from(
                context
            )
        )

        builder.setView(binding.root)
        builder.setTitle(R.string.project_status)

        val alert = builder.create()

        binding.filterStatusPickerRV.adapter = adapter

        // Cancel only dismisses; the callback runs only from OK.
        binding.ok.setOnClickListener {
            alert.dismiss()
            callback.run()
        }

        binding.cancel.setOnClickListener {
            alert.dismiss()
        }

        alert.show()
    }
}
