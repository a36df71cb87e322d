/*
 * View holder for a section header in the picker list, showing a title in bold.
 */
package im.actor.sdk.controllers.pickers.file

import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.databinding.PickerItemHeaderBinding
import im.actor.sdk.util.Fonts

class ExploredHeaderViewHolder(private val binding: PickerItemHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
        // The typeface is set once per holder here, not on each bind.
        binding.pickerHeaderTitleTV.typeface = Fonts.bold()
    }

    fun setName(name: String) {
        binding.pickerHeaderTitleTV.text = name
    }

}
