package im.actor.core.modules.wallet.util

/**
 * Wrapper for data that represents a one-time event.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set // Allow external read but not write

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        // Only the first call returns the content; every later call returns null.
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content

    override fun toString(): String {
        return "Event(content=$content, hasBeenHandled=$hasBeenHandled)"
    }

    companion object {
        /**
         * Null data gives null rather than an Event, so callers never get an Event with null
         * content.
         */
        fun <T> dataEvent(data: T?) = data?.let { Event(it) }
    }
}
