/*
 * Binds shared-file messages to list rows. Each row shows a file view for the message's rid and,
 * in multi-pick mode, a checkbox that mirrors the adapter's selectedIds set. The holder is an
 * inner class, so it reads the adapter's peer, pickMode, click callback and selection set
 * directly.
 */
package im.actor.sdk.controllers.media.sharedmedia.file.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentAdapter
import im.actor.sdk.controllers.media.sharedmedia.base.view.adapter.BaseDocumentViewHolder
import im.actor.sdk.databinding.FilesItemBinding
import im.actor.sdk.util.visible

class FilesAdapter(
        peer: Peer,
        private val deletable: Boolean,
        pickMode: PickMode,
        onItemClickCallback: ((ChatItemModel.MessageModel) -> Unit)?,
) : BaseDocumentAdapter<FilesAdapter.FilesHolder>(peer, pickMode, onItemClickCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilesHolder(FilesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FilesHolder, position: Int) {
        // When getItem gives null for this position, the row is left as it was and nothing is
        // bound.
        holder.bind(getItem(position) ?: return)
    }

    inner class FilesHolder(
            binding: FilesItemBinding
    ) : BaseDocumentViewHolder<FilesItemBinding>(binding) {
        init {
            // pickMode does not change for the adapter, so the checkbox visibility is set once per
            // holder rather than on every bind.
            if (pickMode == PickMode.MULTI) with(binding) { fileSelectCB.visible() }
        }

        override fun bind(messageModel: ChatItemModel.MessageModel) = with(binding) {
            // The last argument is true only when a click callback exists, so the file view knows
            // that clicks are handled here.
            fileFV.setFile(
                peer,
                messageModel.rid,
                deletable,
                onItemClickCallback != null
            )
            // The old listener is cleared before isChecked is restored. Otherwise a recycled row
            // would fire the previous message's listener and add or remove the wrong rid.
            fileSelectCB.setOnCheckedChangeListener(null)
            fileSelectCB.isChecked = selectedIds.contains(messageModel.rid)

            onItemClickCallback?.let { cb -> root.setOnClickListener { cb(messageModel) } }

            fileSelectCB.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) selectedIds.add(messageModel.rid)
                else selectedIds.remove(messageModel.rid)
            }
        }
    }
}
