/*
 * Room DAO over gap markers kept per peer and sub-chat at a sortKey: it stores them, deletes one
 * or a range, and finds the nearest gap on either side of a key.
 */
package im.actor.core.utils.loadhistory.entity.message

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface MessageGapDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(model: List<MessageGapModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(model: MessageGapModel)

    @Query("delete from MessageGapModel where peerUniqueId = :peerUniqueId and subChatId = :subChatId and sortKey = :sortKey")
    fun remove(peerUniqueId: Long, subChatId: Long, sortKey: Long)

    /**
     * Both bounds are exclusive: with gaps at 10, 20 and 30, removeBetween(p, s, 10, 30) deletes
     * only 20.
     */
    @Query("delete from MessageGapModel where peerUniqueId = :peerUniqueId and subChatId = :subChatId and sortKey > :before and sortKey < :after")
    fun removeBetween(peerUniqueId: Long, subChatId: Long, before: Long, after: Long)

    /**
     * Inclusive search, so a gap exactly at key is returned, and null comes back when none lies at
     * or after it; getClosestBefore mirrors this downward.
     */
    @Query("select * from MessageGapModel where peerUniqueId = :peerUniqueId and subChatId = :subChatId and sortKey >= :key order by sortKey asc limit 1")
    suspend fun getClosestAfter(peerUniqueId: Long, subChatId: Long, key: Long): MessageGapModel?

    @Query("select * from MessageGapModel where peerUniqueId = :peerUniqueId and subChatId = :subChatId and sortKey <= :key order by sortKey desc limit 1")
    suspend fun getClosestBefore(peerUniqueId: Long, subChatId: Long, key: Long): MessageGapModel?

    @Query("delete from MessageGapModel where peerUniqueId = :peerUniqueId")
    fun deleteByPeer(peerUniqueId: Long)
}
