/*
 * Feeds each paging emission of the peer search into the search adapter. collectLatest cancels an
 * unfinished submit when newer data arrives.
 */
package im.actor.core.modules.chats.controller

import kotlinx.coroutines.flow.collectLatest

suspend fun startSearchQuery(fragment: BaseChatFragment<*, *>, query: String) {
    fragment.viewModel.searchInPeer(query).collectLatest {
        fragment.searchAdapter!!.submitData(it)
    }
}
