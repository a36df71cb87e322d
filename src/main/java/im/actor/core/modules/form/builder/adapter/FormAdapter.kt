/*
 * Renders the shown elements of a form as rows and routes value changes back to them. setElements
 * keeps a reference to the builder's list, and refresh rebuilds the shown subset from it, so every
 * visibility change needs a refresh for positions to stay right. onCreateViewHolder picks a holder
 * by the element's type number and passes this adapter as its ReloadListener; holders report new
 * values through updateValue, which sets the element, tells the value-changed listener and redraws
 * that row. onBindViewHolder gives each row its peer, background colour and whether it may be
 * edited.
 */
package im.actor.core.modules.form.builder.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.form.builder.listener.FormItemEditTextListener
import im.actor.core.modules.form.builder.listener.OnFormElementValueChangedListener
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.viewholder.*
import im.actor.core.modules.form.util.Formatter
import im.actor.sdk.R

/**
 * The rows of a form being filled in: one view holder per element type (as in
 * FormAdapterDraggable), wired to the editor's listeners. Hidden (gone) elements are left out.
 */
class FormAdapter(
    var peer: Peer?,
    val valueChangeListener: OnFormElementValueChangedListener?,
    private val validateListener: ValidateListener?,
    private val needExecuteAutoCompleteRequest: Boolean,
    private val isAdmin: Boolean
) : RecyclerView.Adapter<BaseViewHolder>(), ReloadListener {

    /**
     * Read only when a holder is created, so holders made before it is set keep null.
     */
    var pickListener: PickListener? = null

    /**
     * Only elements not gone; every position the list uses indexes this list.
     */
    var dataset: List<BaseFormElement<*>> = emptyList()
        private set

    /**
     * The caller's own list, not a copy, so later changes to it show up on the next refresh.
     */
    private var allElements: List<BaseFormElement<*>> = emptyList()

    fun setElements(elements: List<BaseFormElement<*>>) {
        allElements = elements
        refresh()
    }

    /**
     * A full notify is used because any number of rows may have appeared or vanished.
     */
    fun refresh() {
        dataset = allElements.filter { !it.isGone }
        notifyDataSetChanged()
    }

    /**
     * Only shown elements are searched, so a hidden element's tag returns at -1 without change;
     * the listener is told before the row is redrawn.
     */
    override fun updateValue(tag: String, value: String?) {
        val index = dataset.indexOfFirst { it.tag == tag }
        if (index == -1) return
        val element = dataset[index]
        element.setValue(value)
        valueChangeListener?.onValueChanged(element)
        notifyItemChanged(index)
    }

    /**
     * The element's type number doubles as the view type, so equal types share recycled holders.
     */
    override fun getItemViewType(position: Int): Int = dataset[position].type

    override fun getItemCount(): Int = dataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A fresh text listener per holder, since each one tracks its own row's position.
        val text = { FormItemEditTextListener(this) }
        val auto = needExecuteAutoCompleteRequest
        // attachToRoot must be false because RecyclerView attaches the row itself.
        fun view(layout: Int) = inflater.inflate(layout, parent, false)
        // Any number not listed, including 1, falls back to a single-line text row.
        return when (viewType) {
            0 -> FormElementHeaderViewHolder(view(R.layout.form_element_header))
            2 -> FormElementTextMultiLineViewHolder(view(R.layout.form_element), text(), validateListener, auto)
            3 -> FormElementTextNumberViewHolder(view(R.layout.form_element), text(), validateListener, auto)
            4 -> FormElementTextEmailViewHolder(view(R.layout.form_element), text(), validateListener, auto)
            5 -> FormElementTextPhoneViewHolder(view(R.layout.form_element), text(), validateListener, auto)
            6 -> FormElementTextPasswordViewHolder(view(R.layout.form_element), text(), validateListener, auto)
            7 -> FormElementPickerDateViewHolder(view(R.layout.form_element_date_time), pickListener, this, validateListener)
            8 -> FormElementPickerTimeViewHolder(view(R.layout.form_element_date_time), this, validateListener)
            9 -> FormElementPickerSingleViewHolder(view(R.layout.form_element_picker), this, validateListener)
            10 -> FormElementPickerMultiViewHolder(view(R.layout.form_element_picker), this, validateListener)
            11 -> FormElementSwitchViewHolder(view(R.layout.form_element_picker), this, validateListener)
            12 -> FormElementLocationViewHolder(view(R.layout.form_element_location), pickListener, this, validateListener)
            13 -> FormElementFileViewHolder(view(R.layout.form_element_file), pickListener, this, validateListener)
            14 -> FormElementPhotoViewHolder(view(R.layout.form_element_photo), pickListener, this, validateListener)
            15 -> FormElementNoteViewHolder(view(R.layout.form_element_note))
            16 -> FormElementBarcodeViewHolder(view(R.layout.form_element_date_time), pickListener, this, validateListener)
            17 -> FormElementVideoViewHolder(view(R.layout.form_element_photo), pickListener, this, validateListener)
            18 -> FormElementUserViewHolder(view(R.layout.form_element_user), pickListener, this, validateListener)
            19 -> FormElementComputationViewHolder(view(R.layout.form_element_computation))
            20 -> FormElementTableViewHolder(view(R.layout.form_element_table), pickListener, this, validateListener)
            21 -> FormElementPickerCountryDivisionViewHolder(view(R.layout.form_element_country_division), pickListener, this, validateListener)
            22 -> FormElementPickerCascadeComboBoxViewHolder(view(R.layout.form_element_cascade_combo_box), pickListener, this, validateListener)
                .apply { fragment = FragmentManager.findFragment(parent) }
            // With false, the help media view stays hidden while the field holds none.
            23 -> FormElementPhotoHelpViewHolder(view(R.layout.form_element_photo_help), false)
            24 -> FormElementVideoHelpViewHolder(view(R.layout.form_element_video_help), false)
            else -> FormElementTextSingleLineViewHolder(view(R.layout.form_element), text(), validateListener, auto)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setPeer(peer)
        val element = dataset[position]
        // Needed because recycled holders keep the position of their previous row.
        holder.listener?.updatePosition(position)
        // Priority runs readOnlyForNonAdmins, then forAdmin, then isReadOnly: a field both
        // forAdmin and read-only gets the admin colour.
        when {
            element.readOnlyForNonAdmins() -> holder.itemView.setBackgroundColor(Formatter.getReadOnlyForNonAdminsColor(holder.itemView.context))
            element.forAdmin() -> holder.itemView.setBackgroundColor(Formatter.getForAdminColor(holder.itemView.context))
            element.isReadOnly -> holder.itemView.setBackgroundColor(Formatter.getReadOnlyColor(holder.itemView.context))
            else -> holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }
        // The last argument tells the row whether it may be edited.
        val readOnly = element.isReadOnly || (element.readOnlyForNonAdmins() && !isAdmin)
        // An admin may edit a readOnlyForNonAdmins field, but isReadOnly locks it for everyone.
        holder.bind(position, element, holder.itemView.context, !readOnly)
    }
}
