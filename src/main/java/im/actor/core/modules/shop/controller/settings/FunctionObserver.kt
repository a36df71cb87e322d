/*
 * Wraps a Kotlin function as a LiveData Observer and hands each changed value to it.
 */
package im.actor.core.modules.shop.controller.settings

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {

    /**
     * Two wrappers are equal when they hold the same function, and hashCode uses that same
     * function, so they stay consistent.
     */
    override operator fun equals(`object`: Any?): Boolean {
        return `object` is Observer<*> && `object` is FunctionAdapter && functionDelegate == `object`.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
