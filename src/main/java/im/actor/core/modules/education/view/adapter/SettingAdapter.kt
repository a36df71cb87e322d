/*
 * Draws an item's management menu from a fixed list of SettingItem rows. Each bind sets the title
 * colour and the hint. For rows with showBadge, it also sets a count read from the messages of the
 * item's child conversation, so a badge is only as current as the last bind.
 */
package im.actor.core.modules.education.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.sdk.databinding.EducationSettingItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.getColorCompat

/**
 * A row of an item's management list: its title, a hint, a colour (0: the theme's), and with
 * showBadge the count of the item's messages that the filter accepts.
 */
class SettingItem(
    val id: Int,
    val title: String,
    val hint: String? = null,
    val color: Int = 0,
    val showBadge: Boolean = false,
    val filter: ((Message?) -> Boolean)? = null
)

/**
 * peer and itemId pick the child conversation whose messages the badges count.
 */
class SettingAdapter(
    private val peer: Peer,
    private val itemId: Long,
    private val items: List<SettingItem>,
    private val onClick: ((SettingItem) -> Unit)?
) : RecyclerView.Adapter<SettingAdapter.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(EducationSettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            eduSettingTitleTV.text = item.title
            // color is a colour resource id, resolved through getColorCompat.
            if (item.color != 0) eduSettingTitleTV.setTextColor(root.context.getColorCompat(item.color))
            else eduSettingTitleTV.setTextColor(holder.titleColors)
            eduSettingHintTV.text = item.hint
            eduSettingHintTV.visibility = if (item.hint == null) View.GONE else View.VISIBLE
            // With no filter, null != false holds and every message counts. Example: 5 messages
            // with a filter that accepts 2 gives a badge of 2.
            val count = if (item.showBadge) ActorSDKMessenger.messenger().moduleContext.messagesModule
                .getConversationChildEngine(peer, itemId).items.count { item.filter?.invoke(it) != false } else 0
            eduSettingBadgeTV.text = LayoutUtil.formatNumber(count)
            // A count of 0 hides the badge, including for rows without showBadge.
            eduSettingBadgeTV.visibility = if (count > 0) View.VISIBLE else View.GONE
            // With a null onClick the row still takes the tap but does nothing.
            root.setOnClickListener { onClick?.invoke(item) }
        }
    }

    class ViewHolder(val binding: EducationSettingItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Captured at inflation, before any bind has changed the colour.
         */
        val titleColors = binding.eduSettingTitleTV.textColors
    }
}
