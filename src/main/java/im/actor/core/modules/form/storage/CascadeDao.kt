/*
 * Room access to cascade option lists keyed by source URL: rows are stored per urlId and read back
 * either as a whole URL with its rows or by selected ids.
 */
package im.actor.core.modules.form.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CascadeDao {

    /**
     * Rows with the same urlId, id and name overwrite the stored ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(cascadeWithUrl: List<CascadeModel>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdateUrl(cascadeUrl: CascadeUrl)


    @Transaction
    @Query("SELECT * FROM cascade_url WHERE cascade_url.url = :url")
    fun getList(url: String): Flow<CascadeWithUrl?>

    /**
     * The selected items themselves; an empty ids list returns nothing.
     */
    @Query("SELECT * FROM cascade_table WHERE urlId = :urlId AND id in (:ids)")
    fun getList(urlId: Long,ids: List<String>): Flow<List<CascadeModel>>

    @Query("SELECT * FROM cascade_table WHERE urlId = :urlId AND id in (:ids)")
    suspend fun getListSync(urlId: Long,ids: List<String>): List<CascadeModel>

    /**
     * Returns null when the URL was never stored; the row's id is the urlId used by the id
     * queries.
     */
    @Query("SELECT * FROM cascade_url WHERE cascade_url.url = :url")
    suspend fun getUrlId(url: String): CascadeUrl?
}
