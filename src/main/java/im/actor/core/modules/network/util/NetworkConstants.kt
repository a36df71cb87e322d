package im.actor.core.modules.network.util

object NetworkConstants {

    /**
     * The shortcuts that a network may show; they are kept by name in the group's ext.
     */
    enum class Features {
        CALENDAR, PERFORMANCE, NOTIFICATIONS
    }
}
