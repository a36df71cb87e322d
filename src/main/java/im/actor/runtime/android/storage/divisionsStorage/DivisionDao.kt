/*
 * Room access to the DivisionModel table. Inserts overwrite conflicting rows, and lookups go by
 * parent, by parent and type, or by a list of ids.
 */
package im.actor.runtime.android.storage.divisionsStorage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DivisionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(division: DivisionModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(divisions: List<DivisionModel>)

    /**
     * Countries are the divisions without a parent.
     */
    @Query("SELECT * FROM DivisionModel WHERE parentId IS NULL")
    fun getCountries(): List<DivisionModel>

    /**
     * parentId = :parentId never matches a NULL parent in SQL, so countries come only from
     * getCountries.
     */
    @Query("SELECT * FROM DivisionModel WHERE parentId = :parentId AND type = :type")
    fun get(parentId: Int, type: Int): List<DivisionModel>

    @Query("SELECT * FROM DivisionModel WHERE parentId = :parentId")
    fun getByParent(parentId: Int): List<DivisionModel>

    /**
     * Every division with one of the ids, of any type.
     */
    @Query("SELECT * FROM DivisionModel WHERE id IN (:ids)")
    fun get(ids: List<Int>): List<DivisionModel>

    /**
     * Same query as get(ids), but suspending, so a coroutine can await it.
     */
    @Query("SELECT * FROM DivisionModel WHERE id IN (:ids)")
    suspend fun getSuspend(ids: List<Int>): List<DivisionModel>
}
