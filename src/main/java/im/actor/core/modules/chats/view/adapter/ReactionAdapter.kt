/*
 * Binds a message's reaction strings into RecyclerView rows, highlights the reactions the current
 * user has made, and forwards taps through onItemClick. When hasShowMore is set, getItemCount caps
 * the rows at BriefReactionSize and getItemViewType turns the last visible row into a show-more
 * button. Both rely on the same min(items.size, BriefReactionSize) limit, so they must change
 * together.
 */
package im.actor.core.modules.chats.view.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils
import im.actor.sdk.util.replaceSmiles

import kotlin.math.min

/**
 * Row cap used only while hasShowMore is true, and it includes the show-more slot, so at most
 * seven reactions are shown beside it.
 */
const val BriefReactionSize = 8

class ReactionAdapter(val items: List<String>,
                      val messageModel: ChatItemModel.MessageModel,
                      private val hasShowMore: Boolean = true,
                      private val isInDialog: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the tapped reaction string, or the literal "SHOW_MORE" from the button row. The
     * default does nothing until a caller assigns it.
     */
    var onItemClick: (reaction: String) -> Unit = {}


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = if (viewType == ViewType.SMILE.ordinal) {
            ViewUtils.inflate(R.layout.adapter_reaction, parent)
        } else {
            ViewUtils.inflate(R.layout.adapter_reaction_show_more, parent)
        }
        return if (viewType == ViewType.SMILE.ordinal)
            SmileViewHolder(itemView)
        else
            ShowMoreViewHolder(itemView)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Set on every bind, so a reused row gets full width inside a dialog and wraps its content
        // elsewhere.
        holder.itemView.layoutParams = FrameLayout.LayoutParams(if (isInDialog) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (getItemViewType(position) == ViewType.SMILE.ordinal) {
            (holder as SmileViewHolder).reaction.text = items[position].replaceSmiles(Screen.sp(14f))
            // Shows the highlight background only when the current user's uid is among those who
            // gave this reaction. Otherwise the background is cleared, so a recycled row does not
            // keep an old highlight.
            holder.reaction.background = if (messageModel.hasReaction(messageModel, items[position], ActorSDKMessenger.myUid()))
                ContextCompat.getDrawable(holder.itemView.context, R.drawable.reaction_background)
            else
                null
            holder.itemView.setOnClickListener {
                onItemClick(items[position])
            }
        } else {
            (holder as ShowMoreViewHolder).itemView.setOnClickListener {
                // Callers can tell this row apart from real reactions only by this exact string.
                onItemClick("SHOW_MORE")
            }
        }
    }

    /**
     * With 12 items and hasShowMore the count is 8, and with 3 items it is 3. An empty list yields
     * no rows.
     */
    override fun getItemCount() = if (hasShowMore) min(items.size, BriefReactionSize) else items.size

    override fun getItemViewType(position: Int): Int = if (hasShowMore) {
        // With 12 items, positions 0–6 are smiles and position 7 is show-more. With 3 items,
        // position 2 becomes show-more.
        if (position == min(items.size, BriefReactionSize) - 1)
            ViewType.SHOW_MORE.ordinal
        else
            ViewType.SMILE.ordinal
    } else
        ViewType.SMILE.ordinal

    /**
     * Reaction ViewHolders
     */
    class SmileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val reaction: AppCompatTextView = view.findViewById(R.id.reactionTV)
    }

    class ShowMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val showMore: AppCompatImageView = view.findViewById(R.id.showMoreIV)
    }

    /**
     * The ordinals serve as the view type ints that onCreateViewHolder compares against.
     */
    enum class ViewType { SMILE, SHOW_MORE }

}
