package im.actor.sdk.controllers.search

import im.actor.core.entity.Peer
import im.actor.core.entity.SearchEntity
import im.actor.sdk.controllers.BaseFragment

/**
 * The base of the search screens. Between the chats found here and those found on the server, the
 * results hold a header row: a SearchEntityHeader, whose peer id is 0.
 */
abstract class GlobalSearchBaseFragment : BaseFragment() {

    class SearchEntityHeader : SearchEntity(Peer.group(0), 0, null, null, null)
}
