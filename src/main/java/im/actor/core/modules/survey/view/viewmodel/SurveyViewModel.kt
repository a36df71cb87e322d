/*
 * Exposes a chat peer's survey submissions as LiveData read from the survey database's submission
 * DAO. Every query is keyed by peer.peerId, and the view model keeps no state beyond the DAO.
 */
package im.actor.core.modules.survey.view.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import im.actor.core.entity.Peer
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.core.modules.survey.storage.SurveyStorage
import im.actor.sdk.util.ActorSDKMessenger

class SurveyViewModel(application: Application) : AndroidViewModel(application) {

    private val submissionDao = SurveyStorage.database.submissionDao()

    /**
     * isMine picks the DAO query. True reads getUserSubmissions and false reads
     * getPagedSubmissions, both for the same peerId.
     */
    fun getSubmissions(peer: Peer, isMine: Boolean): LiveData<List<SubmissionModel>> {
        return if (isMine) {
            submissionDao.getUserSubmissions(peer.peerId)
        } else {
            submissionDao.getPagedSubmissions(peer.peerId)
        }
    }

    fun getSubmissionLive(peer: Peer, submissionId: Long): LiveData<SubmissionModel> {
        return submissionDao.getSubmissionLive(peer.peerId, submissionId)
    }

    /**
     * Also passes the current user's uid, so the query depends on both the peer and the signed-in
     * user.
     */
    fun getLastNotFinishedSubmissionLive(peer: Peer): LiveData<SubmissionModel?> {
        return submissionDao.getLastNotFinishedSubmissionLive(peer.peerId, ActorSDKMessenger.myUid())
    }

    fun getSubmissionsCount(peer: Peer): LiveData<Int> {
        return submissionDao.getSubmissionsCount(peer.peerId)
    }
}
