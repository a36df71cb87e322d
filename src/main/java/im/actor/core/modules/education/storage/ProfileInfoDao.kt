/*
 * Room DAO for the profileinfo table, whose rows tie a user to a randomId within a peer.
 * Single-row lookups match peer and user, list lookups default the user to the current one, and
 * writes replace by the full three-column key.
 */
package im.actor.core.modules.education.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import im.actor.sdk.util.ActorSDKMessenger

@Dao
interface ProfileInfoDao {
    /**
     * Peer and user do not cover the key, since randomId is also part of it; if several rows
     * match, Room returns only the first.
     */
    @Query("SELECT * FROM profileinfo where peerId = :peerId and userId = :userId")
    fun getProfileInfoLive(peerId: Int, userId: Int): LiveData<ProfileInfoModel>?

    @Query("SELECT * FROM profileinfo where peerId = :peerId and userId = :userId")
    suspend fun getProfileInfo(peerId: Int, userId: Int): ProfileInfoModel

    /**
     * Defaults userId to the current user's id, returning all of that user's rows in the peer.
     */
    @Query("SELECT * FROM profileinfo where peerId = :peerId and userId = :userId")
    fun getProfilesInfoLive(peerId: Int, userId: Int = ActorSDKMessenger.myUid()): LiveData<List<ProfileInfoModel>>?

    @Query("SELECT * FROM profileinfo where peerId = :peerId and userId = :userId")
    suspend fun getProfilesInfo(peerId: Int, userId: Int = ActorSDKMessenger.myUid()): List<ProfileInfoModel>

    /**
     * Every member's profile rows in the peer.
     */
    @Query("SELECT * FROM profileinfo where peerId = :peerId")
    fun getProfilesLive(peerId: Int): LiveData<List<ProfileInfoModel>>

    /**
     * REPLACE matches on peerId, randomId and userId, so the same randomId for another user is a
     * separate row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(profileInfoModels: List<ProfileInfoModel>)

    /**
     * Not filtered by user, so it removes that randomId's rows for every user in the peer.
     */
    @Query("DELETE FROM profileinfo where peerId = :peerId and randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * Called from EducationStorage.delete when a peer is cleared.
     */
    @Query("DELETE FROM profileinfo where peerId = :peerId")
    fun deleteByPeer(peerId: Int)
}
