/*
 * Binds each text-style field row. It fills the title and hint, chooses the input type from the
 * element type, puts the stored value in the field and wires the listeners. The email, multi-line,
 * number, password and phone holders reuse it unchanged, so the keyboard choice in `bind` is what
 * tells them apart. Validation runs through the base holder's `onValidate` when the field loses
 * focus.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.TextView
import im.actor.core.modules.form.builder.listener.FormItemEditTextListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementTextNumber
import im.actor.core.modules.form.builder.model.FormElementTextSingleLine
import im.actor.sdk.R
import im.actor.sdk.util.Fonts

/**
 * A text row; the keyboard follows the element type. Typing goes to the element through the
 * adapter's FormItemEditTextListener, and leaving the field validates it.
 */
open class FormElementTextSingleLineViewHolder(
    v: View,
    private val textListener: FormItemEditTextListener?,
    validateListener: ValidateListener?,
    needExecuteAutoCompleteRequest: Boolean
) : BaseTextViewHolder(v, validateListener, needExecuteAutoCompleteRequest) {

    private val title: TextView = v.findViewById(R.id.formElementTitle)

    /**
     * The base text holder works on these two fields, so they are set once here, before any
     * `bind`.
     */
    init {
        mAutoCompleteText = v.findViewById(R.id.formElementValue)
        mAutoCompleteInputLayout = v.findViewById(R.id.formElementInputLayout)
    }

    override fun getListener(): FormItemEditTextListener? = textListener

    override fun bind(position: Int, formElement: BaseFormElement<*>?, context: Context?, isEnable: Boolean) {
        super.bind(position, formElement, context, isEnable)
        // `bind` requires a non-null element; a null one throws here.
        val element = formElement!!
        title.typeface = Fonts.bold()
        title.text = element.title
        hint.text = element.hint
        hint.visibility = if (element.hint.isEmpty()) View.GONE else View.VISIBLE
        val text = mAutoCompleteText!!
        // Holders are reused across rows, so the shared listener is removed before `setText`.
        // Otherwise loading this row's value would reach the listener as if the user had typed it.
        textListener?.let { text.removeTextChangedListener(it) }
        // Only single-line and number elements carry `isHideChar`; any other element counts as not
        // hidden.
        val hidden = (element as? FormElementTextSingleLine)?.isHideChar == true ||
                (element as? FormElementTextNumber)?.isHideChar == true
        // For example, a number element with `isHideChar` gets a signed decimal keypad that masks
        // the digits. An unknown type falls back to plain text, masked when hidden.
        text.inputType = when (element.type) {
            BaseFormElement.TYPE_EDITTEXT_TEXT_MULTILINE -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            BaseFormElement.TYPE_EDITTEXT_NUMBER -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                    InputType.TYPE_NUMBER_FLAG_SIGNED or (if (hidden) InputType.TYPE_NUMBER_VARIATION_PASSWORD else 0)
            BaseFormElement.TYPE_EDITTEXT_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            BaseFormElement.TYPE_EDITTEXT_PHONE -> InputType.TYPE_CLASS_PHONE
            BaseFormElement.TYPE_EDITTEXT_PASSWORD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else -> InputType.TYPE_CLASS_TEXT or (if (hidden) InputType.TYPE_TEXT_VARIATION_PASSWORD else 0)
        }
        text.setText(element.value)
        text.isEnabled = isEnable
        // Listeners are attached after `setText`, so only later edits reach them.
        textListener?.let { text.addTextChangedListener(it) }
        if (needExecuteAutoCompleteRequest) text.addTextChangedListener(textWatcher)
        // Validation runs when the field loses focus, not on every key.
        text.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) onValidate(element) }
    }
}
