/*
 * Room DAO for the rows table. Every query is scoped by peerId, and list queries return rows in
 * sortKey order, either as LiveData or from a suspend call.
 */
package im.actor.core.modules.showcase.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RowDao {
    /**
     * REPLACE overwrites a row whose key already exists instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(rowModels: List<RowModel>)

    @Query("SELECT * FROM rows WHERE peerId = :peerId AND showcaseId = :showcaseId ORDER BY sortKey ASC")
    fun getListLive(peerId: Long, showcaseId: Long): LiveData<List<RowModel>>

    @Query("SELECT * FROM rows WHERE peerId = :peerId AND showcaseId = :showcaseId ORDER BY sortKey ASC")
    suspend fun getList(peerId: Long, showcaseId: Long): List<RowModel>

    /**
     * Same as getListLive, but skips rows whose isEnabled is not 1.
     */
    @Query("SELECT * FROM rows WHERE isEnabled = 1 AND peerId = :peerId AND showcaseId = :showcaseId ORDER BY sortKey ASC")
    fun getEnabledListLive(peerId: Long, showcaseId: Long): LiveData<List<RowModel>>

    /**
     * Emits null while no row matches the pair.
     */
    @Query("SELECT * FROM rows  WHERE peerId = :peerId AND randomId = :randomId")
    fun getLive(peerId: Long, randomId: Long): LiveData<RowModel?>

    @Query("SELECT * FROM rows  WHERE peerId = :peerId AND randomId = :randomId")
    suspend fun get(peerId: Long, randomId: Long): RowModel?

    @Query("SELECT count(*) FROM rows WHERE peerId = :peerId AND showcaseId = :parentId")
    suspend fun getCountByParent(peerId: Long, parentId: Long): Int

    /**
     * This delete and the insert are not suspend functions, and Room rejects main-thread database
     * calls by default.
     */
    @Query("DELETE FROM rows WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Long, randomId: Long)

    /**
     * Clears every row of one peer, whatever its showcase.
     */
    @Query("DELETE FROM rows WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Long)

    /**
     * Counts how many of the given ids are still pending. Ids that are not stored add nothing, and
     * the LiveData updates as writes clear isPending.
     */
    @Query("SELECT COUNT (*) FROM rows WHERE peerId = :peerId AND randomId in  (:randomIds) AND isPending = 1")
    fun getRemainingCount(
        peerId: Long,
        randomIds: LongArray
    ): LiveData<Int>
}
