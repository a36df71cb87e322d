package im.actor.core.modules.chats.controller

import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentChatBinding

suspend fun updateSearchProgress(states: CombinedLoadStates, fragment: BaseChatFragment<*, *>) {
    // Toasts on every emission that carries an error, so repeated error states toast repeatedly.
    if (states.refresh is LoadState.Error || states.append is LoadState.Error) {
        fragment.toast(R.string.error_connection)
    }
    val needShow = states.refresh is LoadState.Loading ||
            states.append is LoadState.Loading
    // Assumes the binding is FragmentChatBinding; any other binding throws ClassCastException.
    val pb = (fragment.binding as FragmentChatBinding).chatSearchProgressPB
    pb.visibility = if (needShow) View.VISIBLE else View.GONE
}
