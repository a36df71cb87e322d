/*
 * Room data-access interface for the exam_submissions table, where each row is one attempt by a
 * sender at an exam. Reads of a peer's submissions for an exam, for all senders or one, list the
 * newest startTime first. Other queries find the caller's latest unfinished attempt, count one
 * sender's attempts, flip the pending flag and delete rows.
 */
package im.actor.core.modules.education.storage.exam

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import im.actor.sdk.util.ActorSDKMessenger

@Dao
interface EduExamSubmissionDao {
    /**
     * Rows matching an existing peerId and randomId pair are overwritten whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(eduExamSubmissionModels: List<EduExamSubmissionModel>)

    @Query("SELECT * FROM exam_submissions WHERE peerId = :peerId AND examId = :examId ORDER BY startTime DESC")
    fun getSubmissionsLive(peerId: Int, examId: Long):LiveData<List<EduExamSubmissionModel>>

    @Query("SELECT * FROM exam_submissions WHERE peerId = :peerId AND examId = :examId AND senderId = :senderId ORDER BY startTime DESC")
    fun getUserSubmissionsLive(peerId: Int, examId: Long, senderId: Int):LiveData<List<EduExamSubmissionModel>>

    /**
     * An attempt counts as unfinished while endTime is NULL. Sorting by startTime DESC with LIMIT
     * 1 keeps only the most recently started one, even if several are open.
     */
    @Query("SELECT * FROM exam_submissions WHERE peerId = :peerId AND examId = :examId AND senderId = :myUid AND endTime IS NULL ORDER BY startTime DESC LIMIT 1")
    fun getLastNotFinishedSubmissionLive(peerId: Int, examId: Long, myUid: Int): LiveData<EduExamSubmissionModel>

    /**
     * Same query run once; returns null when the sender has no open attempt.
     */
    @Query("SELECT * FROM exam_submissions WHERE peerId = :peerId AND examId = :examId AND senderId = :myUid AND endTime IS NULL ORDER BY startTime DESC LIMIT 1")
    suspend fun getLastNotFinishedSubmission(peerId: Int, examId: Long, myUid: Int): EduExamSubmissionModel?

    @Query("SELECT * FROM exam_submissions WHERE peerId = :peerId AND randomId = :rid")
    suspend fun getSubmission(peerId: Int, rid: Long): EduExamSubmissionModel?

    @Query("SELECT * FROM exam_submissions WHERE peerId = :peerId AND randomId = :rid")
    fun getSubmissionLive(peerId: Int, rid: Long): LiveData<EduExamSubmissionModel>

    /**
     * senderId defaults to the current user's uid, read from ActorSDKMessenger at call time.
     * Finished and unfinished attempts are both counted.
     */
    @Query("SELECT COUNT(*) FROM exam_submissions WHERE peerId = :peerId AND examId = :examId AND senderId = :senderId")
    suspend fun getUserSubmissionCount(peerId: Int, examId: Long, senderId: Int = ActorSDKMessenger.myUid()): Int

    /**
     * Only isPending changes; the rest of the stored row is kept.
     */
    @Query("UPDATE exam_submissions SET isPending = :isPending WHERE peerId = :peerId AND randomId = :randomId")
    fun updatePending(peerId: Int, randomId: Long, isPending: Boolean)

    @Query("DELETE FROM exam_submissions WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * Not scoped by peerId, so the exam's submissions under every peer are removed.
     */
    @Query("DELETE FROM exam_submissions WHERE examId = :examId")
    fun deleteByExamId(examId: Long)

    @Query("DELETE FROM exam_submissions WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)
}
