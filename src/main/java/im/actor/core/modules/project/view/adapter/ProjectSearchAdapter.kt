/*
 * Lists task search results in a plain RecyclerView, with each row a TaskItem that opens its task
 * when tapped. setItems swaps in a new result list and redraws every row.
 */
package im.actor.core.modules.project.view.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.TaskItem

class ProjectSearchAdapter(
    private val peer: Peer,
    private val activity: Activity,
    private var items: List<TaskModel>,
) : RecyclerView.Adapter<ProjectSearchAdapter.ViewHolder>() {

    fun setItems(newItems: List<TaskModel>) {
        this.items = newItems
        // notifyDataSetChanged rebinds all rows, since no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(TaskItem(parent.context))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])

    }


    inner class ViewHolder(val view: TaskItem) :
        RecyclerView.ViewHolder(view) {

        fun bind(model: TaskModel) {
            view.bind(peer, model)

            // The click listener sits on the whole row view and is replaced on each bind, so a
            // recycled row opens the task it now shows.
            view.setOnClickListener {
                activity.startActivity(
                    ProjectIntents.openTask(
                        activity,
                        model.randomId
                    )
                )
            }

        }

    }

}
