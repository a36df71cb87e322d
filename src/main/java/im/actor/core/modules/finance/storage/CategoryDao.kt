/*
 * Room data access for category rows, each scoped by peerId: reads ordered by sortKey, a live list
 * that observers refresh on changes, a batch upsert, and deletes of one row or of a whole peer.
 */
package im.actor.core.modules.finance.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import im.actor.core.modules.finance.entity.Tag

@Dao
interface CategoryDao {

    @Query("SELECT * FROM financecategorymodel WHERE peerId = :peerId ORDER BY sortKey")
    fun getAllLive(peerId: Int): LiveData<List<CategoryModel>>

    @Query("SELECT * FROM financecategorymodel WHERE peerId = :peerId AND type = :type ORDER BY sortKey")
    suspend fun getAllWithType(peerId: Int, type: Tag.Type): List<CategoryModel>

    /**
     * Rows are keyed by the pair (peerId, randomId), so this returns at most one row, or null when
     * none matches.
     */
    @Query("SELECT * FROM financecategorymodel WHERE peerId = :peerId AND randomId = :randomId")
    suspend fun get(peerId: Int, randomId: Long): CategoryModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(categoryModels: List<CategoryModel>)

    @Query("DELETE FROM financecategorymodel WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * Called by FinanceStorage.delete to clear all categories of one peer.
     */
    @Query("DELETE FROM financecategorymodel WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)

}
