package im.actor.core.modules.finance.storage

import androidx.lifecycle.LiveData

/**
 * get and delete address one tag by peerId plus randomId. deleteByPeer clears every tag of that
 * peer.
 */
interface TagDao {
    fun insertOrUpdate(tagModels: List<TagModel>)

    fun delete(peerId: Int, randomId: Long)

    fun getAllLive(peerId: Int): LiveData<List<TagModel>>

    suspend fun getAll(peerId: Int): List<TagModel>

    suspend fun get(peerId: Int, randomId: Long): TagModel

    suspend fun getByIds(peerId: Int, ids: List<Long>): List<TagModel>

    fun deleteByPeer(peerId: Int)
}
