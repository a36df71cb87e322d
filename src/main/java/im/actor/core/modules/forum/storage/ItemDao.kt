/*
 * Room access to the item table, scoped by peerId. List queries return rows with the highest
 * sort_key first. LiveData variants keep emitting as the table changes, and suspend variants read
 * once. The non-suspend writes run on the calling thread.
 */
package im.actor.core.modules.forum.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ItemDao {

    @Query("select * from item where peerId=:peerId order by sort_key desc")
    fun getItemsLive(peerId: Int): LiveData<List<ItemModel>>

    @Query("select * from item where peerId=:peerId order by sort_key desc")
    suspend fun getItems(peerId: Int): List<ItemModel>

    /**
     * The type defaults to the literal "section", which is the same value as Section.DATA_TYPE.
     * Passing Subject.DATA_TYPE lists subjects instead.
     */
    @Query("select * from item where peerId=:peerId and type=:type order by sort_key desc")
    suspend fun getSections(peerId: Int, type: String = "section"): List<ItemModel>

    @Query("select * from item where peerId=:peerId and randomId=:randomId and type=:type")
    fun getItemLive(peerId: Int, randomId: Long, type: String): LiveData<ItemModel>

    /**
     * Matches the full primary key and returns null when no row exists.
     */
    @Query("select * from item where peerId=:peerId and randomId=:randomId and type=:type")
    suspend fun getItem(peerId: Int, randomId: Long, type: String): ItemModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(itemModels: List<ItemModel>)

    /**
     * Type is not in the filter, so rows of every type with this randomId are updated for the
     * peer.
     */
    @Query("update item SET pending=:isPending where peerId=:peerId and randomId=:randomId")
    fun updatePending(peerId: Int, randomId: Long, isPending: Boolean)

    @Query("delete from item where peerId=:peerId")
    fun deleteByPeer(peerId: Int)

    /**
     * As with updatePending, type is not filtered, so a section and a subject that share the
     * randomId are both removed.
     */
    @Query("delete from item where peerId=:peerId and randomId=:randomId")
    fun delete(peerId: Int, randomId: Long)

}
