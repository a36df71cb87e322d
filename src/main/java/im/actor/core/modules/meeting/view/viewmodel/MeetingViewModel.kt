/*
 * Each method turns the peer into a group key and passes it straight to one DAO of the meeting
 * database, returning the DAO's result unchanged. The LiveData variants are for screens that watch
 * for changes. The suspend variants give a single snapshot and must be called from a coroutine.
 */
package im.actor.core.modules.meeting.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.storage.AgendaModel
import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.core.modules.meeting.storage.MeetingStorage
import im.actor.core.modules.meeting.storage.TagModel

/**
 * The meeting screens' reads of MeetingStorage, by the group's peer; nothing is cached here.
 */
class MeetingViewModel : ViewModel() {

    /**
     * This reference is the only state the view model holds.
     */
    private val db = MeetingStorage.database

    fun getAllMeeting(peer: Peer): LiveData<List<MeetingModel>> {
        // peerId is widened to the Long group key that every DAO call here takes.
        return db.meetingDao().getAll(peer.peerId.toLong())
    }

    suspend fun getMeeting(peer: Peer, randomId: Long): MeetingModel? {
        // The result type is nullable, so callers must handle a meeting that is not stored.
        return db.meetingDao().get(peer.peerId.toLong(), randomId)
    }

    fun getMeetingLive(peer: Peer, randomId: Long): LiveData<MeetingModel?> {
        return db.meetingDao().getLive(peer.peerId.toLong(), randomId)
    }

    suspend fun getAgenda(peer: Peer, randomId: Long): AgendaModel? {
        return db.agendaDao().get(peer.peerId.toLong(), randomId)
    }

    suspend fun getAgendasByMeeting(peer: Peer, meetingId: Long): List<AgendaModel> {
        return db.agendaDao().getByMeeting(peer.peerId.toLong(), meetingId)
    }

    fun getAgendasByMeetingLive(peer: Peer, meetingId: Long): LiveData<List<AgendaModel>> {
        return db.agendaDao().getByMeetingLive(peer.peerId.toLong(), meetingId)
    }

    suspend fun getDecision(peer: Peer, randomId: Long): DecisionModel? {
        return db.decisionDao().get(peer.peerId.toLong(), randomId)
    }

    suspend fun getDecisionsByMeetingId(peer: Peer, meetingId: Long): List<DecisionModel> {
        return db.decisionDao().getByMeeting(peer.peerId.toLong(), meetingId)
    }

    fun getDecisionsByMeetingIdLive(peer: Peer, meetingId: Long): LiveData<List<DecisionModel>> {
        return db.decisionDao().getByMeetingLive(peer.peerId.toLong(), meetingId)
    }

    fun getAllDecisionsLive(peer: Peer): LiveData<List<DecisionModel>> {
        return db.decisionDao().getAllLive(peer.peerId.toLong())
    }

    fun getAllTagsLive(peer: Peer): LiveData<List<TagModel>> {
        return db.tagDao().getAllLive(peer.peerId.toLong())
    }

    /**
     * Unlike getMeeting, getAgenda and getDecision, the declared result type is not nullable.
     */
    suspend fun getTag(peer: Peer, randomId: Long): TagModel {
        return db.tagDao().get(peer.peerId.toLong(), randomId)
    }

    /**
     * The stored tags among the ids, in the order of the ids; ids of deleted tags are left out.
     */
    suspend fun getMeetingTags(peer: Peer, tagIds: List<Long>): List<TagModel> {
        // All of the group's tags are read once and indexed by randomId, so each id is a single
        // map lookup. For example, ids [3, 8, 3] with tags 3 and 5 stored give [tag 3, tag 3]: id
        // 8 is dropped, and a repeated id repeats its tag.
        val tags = db.tagDao().getAll(peer.peerId.toLong()).associateBy { it.randomId }
        return tagIds.mapNotNull { tags[it] }
    }

    suspend fun getGuestUsers(peer: Peer): List<GuestUserModel> {
        return db.guestUserDao().getGuestUsers(peer.peerId.toLong())
    }

    fun getGuestUsersLive(peer: Peer): LiveData<List<GuestUserModel>> {
        return db.guestUserDao().getLive(peer.peerId.toLong())
    }

    suspend fun getGuestUsersByIds(peer: Peer, ids: List<Long>): List<GuestUserModel> {
        return db.guestUserDao().getByIds(peer.peerId.toLong(), ids)
    }
}
