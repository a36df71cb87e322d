/*
 * Room access to the transaction table, always filtered by peer. Lists come back newest first by
 * `transactionDate`. Writes replace rows on a key clash, and deletes work per transaction or for a
 * whole peer.
 */
package im.actor.core.modules.finance.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TransactionDao {
    /**
     * Rows with an existing peerId and randomId pair are overwritten, so re-saving a transaction
     * updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(transactionModels: List<TransactionModel>)

    @Query("DELETE FROM financetransactionmodel WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * Sorting uses `transactionDate`, not `date`, so the order follows the value taken from the
     * transaction itself.
     */
    @Query("SELECT * FROM financetransactionmodel WHERE peerId = :peerId ORDER BY transactionDate DESC")
    fun getAllLive(peerId: Int): LiveData<List<TransactionModel>>

    @Query("SELECT * FROM financetransactionmodel WHERE peerId = :peerId ORDER BY transactionDate DESC")
    suspend fun getAll(peerId: Int): List<TransactionModel>

    /**
     * Looks up a single transaction by both key parts.
     */
    @Query("SELECT * FROM financetransactionmodel WHERE peerId = :peerId AND randomId = :randomId")
    suspend fun get(peerId: Int, randomId: Long): TransactionModel

    @Query("DELETE FROM financetransactionmodel WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)
}
