/*
 * Holds the submission list for an exam screen. initialLoad attaches a Room live query, for all of
 * the group's submissions or only the current user's. submissions mirrors that query, filtered by
 * the current FilterExamEvent. apply re-runs whenever the source changes or the filter changes.
 * Choosing a filter already in force sets notChangeFilter instead. initialLoad must run before any
 * filter call, because apply needs peer.
 */
package im.actor.core.modules.exam.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import im.actor.core.entity.Peer
import im.actor.core.modules.exam.storage.ExamStorage
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.launch

/**
 * ALL shows every submission, NEW those of others not seen yet.
 */
enum class ExamFilter { ALL, NEW }

/**
 * The filter in force: its tab, and the status rule of the menu's filter (null: none).
 */
class FilterExamEvent(val filterType: ExamFilter, val statusExam: ((SubmissionModel) -> Boolean)?)

/**
 * The submissions of an exam (all of them, or the user's own), filtered as the screen asks.
 */
class ExamViewModel(application: Application) : AndroidViewModel(application) {

    private val dao = ExamStorage.getDatabase().submissionDao()
    private var peer: Peer? = null
    /**
     * Keeps the attached query so a second initialLoad can detach it.
     */
    private var source: LiveData<List<SubmissionModel>>? = null

    /**
     * A MediatorLiveData only receives source updates while it is observed.
     */
    val submissions = MediatorLiveData<List<SubmissionModel>>()
    val notCorrectedSubmissions = MutableLiveData<List<SubmissionModel>>()
    /**
     * Starts on ALL with no status rule, so filterExamEvent.value is never null when read.
     */
    val filterExamEvent = MutableLiveData(FilterExamEvent(ExamFilter.ALL, null))
    /**
     * Only ever set to true. Observers react to each set, not to a change of value.
     */
    val notChangeFilter = MutableLiveData<Boolean>()

    fun initialLoad(peer: Peer, isMine: Boolean) {
        this.peer = peer
        // Detaching the old query stops two queries from feeding submissions.
        source?.let { submissions.removeSource(it) }
        source = if (isMine) dao.getUserSubmissionsLive(peer.peerId, ActorSDKMessenger.myUid()) else dao.getSubmissionsLive(peer.peerId)
        // The emitted list is ignored. apply reads source.value, so it also works when re-run
        // after a filter change.
        submissions.addSource(source!!) { apply() }
    }

    private fun apply() {
        val event = filterExamEvent.value!!
        val engine = ActorSDKMessenger.messenger().moduleContext.messagesModule.getConversationEngine(peer!!)
        // Under NEW, a row stays only if another user sent it and its message is in the engine
        // with isSeenByMe false. A message missing from the engine gives null, and null == false
        // is false, so the row is dropped. A null status rule invokes to null, which is not false,
        // so every row passes.
        submissions.value = (source?.value ?: emptyList()).filter { model ->
            (event.filterType == ExamFilter.ALL || model.senderId != ActorSDKMessenger.myUid() && engine.getValue(model.randomId)?.isSeenByMe == false) &&
                event.statusExam?.invoke(model) != false
        }
    }

    /**
     * A filter that is already in force only asks the screen to scroll back to the top.
     */
    private fun filter(filterType: ExamFilter, statusExam: ((SubmissionModel) -> Boolean)?) {
        val current = filterExamEvent.value!!
        // Status rules are compared by reference, not by what they test.
        if (current.filterType == filterType && current.statusExam === statusExam) {
            notChangeFilter.value = true
            return
        }
        filterExamEvent.value = FilterExamEvent(filterType, statusExam)
        apply()
    }

    /**
     * Clears the status rule but keeps the tab. When no rule was set, this counts as unchanged and
     * only sets notChangeFilter.
     */
    fun refresh() = filter(filterExamEvent.value!!.filterType, null)

    /**
     * Switching tabs keeps the current status rule. newExamFilter does the same.
     */
    fun allExamFilter() = filter(ExamFilter.ALL, filterExamEvent.value!!.statusExam)

    fun newExamFilter() = filter(ExamFilter.NEW, filterExamEvent.value!!.statusExam)

    /**
     * A status rule replaces any earlier one, and the tab stays.
     */
    fun correctedExamFilter() = filter(filterExamEvent.value!!.filterType) { it.status == 2 }

    fun notCorrectedExamFilter() = filter(filterExamEvent.value!!.filterType) { it.status != 2 }

    /**
     * A row counts as passed only when passed is true. A null passed matches neither this rule nor
     * the rejected one.
     */
    fun acceptedExamFilter() = filter(filterExamEvent.value!!.filterType) { it.status == 2 && it.passed == true }

    fun rejectedExamFilter() = filter(filterExamEvent.value!!.filterType) { it.status == 2 && it.passed == false }

    /**
     * The finished submissions that no examiner corrected yet, into notCorrectedSubmissions.
     */
    fun getNotCorrectedSubmissions(peer: Peer) {
        // The coroutine is cancelled when the ViewModel is cleared, so a late result is dropped.
        viewModelScope.launch {
            // Status 1 is finished but not corrected yet; status 2 rows are left out.
            notCorrectedSubmissions.value = dao.getSubmissions(peer.peerId).filter { it.status == 1 }
        }
    }

    /**
     * Returned unfiltered. The current filter does not apply to this query or the next two.
     */
    fun getSubmissionLive(peer: Peer, rid: Long) = dao.getSubmissionLive(peer.peerId, rid)

    /**
     * Only the current user's in-progress submission, newest first.
     */
    fun getLastNotFinishedSubmissionLive(peer: Peer) = dao.getLastNotFinishedSubmissionLive(peer.peerId, ActorSDKMessenger.myUid())

    suspend fun getSubmissionsSuspend(peer: Peer): List<SubmissionModel> = dao.getSubmissions(peer.peerId)
}
