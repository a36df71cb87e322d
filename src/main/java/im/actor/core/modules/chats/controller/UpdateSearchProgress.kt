/*
 * Shows a connection-error toast when refresh or append fails, and shows the progress bar only
 * while refresh or append is loading.
 */
package im.actor.core.modules.chats.controller

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import im.actor.sdk.R

suspend fun updateSearchProgress(states: CombinedLoadStates, fragment: BaseChatFragment<*, *>) {
    if (states.refresh is LoadState.Error || states.append is LoadState.Error) {
        fragment.toast(R.string.error_connection)
    }
    val needShow = states.refresh is LoadState.Loading ||
            states.append is LoadState.Loading
    val pb = fragment.binding.chatSearchProgressPB
    // An Error state does not count as loading, so the bar is hidden once the toast appears.
    pb.visibility = if (needShow) View.VISIBLE else View.GONE
}
