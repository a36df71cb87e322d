/*
 * Gives a paged message list a header or footer row that follows the paging load state. Each row
 * is inflated from the load-state layout, and it shows its progress bar only while that end of the
 * list is loading.
 */
package im.actor.core.modules.chats.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import im.actor.sdk.databinding.MessagesLoadstateItemBinding

/**
 * Header or footer of a paged list: a progress bar while the next page loads.
 */
class MessagesLoadStateAdapter : LoadStateAdapter<MessagesLoadStateAdapter.LoadStateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder =
        LoadStateViewHolder(MessagesLoadstateItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        // Error and not-loading states both hide the bar, and no retry control is bound.
        holder.binding.loadStateProgressPB.isVisible = loadState is LoadState.Loading
    }

    class LoadStateViewHolder(val binding: MessagesLoadstateItemBinding) : RecyclerView.ViewHolder(binding.root)
}
