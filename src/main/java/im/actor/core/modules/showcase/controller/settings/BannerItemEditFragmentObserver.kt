/*
 * Wraps a lambda as a LiveData observer that forwards each value to it; equality and hash follow
 * the lambda, so wrapping one function twice gives equal observers.
 */
package im.actor.core.modules.showcase.controller.settings

import androidx.lifecycle.Observer

internal class BannerItemEditFragmentObserver<T>(private val function: (T?) -> Unit) : Observer<T> {

    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is BannerItemEditFragmentObserver<*> && function == other.function
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

}
