/*
 * Reads, replaces and clears IslamicOffsetTable rows, which observers watch through LiveData.
 */
package im.actor.core.modules.workspace.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface IslamicOffsetDao {


    @Query("SELECT * FROM IslamicOffsetTable")
    fun getAllLive(): LiveData<List<IslamicOffsetModel>>

    /**
     * A row with an existing year and month is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(islamicOffsetModel: List<IslamicOffsetModel>)

    /**
     * Empties the whole table, since WHERE 1 matches every row.
     */
    @Query("DELETE FROM IslamicOffsetTable WHERE 1")
    fun delete()
}
