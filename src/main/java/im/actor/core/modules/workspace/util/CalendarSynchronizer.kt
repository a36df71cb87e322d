/*
 * Mirrors workspace events into the device calendar through the calendar content provider, and
 * keeps one app-owned local calendar per event type. addOrUpdateEvent and removeEvent act only
 * while isEnabled holds. calendarId looks up the calendar for an event's type and creates it on
 * first use. The device-side event id that addOrUpdateEvent returns is what removeEvent later
 * reads back from the stored event, through its eventId, to delete the copy. removeAllEvents drops
 * every app calendar at once. Creating and deleting calendars goes through asSyncAdapter URIs.
 */
package im.actor.core.modules.workspace.util

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import im.actor.core.modules.workspace.storage.EventModel
import im.actor.core.modules.workspace.storage.EventType
import im.actor.core.modules.workspace.storage.WorkspaceStorage
import im.actor.runtime.Storage
import java.util.TimeZone

/**
 * Copies the events of the workspace into the device's calendar, one local calendar of the app
 * for each event type, while calendar sync is on (the preference calendar_sync_enabled) and the
 * app may write the calendar.
 */
class CalendarSynchronizer(private val context: Context) {

    private val resolver = context.contentResolver

    /**
     * Both must hold: the stored preference (off when never set) and a granted WRITE_CALENDAR
     * permission.
     */
    private fun isEnabled(): Boolean =
        Storage.createPreferencesStorage().getBool(SYNC_ENABLED, false) &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED

    /**
     * The id of the event in the device's calendar; null while sync is off.
     */
    fun addOrUpdateEvent(event: EventModel): Long? {
        if (!isEnabled()) return null
        val values = ContentValues().apply {
            // calendarId queries the provider on every call, and the first event of a type also
            // creates that type's calendar.
            put(CalendarContract.Events.CALENDAR_ID, calendarId(event.type))
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DESCRIPTION, event.description)
            put(CalendarContract.Events.DTSTART, event.startDate)
            // An event without an end date becomes a zero-length entry at its start time.
            put(CalendarContract.Events.DTEND, event.endDate ?: event.startDate)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        val eventId = event.eventId
        // The update is tried first when the event already has a device id. If it changes no rows,
        // for example because the user deleted the copy, the code falls through and inserts a new
        // one.
        if (eventId != null && resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), values, null, null) > 0) {
            return eventId
        }
        // Returns the new row's id, or null when the provider refuses the insert. The caller is
        // expected to store this id as the event's eventId.
        return resolver.insert(CalendarContract.Events.CONTENT_URI, values)?.let { ContentUris.parseId(it) }
    }

    fun removeEvent(peerUniqueId: Long, randomId: Long, type: EventType) {
        if (!isEnabled()) return
        // Finds the stored event for this peer with the same randomId and type. Nothing is deleted
        // when no match exists or the match was never copied (null eventId). The stored record
        // itself is left in place.
        WorkspaceStorage.getDatabase().eventDao().getByPeer(peerUniqueId)
            .firstOrNull { it.randomId == randomId && it.type == type }?.eventId?.let {
                resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, it), null, null)
            }
    }

    /**
     * Deletes the app's calendars, and so every event copied into them.
     */
    fun removeAllEvents() {
        // Unlike the other operations, this one checks only the permission and not the sync
        // preference. So it still works after sync has been switched off.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) return
        resolver.delete(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(context.packageName, CalendarContract.ACCOUNT_TYPE_LOCAL))
    }

    private fun calendarId(type: EventType): Long {
        // An app calendar is matched by account name (the package name), local account type, and
        // NAME set to the enum constant's name.
        resolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ? AND ${CalendarContract.Calendars.NAME} = ?",
            arrayOf(context.packageName, CalendarContract.ACCOUNT_TYPE_LOCAL, type.name), null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, context.packageName)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, type.name)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, type.calendarDisplayName)
            put(CalendarContract.Calendars.CALENDAR_COLOR, type.getColor(context))
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, context.packageName)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }
        // Calendars can be inserted only as a sync adapter, so the insert goes through
        // asSyncAdapter. The returned id is the new calendar's row id.
        return ContentUris.parseId(resolver.insert(asSyncAdapter(CalendarContract.Calendars.CONTENT_URI), values)!!)
    }

    /**
     * Marks the call as coming from a sync adapter for the app's local account. The calendar
     * provider requires this to create or delete calendars.
     */
    private fun asSyncAdapter(uri: Uri): Uri = uri.buildUpon()
        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, context.packageName)
        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
        .build()

    companion object {
        const val SYNC_ENABLED = "calendar_sync_enabled"
    }
}
