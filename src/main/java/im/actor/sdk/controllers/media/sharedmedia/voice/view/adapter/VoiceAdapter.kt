/*
 * Binds a chat's voice messages into list rows. onCreateViewHolder inflates one VoiceItemBinding
 * per row. onBindViewHolder fetches the item at the position and passes it to VoiceHolder.bind.
 * bind points the row's voice view at the message rid under the adapter's peer, then tints the
 * action button, its background and the progress bar according to night mode.
 */
package im.actor.sdk.controllers.media.sharedmedia.voice.view.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.widget.ImageViewCompat

import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentAdapter
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentViewHolder
import im.actor.sdk.databinding.VoiceItemBinding
import im.actor.sdk.util.LayoutUtil

class VoiceAdapter(
    peer: Peer,
    pickMode: BaseDocumentFragment.Companion.PickMode,
) :
    BaseDocumentAdapter<VoiceAdapter.VoiceHolder>(peer, pickMode) {
    /**
     * Declared inner so that bind can read the outer adapter's peer.
     */
    inner class VoiceHolder(binding: VoiceItemBinding) :
        BaseDocumentViewHolder<VoiceItemBinding>(binding) {
        override fun bind(messageModel: ChatItemModel.MessageModel) {
            val context = itemView.context
            // Each row's voice view is keyed by the one adapter-wide peer plus the message rid.
            binding.voiceView.setVoice(this@VoiceAdapter.peer, messageModel.rid, false)
            // Night mode swaps the button and background tints
            if (LayoutUtil.inNightMode(context)) {
                // In night mode the action icon takes the primary colour, its background goes
                // white, and the progress bar matches the icon.
                ImageViewCompat.setImageTintList(
                    binding.voiceView.binding.voiceActionBTN,
                    ColorStateList.valueOf(
                        ActorStyle.getPrimaryColor(context)
                    )
                )
                ImageViewCompat.setImageTintList(
                    binding.voiceView.binding.actionBg,
                    ColorStateList.valueOf(Color.WHITE)
                )
                binding.voiceView.binding.voiceProgressBar.setColor(ActorStyle.getPrimaryColor(context))

            } else {
                // Both branches set all three tints, so a recycled row never keeps colours from
                // the other mode.
                ImageViewCompat.setImageTintList(
                    binding.voiceView.binding.actionBg,
                    ColorStateList.valueOf(
                        ActorStyle.getPrimaryColor(context)
                    )
                )
                ImageViewCompat.setImageTintList(
                    binding.voiceView.binding.voiceActionBTN,
                    ColorStateList.valueOf(Color.WHITE)
                )
                binding.voiceView.binding.voiceProgressBar.setColor(
                    Color.WHITE
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = VoiceHolder(
        VoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(
        holder: VoiceHolder,
        position: Int
    ) {
        // getItem can return null, and for such a position bind is skipped, so the holder keeps
        // whatever it showed before.
        val item = getItem(position) ?: return
        holder.bind(item)
    }
}
