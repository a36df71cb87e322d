/*
 * Lists task statuses as a multi-choice filter and keeps the chosen status values in checkedItems,
 * which starts as a copy of selectedStatusIds made in the class init. A row click toggles that
 * row's status value in the list and rebinds only that row. bind derives the check mark, the
 * selected state and the tint from whether the value is in the list. Callers read the result
 * through getCheckedItems; no callback fires on each toggle.
 */
package im.actor.core.modules.project.view.adapter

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

class StatusFilterAdapter(
    val items: List<TaskStatusVM>,
    selectedStatusIds: ArrayList<Int>,
) : RecyclerView.Adapter<StatusFilterAdapter.ViewHolder>() {

    /**
     * Holds status values, not positions; adding only unchecked values keeps each value once,
     * unless selectedStatusIds already held duplicates.
     */
    private val checkedItems = arrayListOf<Int>()

    /**
     * Returns the live list rather than a copy, so later clicks keep changing what a caller
     * already holds.
     */
    fun getCheckedItems(): List<Int> {
        return checkedItems
    }

    inner class ViewHolder(
        private val viewBinding: StatusItemBinding,
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        init {
            viewBinding.statusTV.typeface = Fonts.bold()

            // The listener is attached once per holder and reads bindingAdapterPosition at click
            // time, so a recycled holder toggles the status it currently shows.
            viewBinding.root.setOnClickListener {
                val statusId = Formatter.getTaskStatusFromIndex(bindingAdapterPosition).value

                if (checkedItems.contains(statusId)) {
                    // On a list of Int this removes the status value as an element, not an index,
                    // because Kotlin names the index form removeAt.
                    checkedItems.remove(statusId)
                } else {
                    checkedItems.add(statusId)
                }
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        fun bind(model: TaskStatusVM) {
            val statusTV = viewBinding.statusTV
            val context = viewBinding.root.context

            statusTV.apply {
                text = model.title
                setTextColor(ContextCompat.getColor(context, Formatter.getTaskStatusTextColor(model.status)))

                val icon = Formatter.getTaskStatusIcon(model.status)

                if (LayoutUtil.isRTL) {
                    setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
                }

                if (checkedItems.contains(model.status.value)) {
                    viewBinding.statusSelectedIV.visible()
                    viewBinding.root.isSelected = true
                } else {
                    viewBinding.statusSelectedIV.gone()
                    viewBinding.root.isSelected = false
                }

                // The tint is set only for a selected row outside night mode; otherwise only the
                // selector background is reset.
                if (!LayoutUtil.inNightMode(context) && viewBinding.root.isSelected) {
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
                    setBackgroundResource(R.drawable.project_status_background_selector)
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

    /**
     * Property initializers and init blocks run in declaration order, so checkedItems already
     * exists when this copies the initial selection.
     */
    init {
        checkedItems.addAll(selectedStatusIds)
    }
}
