/*
 * Told after a row's value is set, through FormAdapter.updateValue.
 */
package im.actor.core.modules.form.builder.listener

import im.actor.core.modules.form.builder.model.BaseFormElement

interface OnFormElementValueChangedListener {
    fun onValueChanged(baseFormElement: BaseFormElement<*>)
}
