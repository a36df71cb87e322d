/*
 * Backs a draggable list of price entries, kept as SelectivePriceListVM objects in the drag
 * library's itemList. Rows are added with add and removed with remove, and both redraw the whole
 * list. When canEdit is true, tapping a row opens a bottom-sheet menu, and the chosen position
 * goes to the onClick lambda set in bind. Edit rewrites the model's title in place, while delete
 * is handed to the WalletSelectivePriceListEvents listener. getChecklist and loadChecklist convert
 * between the items and a Gson JSON array.
 */
package im.actor.core.modules.wallet.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.wallet.view.entity.SelectivePriceListVM
import im.actor.core.util.StringUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.databinding.WalletSelectivePriceListAdapterBinding
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.showSafe
import java.lang.reflect.Type

class WalletSelectivePriceListAdapter(
    val canEdit: Boolean,
    private val listener: WalletSelectivePriceListEvents
) : DragItemAdapter<SelectivePriceListVM, WalletSelectivePriceListAdapter.ViewHolder>() {

    init {
        loadChecklist(getChecklist())
    }

    /**
     * Returns null when the list is null or empty, so callers never get an empty JSON array;
     * otherwise two items, for example, become a two-element JSON array.
     */
    fun getChecklist(): String? {
        if (itemList != null && itemList.isNotEmpty()) {
            val json: MutableList<SelectivePriceListVM?> = mutableListOf<SelectivePriceListVM?>()
            for (item in itemList) {
                json.add(item)
            }
            return Gson().toJson(json)
        }
        return null
    }

    /**
     * Appends rather than replaces: parsed items go after any already in itemList, and null or
     * empty input or a null parse result leaves the list unchanged.
     */
    private fun loadChecklist(checkList: String?) {
        if (!StringUtil.isNullOrEmpty(checkList)) {
            val type: Type = object : TypeToken<MutableList<SelectivePriceListVM?>?>() {
            }.type
            val input: List<SelectivePriceListVM>? = Gson().fromJson(checkList, type)
            if (input != null) {
                itemList.addAll(input)
            }
        }
    }

    fun add(title: String) {
        itemList.add(SelectivePriceListVM(title))
        notifyDataSetChanged()
    }

    fun remove(model: SelectivePriceListVM) {
        itemList.remove(model)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(WalletSelectivePriceListAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val `val` = itemList[position]
        holder.bind(`val`)
    }

    /**
     * The drag library tracks rows by this ID, which comes from the item's hashCode, so items with
     * equal hash codes share an ID.
     */
    override fun getUniqueItemId(position: Int): Long {
        return itemList[position].hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The view with ID wallet_selective_price_item is the drag handle, and the final true lets a
     * long press start a drag.
     */
    inner class ViewHolder(val binding: WalletSelectivePriceListAdapterBinding) : DragItemAdapter.ViewHolder(binding.root, R.id.wallet_selective_price_item, true) {

        private var onClick: ((Int) -> Unit)? = null

        init {
            // When editable, the theme's selectableItemBackground is resolved to a resource and
            // the TypedArray is recycled at once; otherwise 0 clears the background, so read-only
            // rows show no touch feedback.
            this.binding.root.setBackgroundResource(    if (canEdit) {
                val attrs = intArrayOf(androidx.appcompat.R.attr.selectableItemBackground)
                val typedArray = binding.root.context.obtainStyledAttributes(attrs)
                typedArray.getResourceId(0, 0).also {
                    typedArray.recycle()
                }
            } else {
                0
            })
        }

        fun bind(model: SelectivePriceListVM) {
            updateTitle(model)
            // Menu positions follow the order of addItem calls in onItemClicked, so 0 is edit and
            // 1 is delete; each rebind replaces the lambda so it captures the current model.
            onClick = {
                when (it) {
                    0 -> {
                        val dialogBinding: DialogWithEditTextBinding = DialogWithEditTextBinding.inflate(LayoutInflater.from(this@ViewHolder.binding.root.context), null, false)
                        dialogBinding.dialogTitle.setText(model.title)
                        MaterialAlertDialogBuilder(this@ViewHolder.binding.root.context)
                            .setPositiveButton(R.string.dialog_accept) { dialog, _ ->
                                model.title = dialogBinding.dialogTitle.text.toString()
                                // The title is changed on the model object itself, so redrawing
                                // the list is what shows the new text.
                                notifyDataSetChanged()
                            }
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setView(dialogBinding.root)
                            .setOnDismissListener {
                                this@ViewHolder.binding.root.post {
                                    KeyboardHelper.setImeVisibility(this@ViewHolder.binding.root, false)
                                }
                            }.showSafe()
                        KeyboardHelper.setImeVisibility(dialogBinding.dialogTitle, true)
                    }

                    1 -> {
                        listener.onRemove(model)
                    }
                }
            }
        }


        private fun updateTitle(model: SelectivePriceListVM) {
            this.binding.title.text = binding.root.context.resources.getString(R.string.wallet_currency_irt, model.title)
        }

        override fun onItemClicked(view: View) {
            // Read-only lists ignore taps, so no menu opens and onClick never runs.
            if (!canEdit) return
            val menu = ContextMenu(this.binding.root.context)
            menu.addItem(R.string.entity_menu_edit, R.drawable.ic_edit);
            menu.addItem(R.string.entity_menu_delete, R.drawable.ic_delete);

            // The sheet is dismissed before the action runs, and a tap before bind has set onClick
            // does nothing.
            menu.showBottomSheet { parent, itemView, position, id ->
                menu.btmSheetDlg.dismiss()
                onClick?.invoke(position)
            }
        }

    }

    interface WalletSelectivePriceListEvents {
        fun onRemove(model: SelectivePriceListVM)
    }
}
