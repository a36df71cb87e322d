/*
 * Text watcher that turns the options field into the element's option list, one option per line,
 * then refreshes the edit fragment's default value.
 */
package im.actor.core.modules.form.controller

import android.text.Editable
import android.text.TextWatcher

import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.util.StringUtil

class EditFieldOptionsTextWatcher(
    private val element: FormElement,
    private val fragment: EditFieldFragment): TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(text: Editable?) {
        val options = StringUtil.split(text?.toString(), "\n")
        // Duplicate entries collapse in first-seen order, e.g. [a, b, a] becomes [a, b].
        element.options = options.distinct().toTypedArray()
        fragment.updateDefaultValue()
    }
}
