/*
 * Wraps a Kotlin function as a lifecycle Observer, passing each changed value to it and exposing
 * it as the function delegate.
 */
package im.actor.core.modules.meeting.controller

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(private val function: (Any) -> Unit) : Observer<Any>, FunctionAdapter {

    override fun onChanged(value: Any) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hashCode both rest on the wrapped function, so a new wrapper around the same
     * function matches an existing one.
     */
    override fun equals(other: Any?): Boolean = if (other is Observer<*> && other is FunctionAdapter) functionDelegate == other.functionDelegate
    else false

    override fun hashCode(): Int = functionDelegate.hashCode()
}
