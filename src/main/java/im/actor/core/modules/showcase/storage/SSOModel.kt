/*
 * Holds one cached token per URL, with its expiry time in milliseconds.
 */
package im.actor.core.modules.showcase.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sso")
data class SSOModel(
    @PrimaryKey val url: String,
    val token: String,
    val expiredTime: Long

) {
    /**
     * Compared with the wall clock, so this becomes true once expiredTime is in the past.
     */
    val isExpired: Boolean
        get() = expiredTime < System.currentTimeMillis()
}
