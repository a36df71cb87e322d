package im.actor.core.modules.finance.storage

import androidx.lifecycle.LiveData

/**
 * get and delete address one transaction by peerId plus randomId, like TagDao.
 */
interface TransactionDao {
    fun insertOrUpdate(transactionModels: List<TransactionModel>)

    fun delete(peerId: Int, randomId: Long)

    fun getAllLive(peerId: Int): LiveData<List<TransactionModel>>

    suspend fun getAll(peerId: Int): List<TransactionModel>

    suspend fun get(peerId: Int, randomId: Long): TransactionModel

    fun deleteByPeer(peerId: Int)
}
