/*
 * Stores and clears the OccasionTable rows and serves them live, grouped by calendar type.
 */
package im.actor.core.modules.workspace.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.MapColumn
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface OccasionDao {

    /**
     * Room groups the rows into lists keyed by their calendarType column value.
     */
    @Query("SELECT * FROM OccasionTable")
    fun getAllGropedByTypeLive(): LiveData<Map<@MapColumn(columnName = "calendarType") Int, List<OccasionModel>>>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(occasionModels: List<OccasionModel>)

    /**
     * Removes every row, since WHERE 1 matches all of them.
     */
    @Query("DELETE FROM OccasionTable WHERE 1")
    fun delete()
}
