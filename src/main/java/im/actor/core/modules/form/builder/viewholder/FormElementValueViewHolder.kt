package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.sdk.R
import im.actor.sdk.util.Fonts

/**
 * A row that shows its value as text and, when it may be edited, asks for a new one on a tap of
 * the title or the value (see the picker rows below it).
 */
abstract class FormElementValueViewHolder(
    v: View,
    private val reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : BaseViewHolder(v, validateListener) {

    protected val title: TextView = v.findViewById(R.id.formElementTitle)
    protected val hint: TextView? = v.findViewById(R.id.formElementHint)
    protected val value: TextView? = v.findViewById(R.id.formElementValue)
    private val error: TextView? = v.findViewById(R.id.formElementErrorTV)

    override fun bind(position: Int, input: BaseFormElement<*>, context: Context, isEnable: Boolean) {
        super.bind(position, input, context, isEnable)
        title.typeface = Fonts.bold()
        title.text = input.title
        hint?.text = input.hint
        hint?.visibility = if (input.hint.isEmpty()) View.GONE else View.VISIBLE
        error?.text = input.errorMsg
        error?.visibility = if (input.errorMsg.isNullOrBlank()) View.GONE else View.VISIBLE
        value?.text = if (input.value.isBlank()) "" else display(input)
        val click = View.OnClickListener { if (isEnable) pick(input, context) }
        title.setOnClickListener(click)
        value?.setOnClickListener(click)
    }

    /**
     * The value as the row shows it.
     */
    protected open fun display(input: BaseFormElement<*>): String = input.value

    protected open fun pick(input: BaseFormElement<*>, context: Context) {}

    /**
     * Stores a value chosen in the row itself, and puts the old one back when it is not valid.
     */
    protected fun update(input: BaseFormElement<*>, newValue: String) {
        val oldValue = input.value
        reloadListener?.updateValue(input.tag, newValue)
        onValidate(input).failure { reloadListener?.updateValue(input.tag, oldValue) }
    }
}
