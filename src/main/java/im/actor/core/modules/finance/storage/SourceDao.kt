/*
 * Room data access for payment sources scoped by peerId, including a live list that adds each
 * source's balance computed from its transactions.
 */
package im.actor.core.modules.finance.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SourceDao {

    @Query("SELECT * FROM financesourcemodel WHERE peerId = :peerId ORDER BY sortKey")
    fun getAllLive(peerId: Int): LiveData<List<SourceModel>>

    @Query("SELECT * FROM financesourcemodel WHERE peerId = :peerId ORDER BY sortKey")
    suspend fun getAll(peerId: Int): List<SourceModel>

    /**
     * Sums amounts per source: type 1 adds, type 0 subtracts, any other type adds 0. For example,
     * a type 1 amount of 100 and a type 0 amount of 30 give a balance of 70. The LEFT JOIN keeps
     * sources that have no transactions, but SUM over no rows yields NULL, not 0. Grouping by
     * randomId alone is enough because the WHERE clause fixes peerId.
     */
    @Query("SELECT source.*, SUM(CASE WHEN tx.type = 1 THEN tx.amount WHEN tx.type = 0 THEN -tx.amount ELSE 0 END) as balance FROM financesourcemodel as source " +
            "LEFT JOIN financetransactionmodel as tx ON tx.sourceId = source.randomId AND tx.peerId = source.peerId " +
            "WHERE source.peerId = :peerId " +
            "GROUP BY source.randomId " +
            "ORDER BY source.sortKey")
    fun getAllWithBalanceLive(peerId: Int): LiveData<List<SourceWithBalanceModel>>

    /**
     * Returns null when no source has that key pair.
     */
    @Query("SELECT * FROM financesourcemodel WHERE peerId = :peerId AND randomId = :randomId")
    suspend fun get(peerId: Int, randomId: Long): SourceModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(sourceModels: List<SourceModel>)

    @Query("DELETE FROM financesourcemodel WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM financesourcemodel WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)

}
