package im.actor.core.modules.workspace

import im.actor.core.Configuration
import im.actor.core.modules.workspace.storage.EventModel
import im.actor.core.modules.workspace.storage.EventType
import im.actor.core.modules.workspace.storage.WorkspaceStorage
import im.actor.sdk.util.ActorSDKMessenger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import kotlin.concurrent.thread

/**
 * The calendar events that the sub-system modules keep in the workspace, through the messenger's
 * workspace module; the modules call it off the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class WorkspaceModuleTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
    }

    @After
    fun stop() {
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    private fun events(peer: Long) = WorkspaceStorage.getDatabase().eventDao().getByPeer(peer)
        .map { Triple(it.randomId, it.type, it.title) }.sortedBy { it.first }

    @Test
    fun eventsFollowTheirRecordsAndGroups() {
        val workspace = ActorSDKMessenger.messenger().workspaceModule
        var project: List<Triple<Long, EventType, String>> = emptyList()
        var meeting: List<Triple<Long, EventType, String>> = emptyList()
        thread {
            workspace.addOrUpdateEvent(EventModel(1L, 11L, EventType.PROJECT_TASK, "Task", null, 1000L, null))
            workspace.addOrUpdateEvent(EventModel(1L, 12L, EventType.PROJECT_TASK, "Other", null, 2000L, 3000L))
            workspace.addOrUpdateEvent(EventModel(1L, 11L, EventType.PROJECT_TASK, "Task due later", null, 1500L, null))
            workspace.addOrUpdateEvent(EventModel(2L, 11L, EventType.MEETING, "Meeting", null, 4000L, null))
            workspace.removeEvent(1L, 12L, EventType.PROJECT_TASK)
            project = events(1L)
            workspace.removePeerEvents(1L)
            meeting = events(2L) + events(1L)
        }.join()
        assertEquals(listOf(Triple(11L, EventType.PROJECT_TASK, "Task due later")), project)
        assertEquals(listOf(Triple(11L, EventType.MEETING, "Meeting")), meeting)
    }
}
