package im.actor.core.modules.network.entity

/**
 * A member's presence in the network, kept as a JSON message of the group: it starts at the
 * message's date and lasts until end_date (null while it goes on).
 */
class Present(val end_date: Long? = null)
