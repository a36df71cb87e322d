/*
 * Room data-access interface for the exam_questions table. It offers batch upserts, a live and a
 * one-shot read of one exam's questions for a peer, a lookup of one question by randomId, a
 * pending-flag update and deletes by question, by exam or by peer.
 */
package im.actor.core.modules.education.storage.exam

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EduExamQuestionDao {
    /**
     * With REPLACE, a row whose peerId and randomId match a stored one overwrites that row whole,
     * including its isPending and sort_key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(eduExamQuestionModels: List<EduExamQuestionModel>)

    /**
     * Highest sort_key comes first; the suspend variant below runs the same query once instead of
     * observing it.
     */
    @Query("SELECT * FROM exam_questions WHERE peerId = :peerId AND examId = :examId ORDER BY sort_key DESC")
    fun getQuestionsLive(peerId: Int, examId: Long):LiveData<List<EduExamQuestionModel>>

    @Query("SELECT * FROM exam_questions WHERE peerId = :peerId AND examId = :examId ORDER BY sort_key DESC")
    suspend fun getQuestions(peerId: Int, examId: Long):List<EduExamQuestionModel>

    /**
     * Returns null when no question has this peerId and randomId pair.
     */
    @Query("SELECT * FROM exam_questions WHERE peerId = :peerId AND randomId = :rid")
    suspend fun getQuestion(peerId: Int, rid: Long): EduExamQuestionModel?

    @Query("UPDATE exam_questions SET isPending = :isPending WHERE peerId = :peerId AND randomId = :randomId")
    fun updatePending(peerId: Int, randomId: Long, isPending: Boolean)

    @Query("DELETE FROM exam_questions WHERE peerId = :peerId AND randomId = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * Not limited to one peerId, so it removes the exam's questions for every peer.
     */
    @Query("DELETE FROM exam_questions WHERE examId = :examId")
    fun deleteByExamId(examId: Long)

    @Query("DELETE FROM exam_questions WHERE peerId = :peerId")
    fun deleteByPeer(peerId: Int)
}
