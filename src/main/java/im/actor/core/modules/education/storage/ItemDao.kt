/*
 * Room DAO for the item table, where lessons, exams, surveys, forms and sections of one peer share
 * one table and are told apart by the type column. Reads come as LiveData or Flow for observers
 * and as suspend calls for one-off loads; writes replace rows by the (peerId, randomId) key.
 */
package im.actor.core.modules.education.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface ItemDao {
    /**
     * The all-items queries without order by return rows in no set order; the section overload
     * compares sectionId with =, which never matches a null argument in SQL, so root items need
     * getItemsRootLive with is null.
     */
    @Query("SELECT * FROM item where peerId = :peerId")
    fun getItemsLive(peerId: Int): LiveData<List<ItemModel>?>?

    @Query("SELECT * FROM item where peerId = :peerId")
    fun getItemsFlow(peerId: Int): Flow<List<ItemModel>?>?

    @Query("select * from item where peerId = :peerId and sectionId = :sectionId order by sort_key")
    fun getItemsLive(peerId: Int, sectionId: Long?): LiveData<List<ItemModel>?>?

    @Query("select * from item where peerId = :peerId and sectionId is null order by sort_key")
    fun getItemsRootLive(peerId: Int): LiveData<List<ItemModel>?>?

    @Query("select * from item where peerId = :peerId order by sort_key")
    suspend fun getItems(peerId: Int): List<ItemModel?>?

    @Query("select * from item where peerId = :peerId and type = :type order by sort_key")
    suspend fun getSections(peerId: Int, type: String = "section"): List<ItemModel?>?

    @Query("SELECT * FROM item where peerId = :peerId and randomId = :randomId and type = :type")
    fun getItemLive(peerId: Int, randomId: Long, type: String): LiveData<ItemModel>?

    @Query("SELECT * FROM item where peerId = :peerId and randomId = :randomId")
    fun getItemLive(peerId: Int, randomId: Long): LiveData<ItemModel>?

    @Query("SELECT * FROM item where peerId = :peerId and randomId = :randomId and type = :type")
    suspend fun getItem(peerId: Int, randomId: Long, type: String): ItemModel

    /**
     * Matches on the full primary key, so at most one row.
     */
    @Query("SELECT * FROM item where peerId = :peerId and randomId = :randomId")
    suspend fun getItem(peerId: Int, randomId: Long): ItemModel

    /**
     * REPLACE deletes any row with the same peerId and randomId and inserts the new one, so
     * updating resets every column, pending included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(itemModels: List<ItemModel>)

    /**
     * Filters only by sectionId, so children under the same section id in other peers are returned
     * too.
     */
    @Query("select randomId from item where sectionId = :sectionId order by sort_key")
    suspend fun getChildItem(sectionId: Long): List<Long?>

    /**
     * Removes one row by its full key; no child rows under a section are removed.
     */
    @Query("DELETE FROM item where peerId = :peerId and randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * Called from EducationStorage.delete when a whole peer is cleared.
     */
    @Query("DELETE FROM item where peerId = :peerId")
    fun deleteByPeer(peerId: Int)

    /**
     * Changes nothing if no row matches.
     */
    @Query("UPDATE item set pending = :isPending where peerId = :peerId and randomId = :randomId")
    fun updatePending(peerId: Int, randomId: Long, isPending: Boolean)
}
