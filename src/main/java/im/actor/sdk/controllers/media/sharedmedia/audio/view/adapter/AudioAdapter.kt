/*
 * Binds chat audio messages to list rows. Each row inflates AudioItemBinding and hands the
 * message's rid, along with the adapter's peer, parentName and isSingleMode, to the embedded audio
 * view. It then tints the cover, the action icon and the progress bar according to night mode.
 */
package im.actor.sdk.controllers.media.sharedmedia.audio.view.adapter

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
import im.actor.sdk.databinding.AudioItemBinding
import im.actor.sdk.util.LayoutUtil

/**
 * The base adapter always receives PickMode.NONE and null, so the pick mode stays NONE whatever
 * the hosting fragment was created with.
 */
class AudioAdapter constructor(
    peer: Peer,
    private val parentName: String,
    private val isSingleMode: Boolean = false
) : BaseDocumentAdapter<AudioAdapter.AudioHolder>(peer, BaseDocumentFragment.Companion.PickMode.NONE, null) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioHolder {
        return AudioHolder(
            AudioItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AudioHolder, position: Int) {
        // A null item returns early, so the recycled holder keeps whatever it last displayed.
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    /**
     * The class is declared inner so that bind can read the adapter's parentName and isSingleMode.
     */
    inner class AudioHolder(binding: AudioItemBinding) : BaseDocumentViewHolder<AudioItemBinding>(binding) {
        override fun bind(messageModel: ChatItemModel.MessageModel) {
            val context = binding.root.context

            binding.audioView.setMusic(peer, messageModel.rid, false, parentName, isSingleMode)

            // Night mode tints the action icon with the primary colour and the cover white, and
            // day mode swaps the two. The progress bar is primary at night and white by day.
            if (LayoutUtil.inNightMode(context)) {
                ImageViewCompat.setImageTintList(
                    binding.audioView.binding.musicActionIV,
                    ColorStateList.valueOf(ActorStyle.getPrimaryColor(context))
                )
                ImageViewCompat.setImageTintList(
                    binding.audioView.binding.musicCover,
                    ColorStateList.valueOf(Color.WHITE)
                )
                binding.audioView.binding.musicProgressBar.setColor(
                    ActorStyle.getPrimaryColor(
                        context
                    )
                )
            } else {
                ImageViewCompat.setImageTintList(
                    binding.audioView.binding.musicCover,
                    ColorStateList.valueOf(ActorStyle.getPrimaryColor(context))
                )
                ImageViewCompat.setImageTintList(
                    binding.audioView.binding.musicActionIV,
                    ColorStateList.valueOf(Color.WHITE)
                )
                binding.audioView.binding.musicProgressBar.setColor(Color.WHITE)
            }
        }

    }
}
