/*
 * Lists reactions, each with a switch that turns it on or off, and writes each change straight
 * into the ReactionSelection objects in items. getSelectedCount reads those same flags, and
 * noneSelection runs whenever a switch change leaves no reaction enabled.
 */
package im.actor.sdk.controllers.group.view

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import im.actor.sdk.R
import im.actor.sdk.controllers.group.ReactionSelection
import im.actor.sdk.util.ViewUtils

class ReactionSelectionAdapter(
    var items: List<ReactionSelection>,
    val noneSelection: (() -> Unit),
    ) : RecyclerView.Adapter<ReactionSelectionAdapter.ViewHolder>() {



    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val reaction: AppCompatTextView = view.findViewById(R.id.reactionTV)
        val reactionSelectionSwitch: SwitchMaterial = view.findViewById(R.id.reactionSelectionSwitch)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ViewUtils.inflate(R.layout.reaction_selection_adapter, parent))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getSelectedCount(): Int{
        return items.count { it.enable }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.reaction.text = items[position].code
        // The listener is cleared before setting isChecked, so restoring a recycled switch's state
        // neither writes into items nor fires noneSelection.
        holder.reactionSelectionSwitch.setOnCheckedChangeListener(null)
        holder.reactionSelectionSwitch.isChecked = items[position].enable

        // The first item whose code matches this row is updated, so with duplicate codes only the
        // first is changed.
        holder.reactionSelectionSwitch.setOnCheckedChangeListener { _, enable ->
            items.firstOrNull { it.code == items[position].code
            }?.enable = enable

            // This runs after every change, so turning off the last enabled reaction calls
            // noneSelection while that switch stays off.
            if (!items.any { it.enable }) {
                noneSelection.invoke()
            }
        }
    }
}
