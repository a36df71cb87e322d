/*
 * Backs a drag-to-reorder list of form elements, picking a view holder for each element type and
 * binding it as a non-editable preview with an edit button, a drag handle and an optional
 * selection checkbox. The item list always ends with a "new row" element (type -1): setItemList
 * appends it and addElement keeps it last, so new elements land just above it. Selection state is
 * one shared ArrayList inside selectedItemsVMLive; every change to it reassigns the LiveData to
 * wake observers and usually rebinds all rows. Row clicks go back to the owner through callback:
 * true for the new-row entry, false for editing an existing element.
 */
package im.actor.core.modules.form.builder.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox

import androidx.lifecycle.MutableLiveData

import com.woxthebox.draglistview.DragItemAdapter

import im.actor.core.entity.Peer
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormNewRow
import im.actor.core.modules.form.builder.viewholder.BaseViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementBarcodeViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementComputationViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementFileViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementHeaderViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementLocationViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementNewRowViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementNoteViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPhotoHelpViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPhotoViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPickerCascadeComboBoxViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPickerCountryDivisionViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPickerDateViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPickerMultiViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPickerSingleViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementPickerTimeViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementSwitchViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementTableViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementTextEmailViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementTextMultiLineViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementTextNumberViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementTextPasswordViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementTextPhoneViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementTextSingleLineViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementUserViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementVideoHelpViewHolder
import im.actor.core.modules.form.builder.viewholder.FormElementVideoViewHolder
import im.actor.core.modules.form.util.Formatter
import im.actor.core.utils.readOnlyTheme
import im.actor.sdk.R
import im.actor.sdk.util.visible

/**
 * callback's first argument is true only when the new-row entry is tapped, and false when an
 * element's edit button is tapped outside multi-select mode.
 */
class FormAdapterDraggable( private val peer: Peer, private var callback:(canChangeOrder:Boolean, element: BaseFormElement<*>) -> Unit):DragItemAdapter<BaseFormElement<*>, BaseViewHolder>() {

    /**
     * Passed to every holder's bind and, when true, also applies readOnlyTheme to the row's view
     * group; change it through setReadOnly so rows are rebound.
     */
    private var readOnly: Boolean = false


    /**
     * Switching modes rebinds every row so checkboxes show or hide, and pings selection observers
     * even though the selection list itself is unchanged.
     */
    var isMultiSelectMode: Boolean = false
        set(value) {
            field = value
            notifyLiveData()
            notifyDataSetChanged()
        }


    /**
     * Holds one mutable list for the adapter's whole life; selection methods edit this list in
     * place rather than posting a new one.
     */
    val selectedItemsVMLive: MutableLiveData<ArrayList<BaseFormElement<*>>> by lazy {
        MutableLiveData(arrayListOf<BaseFormElement<*>>())
    }

    fun getItem(position: Int): BaseFormElement<*> {
        return mItemList[position]
    }

    /**
     * Setting a LiveData to the same object still dispatches to observers, so this is how in-place
     * edits of the selection list get reported.
     */
    private fun notifyLiveData() {
        selectedItemsVMLive.value = selectedItemsVMLive.value
    }

    /**
     * The list is always emptied, but observers and rows are only refreshed in multi-select mode,
     * since checkboxes are hidden otherwise.
     */
    fun clearSelectedItem() {
        selectedItemsVMLive.value!!.clear()
        if (isMultiSelectMode) {
            notifyLiveData()
            notifyDataSetChanged()
        }
    }

    /**
     * Outside multi-select mode this returns a fresh empty list, so any leftover selection is
     * ignored; inside it, the caller gets the live list itself.
     */
    fun getSelectedItems():ArrayList<BaseFormElement<*>> {
        return if (isMultiSelectMode) selectedItemsVMLive.value!! else arrayListOf()
    }

    /**
     * Matching is by tag, not object identity, so a rebuilt element with the same tag toggles off
     * the one already selected.
     */
    fun addOrRemoveSelectedItem(baseFormElement: BaseFormElement<*>){
        if (selectedItemsVMLive.value!!.firstOrNull{it.tag == baseFormElement.tag} != null)
            selectedItemsVMLive.value?.removeAt(selectedItemsVMLive.value!!.indexOfFirst { it.tag == baseFormElement.tag })
        else
            selectedItemsVMLive.value?.add(baseFormElement)

        notifyLiveData()
        notifyDataSetChanged()
    }

    fun selectAllItems(){
        selectedItemsVMLive.value!!.clear()
        // Type -1 marks the trailing new-row entry, so it can never become part of a selection.
        selectedItemsVMLive.value!!.addAll(itemList.filter { it.type != -1 }) // all filter without FormNewRow

        notifyLiveData()
        notifyDataSetChanged()
    }



    /**
     * The row is appended to the caller's own list before it is handed to the base adapter, so the
     * list passed in is changed as well.
     */
    override fun setItemList(itemList: MutableList<BaseFormElement<*>>) {
        val formNewRow = FormNewRow.createInstance()
        itemList.add(formNewRow)
        super.setItemList(itemList)
    }

    /**
     * Assumes the list is non-empty and its last item is the new-row entry placed by setItemList;
     * otherwise a real element would be removed here.
     */
    fun addElement(formObject: BaseFormElement<*>){
        // remove form new row
        itemList.removeLast()
        // adding new element
        itemList.add(formObject)
        // adding formNewRow
        itemList.add(FormNewRow.createInstance())

        notifyDataSetChanged()
    }

    /**
     * Linear scan that returns the first element whose tag matches, or null when none does.
     */
    fun getValueAtTag(tag: String): BaseFormElement<*>? {
        for (el in itemList) {
            if (el.tag == tag) {
                return el
            }
        }
        return null
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The id is the tag with every "f" removed, parsed as a number, e.g. tag "f12" gives 12; a tag
     * that still has other non-digits after that makes toLong throw.
     */
    override fun getUniqueItemId(position: Int): Long {
        val itemTag = getItem(position).tag
        var itemId = itemTag.replace("f", "")
        return itemId.toLong()
    }

    /**
     * viewType is the element's type from getItemViewType; unknown types fall back to the
     * single-line text holder. The nulls passed to holders stand in for their other constructor
     * arguments, which this adapter does not supply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val viewHolder =
                when(viewType){
                    //   header
                    0 -> FormElementHeaderViewHolder(inflater.inflate(
                        R.layout.form_element_header, parent, false))

                    // text
                    1 ->
                        FormElementTextSingleLineViewHolder(inflater.inflate(R.layout.form_element, parent, false), null, null, false)

                    2 -> FormElementTextMultiLineViewHolder(inflater.inflate(
                        R.layout.form_element, parent, false), null, null, false)

                    3 -> FormElementTextNumberViewHolder(inflater.inflate(
                        R.layout.form_element, parent, false), null, null, false)

                    4 -> FormElementTextEmailViewHolder(inflater.inflate(
                        R.layout.form_element, parent, false), null, null, false)

                    5 -> FormElementTextPhoneViewHolder(inflater.inflate(
                        R.layout.form_element, parent, false), null, null, false)

                    6 -> FormElementTextPasswordViewHolder(inflater.inflate(
                        R.layout.form_element, parent, false), null, null, false)

                    //  date | picker | switch
                    7 -> FormElementPickerDateViewHolder(inflater.inflate(R.layout.form_element_date_time, parent, false), null, null, null)

                    8 -> FormElementPickerTimeViewHolder(inflater.inflate(R.layout.form_element_date_time, parent, false), null, null)

                    9 -> FormElementPickerSingleViewHolder(inflater.inflate(R.layout.form_element_picker, parent, false), null, null)

                    10 -> FormElementPickerMultiViewHolder(inflater.inflate(R.layout.form_element_picker, parent, false), null, null)

                    11 -> FormElementSwitchViewHolder(inflater.inflate(R.layout.form_element_picker, parent, false), null, null)

                    12 -> FormElementLocationViewHolder(inflater.inflate(R.layout.form_element_location, parent, false), null, null, null)

                    //  file | photo
                    13 -> FormElementFileViewHolder(inflater.inflate(R.layout.form_element_file, parent, false), null, null, null)

                    14 -> FormElementPhotoViewHolder(inflater.inflate(R.layout.form_element_photo, parent, false), null, null, null)

                    15 -> FormElementNoteViewHolder(inflater.inflate(R.layout.form_element_note, parent, false))

                    16 -> FormElementBarcodeViewHolder(inflater.inflate(R.layout.form_element_date_time, parent, false), null, null, null)

                    17 -> FormElementVideoViewHolder(inflater.inflate(R.layout.form_element_photo, parent, false), null, null, null)

                    18 -> FormElementUserViewHolder(inflater.inflate(R.layout.form_element_user, parent, false), null, null, null)

                    19 -> FormElementComputationViewHolder(inflater.inflate(R.layout.form_element_computation, parent, false))

                    20 -> FormElementTableViewHolder(inflater.inflate(R.layout.form_element_table, parent, false), null, null, null)


                    -1 -> FormElementNewRowViewHolder(inflater.inflate(
                        R.layout.form_element_new_row, parent, false))

                    21 -> FormElementPickerCountryDivisionViewHolder(inflater.inflate(R.layout.form_element_country_division, parent, false), null, null, null)

                    22 -> FormElementPickerCascadeComboBoxViewHolder(inflater.inflate(R.layout.form_element_cascade_combo_box, parent, false), null, null, null)

                    23 -> FormElementPhotoHelpViewHolder(inflater.inflate(R.layout.form_element_photo_help, parent, false), true)

                    24 -> FormElementVideoHelpViewHolder(inflater.inflate(R.layout.form_element_video_help, parent, false), true)

                    else -> FormElementTextSingleLineViewHolder(inflater.inflate(R.layout.form_element, parent, false), null, null, false)
                }
        return viewHolder
    }

    /**
     * super.onBindViewHolder runs first so the drag library can set up its own state on the holder
     * before this method changes the row.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.setPeer(peer)
        val element = getItem(position)

        // The checks are ordered: an element that is both read-only for non-admins and admin-only
        // gets the first colour, and only elements matching none get a transparent background.
        when {
            element.readOnlyForNonAdmins() -> holder.itemView.setBackgroundColor(Formatter.getReadOnlyForNonAdminsColor(holder.itemView.context))
            element.forAdmin() -> holder.itemView.setBackgroundColor(Formatter.getForAdminColor(holder.itemView.context))
            element.isReadOnly() -> holder.itemView.setBackgroundColor(Formatter.getReadOnlyColor(holder.itemView.context))
            else -> holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        holder.bind(position, element, holder.itemView.context, readOnly)

        // readOnlyTheme is applied after bind so it acts on the views bind has just filled.
        if(holder.itemView is ViewGroup && readOnly){
            (holder.itemView as ViewGroup).readOnlyTheme()
        }

        if (holder is FormElementNewRowViewHolder) {
            holder.itemView.setOnClickListener {
                callback(true, element)
            }
            // The inner button forwards to the row's click listener, so both targets end up making
            // the same callback(true, element) call.
            holder.itemView.findViewById<Button>(R.id.formAddNewRowIB).setOnClickListener {
                holder.itemView.callOnClick()
            }
        }else{

            // Photo-help and video-help rows stay interactive; every other element row has its
            // inputs blocked so the list acts as a preview.
            if(holder is FormElementPhotoHelpViewHolder || holder is FormElementVideoHelpViewHolder){

            }
            else{
                enableOrDisableViewAndChildren(holder.itemView,false)
            }
        }

        holder.itemView.findViewById<View>(R.id.formEditRowHandle).visible()

        // Edit button and checkbox exist only on element rows; the new-row layout is not searched
        // for them.
        if (holder !is FormElementNewRowViewHolder) {

            val formElementEditBT = holder.itemView.findViewById<Button>(R.id.formElementEditBT)
            formElementEditBT.visible()
            formElementEditBT.setOnClickListener {
                // In multi-select mode the edit button toggles selection by tag and refreshes
                // every row instead of opening the element.
                if(isMultiSelectMode)
                    addOrRemoveSelectedItem(element)
                else
                    callback(false, element)

            }

            holder.itemView.findViewById<CheckBox>(R.id.formElementSelectItemCB).apply {
                visibility = if (isMultiSelectMode) View.VISIBLE else View.GONE
                // Checked state is decided by tag, matching how addOrRemoveSelectedItem and
                // selectAllItems track selection.
                isChecked = selectedItemsVMLive.value!!.firstOrNull{it.tag == element.tag} != null

                // This listener edits the shared list by object equality and only notifies
                // observers; the adapter is not rebound because the checkbox already shows its new
                // state.
                setOnClickListener {
                    if((it as CheckBox).isChecked){
                        if(!selectedItemsVMLive.value!!.contains(element))
                            selectedItemsVMLive.value!!.add(element)
                    }
                    else{
                        selectedItemsVMLive.value!!.remove(element)
                    }
                    notifyLiveData() // invoke observers
                }

            }
        }
    }

    /**
     * Walks the whole row tree but skips the checkbox, edit button and drag handle so they keep
     * working while the rest is locked.
     */
    private fun enableOrDisableViewAndChildren(parentView: View, enable: Boolean) {
        val viewTree = getAllChildren(parentView)

        for(child in viewTree){
            if(child.id == R.id.formElementSelectItemCB || child.id == R.id.formElementEditBT || child.id == R.id.formEditRowHandle)
                continue

            // A touch listener that returns true consumes every touch, so children ignore input
            // even if they are enabled elsewhere; passing enable=true removes it.
            child.setOnTouchListener(if(enable) null else View.OnTouchListener { v, event -> true })
            child.isFocusable = enable
            child.isClickable = enable
            child.isFocusableInTouchMode = enable
        }
    }

    /**
     * A plain view yields a one-item list with itself; a view group yields itself and all
     * descendants, and a group with no children yields an empty list.
     */
    private fun getAllChildren(v: View): ArrayList<View> {
        if (v !is ViewGroup) {
            val viewTree = arrayListOf<View>()
            viewTree.add(v)
            return viewTree

        } else {
            val viewTree = arrayListOf<View>()
            val group = v
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                viewTree += arrayListOf<View>(v) + getAllChildren(child)
            }
            return viewTree
        }
    }

    /**
     * The element must already be in the list: indexOf gives -1 otherwise and the assignment
     * throws. It is written back to the same slot only so the whole list can be redrawn.
     */
    fun hideElement(baseFormElement: BaseFormElement<*>) {
        val index = itemList.indexOf(baseFormElement)
        baseFormElement.setIsGone(true)
        itemList[index] = baseFormElement
        notifyDataSetChanged()
    }

    /**
     * Mirrors hideElement with the gone flag cleared, and needs the same precondition that the
     * element is already listed.
     */
    fun showElement(baseFormElement: BaseFormElement<*>) {
        val index = itemList.indexOf(baseFormElement)
        baseFormElement.setIsGone(false)
        itemList[index] = baseFormElement
        notifyDataSetChanged()
    }

    /**
     * Inverse of getUniqueItemId: each tag is turned into an id the same way and the first match's
     * index is returned, or -1 if no element has that id.
     */
    override fun getPositionForItemId(id: Long): Int {
        itemList.forEachIndexed { index, formElement ->
            val itemId = formElement.tag.replace("f", "").toLong()
            if (itemId == id) {
                return index
            }
        }
        return -1
    }


    fun getReadOnly() = readOnly
    /**
     * Rebinds every row so each holder is bound again with the new flag.
     */
    fun setReadOnly(value: Boolean) {
        readOnly = value
        notifyDataSetChanged()
    }

}
