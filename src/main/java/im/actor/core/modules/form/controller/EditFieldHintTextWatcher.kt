/*
 * Text watcher that copies the hint field into the form element after each edit, then asks the
 * edit fragment to refresh its default value.
 */
package im.actor.core.modules.form.controller

import android.text.Editable
import android.text.TextWatcher

import im.actor.core.modules.form.view.entity.FormElement

class EditFieldHintTextWatcher (
    private val element: FormElement,
    private val fragment: EditFieldFragment): TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(text: Editable?) {
        // A null `Editable` sets the hint to null.
        element.hint = text?.toString()
        fragment.updateDefaultValue()
    }
}
