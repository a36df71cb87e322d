package im.actor.core.modules.meeting.controller

import androidx.lifecycle.Observer

class LifecycleObserverAdapter(
    private val function : (Any?) -> Unit
) : Observer<Any?> {
    /**
     * Every value, including null, goes straight to the wrapped function.
     */
    override fun onChanged(event: Any?) {
        function.invoke(event)
    }

    // Adapters wrapping the same function are equal, so observers can be removed by function
    override fun equals(other: Any?): Boolean =
        other is LifecycleObserverAdapter && function == other.function

    /**
     * Consistent with equals: adapters wrapping the same function share a hash code.
     */
    override fun hashCode(): Int = function.hashCode()
}
