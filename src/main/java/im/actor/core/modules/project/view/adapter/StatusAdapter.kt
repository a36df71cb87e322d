/*
 * Lists task statuses as a single-choice picker in which only the row whose status value equals
 * selectedStatusId shows a check mark and is marked selected. bind styles each row from Formatter
 * lookups on its status, and a row click stores the new id, reports it through onStatusSelected
 * and rebinds the old and new rows. selectedStatusId is the only selection state and is mutable so
 * the adapter keeps it across clicks; the callback receives a status value, not a list position.
 */
package im.actor.core.modules.project.view.adapter

import android.app.Activity
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.view.entity.TaskStatusVM
import im.actor.sdk.R
import im.actor.sdk.databinding.StatusItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class StatusAdapter(
    val activity: Activity,
    val items: List<TaskStatusVM>,
    var selectedStatusId: Int,
    val onStatusSelected: ((Int) -> Unit),
) : RecyclerView.Adapter<StatusAdapter.ViewHolder>() {

    inner class ViewHolder(
        private val viewBinding: StatusItemBinding,
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        init {
            viewBinding.statusTV.typeface = Fonts.bold()
        }

        fun bind(model: TaskStatusVM) {
            val context = itemView.context

            viewBinding.apply {
                statusTV.apply {
                    text = model.title
                    setTextColor(ContextCompat.getColor(context, Formatter.getTaskStatusTextColor(model.status)))

                    val icon = Formatter.getTaskStatusIcon(model.status)

                    // The icon goes on the left in right-to-left layouts and on the right
                    // otherwise, which keeps it on the end side of the text in both directions.
                    if (LayoutUtil.isRTL) {
                        setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
                    }

                    if (model.status.value == selectedStatusId) {
                        viewBinding.statusSelectedIV.visible()
                        itemView.isSelected = true
                    } else {
                        viewBinding.statusSelectedIV.gone()
                        itemView.isSelected = false
                    }

                    // The status-coloured tint is applied only to the selected row outside night
                    // mode; every other case first clears the tint, because a recycled row can
                    // still carry it from an earlier selected binding, and then resets the
                    // selector background.
                    if (!LayoutUtil.inNightMode(context) && itemView.isSelected) {
                        ViewCompat.setBackgroundTintList(
                            this,
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    Formatter.getTaskStatusBackgroundColor(model.status),
                                ),
                            ),
                        )
                    } else {
                        ViewCompat.setBackgroundTintList(this, null)
                        setBackgroundResource(R.drawable.project_status_background_selector)
                    }
                }

                root.setOnClickListener {
                    // The old position must be found before selectedStatusId is overwritten, or
                    // the search would return the clicked row; it is -1 when no item matched.
                    val previousPosition = items.indexOfFirst { it.status.value == selectedStatusId }
                    // The new id comes from Formatter by position, so the clicked row's position
                    // maps to a status through Formatter, not through items.
                    selectedStatusId = Formatter.getTaskStatusFromIndex(bindingAdapterPosition).value
                    onStatusSelected.invoke(selectedStatusId)
                    // This redraws the previously selected row and the clicked row so bind updates their check mark and tint.
                    if (previousPosition >= 0) notifyItemChanged(previousPosition)
                    notifyItemChanged(bindingAdapterPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            StatusItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
