/*
 * Room DAO for the rowItems table, where items are keyed per peer by randomId and grouped by
 * rowId. Reads return LiveData or come from suspend calls, and inserts replace an item whose key
 * already exists.
 */
package im.actor.core.modules.showcase.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.TypeConverters

@Dao
interface RowItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(rowItems: List<RowItemModel>)

    /**
     * This is a primary key lookup on (peerId, randomId), so it emits at most one item, or null
     * when none matches.
     */
    @Query("SELECT * FROM rowItems WHERE peerId = :peerId AND randomId = :randomId")
    fun getLive(peerId: Long, randomId: Long): LiveData<RowItemModel?>

    /**
     * Unlike getListByRow this query has no ORDER BY, so it guarantees no item order.
     */
    @Query("SELECT * FROM rowItems WHERE peerId = :peerId AND rowId = :rowId")
    fun getListByRowLive(peerId: Long, rowId: Long): LiveData<List<RowItemModel>>

    @Query("SELECT * FROM rowItems WHERE peerId = :peerId AND rowId = :rowId ORDER BY sortKey ASC")
    suspend fun getListByRow(peerId: Long, rowId: Long): List<RowItemModel>

    /**
     * Items with a null uid are also left out, because a comparison with NULL is never true in
     * SQL.
     */
    @Query("SELECT * FROM rowItems WHERE peerId = :peerId AND uid >= 0 ORDER BY sortKey ASC")
    suspend fun getAllThatHaveUid(peerId: Long): List<RowItemModel>

    /**
     * The Boolean is stored as an integer, so 1 matches true, and false or null items are skipped.
     */
    @Query("SELECT * FROM rowItems WHERE peerId = :peerId AND hasInternalShowcase = 1 AND rowId = :rowId ORDER BY sortKey ASC")
    suspend fun getHavingInternalShowcase(peerId: Long, rowId: Long): List<RowItemModel>

    /**
     * Returns at most num items, taking the lowest sortKeys first.
     */
    @Query(
        "SELECT * FROM rowItems WHERE peerId = :peerId AND rowId = :rowId ORDER BY sortKey ASC " +
                "LIMIT :num"
    )
    /**
     * Applies Converters to this method's mapping of the media and roleIds columns.
     */
    @TypeConverters(Converters::class)
    fun getLimitedByRow(peerId: Long, rowId: Long, num: Int): LiveData<List<RowItemModel>>

    @Query("DELETE FROM rowItems WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Long, randomId: Long)

    /**
     * Despite the name, only the given peer's items are removed.
     */
    @Query("DELETE FROM rowItems WHERE peerId = :peerId")
    fun deleteAll(peerId: Long)

    /**
     * The same pending count as RowDao.getRemainingCount, applied to items.
     */
    @Query("SELECT COUNT (*) FROM rowItems WHERE peerId = :peerId AND randomId in  (:randomIds) AND isPending = 1")
    fun getRemainingCount(
        peerId: Long,
        randomIds: LongArray
    ): LiveData<Int>
}
