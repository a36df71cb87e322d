/*
 * Room access to cached tokens, looked up by URL.
 */
package im.actor.core.modules.showcase.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SSODao {

    /**
     * Because url is the primary key, saving a second token for the same url replaces the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(ssoModel: SSOModel)

    @Query("SELECT * FROM sso WHERE url=:url LIMIT 1")
    suspend fun get(url: String): SSOModel?

    @Query("DELETE FROM sso")
    fun deleteAll()

}
