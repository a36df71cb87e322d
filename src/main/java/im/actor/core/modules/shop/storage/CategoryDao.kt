/*
 * Room data access for the category table, whose rows are keyed by peerId plus randomId. It offers
 * batch upserts, deletes of one row or of all rows for a peer, and reads ordered by sort_key. Each
 * read comes either as LiveData, which emits again when the table changes, or as a one-shot
 * suspend call.
 */
package im.actor.core.modules.shop.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CategoryDao {
    /**
     * REPLACE deletes any row with the same peerId and randomId and inserts the new one, so every
     * column takes the incoming values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(categoryModels: List<CategoryModel>)

    @Query("DELETE FROM category WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM category WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)

    @Query("SELECT * FROM category WHERE peerId = :peerId ORDER BY sort_key ASC")
    fun getCategoriesLive(peerId: Int): LiveData<List<CategoryModel>>

    @Query("SELECT * FROM category WHERE peerId = :peerId ORDER BY sort_key ASC")
    suspend fun getCategories(peerId: Int): List<CategoryModel>

    @Query("SELECT * FROM category WHERE peerId = :peerId AND randomId = :randomId ORDER BY sort_key ASC")
    fun getCategoryLive(peerId: Int, randomId: Long): LiveData<CategoryModel>

    /**
     * Both key columns are matched, so at most one row comes back and the ORDER BY has no effect.
     */
    @Query("SELECT * FROM category WHERE peerId = :peerId AND randomId = :randomId ORDER BY sort_key ASC")
    suspend fun getCategory(peerId: Int, randomId: Long): CategoryModel
}
