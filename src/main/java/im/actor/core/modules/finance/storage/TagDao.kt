/*
 * Room access to the tag table, always filtered by peer. Every list query is ordered by `sortKey`
 * ascending, and deletes work per tag or for a whole peer.
 */
package im.actor.core.modules.finance.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TagDao {
    /**
     * A row whose peerId and randomId already exist is replaced, so this call both adds and
     * updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(tagModels: List<TagModel>)

    @Query("DELETE FROM financetagmodel WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * The `LiveData` form re-emits whenever the table changes, while `getAll` reads once.
     */
    @Query("SELECT * FROM financetagmodel WHERE peerId = :peerId ORDER BY sortKey")
    fun getAllLive(peerId: Int): LiveData<List<TagModel>>

    @Query("SELECT * FROM financetagmodel WHERE peerId = :peerId ORDER BY sortKey")
    suspend fun getAll(peerId: Int): List<TagModel>

    @Query("SELECT * FROM financetagmodel WHERE peerId = :peerId AND randomId = :randomId")
    suspend fun get(peerId: Int, randomId: Long): TagModel

    /**
     * Ids with no matching row are skipped, so the result may be shorter than `ids`.
     */
    @Query("SELECT * FROM financetagmodel WHERE peerId = :peerId AND randomId IN (:ids) ORDER BY sortKey")
    suspend fun getByIds(peerId: Int, ids: List<Long>): List<TagModel>

    @Query("DELETE FROM financetagmodel WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)
}
