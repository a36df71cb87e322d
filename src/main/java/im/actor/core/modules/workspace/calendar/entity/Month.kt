package im.actor.core.modules.workspace.calendar.entity

import java.io.Serializable

/**
 * Serializable, so instances can pass through Java object serialization.
 */
class Month : Serializable {
    internal var count: Int = 0
    internal var diff: Int = 0
    //Month that belongs to the year
    var month: Int = 0
    var year: Int = 0
}
