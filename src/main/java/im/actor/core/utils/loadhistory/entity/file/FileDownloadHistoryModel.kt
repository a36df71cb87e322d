/*
 * Room entity storing one download history row per fileId, mapped field by field to and from
 * FileDownloadingHistory.
 */
package im.actor.core.utils.loadhistory.entity.file

import androidx.room.Entity
import androidx.room.PrimaryKey
import im.actor.core.modules.file.entity.FileDownloadingHistory

/**
 * Keyed by fileId, so the DAO's REPLACE insert overwrites any earlier row for the same file.
 */
@Entity
data class FileDownloadHistoryModel(
    @PrimaryKey
    val fileId: Long,

    val fileReference: String,
    val partsCount: Int
) {

    fun getShareModel() = FileDownloadingHistory(
        fileId,
        fileReference,
        partsCount,
    )

    companion object {
        fun create(model: FileDownloadingHistory): FileDownloadHistoryModel {
            return FileDownloadHistoryModel(
                model.fileId,
                model.fileReference,
                model.partsCount
            )
        }
    }
}
