/*
 * Shows roles as a checklist where tapping a row toggles that role in the caller's selectedRoles
 * set. The set is changed in place and is the only record of what is checked: each click updates
 * it, then rebinds the row so bind reads the checkbox state back from it.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.showcase.entity.RoleModel
import im.actor.sdk.databinding.TaskListItemBinding
import im.actor.sdk.util.Fonts

class RolePickAdapter(
    val items: List<RoleModel>,
    val selectedRoles: MutableSet<RoleModel>
) : RecyclerView.Adapter<RolePickAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: TaskListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.projectListTV.typeface = Fonts.light()
            // Membership uses RoleModel equality, so two equal models count as one selected role.
            binding.root.setOnClickListener {
                val model = items[bindingAdapterPosition]
                if (selectedRoles.contains(model)) {
                    selectedRoles.remove(model)
                } else {
                    selectedRoles.add(model)
                }
                // The checkbox is set only in bind, so without this rebind it would keep its old
                // state.
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        fun bind(model: RoleModel) {
            binding.projectListTV.text = model.name
            binding.projectListCB.isChecked = selectedRoles.contains(model)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            TaskListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
