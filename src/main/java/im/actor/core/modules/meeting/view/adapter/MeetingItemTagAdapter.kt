/*
 * Shows a list of tags as cards, each filled with its tag's color and given a readable title
 * color. The whole list is replaced through setTags. A row whose tag has no color falls back to
 * the card and text colors the layout had when its holder was created.
 */
package im.actor.core.modules.meeting.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.core.util.StringUtil
import im.actor.sdk.ActorStyle
import im.actor.sdk.databinding.AdapterTagItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

class MeetingItemTagAdapter : RecyclerView.Adapter<MeetingItemTagAdapter.ViewHolder>() {

    /**
     * This is empty until setTags is called, so the list shows no rows at first.
     */
    private var tags: List<TagModel> = emptyList()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val binding = AdapterTagItemBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(tags[position])
    }

    override fun getItemCount() = tags.size

    internal fun setTags(tags: List<TagModel>) {
        // The whole list is swapped and every row is redrawn. No diffing is done, so one changed
        // tag still rebinds all rows.
        this.tags = tags
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: AdapterTagItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * These defaults are captured at construction, before any bind changes the views. A
         * recycled holder may still carry the previous tag's colors, so the colorless branch needs
         * these saved values to reset them.
         */
        private val defaultCardColor = binding.tagMainContainerCV.cardBackgroundColor
        private val defaultTextColors = binding.tagTitleTV.textColors

        fun bind(model: TagModel) {
            with(binding) {
                // The typeface is set on every bind so each row has the same font, whatever the
                // layout sets.
                tagTitleTV.typeface = Fonts.light()
                tagTitleTV.text = model.title

                val tagColor = model.color
                // A null or empty color string restores the layout's default card background and
                // title color.
                if (!StringUtil.isNullOrEmpty(tagColor)) {
                    val parsedColor = LayoutUtil.parseColor(tagColor)
                    tagMainContainerCV.setCardBackgroundColor(parsedColor)
                    // Pick a text color that stays readable on the tag background
                    if (ActorStyle.isColorDark(parsedColor))
                        // Dark backgrounds get white text and light ones get black. This overrides
                        // the saved default text colors until a colorless tag is bound again.
                        tagTitleTV.setTextColor(Color.WHITE)
                    else tagTitleTV.setTextColor(Color.BLACK)
                } else {
                    tagMainContainerCV.setCardBackgroundColor(defaultCardColor)
                    tagTitleTV.setTextColor(defaultTextColors)
                }
            }
        }
    }
}
