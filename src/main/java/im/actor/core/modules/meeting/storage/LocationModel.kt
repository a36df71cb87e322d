/*
 * Holds a meeting's address, coordinates and link, saved as one JSON column.
 */
package im.actor.core.modules.meeting.storage

import im.actor.core.modules.meeting.entity.Location

import java.io.Serializable

data class LocationModel(
        var address: String?,
        var location: Location?,
        var link: String?) : Serializable
