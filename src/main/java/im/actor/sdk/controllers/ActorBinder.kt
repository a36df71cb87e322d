package im.actor.sdk.controllers

import android.widget.TextView

import im.actor.core.viewmodel.UserVM
import im.actor.runtime.mvvm.Value
import im.actor.runtime.mvvm.ValueChangedListener
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Keeps the subscriptions that views make to values, so that a screen or an adapter can drop them
 * all at once.
 */
class ActorBinder {

    private val bindings = ArrayList<Binding>()

    fun <T> bind(value: Value<T>, listener: ValueChangedListener<T>): Binding = bind(value, true, listener)

    /**
     * With notify false the listener hears only later changes, not the current value.
     */
    fun <T> bind(value: Value<T>, notify: Boolean, listener: ValueChangedListener<T>): Binding {
        var skip = !notify
        val wrapped = ValueChangedListener<T> { v, m ->
            if (skip) skip = false else listener.onChanged(v, m)
        }
        val binding = Binding(value, wrapped)
        bindings.add(binding)
        value.subscribe(wrapped)
        return binding
    }

    fun <T> bind(callback: () -> Unit, value: Value<T>): Binding = bind(value) { _, _ -> callback() }

    fun <T1, T2> bindDisposable(value1: Value<T1>, value2: Value<T2>, callback: (T1, T2) -> Unit): Array<Binding?> {
        val listener = { callback(value1.get(), value2.get()) }
        return arrayOf(bind(listener, value1), bind(listener, value2))
    }

    /**
     * Shows the user's presence (online, last seen...) in the text view while the binding lasts.
     */
    fun bindOnline(textView: TextView, user: UserVM): Binding = bind(user.presence) { presence, _ ->
        textView.text = ActorSDKMessenger.messenger().formatter.formatPresence(presence, user.sex)
    }

    fun unbindAll() {
        for (binding in ArrayList(bindings)) {
            binding.unbind()
        }
    }

    inner class Binding internal constructor(private val value: Value<*>, private val listener: ValueChangedListener<*>) {
        @Suppress("UNCHECKED_CAST")
        fun unbind() {
            (value as Value<Any?>).unsubscribe(listener as ValueChangedListener<Any?>)
            bindings.remove(this)
        }
    }
}
