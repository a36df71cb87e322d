/*
 * Drives three chat-list behaviours from scroll events: marking the last visible message read, a
 * floating date header, and the scroll fab. Each scroll scans the visible rows bottom-up for a
 * dated message holder. The header is rewritten only when that day differs from the one cached in
 * the shared dateHeaderSortDate reference. Going idle posts dateHeaderRunnable after three
 * seconds, and a moving scroll removes it.
 */
package im.actor.core.modules.chats.controller

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.chats.view.adapter.holder.AbsMessageViewHolder
import im.actor.core.modules.chats.view.adapter.holder.EncryptionHolder
import im.actor.sdk.controllers.conversation.view.ChatRecyclerView
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.DateUtils
import im.actor.sdk.util.gone
import kotlin.jvm.internal.Ref

class DateHeaderScrollListener(
    private val fragment: MessagesFragment<*, *>,
    private val chatRecyclerView: ChatRecyclerView,
    private val dateHeaderSortDate: Ref.ObjectRef<Long?>,
    private val dateHeaderHandler: Handler,
    private val dateHeaderRunnable: Runnable,
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // RecyclerView also reports dy 0 after layout passes with no user movement, so the read
        // marker is refreshed then too.
        if (dy == 0) {
            fragment.readLastVisibleMessage()
        }
        fragment.apply {
            // Handle date
            run {
                val lastPosition = layoutManager.findLastVisibleItemPosition()
                // With no visible items the header is left exactly as it was.
                if (lastPosition != RecyclerView.NO_POSITION) {
                    val firstPosition = layoutManager.findFirstVisibleItemPosition()
                    var sortDate: Long? = null
                    // Walks from the bottom visible position up to the top one, and return@loop
                    // leaves the forEach early. Example: for positions 10 down to 4, where holder
                    // 10 has no date and holder 9 has one, sortDate comes from 9.
                    run loop@{
                        (lastPosition downTo firstPosition).forEach { lastIndex ->
                            val viewHolder =
                                chatRecyclerView.findViewHolderForAdapterPosition(lastIndex)
                            if (viewHolder is AbsMessageViewHolder) {
                                if (viewHolder is EncryptionHolder) {
                                    // In case first message in chat is encryption message we need to hide date header.
                                    return@loop
                                }
                                viewHolder.getSortDate()?.let {
                                    sortDate = it
                                    return@loop
                                }
                            }
                        }
                    }
                    sortDate?.let {
                        // Whole days are compared, so scrolling within one day leaves the cached
                        // value and the text untouched.
                        if (dateHeaderSortDate.element == null || !ActorSDKMessenger.messenger().formatter.areSameDays(
                                it,
                                dateHeaderSortDate.element!!
                            )
                        ) {
                            // Caches the start of the day, not the raw timestamp, and later
                            // areSameDays checks compare against it.
                            dateHeaderSortDate.element =
                                DateUtils.getStartDateIgnoreCalendarType(it)
                            binding.dateTV.text =
                                ActorSDKMessenger.messenger().formatter.formatDate(
                                    dateHeaderSortDate.element!!
                                )
                        }
                        // Layout-only calls (dy 0) update the text without revealing the header.
                        // Real movement cancels the queued runnable and shows the header with a
                        // slow animation.
                        if (dy != 0) {
                            dateHeaderHandler.removeCallbacks(dateHeaderRunnable)
                            showView(binding.dateTV, isAnimate = true, isSlow = true)
                        }
                    } ?: run {
                        // Reached when no dated row is found, or when an encryption holder ends
                        // the scan first.
                        binding.dateTV.gone()
                    }
                }
            }

            // Scroll fab
            if (dy > 0) {
                showScrollFab()
                // At the bottom edge the fab that was just shown is hidden again.
                if (!recyclerView.canScrollVertically(1)) {
                    hideScrollFab()
                }
            } else {
                hideScrollFab()
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            dateHeaderHandler.postDelayed(dateHeaderRunnable, 3000)
            fragment.readLastVisibleMessage()
        }
    }

}
