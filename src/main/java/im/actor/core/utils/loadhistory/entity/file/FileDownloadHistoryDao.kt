/*
 * Room DAO for per-file download history rows keyed by fileId, read, upserted and cleared one file
 * at a time.
 */
package im.actor.core.utils.loadhistory.entity.file

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FileDownloadHistoryDao {
    /**
     * Returns null when no row exists for fileId.
     */
    @Query("select * from FileDownloadHistoryModel where fileId = :fileId")
    fun get(fileId: Long): FileDownloadHistoryModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(model: FileDownloadHistoryModel)

    @Query("delete from FileDownloadHistoryModel where fileId = :fileId")
    fun delete(fileId: Long)
}
