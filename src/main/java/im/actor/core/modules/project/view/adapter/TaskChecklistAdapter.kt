/*
 * Holds a task's checklist for a drag-reorderable list, loading it from a JSON string and giving
 * the current items back as JSON through checklist. add and remove change itemList, report to
 * TaskChecklistEvents and refresh every row. Checking, editing and deleting all start in the view
 * holder. canEditCheckListItem opens an edit/delete menu on row click, and canChangeChecked alone
 * only toggles the checkbox. With needCheckConnection set, check changes are refused while
 * GlobalUtils reports connecting.
 */
package im.actor.core.modules.project.view.adapter

import android.content.Context
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.R.attr
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.project.view.entity.ChecklistVM
import im.actor.core.util.StringUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.databinding.ProjectTaskChecklistAdapterBinding
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.showSafe

class TaskChecklistAdapter(checklist: String?, private val canEditCheckListItem: Boolean, private val canChangeChecked: Boolean = canEditCheckListItem, private val needCheckConnection: Boolean = false, private val listener: TaskChecklistEvents) : DragItemAdapter<ChecklistVM, TaskChecklistAdapter.ViewHolder>() {
    /**
     * Holds the theme's selectableItemBackground resource, looked up in onCreateViewHolder and
     * applied in bind.
     */
    private var backgroundResource: Int = 0
    /**
     * Serializes itemList in its current order. An empty list gives null, so a null or empty input
     * string comes back out as null.
     */
    val checklist: String?
        get() = if (itemList != null && !itemList.isEmpty()) Gson().toJson(itemList) else null

    interface TaskChecklistEvents {
        fun onAdded(model: ChecklistVM)

        fun onRemoved(model: ChecklistVM)

        fun onChecked(model: ChecklistVM)
    }

    init {
        itemList = ArrayList()
        loadChecklist(checklist)
    }

    private fun loadChecklist(json: String?) {
        if (!StringUtil.isNullOrEmpty(json)) {
            val listType = object : TypeToken<List<ChecklistVM>>() {}.type
            // Gson yields null for a JSON null literal, which is why the result is nullable and
            // checked below.
            val cll: List<ChecklistVM>? = Gson().fromJson(json, listType)
            cll?.let { itemList.addAll(it) }
        }
    }

    fun add(title: String) {
        val model = ChecklistVM(title)
        itemList.add(model)
        listener.onAdded(model)
        notifyDataSetChanged()
    }

    fun remove(model: ChecklistVM) {
        itemList.remove(model)
        listener.onRemoved(model)
        notifyDataSetChanged()
    }

    /**
     * R.id.pro_task_checkList_item is passed as the drag handle view id, and true lets a long
     * press start a drag.
     */
    inner class ViewHolder(private val binding: ProjectTaskChecklistAdapterBinding) : DragItemAdapter.ViewHolder(binding.root, R.id.pro_task_checkList_item, true) {
        /**
         * Reassigned on each bind to act on that row's current model. It receives the chosen menu
         * index, 0 for edit and 1 for delete, in the order onItemClicked adds them.
         */
        private var onClick: ((Int) -> Unit)? = null
        fun bind(model: ChecklistVM) {
            val context: Context = itemView.context

            binding.checked.isEnabled = canChangeChecked
            // Rows that allow no action get no touch-feedback background.
            binding.root.setBackgroundResource(if (canEditCheckListItem || canChangeChecked) backgroundResource else 0)

            // The old listener is detached first, so setting isChecked on a recycled row does not
            // fire the previous model's callback.
            binding.checked.setOnCheckedChangeListener(null)
            binding.checked.isChecked = model.checked
            binding.checked.setOnCheckedChangeListener { b, isChecked ->
                if (needCheckConnection && GlobalUtils.isConnecting()) {
                    val error: Toast = Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT)
                    error.showSafe()
                    b.toggle()
                } else {
                    model.checked = isChecked
                    updateTitle(model)
                    this@TaskChecklistAdapter.listener.onChecked(model)
                }
            }
            updateTitle(model)

            onClick = { item: Int ->
                when (item) {
                    0 -> {
                        val dBinding = DialogWithEditTextBinding.inflate(LayoutInflater.from(context))
                        dBinding.dialogTitle.setText(model.title)
                        MaterialAlertDialogBuilder(context)
                                .setPositiveButton(R.string.dialog_accept) { _, _ ->
                                    model.title = dBinding.dialogTitle.text.toString()
                                    // The model is edited in place, so the new title reaches the
                                    // checklist JSON and the full refresh redraws it.
                                    this@TaskChecklistAdapter.notifyDataSetChanged()
                                }.setNegativeButton(R.string.dialog_cancel, null).setView(dBinding.root)
                                .setOnDismissListener {
                                    itemView.post { KeyboardHelper.setImeVisibility(itemView, false) }
                                }.showSafe()
                        KeyboardHelper.setImeVisibility(dBinding.dialogTitle, true)
                    }
                    1 -> {
                        // Deleting goes through remove, so the listener hears onRemoved just as
                        // for any other removal.
                        MaterialAlertDialogBuilder(context).setMessage(context.getString(R.string.project_alert_delete_checklist_item))
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                                    this@TaskChecklistAdapter.remove(model)
                                }.show()
                    }
                }
            }
        }

        private fun updateTitle(model: ChecklistVM) {
            if (model.checked) {
                val string = SpannableString(model.title)
                // A checked item's whole title, from 0 to its length, is struck through.
                string.setSpan(StrikethroughSpan(), 0, model.title.length, 0)
                binding.title.text = string
            } else binding.title.text = model.title
        }

        /**
         * Editable rows open a bottom-sheet menu. Rows that can only be checked toggle the box,
         * which runs the listener set in bind, including the connection check.
         */
        override fun onItemClicked(view: View?) {
            if (canEditCheckListItem) {
                val contextMenu = ContextMenu(binding.root.context)
                contextMenu.addItem(R.string.entity_menu_edit, R.drawable.ic_edit)
                contextMenu.addItem(R.string.entity_menu_delete, R.drawable.ic_delete)
                contextMenu.showBottomSheet { _, _, item, _ ->
                    contextMenu.btmSheetDlg.dismiss()
                    onClick?.invoke(item)
                }
            } else if (canChangeChecked) binding.checked.toggle()
        }
    }

    /**
     * The id is the item's hashCode widened to Long, so it depends on whatever ChecklistVM's
     * hashCode covers.
     */
    override fun getUniqueItemId(position: Int): Long {
        return itemList[position].hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // This is read for every created holder, so backgroundResource is set before that holder's
        // first bind, and it is 0 if the attribute is missing.
        val a = parent.context.obtainStyledAttributes(intArrayOf(attr.selectableItemBackground))
        backgroundResource = a.getResourceId(0, 0)
        a.recycle()
        val binding = ProjectTaskChecklistAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base DragItemAdapter binding runs first, then the row's own bind.
        super.onBindViewHolder(holder, position)
        holder.bind(itemList[position])
    }
}
