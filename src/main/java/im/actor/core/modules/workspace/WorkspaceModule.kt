/*
 * Keeps events in the local database and mirrors them into the device calendar through
 * CalendarSynchronizer. Each add or remove goes to the device calendar first, then to the
 * database. run must be called before any other method, because it sets the lateinit synchronizer,
 * and earlier calls throw UninitializedPropertyAccessException. Enabling sync clears the mirrored
 * calendar entries and re-adds every stored event.
 */
package im.actor.core.modules.workspace

import android.content.Context
import im.actor.core.modules.workspace.storage.EventModel
import im.actor.core.modules.workspace.storage.EventType
import im.actor.core.modules.workspace.storage.WorkspaceStorage
import im.actor.core.modules.workspace.util.CalendarSynchronizer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WorkspaceModule {

    private fun db(): WorkspaceStorage {
        return WorkspaceStorage.getDatabase()
    }

    private lateinit var calendarSynchronizer: CalendarSynchronizer

    fun run(context: Context) {
        calendarSynchronizer = CalendarSynchronizer(context)
    }

    fun addOrUpdateEvent(eventModel: EventModel) {
        // eventId is replaced by the synchronizer's returned id, which may be null, and that value
        // is what gets saved.
        eventModel.eventId = addOrUpdateDeviceCalendarIfNeeded(eventModel)
        db().eventDao().insertOrUpdate(eventModel)
    }

    fun removeEvent(peerUnique: Long, randomId: Long, type: EventType) {
        removeFromDeviceCalendar(listOf(Triple(peerUnique, randomId, type)))
        db().eventDao().delete(peerUnique, randomId, type)
    }

    fun removePeerEvents(peerUnique: Long) {
        // The keys are read before deleteByPeer runs, because afterwards getByPeer would find
        // nothing to remove from the device calendar.
        val peerEvents = db().eventDao().getByPeer(peerUnique)
            .map { Triple(it.peerUniqueId, it.randomId, it.type) }
        removeFromDeviceCalendar(peerEvents)
        db().eventDao().deleteByPeer(peerUnique)
    }

    private fun addOrUpdateDeviceCalendarIfNeeded(event: EventModel): Long? {
        return calendarSynchronizer.addOrUpdateEvent(event)
    }

    private fun removeFromDeviceCalendar(events: List<Triple<Long, Long, EventType>>) {
        events.forEach { calendarSynchronizer.removeEvent(it.first, it.second, it.third) }
    }

    fun onSyncEnabledSynced() {
        // The work runs detached in GlobalScope, so the caller neither waits for it nor sees its
        // errors.
        GlobalScope.launch {
            onSyncEnabled()
        }
    }

    fun onSyncDisabledSynced() {
        GlobalScope.launch {
            onSyncDisabled()
        }
    }

    suspend fun onSyncEnabled() {
        //Remove old events first to avoid duplicates
        onSyncDisabled()

        val events = db().eventDao().getAll()
        events.forEach {
            //Add all events to device calendar and update database
            it.eventId = addOrUpdateDeviceCalendarIfNeeded(it)
        }
        // All updated events are written back in one batch after the loop.
        db().eventDao().insertOrUpdate(events)
    }

    suspend fun onSyncDisabled() {
        clearAllSyncedEvents()
        db().eventDao().setAllUnSynced()
    }

    fun clearAllSyncedEvents() {
        calendarSynchronizer.removeAllEvents()
    }
}
