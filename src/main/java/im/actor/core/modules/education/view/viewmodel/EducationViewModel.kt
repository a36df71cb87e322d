/*
 * Reads a course's records from EducationStorage for its screens, mostly as LiveData that follows
 * the database. Every query is scoped to the group's peerId. The only write, deleting items, goes
 * through the messenger's education module rather than straight to the database.
 */
package im.actor.core.modules.education.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import im.actor.core.entity.Peer
import im.actor.core.modules.education.storage.EducationStorage
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.modules.education.storage.ProfileInfoModel
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

/**
 * A course's items, exams and members, as its screens read them.
 */
class EducationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One database handle, taken when the view model is created.
     */
    private val db = EducationStorage.getDatabase()

    /**
     * The !! turns a null from the DAO into a NullPointerException here; getItemLive below does
     * the same.
     */
    fun getItemsLive(peer: Peer) = db.itemDao().getItemsLive(peer.peerId)!!

    suspend fun getItem(peer: Peer, id: Long): ItemModel? = db.itemDao().getItem(peer.peerId, id)

    fun getItemLive(peer: Peer, id: Long) = db.itemDao().getItemLive(peer.peerId, id)!!

    /**
     * Both null entries and a null list become an empty result.
     */
    suspend fun getSections(peer: Peer): List<ItemModel> = db.itemDao().getSections(peer.peerId)?.filterNotNull() ?: emptyList()

    /**
     * Deletes the item; a section goes with the items in it. The sheet that asks for it closes at
     * once, so the deletion is not cancelled with its screen.
     */
    fun deleteSectionAndChildren(peer: Peer, id: Long) {
        viewModelScope.launch(NonCancellable) {
            // getChildItem supplies the ids stored under this item. Appending the item's own id
            // lets a single deleteItem call remove all of them.
            val children = db.itemDao().getChildItem(id).filterNotNull()
            ActorSDKMessenger.messenger().educationModule.deleteItem(peer, (children + id).toLongArray())
        }
    }

    suspend fun getExamQuestions(peer: Peer, examId: Long): List<EduExamQuestionModel> = db.eduExamQuestionDao().getQuestions(peer.peerId, examId)

    fun getExamQuestionsLive(peer: Peer, examId: Long) = db.eduExamQuestionDao().getQuestionsLive(peer.peerId, examId)

    suspend fun getExamQuestion(peer: Peer, id: Long): EduExamQuestionModel? = db.eduExamQuestionDao().getQuestion(peer.peerId, id)

    suspend fun getExamSubmission(peer: Peer, id: Long): EduExamSubmissionModel? = db.eduExamSubmissionDao().getSubmission(peer.peerId, id)

    /**
     * Null until the submission is stored.
     */
    @Suppress("UNCHECKED_CAST")
    fun getExamSubmissionLive(peer: Peer, id: Long) = db.eduExamSubmissionDao().getSubmissionLive(peer.peerId, id) as LiveData<EduExamSubmissionModel?>

    /**
     * The submissions to the exam, of the user (0: of everyone), newest first.
     */
    fun getExamSubmissionsLive(peer: Peer, examId: Long, userId: Int): LiveData<List<EduExamSubmissionModel>> =
        if (userId == 0) db.eduExamSubmissionDao().getSubmissionsLive(peer.peerId, examId)
        else db.eduExamSubmissionDao().getUserSubmissionsLive(peer.peerId, examId, userId)

    /**
     * Looks up only the current user's unfinished submission. The cast lets the value be null
     * while there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun getLastNotFinishedSubmissionLive(peer: Peer, examId: Long) =
        db.eduExamSubmissionDao().getLastNotFinishedSubmissionLive(peer.peerId, examId, ActorSDKMessenger.myUid()) as LiveData<EduExamSubmissionModel?>

    suspend fun getUserSubmissionCount(peer: Peer, examId: Long) = db.eduExamSubmissionDao().getUserSubmissionCount(peer.peerId, examId)

    /**
     * True when getProfilesInfo returns any record for the course.
     */
    suspend fun hasProfile(peer: Peer) = db.profileInfoDao().getProfilesInfo(peer.peerId).isNotEmpty()

    /**
     * Returns the full list as LiveData, the form the members adapter takes through submitList.
     */
    fun getPagedProfiles(peer: Peer): LiveData<List<ProfileInfoModel>> = db.profileInfoDao().getProfilesLive(peer.peerId)
}
