package im.actor.core.modules

import im.actor.core.Configuration
import im.actor.core.api.ApiGroup
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Message
import im.actor.core.entity.MessageState
import im.actor.core.entity.Peer
import im.actor.core.entity.content.AbsContent
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.meeting.entity.Agenda
import im.actor.core.modules.meeting.entity.Decision
import im.actor.core.modules.meeting.entity.Location
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.storage.DecisionModel
import im.actor.core.modules.meeting.storage.LocationModel
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.core.modules.meeting.storage.MeetingStorage
import im.actor.core.modules.meeting.util.JsonProcessor
import im.actor.core.modules.meeting.view.adapter.sortKeyBetween
import im.actor.core.modules.workspace.storage.EventType
import im.actor.core.modules.workspace.storage.WorkspaceStorage
import im.actor.runtime.Zip
import im.actor.sdk.ActorSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * Meeting records are JSON messages in their group: what the conductor hands the meeting module of
 * such messages, as the editors write them, must end up in MeetingStorage whole.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingModuleTest {

    private lateinit var server: StubServer
    private lateinit var context: ModuleContext
    private val peer = Peer.group(70)

    @Before
    fun start() {
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
        ActorSDK.sharedActor().createActor(RuntimeEnvironment.getApplication())
        context = ActorSDK.sharedActor().messenger.moduleContext
        context.groupsModule.onGroups(listOf(ApiGroup(70, 1L, "Board", null, 2, true, ApiGroupType.MEETING, null, null,
            null, 2, null, null, false, false, false, false, true, false, true, true, false, true, true)))
    }

    @After
    fun stop() {
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    private fun record(rid: Long, entity: Any) = Message(rid, rid, rid, 2, MessageState.SENT, null, null,
        AbsContent.fromMessage(Zip.createApiJsonMessage(JsonProcessor.toJson(entity))),
        null, null, 0, null, null, null, null, null, false, false)

    private fun process(vararg records: Message) {
        context.conductor.process(peer, ProcessorModule.MessagesChanged(records.toList(), ProcessorModule.ChangeType.ADD))
    }

    private fun <T> awaitStored(read: suspend () -> T, until: (T) -> Boolean): T {
        var value = runBlocking { read() }
        for (i in 0 until 100) {
            if (until(value)) break
            Thread.sleep(50)
            value = runBlocking { read() }
        }
        return value
    }

    private fun decisions() = awaitStored({ MeetingStorage.database.decisionDao().getByMeeting(70, 11) }) { it.size == 2 }

    /**
     * A decision names only its agenda: it is kept under the agenda's meeting, whether the agenda
     * came in the same batch or before, with the status, date and attendees that its editor set.
     */
    @Test
    fun decisionsAreKeptWholeUnderTheirAgendasMeeting() {
        val edited = DecisionModel(70, 13, 11, 12, "Hire", null, Decision.Status.DONE.value, 5000L, listOf(2), listOf(9L), 1L)
        process(record(11, Meeting("Board", 1000L, null, 60, "Hall", null, null, null, 1L, null, null, null)),
            record(12, Agenda(11, "Budget", null, null, 1L, null, null)),
            record(13, Decision.create(edited)))
        process(record(14, Decision(12, "Audit", null, null, null, null, null, 2L)))

        val stored = decisions()
        assertEquals(listOf("Hire", "Audit"), stored.map { it.title })
        assertEquals(edited.copy(pending = false), stored[0])
        assertEquals(Decision.Status.NOT_STARTED.value, stored[1].status)

        context.conductor.process(peer, ProcessorModule.MessagesDeleted(listOf(record(13, Decision.create(edited)))))
        assertEquals(listOf("Audit"), awaitStored({ MeetingStorage.database.decisionDao().getByMeeting(70, 11) }) { it.size == 1 }.map { it.title })
    }

    /**
     * A saved meeting keeps its map point and link; a dated one that the user attends is in the
     * workspace calendar for its duration, and leaves it when the user is no longer among its
     * attendees.
     */
    @Test
    fun aMeetingKeepsItsPlaceAndIsInTheCalendarOfItsAttendees() {
        val me = context.authModule.myUid()
        val model = MeetingModel(70, 21, "Board", 1000L, 0, 30, LocationModel("Hall", Location(35.7, 51.4), "https://meet"),
            null, listOf(), 1L, listOf(me), listOf())
        process(record(21, Meeting.create(model)))
        val stored = awaitStored({ MeetingStorage.database.meetingDao().get(70, 21) }) { it != null }
        assertEquals(model.location, stored?.location)
        val events = suspend { withContext(Dispatchers.IO) { WorkspaceStorage.getDatabase().eventDao().getByPeer(peer.uniqueId) } }
        val event = awaitStored(events) { it.isNotEmpty() }.single()
        assertEquals(Triple(EventType.MEETING, 1000L, 1000L + 30 * 60_000L), Triple(event.type, event.startDate, event.endDate))

        model.memberUserIds = listOf(me + 1)
        process(record(21, Meeting.create(model)))
        assertTrue(awaitStored(events) { it.isEmpty() }.isEmpty())
    }

    /**
     * An agenda dragged to an end of the list leaves room beside it: one dropped next between it
     * and its neighbour gets a key of its own.
     */
    @Test
    fun anAgendaDroppedBesideOneMovedToAnEndGetsAKeyOfItsOwn() {
        val last = sortKeyBetween(2000L, null)
        assertTrue(sortKeyBetween(2000L, last) in 2001L until last)
        val first = sortKeyBetween(null, 1000L)
        assertTrue(sortKeyBetween(first, 1000L) in first + 1 until 1000L)
    }
}
