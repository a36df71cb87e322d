/*
 * Checks, under Robolectric, how the messenger's workspace module stores calendar events and syncs
 * them to the device. Stored events are keyed by peer, random id and type: an event with the same
 * key replaces the old one, and events can be removed one at a time or for a whole peer. Turning
 * sync on copies the stored events and any later ones into the device calendar. Each test points
 * the messenger at a new stub server through a system property that is set before the test and
 * cleared after it. The storage test reads events back from the workspace database, and the sync
 * test reads them from a content provider registered under the calendar authority that records
 * every insert.
 */
package im.actor.core.modules.workspace

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        // The endpoint uses the port the server reports, so the messenger reaches this server
        // whatever port it got; it is set here, before either test touches the messenger.
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
    }

    @After
    fun stop() {
        // Cleared so the endpoint setting does not carry over past this test.
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    /**
     * Reduces a peer's stored events to (randomId, type, title) and sorts them by randomId, so the
     * comparisons do not depend on the order the DAO returns them in.
     */
    private fun events(peer: Long) = WorkspaceStorage.getDatabase().eventDao().getByPeer(peer)
        .map { Triple(it.randomId, it.type, it.title) }.sortedBy { it.first }

    @Test
    fun eventsFollowTheirRecordsAndGroups() {
        val workspace = ActorSDKMessenger.messenger().workspaceModule
        // Filled inside the worker thread and read only after join, which makes the thread's
        // writes visible here.
        var project: List<Triple<Long, EventType, String>> = emptyList()
        var meeting: List<Triple<Long, EventType, String>> = emptyList()
        thread {
            // Peer 1 gets tasks 11 and 12. The third call repeats peer 1, id 11 and PROJECT_TASK,
            // so it is expected to replace "Task" rather than add a row.
            workspace.addOrUpdateEvent(EventModel(1L, 11L, EventType.PROJECT_TASK, "Task", null, 1000L, null))
            workspace.addOrUpdateEvent(EventModel(1L, 12L, EventType.PROJECT_TASK, "Other", null, 2000L, 3000L))
            workspace.addOrUpdateEvent(EventModel(1L, 11L, EventType.PROJECT_TASK, "Task due later", null, 1500L, null))
            // Same random id 11, but peer 2 and MEETING, so this is a separate event that the
            // peer-1 removals below must leave alone.
            workspace.addOrUpdateEvent(EventModel(2L, 11L, EventType.MEETING, "Meeting", null, 4000L, null))
            // Drops task 12 only, leaving peer 1 with the single updated task 11, which is
            // captured in project.
            workspace.removeEvent(1L, 12L, EventType.PROJECT_TASK)
            project = events(1L)
            // Clears every event of peer 1, so events(1L) adds nothing and meeting holds only peer
            // 2's event.
            workspace.removePeerEvents(1L)
            meeting = events(2L) + events(1L)
        }.join()
        assertEquals(listOf(Triple(11L, EventType.PROJECT_TASK, "Task due later")), project)
        assertEquals(listOf(Triple(11L, EventType.MEETING, "Meeting")), meeting)
    }

    /**
     * Turned on (as the calendar settings do), sync copies the events kept so far into the
     * device's calendar; an event added meanwhile follows; until then none was written.
     */
    @Test
    fun syncCopiesTheEventsIntoTheDeviceCalendar() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val workspace = ActorSDKMessenger.messenger().workspaceModule
        // Robolectric routes URIs under the calendar authority to this provider instance, whose
        // events list the test reads.
        val device = Robolectric.setupContentProvider(DeviceCalendar::class.java, CalendarContract.AUTHORITY)
        // Gives the titles in the order they were inserted.
        fun written() = device.events.map { it.getAsString(CalendarContract.Events.TITLE) }
        thread {
            // Empties what earlier tests left in the workspace database, so the sync can copy only
            // the two events added here.
            WorkspaceStorage.getDatabase().clearAllTables()
            workspace.addOrUpdateEvent(EventModel(0L, 21L, EventType.CUSTOM, "Dentist", null, 5000L, null))
            // Sync is still off, so adding Dentist writes nothing to the device calendar yet.
            assertEquals(emptyList<String>(), written())
            // The setting is switched on first. Then onSyncEnabled, a suspending call, runs to
            // completion on this worker thread and copies Dentist.
            ActorSDKMessenger.messenger().setCalendarSyncEnabled(true)
            kotlinx.coroutines.runBlocking { workspace.onSyncEnabled() }
            // Added after sync is on, so Review is expected to be written when it is stored, after
            // Dentist.
            workspace.addOrUpdateEvent(EventModel(3L, 22L, EventType.MEETING, "Review", null, 6000L, 7000L))
        }.join()
        assertEquals(listOf("Dentist", "Review"), written())
    }

    /**
     * The device's calendar provider, as far as the synchronizer uses it: it keeps the events
     * written into it.
     */
    class DeviceCalendar : ContentProvider() {
        val events = mutableListOf<ContentValues>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Only inserts into the events table are kept; an insert to any other path still gets
            // an id back but is not recorded.
            if (uri.path == CalendarContract.Events.CONTENT_URI.path) events.add(values!!)
            // The returned id is the list size plus one, so once Dentist is kept the answer ends
            // in /2. The query part of the request URI is dropped.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), events.size + 1L)
        }

        /**
         * Returns no cursor, so any lookup the synchronizer makes finds nothing.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null

        /**
         * Updates and deletes change nothing and report zero rows.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

        override fun getType(uri: Uri): String? = null
    }
}
