/*
 * Binds shared-media document messages to grid tiles for a peer. Each holder shows the message's
 * photo and wires an open button that launches the media viewer. In multi-pick mode it also shows
 * a checkbox that adds or removes the message's rid in the inherited selectedIds set. The pick
 * mode decides which of these controls are visible. Items come from the base adapter through
 * getItem.
 */
package im.actor.sdk.controllers.media.sharedmedia.media.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.entity.content.DocumentContent
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.modules.chats.storage.ChatItemModel.MessageModel
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentAdapter
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentViewHolder
import im.actor.sdk.databinding.MediaItemBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class MediaAdapter(
    peer: Peer,
    private val parentId: Long?,
    private val deletable: Boolean,
    pickMode: PickMode,
    onItemClickCallback: ((MessageModel) -> Unit)? = null
) : BaseDocumentAdapter<MediaAdapter.MediaHolder>(peer, pickMode, onItemClickCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaHolder {
        val binding = MediaItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MediaHolder(binding)
    }

    override fun onBindViewHolder(holder: MediaHolder, position: Int) {
        // When getItem returns null, nothing is bound, and the holder keeps whatever a previous
        // bind left on it.
        getItem(position)?.let(holder::bind)
    }

    inner class MediaHolder(binding: MediaItemBinding) : BaseDocumentViewHolder<MediaItemBinding>(binding) {

        init {
            // The selection checkbox is only shown in multi-pick mode
            if (pickMode == PickMode.MULTI) {
                binding.mediaSelectCB.visible()
            }
        }

        override fun bind(messageModel: MessageModel) {
            // Every item must carry DocumentContent; any other content type makes this cast throw
            // a ClassCastException.
            val documentContent = messageModel.content as DocumentContent
            binding.root.setOnClickListener { onItemClickCallback?.invoke(messageModel) }

            binding.mediaOpenIV.setOnClickListener {
                // The fourth argument is true only when the adapter was built without a parentId.
                // The deletable flag is passed through unchanged.
                Intents.openMedia(
                    binding.root.context,
                    peer,
                    messageModel,
                    parentId == null,
                    false,
                    deletable
                )
            }

            // Both branches set visibility explicitly, because a recycled holder may still carry
            // the state from its previous item.
            if (pickMode == PickMode.NONE) {
                binding.mediaOpenIV.gone()
            } else {
                binding.mediaOpenIV.visible()
            }

            // Sources other than these two leave the photo and checkbox exactly as the previous
            // binding left them.
            when(val source = documentContent.source) {
                is FileRemoteSource, is FileLocalSource -> {
                    binding.mediaFragmentPicFV.setPhoto(peer, messageModel, pickMode == PickMode.SINGLE, onItemClickCallback)

                    // The old listener is detached first, because setting isChecked below would
                    // otherwise fire a recycled holder's listener and add or remove the previous
                    // message's rid.
                    binding.mediaSelectCB.setOnCheckedChangeListener(null)
                    // For example, if selectedIds holds rid 42, rebinding the message with rid 42
                    // restores the tick without changing the set.
                    binding.mediaSelectCB.isChecked = selectedIds.contains(messageModel.rid)
                    binding.mediaSelectCB.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            selectedIds.add(messageModel.rid)
                        } else {
                            selectedIds.remove(messageModel.rid)
                        }
                    }
                }
            }
        }
    }
}
