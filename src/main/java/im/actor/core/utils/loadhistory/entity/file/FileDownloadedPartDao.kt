/*
 * Room DAO that lists, upserts or clears the downloaded-part rows of one file.
 */
package im.actor.core.utils.loadhistory.entity.file

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FileDownloadedPartDao {
    /**
     * Returns an empty list, not null, when the file has no parts.
     */
    @Query("select * from FileDownloadedPartModel where fileId = :fileId")
    fun get(fileId: Long): List<FileDownloadedPartModel>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(model: FileDownloadedPartModel)

    @Query("delete from FileDownloadedPartModel where fileId = :fileId")
    fun delete(fileId: Long)
}
