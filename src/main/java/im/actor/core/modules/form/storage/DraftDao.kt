package im.actor.core.modules.form.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DraftDao {

    @Query("SELECT * FROM draft WHERE peer_id = :peerId AND id = :id")
    suspend fun get(peerId: Int, id: Int): DraftModel?

    @Query("DELETE FROM draft WHERE peer_id = :peerId AND id = :id")
    fun delete(peerId: Int, id: Int)

    /**
     * Gives the row id, which for a new draft (id 0) is its generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(model: DraftModel): Long

    @Query("DELETE FROM draft WHERE peer_id = :peerId")
    fun deleteByPeer(peerId: Int)
}
