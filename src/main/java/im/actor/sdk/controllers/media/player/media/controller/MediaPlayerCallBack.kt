/*
 * Declares the events that the media pager's adapter and holders report to their owner, and most
 * pass the reporting holder so the owner can tell which page changed. The adapter raises
 * onLoadMore near the end of its list, and the base holder's file callback raises the download
 * events.
 */
package im.actor.sdk.controllers.media.player.media.controller

import androidx.media3.common.PlaybackException

import im.actor.sdk.controllers.media.player.media.view.adapter.MediaPlayerBaseViewHolder

interface MediaPlayerCallBack {
    fun onLoadMore()
    fun onScreenTaped(holder: MediaPlayerBaseViewHolder<*>)
    fun onDownloading(holder: MediaPlayerBaseViewHolder<*>)
    fun onDownloaded(holder: MediaPlayerBaseViewHolder<*>)
    fun onNotDownloaded(holder: MediaPlayerBaseViewHolder<*>)
    fun onVideoPrepared(holder: MediaPlayerBaseViewHolder<*>, duration: Long)
    fun onVideoPlayingStateChanged(holder: MediaPlayerBaseViewHolder<*>, isPlaying: Boolean)
    fun onVideoProgress(holder: MediaPlayerBaseViewHolder<*>, progress: Int)
    /**
     * The only member that returns a value: the owner is asked for its state rather than told
     * about an event.
     */
    fun getIsInPipMode(): Boolean
    fun showToast(holder:MediaPlayerBaseViewHolder<*>, resourceId:Int)
    fun onVideoEnded(holder: MediaPlayerBaseViewHolder<*>)
    fun onVideoError(holder: MediaPlayerBaseViewHolder<*>, error: PlaybackException)
}
