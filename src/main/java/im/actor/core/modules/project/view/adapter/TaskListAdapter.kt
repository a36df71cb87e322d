/*
 * Shows the project's task lists in a drag-and-drop list. While dragging, the library reorders
 * itemList and tracks each row by its randomId. Each bind shows the title and dims pending lists.
 * A click reaches onClick through the model the holder stored at its last bind.
 */
package im.actor.core.modules.project.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectTaskListItemBinding

/**
 * The project's lists in settings, reordered by a long press; a tap hands the list to onClick.
 */
class TaskListAdapter(
    private val context: Context,
    private val onClick: (TaskListModel) -> Unit,
) : DragItemAdapter<TaskListModel, TaskListAdapter.ViewHolder>() {

    init {
        // Starts empty, so itemList is never null before items are set, and getItem returns null
        // for any position rather than throwing.
        itemList = ArrayList()
    }

    fun getItem(position: Int): TaskListModel? = itemList.getOrNull(position)

    /**
     * The drag library tracks rows by this id, so randomId must be unique within the list.
     */
    override fun getUniqueItemId(position: Int): Long = itemList[position].randomId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ProjectTaskListItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The super call lets the drag library set up the row's drag state before its content is
        // bound.
        super.onBindViewHolder(holder, position)
        holder.bind(itemList[position])
    }

    inner class ViewHolder(private val binding: ProjectTaskListItemBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.taskListItemLL, true) {
        private var model: TaskListModel? = null

        fun bind(model: TaskListModel) {
            this.model = model
            binding.taskListTitleTV.text = model.title
            binding.root.alpha = if (model.isPending) 0.5f else 1f
        }

        override fun onItemClicked(view: android.view.View) {
            // model is null only before the first bind, and a click then does nothing.
            model?.let(onClick)
        }
    }
}
