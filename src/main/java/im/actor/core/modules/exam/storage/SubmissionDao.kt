/*
 * Reads and writes the exam_submission rows held by ExamStorage, each identified by peerId plus
 * randomId. The LiveData queries are re-run by Room whenever the table changes. The suspend
 * queries run once from a coroutine. The plain insert and delete methods block the calling thread.
 */
package im.actor.core.modules.exam.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SubmissionDao {
    /**
     * REPLACE lets a row whose peerId and randomId already exist overwrite the stored one. So
     * inserting the same submission again updates it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(submissionModels: List<SubmissionModel>)

    @Query("SELECT * FROM exam_submission WHERE peerId = :peerId AND randomId = :rid")
    suspend fun getSubmission(peerId: Int, rid: Long): SubmissionModel?

    @Query("SELECT * FROM exam_submission WHERE peerId = :peerId AND randomId = :rid")
    fun getSubmissionLive(peerId: Int, rid: Long): LiveData<SubmissionModel?>

    /**
     * Rows come newest first by startTime, so index 0 is the latest submission.
     */
    @Query("SELECT * FROM exam_submission WHERE peerId = :peerId ORDER BY startTime DESC")
    fun getSubmissionsLive(peerId: Int): LiveData<List<SubmissionModel>>

    @Query("SELECT * FROM exam_submission WHERE peerId = :peerId AND senderId = :senderId ORDER BY startTime DESC")
    fun getUserSubmissionsLive(peerId: Int, senderId: Int): LiveData<List<SubmissionModel>>

    @Query("SELECT * FROM exam_submission WHERE peerId = :peerId ORDER BY startTime DESC")
    suspend fun getSubmissions(peerId: Int): List<SubmissionModel>

    /**
     * Counts every status, so in-progress submissions are included.
     */
    @Query("SELECT COUNT(*) FROM exam_submission WHERE peerId = :peerId AND senderId = :senderId")
    suspend fun getUserSubmissionCount(peerId: Int, senderId: Int): Int

    /**
     * The newest submission of the user that is still in progress (status 0), or null.
     */
    @Query("SELECT * FROM exam_submission WHERE peerId = :peerId AND senderId = :senderId AND status = 0 ORDER BY startTime DESC LIMIT 1")
    fun getLastNotFinishedSubmissionLive(peerId: Int, senderId: Int): LiveData<SubmissionModel?>

    /**
     * The builder does not allow main-thread queries, so Room rejects this and deleteByPeer on the
     * main thread; call them from a background thread.
     */
    @Query("DELETE FROM exam_submission WHERE peerId = :peerId AND randomId = :rid")
    fun delete(peerId: Int, rid: Long)

    @Query("DELETE FROM exam_submission WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)
}
