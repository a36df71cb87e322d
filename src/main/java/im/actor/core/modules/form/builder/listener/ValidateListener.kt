package im.actor.core.modules.form.builder.listener

import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise

/**
 * Checks an element's value (for example against its validation address) when it changes.
 */
interface ValidateListener {
    fun onValidate(formElement: BaseFormElement<*>, position: Int): Promise<Void>
}
