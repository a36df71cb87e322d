/*
 * Shows one row per user and reaction pair, with the reaction glyph, the user's avatar and name,
 * and a tap that opens that user's profile. Rows come from the items list. Each holder looks up
 * the user locally when it is bound, so a user who is not available locally still gets a row,
 * without a name or a click action.
 */
package im.actor.sdk.controllers.conversation.messages

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.databinding.MessageReactionsAdapterItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.view.emoji.smiles.Smiles

class MessageReactionsListAdapter: RecyclerView.Adapter<MessageReactionsListAdapter.ReactionItemHolder>() {
    /**
     * Every assignment redraws the whole list through notifyDataSetChanged, with no diffing, so
     * callers should assign a full new list rather than change elements in place.
     */
    var items: List<PeopleWithReaction> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionItemHolder {
        return ReactionItemHolder(MessageReactionsAdapterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ReactionItemHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    inner class ReactionItemHolder(private val binding: MessageReactionsAdapterItemBinding): RecyclerView.ViewHolder(binding.root) {
        /**
         * The avatar view is sized once when the holder is created, at 40dp with an 18f value, not
         * on every bind.
         */
        init {
            binding.messageReactionsListItemAvatarAV.init(Screen.dp(40f), 18f)
        }

        fun bind(model: PeopleWithReaction) {
            // This is null when the user is not available locally. In that case the name is cleared
            // and the row has no click action.
            val vm = ActorSDKMessenger.users().getOrNull(model.uId.toLong())
            // Clears the previous binding first, so a recycled holder shows no earlier user's
            // avatar when this user cannot be found.
            binding.messageReactionsListItemAvatarAV.unbind()
            // Emoji in the reaction code are swapped for smile images sized to 12sp.
            binding.messageReactionsListItemTV.text = Smiles.replaceSmile(model.reaction, Screen.sp(12f))
            if (vm != null) {
                binding.messageReactionsListItemAvatarAV.bind(vm)
                binding.messageReactionsListItemNameTV.text = vm.completeName.get()
                binding.root.setOnClickListener { v ->
                    ActorSDKLauncher.startProfileActivity(v.context, vm.id)
                }
            } else {
                binding.messageReactionsListItemNameTV.text = null
                binding.root.setOnClickListener(null)
            }
        }
    }
}
