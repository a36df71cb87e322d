/*
 * Shows a list of filter titles and lets the user pick one, drawing the picked entry in a medium
 * font with the primary text color and all others in a light font with the secondary color. The
 * adapter holds the current selection itself. A row click updates it, redraws every row and passes
 * the selected id to the callback.
 */
package im.actor.core.modules.meeting.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.MeetingFilterItemBinding
import im.actor.sdk.util.Fonts

class MeetingFilterAdapter(
    private val filterTypes: List<FilterVM>,
    private val callback: (Int?) -> Unit,
) : RecyclerView.Adapter<MeetingFilterAdapter.FiltersViewHolder>() {

    /**
     * This starts as null, so any entry whose id is null is drawn as selected until another entry
     * is clicked. Ids are compared with ==, so two entries sharing an id both show as selected.
     */
    private var selectedFilterId: Int? = null

    private fun getItem(position: Int): FilterVM = filterTypes[position]

    override fun getItemCount() = filterTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FiltersViewHolder {
        val binding = MeetingFilterItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FiltersViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FiltersViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class FiltersViewHolder(private val binding: MeetingFilterItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(filterType: FilterVM) {
            with(binding) {
                meetingFilterTV.text = filterType.title

                if (filterType.id == selectedFilterId) {
                    meetingFilterTV.typeface = Fonts.medium()
                    meetingFilterTV.setTextColor(
                        ActorStyle.getTextPrimaryColor(
                            itemView.context
                        )
                    )
                } else {
                    meetingFilterTV.typeface = Fonts.light()
                    meetingFilterTV.setTextColor(
                        ActorStyle.getTextSecondaryColor(
                            itemView.context
                        )
                    )
                }

                // The listener is set again on every bind, so a recycled holder always acts on the
                // entry it currently shows.
                root.setOnClickListener {
                    if (selectedFilterId != filterType.id) {
                        selectedFilterId = filterType.id
                        // A full redraw is needed because the row that was selected before must
                        // also be restyled back to light.
                        notifyDataSetChanged()
                    }
                    // The callback runs even when the current selection is clicked again; for
                    // example, clicking id 3 twice reports 3 both times.
                    callback(selectedFilterId)
                }
            }
        }
    }

    data class FilterVM(
        val title: String,
        val id: Int?
    )
}
