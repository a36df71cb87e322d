/*
 * Shows a fixed list of task lists with checkboxes. A tap toggles the row's randomId in
 * selectedLists, which is the caller's own set object, so the caller sees each tick at once.
 * getSelectedTaskListModels maps the set back to models in the order of items.
 */
package im.actor.core.modules.project.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.sdk.databinding.TaskListItemBinding

/**
 * Ticks task lists; selectedLists holds the ticked list ids.
 */
class TaskListPickAdapter(
    val activity: Activity,
    val items: List<TaskListModel>,
    val selectedLists: MutableSet<Long>,
) : RecyclerView.Adapter<TaskListPickAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: TaskListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                val model = items[bindingAdapterPosition]
                // remove returns false when the id was absent, so this one line toggles: a ticked
                // row becomes unticked and an unticked row becomes ticked.
                if (!selectedLists.remove(model.randomId)) selectedLists.add(model.randomId)
                // Rebinding only this row redraws its checkbox from the set.
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        fun bind(model: TaskListModel) {
            binding.projectListTV.text = model.title
            binding.projectListCB.isChecked = selectedLists.contains(model.randomId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(TaskListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Ids in the set that match no item are ignored.
     */
    fun getSelectedTaskListModels(): List<TaskListModel> = items.filter { selectedLists.contains(it.randomId) }
}
