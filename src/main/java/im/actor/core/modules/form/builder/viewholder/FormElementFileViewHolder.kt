/*
 * Binds a file field's title, hint and chosen files and, on tap, asks the editor for a FILE pick
 * with the limits the picker should enforce. The title and the add button share one click
 * listener, which does nothing while the row is disabled. pick is open, so other document fields
 * can ask for another pick type with the same limits.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.sdk.R
import im.actor.sdk.util.Fonts

/**
 * Files picked from the device; the list of chosen files comes from BaseDocumentViewHolder.
 */
open class FormElementFileViewHolder(
    v: View,
    protected val pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : BaseDocumentViewHolder(v, reloadListener, validateListener) {

    private val title: TextView = v.findViewById(R.id.formElementTitle)
    private val hint: TextView = v.findViewById(R.id.formElementHint)

    override fun bind(position: Int, formElement: BaseFormElement<*>, context: Context, isEnable: Boolean) {
        super.bind(position, formElement, context, isEnable)
        title.typeface = Fonts.bold()
        title.text = formElement.title
        hint.text = formElement.hint
        // An empty hint hides its view so it takes no space.
        hint.visibility = if (formElement.hint.isEmpty()) View.GONE else View.VISIBLE
        bindValue(context, formElement, isEnable)
        // The limits are computed at tap time, so files added since binding lower the count left.
        val add = View.OnClickListener { if (isEnable) pick(formElement, limits()) }
        title.setOnClickListener(add)
        itemView.findViewById<View>(R.id.formElementAdd).setOnClickListener(add)
    }

    /**
     * The limits the picker checks; the count is what is left to add.
     */
    private fun limits() = Bundle().apply {
        fileSizeLimit?.let { putInt("fileSizeLimit", it) }
        // With maxFileCount 5, one uploaded and two local files send 2; the value can reach zero
        // or go below when the element already holds too many.
        maxFileCount?.let { putInt("maxFileCount", it - selectedRemoteFileIds.size - selectedLocalPath.size) }
    }

    protected open fun pick(formElement: BaseFormElement<*>, data: Bundle) {
        pickListener?.pick(PickType.FILE, formElement.tag, data)
    }
}
