/*
 * Room row for one calendar event, identified within a peer by randomId.
 */
package im.actor.core.modules.workspace.storage

import androidx.room.Entity

/**
 * Inserting an existing peer and randomId pair replaces that row.
 */
@Entity(primaryKeys = ["peerUniqueId", "randomId"])
data class EventModel (
    val peerUniqueId: Long,
    val randomId: Long,
    val type: EventType,
    val title: String,
    val description: String?,
    val startDate: Long,
    val endDate: Long?,
    var eventId: Long? = null,
    )
