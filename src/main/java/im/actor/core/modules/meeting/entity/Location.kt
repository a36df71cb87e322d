/*
 * Holds a latitude and longitude pair, and is Serializable so Java serialization can write it.
 */
package im.actor.core.modules.meeting.entity

import java.io.Serializable

data class Location(val latitude: Double, val longitude: Double) : Serializable
