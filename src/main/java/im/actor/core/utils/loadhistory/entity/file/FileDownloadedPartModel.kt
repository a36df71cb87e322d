/*
 * Room entity marking one downloaded block of a file, mapped to and from FileDownloadedPart.
 */
package im.actor.core.utils.loadhistory.entity.file

import androidx.room.Entity
import im.actor.core.modules.file.entity.FileDownloadedPart

/**
 * Composite key gives one row per (fileId, blockIndex), so saving the same block twice replaces
 * the row rather than duplicating it.
 */
@Entity(
    primaryKeys = [
        "fileId",
        "blockIndex"
    ]
)
data class FileDownloadedPartModel(
    val fileId: Long,
    val blockIndex: Int
) {

    fun getShareModel() = FileDownloadedPart(
        fileId,
        blockIndex
    )

    companion object {
        fun create(model: FileDownloadedPart): FileDownloadedPartModel {
            return FileDownloadedPartModel(
                model.fileId,
                model.blockIndex
            )
        }
    }
}
