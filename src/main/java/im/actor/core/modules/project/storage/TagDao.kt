/*
 * Room queries over the "tags" table, keyed by peer and rid. Reads come as blocking, suspend or
 * LiveData forms, and a list of exact titles can narrow them. Results are sorted by sort_key
 * ascending, and writes replace on key conflict or delete by key or by peer.
 */
package im.actor.core.modules.project.storage

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TagDao {
    /**
     * Blocking, non-suspend lookup by the full key; it returns null when no tag matches and must
     * run off the main thread.
     */
    @WorkerThread
    @Query("SELECT * FROM tags WHERE peer_id = :peerId AND rid = :randomId")
    fun getSync(peerId: Int, randomId: Long): TagModel?

    @MainThread
    @Query("SELECT * FROM tags WHERE peer_id = :peerId AND title IN (:tags) ORDER BY sort_key")
    fun getLiveTags(peerId: Int, tags: List<String>): LiveData<List<TagModel>>

    /**
     * The LiveData re-emits the whole sorted list whenever the tags table changes.
     */
    @MainThread
    @Query("SELECT * FROM tags WHERE peer_id = :peerId ORDER BY sort_key")
    fun getAllLive(peerId: Int): LiveData<List<TagModel>>


    @WorkerThread
    @Query("SELECT * FROM tags WHERE peer_id = :peerId AND rid = :randomId LIMIT 1")
    suspend fun get(peerId: Int, randomId: Long): TagModel?

    @WorkerThread
    @Query("SELECT * FROM tags WHERE peer_id = :peerId AND title IN (:tags) ORDER BY sort_key")
    suspend fun getTags(peerId: Int, tags: List<String>): List<TagModel>

    @WorkerThread
    @Query("SELECT * FROM tags WHERE peer_id = :peerId ORDER BY sort_key")
    suspend fun getAll(peerId: Int): List<TagModel>

    /**
     * A tag with the same peer and rid as a stored row replaces that row whole, so any field left
     * null overwrites the old value.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(tagModels: List<TagModel>)

    @Query("DELETE FROM tags WHERE peer_id = :peerId AND rid = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM tags WHERE peer_id = :peerId")
    fun deleteByPeer(peerId: Int)
}
