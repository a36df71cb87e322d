/*
 * Room access to category_table rows scoped by peerId, with writes by peer and randomId and reads
 * by categoryId or by peer.
 */
package im.actor.core.modules.form.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CategoryDao {
    /**
     * Rows with conflicting primary keys replace the stored rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(items: List<CategoryModel>)

    @Query("DELETE FROM category_table WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM category_table WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)

    /**
     * Changes only the pending flag; a peer and randomId pair that matches no row updates nothing.
     */
    @Query("UPDATE category_table SET isPending = :isPending WHERE peerId = :peerId AND randomId = :randomId")
    fun updatePending(peerId: Int, randomId: Long, isPending: Boolean)

    /**
     * Returns null when no row has this categoryId.
     */
    @Query("SELECT * FROM category_table WHERE  categoryId = :rid")
    suspend fun getCategory(rid: Long): CategoryModel?

    @Query("SELECT * FROM category_table WHERE peerId = :peerId ")
    fun getAllCategoryLive(peerId: Int): LiveData<List<CategoryModel>>

}
