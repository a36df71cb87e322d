/*
 * Exposes the forum DAO's live queries, each scoped to the group's id. The section and subject
 * lookups differ only in the type they pass, so an id is found only under the type asked for.
 */
package im.actor.core.modules.forum.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import im.actor.core.entity.Peer
import im.actor.core.modules.forum.entity.Section
import im.actor.core.modules.forum.entity.Subject
import im.actor.core.modules.forum.storage.ForumStorage
import im.actor.core.modules.forum.storage.ItemModel

/**
 * The forum's stored items, as they change.
 */
class ForumViewModel : ViewModel() {

    /**
     * The DAO is fetched once when the view model is created.
     */
    private val items = ForumStorage.getDatabase().itemDao()

    fun getItemsLive(peer: Peer): LiveData<List<ItemModel>> = items.getItemsLive(peer.peerId)

    fun getSectionLive(peer: Peer, id: Long): LiveData<ItemModel> = items.getItemLive(peer.peerId, id, Section.DATA_TYPE)

    fun getSubjectLive(peer: Peer, id: Long): LiveData<ItemModel> = items.getItemLive(peer.peerId, id, Subject.DATA_TYPE)
}
