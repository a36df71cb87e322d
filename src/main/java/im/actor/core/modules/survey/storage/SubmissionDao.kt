/*
 * Gives Room access to the survey_submission table, whose rows are keyed by peerId plus randomId.
 * Writes replace rows on conflict. Reads come either as suspend calls or as LiveData, which Room
 * re-emits whenever the table changes. Queries cover one peer, one peer and sender, or one row.
 */
package im.actor.core.modules.survey.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import im.actor.sdk.util.ActorSDKMessenger

@Dao
interface SubmissionDao {
    /**
     * REPLACE deletes any row with the same peerId and randomId and inserts the new one, so
     * inserting again overwrites every column, including isPending.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(submissionModels: List<SubmissionModel>)

    @Query("SELECT * FROM survey_submission WHERE peerId = :peerId and randomId = :rid")
    suspend fun getSubmission(peerId: Int, rid: Long): SubmissionModel

    @Query("SELECT * FROM survey_submission WHERE peerId = :peerId and randomId = :rid")
    fun getSubmissionLive(peerId: Int, rid: Long): LiveData<SubmissionModel>

    @Query("DELETE FROM survey_submission WHERE peerId = :peerId and randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    @Query("DELETE FROM survey_submission WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)

    /**
     * Returns at most the 30 rows with the latest startTime for the peer, newest first; no offset
     * is taken.
     */
    @Query("SELECT * FROM survey_submission WHERE peerId = :peerId ORDER BY startTime DESC LIMIT 30")
    fun getPagedSubmissions(peerId: Int): LiveData<List<SubmissionModel>>

    /**
     * Changes only the pending flag of one row, while insertOrUpdate rewrites the whole record.
     */
    @Query("UPDATE survey_submission SET isPending = :isPending WHERE peerId = :peerId and randomId = :randomId ")
    fun updatePending(peerId: Int, randomId: Long, isPending: Boolean)

    @Query("SELECT count(*) FROM survey_submission WHERE peerId = :peerId")
    fun getSubmissionsCount(peerId: Int):LiveData<Int>

    /**
     * senderId defaults to ActorSDKMessenger.myUid(), evaluated on each call, so passing only the
     * peer counts the current user's submissions.
     */
    @Query("SELECT count(*) FROM survey_submission WHERE peerId = :peerId and senderId = :senderId")
    suspend fun getUserSubmissionCount(peerId: Int, senderId: Int = ActorSDKMessenger.myUid()): Int

    @Query("SELECT * FROM survey_submission WHERE peerId = :peerId and senderId = :senderId  ORDER BY startTime DESC")
    fun getUserSubmissions(peerId: Int, senderId: Int = ActorSDKMessenger.myUid()): LiveData<List<SubmissionModel>>

    /**
     * The newest submission still in progress (status 0). Returns null when no row matches.
     */
    @Query("SELECT * FROM survey_submission WHERE peerId = :peerId and senderId = :myUid and status = 0  ORDER BY startTime DESC LIMIT 1")
    suspend fun getLastNotFinishedSubmission(peerId: Int, myUid: Int): SubmissionModel?

    @Query("SELECT * FROM survey_submission WHERE peerId = :peerId and senderId = :myUid and status = 0  ORDER BY startTime DESC LIMIT 1")
    fun getLastNotFinishedSubmissionLive(peerId: Int, myUid: Int): LiveData<SubmissionModel?>

    /**
     * Has no ordering or limit, unlike getPagedSubmissions.
     */
    @Query("SELECT * FROM survey_submission WHERE peerId = :peerId ")
    suspend fun getSubmissions(peerId: Int):List<SubmissionModel>

}
