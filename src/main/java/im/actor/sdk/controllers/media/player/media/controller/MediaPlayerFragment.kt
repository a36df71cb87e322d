/*
 * Shows a chat's photos and videos in a ViewPager2. The chat, the start message and single mode
 * are read from the arguments or from a new intent. load queries the chat database for every photo
 * and video message of the peer, keeps only the start message in single mode, sorts the results by
 * date and hands them to MediaPlayerAdapter, then jumps to the start message. On each page change
 * the previous holder is detached and the new one attached, so only the selected page is active.
 * The holder callbacks drive the date bar, the video time label and toasts.
 */
package im.actor.sdk.controllers.media.player.media.controller

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.storage.ChatStorage
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.media.player.media.view.adapter.MediaPlayerAdapter
import im.actor.sdk.controllers.media.player.media.view.adapter.MediaPlayerBaseViewHolder
import im.actor.sdk.databinding.FragmentMediaPlayerBinding
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.launch

/**
 * The photos and videos of a chat, full screen, a page each, starting at the message that was
 * tapped (only that one in single mode). A tap on a page shows or hides the bar with its date.
 */
class MediaPlayerFragment : BaseViewBindingFragment<FragmentMediaPlayerBinding>(), MediaPlayerCallBack {

    private lateinit var peer: Peer
    private var messageId = 0L
    private var singleMode = false
    private lateinit var adapter: MediaPlayerAdapter
    /**
     * The holder of the selected page, kept so it can be detached when another page is selected.
     */
    private var currentHolder: MediaPlayerBaseViewHolder<*>? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentMediaPlayerBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments(requireArguments())
        // Given the start message id so it can report that message's index once the items are set.
        adapter = MediaPlayerAdapter(messageId, this)
        binding.mediaPlayerVP.adapter = adapter
        binding.mediaPlayerVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentHolder?.onDetach()
                currentHolder = findHolder(position)
                currentHolder?.onAttach()
                showTitle(position)
            }
        })
        binding.mediaPlayerBackIV.setOnClickListener { requireActivity().finish() }
        load()
    }

    fun onNewIntent(intent: Intent) {
        intent.extras?.let {
            readArguments(it)
            // The adapter's start id is updated before reloading so that getFirstMessageIndex
            // looks for the new message; an intent without extras changes nothing.
            adapter.firstMessageId = messageId
            load()
        }
    }

    private fun readArguments(arguments: Bundle) {
        // chat_peer holds the peer's unique id as a long; missing extras read as 0 and false.
        peer = Peer.fromUniqueId(arguments.getLong("chat_peer"))
        messageId = arguments.getLong("message_id")
        singleMode = arguments.getBoolean("media_single_mode")
    }

    /**
     * The chat's photos and videos from the chat database, oldest first.
     */
    private fun load() {
        // Runs in the view's lifecycle scope, so the query is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch {
            val models = ChatStorage.getDatabase().messageDao()
                .getAllByContentType(peer.uniqueId, null as Long?, listOf(ContentType.PHOTO, ContentType.VIDEO))
                .filter { !singleMode || it.rid == messageId }
                .sortedBy { it.sortDate }
            adapter.setItems(ArrayList(models.map { it.toShareModel() }))
            val index = adapter.getFirstMessageIndex()
            // A negative index means the start message is not among the items, and the pager then
            // stays where it is.
            if (index >= 0) binding.mediaPlayerVP.setCurrentItem(index, false)
            // Set directly so the date appears even when no page change is reported.
            showTitle(binding.mediaPlayerVP.currentItem)
        }
    }

    private fun showTitle(position: Int) {
        // An empty list, or a position past its end, leaves the title as it was.
        val message = adapter.getItems().getOrNull(position) ?: return
        binding.mediaPlayerTitleTV.text = ActorSDKMessenger.messenger().formatter.formatDateAndTimeFull(message.date)
    }

    private fun findHolder(position: Int): MediaPlayerBaseViewHolder<*>? =
        (binding.mediaPlayerVP.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(position) as? MediaPlayerBaseViewHolder<*>

    override fun onLoadMore() {
        // every local photo and video is loaded at once
    }

    override fun onScreenTaped(holder: MediaPlayerBaseViewHolder<*>) {
        val bar = binding.mediaPlayerToolbarLL
        // Toggles the bar and passes its new visibility to the holder so the holder's center
        // controls show and hide with it.
        bar.visibility = if (bar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        holder.setCenterActionsContainerVisibility(bar.visibility == View.VISIBLE, true)
    }

    override fun onDownloading(holder: MediaPlayerBaseViewHolder<*>) {}

    override fun onDownloaded(holder: MediaPlayerBaseViewHolder<*>) {}

    override fun onNotDownloaded(holder: MediaPlayerBaseViewHolder<*>) {}

    override fun onVideoPrepared(holder: MediaPlayerBaseViewHolder<*>, duration: Long) {
        // duration is divided down to whole seconds, so 95000 gives 95.
        binding.mediaPlayerVideoProgressTV.text = ActorSDKMessenger.messenger().formatter.formatDuration((duration / 1000).toInt())
    }

    override fun onVideoPlayingStateChanged(holder: MediaPlayerBaseViewHolder<*>, isPlaying: Boolean) {
        // The time label shows only while a video plays; onVideoEnded hides it again.
        binding.mediaPlayerVideoProgressTV.visibility = if (isPlaying) View.VISIBLE else View.GONE
    }

    override fun onVideoProgress(holder: MediaPlayerBaseViewHolder<*>, progress: Int) {
        binding.mediaPlayerVideoProgressTV.text = ActorSDKMessenger.messenger().formatter.formatDuration(progress / 1000)
    }

    /**
     * Read from the activity on every call, since picture-in-picture mode belongs to the activity.
     */
    override fun getIsInPipMode(): Boolean = requireActivity().isInPictureInPictureMode

    override fun showToast(holder: MediaPlayerBaseViewHolder<*>, resourceId: Int) {
        Toast.makeText(requireContext(), resourceId, Toast.LENGTH_SHORT).show()
    }

    override fun onVideoEnded(holder: MediaPlayerBaseViewHolder<*>) {
        binding.mediaPlayerVideoProgressTV.visibility = View.GONE
    }

    override fun onVideoError(holder: MediaPlayerBaseViewHolder<*>, error: PlaybackException) {
        Toast.makeText(requireContext(), R.string.error_connection, Toast.LENGTH_SHORT).show()
    }

    companion object {
        enum class MediaType { PHOTO, VIDEO }
    }
}
