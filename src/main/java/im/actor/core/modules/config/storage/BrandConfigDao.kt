/*
 * Room access to the brand_config table, which is read as at most one row in blocking, LiveData
 * and suspend forms, with a single upsert and a delete that clears the table.
 */
package im.actor.core.modules.config.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BrandConfigDao {
    @Query("SELECT * FROM brand_config LIMIT 1")
    fun get(): BrandConfigModel

    @Query("SELECT * FROM brand_config LIMIT 1")
    fun getLive(): LiveData<BrandConfigModel>

    @Query("SELECT * FROM brand_config LIMIT 1")
    suspend fun getAsync(): BrandConfigModel

    /**
     * REPLACE overwrites any existing row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(brandConfig: BrandConfigModel)

    @Query("DELETE FROM brand_config")
    fun delete()
}
