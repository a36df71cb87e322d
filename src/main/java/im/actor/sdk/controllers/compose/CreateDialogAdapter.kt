/*
 * Renders a list of entries as tappable rows, each with a bold title and an icon, and reports taps
 * through the adapter's callback. On every bind the view holder reads the adapter's shape flag.
 * The circular mode gives a 56dp icon over a rounded, bordered background. Otherwise the icon is
 * 72dp with its background cleared. Disabled entries are drawn at half opacity but still forward
 * clicks.
 */
package im.actor.sdk.controllers.compose

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterCreateDialogListBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen

class CreateDialogAdapter(
    private val items: ArrayList<ItemListEntry>,
    private val isCircle: Boolean = true
) : RecyclerView.Adapter<CreateDialogAdapter.ViewHolder>() {

    /**
     * Read at click time rather than bind time, so it can be set after rows are bound; while null,
     * taps do nothing.
     */
    var callback: ((ItemListEntry) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            AdapterCreateDialogListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun isCircle() = isCircle

    inner class ViewHolder(private val binding: AdapterCreateDialogListBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(model: ItemListEntry) {
            binding.title.text = model.title
            binding.title.typeface = Fonts.bold()
            binding.icon.setImageResource(model.drawableId)
            if (isCircle()) {
                binding.icon.layoutParams = LinearLayout.LayoutParams(Screen.dp(56f), Screen.dp(56f))
                binding.icon.setBackgroundResource(R.drawable.rounded_28dp_bg_border_grey_divider)
            } else {
                binding.icon.layoutParams = LinearLayout.LayoutParams(Screen.dp(72f), Screen.dp(72f))
                binding.icon.setBackgroundResource(0)
            }
            if (model.isEnabled) {
                binding.root.alpha = 1f
            } else {
                binding.root.alpha = 0.5f
            }
            // A colour of 0 removes any tint so the drawable keeps its own colours; any other
            // value tints every state with that single colour.
            if (model.color == 0) {
                ImageViewCompat.setImageTintList(binding.icon, null)
            } else {
                ImageViewCompat.setImageTintList(
                    binding.icon,
                    ColorStateList.valueOf(model.color)
                )
            }
            // Replaced on each bind, so a recycled row reports the entry it currently shows.
            binding.root.setOnClickListener {
                callback?.invoke(model)
            }
        }
    }
}
