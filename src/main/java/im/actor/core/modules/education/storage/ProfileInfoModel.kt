/*
 * Room entity linking a user to a profile randomId within a peer, with a pending flag; it stores
 * only keys, not profile content.
 */
package im.actor.core.modules.education.storage

import androidx.room.ColumnInfo
import androidx.room.Entity

import im.actor.core.modules.education.entity.ProfileInfo

/**
 * All three columns form the key, so one user may have several rows per peer.
 */
@Entity(tableName = "profileinfo", primaryKeys = ["peerId", "randomId", "userId"])
data class ProfileInfoModel (
    @ColumnInfo(name = "peerId") val peerId: Int,
    @ColumnInfo(name = "randomId") val randomId: Long,
    @ColumnInfo(name = "userId") val userId: Int,
    @ColumnInfo(name = "pending") var pending: Boolean = false
){
    companion object {
        /**
         * The model argument is not read; only the key values and pending are stored.
         */
        fun create(peerId: Int, rid: Long, userId: Int, model: ProfileInfo, pending: Boolean = false) = ProfileInfoModel(
            peerId = peerId,
            randomId = rid,
            userId = userId,
            pending = pending
        )
    }
}
