/*
 * Room DAO for message load history rows, looked up by row id, by conductorId, or by every request
 * attribute at once. In the attribute query a stored null gapSortKey is read as 0, so passing 0
 * also matches rows without a gap key. List columns are compared by plain equality on their stored
 * values.
 */
package im.actor.core.utils.loadhistory.entity.message

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import im.actor.core.api.ApiListLoadMode

@Dao
interface MessageLoadHistoryDao {
    @Query("select * from MessageLoadHistoryModel where id = :id")
    fun getById(id: Long): MessageLoadHistoryModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(model: MessageLoadHistoryModel)

    /**
     * Clears every history row of one peer, whatever its other attributes.
     */
    @Query("delete from MessageLoadHistoryModel where peerUniqueId = :peerUniqueId")
    fun deleteByPeerId(peerUniqueId: Long)

    /**
     * conductorId has a unique index, so at most one row matches.
     */
    @Query("select * from MessageLoadHistoryModel where conductorId = :conductorId")
    fun getByConductorId(conductorId: Long): MessageLoadHistoryModel?

    // A null gapSortKey matches any stored gap sort key
    @Query("select * from MessageLoadHistoryModel where peerUniqueId = :peerUniqueId and justArchived = :justArchived and loadChildren = :loadChildren and randomIds = :randomIds and dataTypes = :dataTypes and notDataTypes = :notDataTypes and parentIds = :parentIds and loadMode = :loadMode and COALESCE(gapSortKey, 0) = COALESCE(:gapSortKey, COALESCE(gapSortKey, 0))")
    fun getByAttributes(
        peerUniqueId: Long,
        loadMode: ApiListLoadMode,
        gapSortKey: Long?,
        justArchived: Boolean,
        parentIds: List<Long>?,
        dataTypes: List<String>?,
        notDataTypes: List<String>?,
        loadChildren: Boolean,
        randomIds: List<Long>?
    ): MessageLoadHistoryModel?
}
