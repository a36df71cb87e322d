/*
 * Maps numeric calendar ids to the three calendar systems.
 */
package im.actor.core.modules.workspace.storage

enum class CalendarType(val id: Int) {
    PERSIAN (1),
    GREGORIAN(2),
    HIJRI(3);

    companion object {

        /**
         * Any id outside 1 to 3, including 0, yields PERSIAN.
         */
        fun fromId(id: Int) = when (id) {
            1 -> PERSIAN
            2 -> GREGORIAN
            3 -> HIJRI
            else -> PERSIAN
        }
    }
}
