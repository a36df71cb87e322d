/*
 * Stores the JSON-bodied messages of meeting groups in the local meeting database and keeps the
 * calendar in step. updateMessages parses each message, collects the results by kind and writes
 * each kind with one insertOrUpdate; for meetings it then adds or removes the calendar event.
 * deleteMessage and delete remove rows and events. The add and update methods turn an entity into
 * JSON and send it through addJson or updateJson. The pending-flag setters write straight to the
 * database on GlobalScope.
 */
package im.actor.core.modules.meeting

import android.app.Activity
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.meeting.entity.Agenda
import im.actor.core.modules.meeting.entity.Decision
import im.actor.core.modules.meeting.entity.GuestUser
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.entity.Tag
import im.actor.core.modules.meeting.storage.AgendaModel
import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.core.modules.meeting.storage.MeetingStorage
import im.actor.core.modules.meeting.storage.OldDecisionModel
import im.actor.core.modules.meeting.storage.TagModel
import im.actor.core.modules.meeting.util.JsonProcessor
import im.actor.core.modules.workspace.storage.EventType
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * This module handles meeting groups. It mirrors meetings, agendas, decisions, tags and guest
 * users from JSON messages into MeetingStorage, and keeps a calendar event for each dated meeting
 * that the current user attends.
 */
class MeetingModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * All tables come from the one MeetingStorage.database instance.
     */
    private fun db(): MeetingStorage {
        return MeetingStorage.database
    }

    /**
     * Only group peers whose cached group has the MEETING type are handled; a group missing from
     * groups() gives null and so false.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean {
        return peer != null && peer.peerType == PeerType.GROUP
                && groups().getValue(peer.peerId)?.groupType == GroupType.MEETING
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        return arrayOf()
    }

    override fun act(peer: Peer, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }

    /**
     * A decision's message names only its agenda: its meeting is that of the agenda, found among
     * the agendas of the same batch first, then in the storage.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        val peerId = peer.peerId.toLong()
        val meetings = mutableListOf<MeetingModel>()
        val agendas = mutableListOf<AgendaModel>()
        // Each decision keeps its agenda_id beside it, because the meeting id it needs is only
        // looked up after all agendas of the batch have been collected.
        val decisions = mutableListOf<Pair<OldDecisionModel, Long>>()
        val tags = mutableListOf<TagModel>()
        val guestUsers = mutableListOf<GuestUserModel>()

        for (message in messages) {
            val rawJson = when (val content = message.content) {
                is JsonContent -> content.rawJson
                is EntityContent<*> -> content.rawJson
                else -> continue
            }
            // Loaded history and messages the server has are final; others stay pending.
            val pending = !(type == ChangeType.LOAD || message.isOnServer)
            // A parse result of any other type adds nothing, and neither does a message whose
            // content has no raw JSON. Tags are stored without a pending flag.
            when (val model = JsonProcessor.parse(rawJson)) {
                is Meeting -> meetings.add(MeetingModel.create(peerId, message.rid, model, pending))
                is Agenda -> agendas.add(AgendaModel.create(peerId, message.rid, model, pending))
                is Decision -> decisions.add(Pair(OldDecisionModel.create(peerId, message.rid, model, pending), model.agenda_id))
                is Tag -> tags.add(TagModel.create(peerId, message.rid, model))
                is GuestUser -> guestUsers.add(GuestUserModel.create(peerId, message.rid, model, pending))
            }
        }

        // Rows are written before events, and each meeting's event is decided from the model just
        // parsed, not from the stored row.
        if (meetings.isNotEmpty()) {
            db().meetingDao().insertOrUpdate(meetings)
            meetings.forEach { addOrRemoveMeetingEvent(peer, it) }
        }
        if (agendas.isNotEmpty()) {
            db().agendaDao().insertOrUpdate(agendas)
        }
        if (decisions.isNotEmpty()) {
            // Example: a decision for agenda 7 in a batch that also holds agenda 7 with meetingId
            // 3 gets meeting 3. If the batch has no agenda 7, the stored agenda 7's meeting is
            // used; if neither exists, 0 is used. The storage read runs in runBlocking, which
            // holds the calling thread until it returns.
            db().decisionDao().insertOrUpdate(decisions.map { (decision, agendaId) ->
                val meetingId = agendas.find { it.randomId == agendaId }?.meetingId
                        ?: runBlocking { db().agendaDao().get(peerId, agendaId) }?.meetingId ?: 0L
                decision.toNewModel(meetingId)
            })
        }
        if (tags.isNotEmpty()) {
            db().tagDao().insertOrUpdate(tags)
        }
        if (guestUsers.isNotEmpty()) {
            db().guestUserDao().insertOrUpdate(guestUsers)
        }
    }

    /**
     * Only the JSON's type decides which table the rid is removed from; its other fields are not
     * read. Deleting a meeting also drops its calendar event.
     */
    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String) {
        val peerId = peer.peerId.toLong()
        when (JsonProcessor.parse(rawJson)) {
            is Meeting -> {
                db().meetingDao().delete(peerId, rid)
                removeEvent(peer.uniqueId, rid, EventType.MEETING)
            }
            is Agenda -> db().agendaDao().delete(peerId, rid)
            is Decision -> db().decisionDao().delete(peerId, rid)
            is Tag -> db().tagDao().delete(peerId, rid)
            is GuestUser -> db().guestUserDao().delete(peerId, rid)
        }
    }

    /**
     * A null peer does nothing; otherwise the database's delete runs for the peer id, and then all
     * of the peer's calendar events are removed.
     */
    override fun delete(peer: Peer?) {
        if (peer != null) {
            db().delete(peer.peerId.toLong())
            removePeerEvents(peer)
        }
    }

    /**
     * A meeting's event exists while it is on the server, has a date and the current user attends
     * it; it lasts the meeting's duration in minutes.
     */
    private fun addOrRemoveMeetingEvent(peer: Peer, model: MeetingModel) {
        // A pending meeting neither adds nor removes an event, so an event set from an earlier
        // server copy stays until a non-pending copy arrives.
        if (model.pending) {
            return
        }
        val date = model.date
        if (date != null && model.memberUserIds.contains(myUid())) {
            // Example: a date of 1,000,000 and a duration of 90 give an end of 1,000,000 + 90 ×
            // 60,000 = 6,400,000 ms; a null duration passes a null end.
            addOrUpdateEvent(peer.uniqueId, model.randomId, EventType.MEETING, model.title, model.description,
                    date, model.duration?.let { date + it * 60_000L })
        } else {
            removeEvent(peer.uniqueId, model.randomId, EventType.MEETING)
        }
    }

    suspend fun getMeeting(peer: Peer, randomId: Long): MeetingModel? {
        return db().meetingDao().get(peer.peerId.toLong(), randomId)
    }

    /**
     * Nothing is stored here; the JSON goes out through addJson.
     */
    fun addMeeting(peer: Peer, meeting: Meeting) {
        addJson(peer, JsonProcessor.toJson(meeting))
    }

    /**
     * Returns updateJson's promise so the caller can wait on it.
     */
    fun updateMeeting(peer: Peer, meeting: Meeting, oldRid: Long): Promise<Void> {
        return updateJson(peer, JsonProcessor.toJson(meeting), oldRid)
    }

    /**
     * Fire-and-forget on GlobalScope, as the other pending flags below.
     */
    fun updateMeetingPending(peer: Peer, oldRid: Long, pending: Boolean) {
        // launch returns at once, so the caller gets no result or error from the write.
        GlobalScope.launch {
            db().meetingDao().updatePending(peer.peerId.toLong(), oldRid, pending)
        }
    }

    fun addAgenda(peer: Peer, agenda: Agenda) {
        addJson(peer, JsonProcessor.toJson(agenda))
    }

    fun updateAgenda(peer: Peer, agenda: Agenda, rid: Long): Promise<Void> {
        return updateJson(peer, JsonProcessor.toJson(agenda), rid)
    }

    fun updateAgendaPending(peer: Peer, rid: Long, pending: Boolean) {
        GlobalScope.launch {
            db().agendaDao().updatePending(peer.peerId.toLong(), rid, pending)
        }
    }

    fun addDecision(peer: Peer, decision: Decision) {
        addJson(peer, JsonProcessor.toJson(decision))
    }

    fun updateDecision(peer: Peer, decision: Decision, rid: Long): Promise<Void> {
        return updateJson(peer, JsonProcessor.toJson(decision), rid)
    }

    fun updateDecisionPending(peer: Peer, rid: Long, pending: Boolean) {
        GlobalScope.launch {
            db().decisionDao().updatePending(peer.peerId.toLong(), rid, pending)
        }
    }

    fun addTag(peer: Peer, tag: Tag) {
        addJson(peer, JsonProcessor.toJson(tag))
    }

    fun updateTag(peer: Peer, tag: Tag, rid: Long): Promise<Void> {
        return updateJson(peer, JsonProcessor.toJson(tag), rid)
    }

    fun addGuestUser(peer: Peer, guestUser: GuestUser) {
        addJson(peer, JsonProcessor.toJson(guestUser))
    }
}
