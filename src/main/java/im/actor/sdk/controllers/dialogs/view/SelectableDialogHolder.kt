package im.actor.sdk.controllers.dialogs.view

import im.actor.core.entity.Dialog
import im.actor.runtime.android.view.BindedViewHolder
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.view.adapters.OnItemClickedListener

/**
 * ViewHolder for a Dialog item in the Dialog list. Holds its SelectableDialogView.
 * SelectableDialogView holds its DialogView child and a CheckBox Item. The CheckBox state is passed
 * as an argument from the Adapter ( SelectableDialogsAdapter ), but its state_change is passed as a
 * callback to the adapter to update its checked items
 */
class SelectableDialogHolder : BindedViewHolder {

    var dialogView: SelectableDialogView

    constructor(dialogView: SelectableDialogView) : super(dialogView) {
        this.dialogView = dialogView
    }

    private var bindedItem: Dialog? = null

    /**
     * The JVM getter is named getIsChecked, so Java callers use getIsChecked() rather than
     * isChecked().
     */
    @get:JvmName("getIsChecked")
    val isChecked: Boolean
        get() = dialogView.isChecked

    fun setChecked(isChecked: Boolean) {
        dialogView.setChecked(isChecked)
    }

    fun bind(data: Dialog, isLast: Boolean, source: DialogsSource, isChecked: Boolean, onClickListener: OnItemClickedListener<Dialog>, onCheckedChangeListener: (dialog: Dialog, isChecked: Boolean) -> Unit) {
        this.bindedItem = data

        dialogView.bind(data, source, isChecked, onCheckedChangeListener)

        // The item is read when the click happens, not captured at bind time, so a click after
        // unbind finds null and is ignored.
        dialogView.setOnClickListener {
            if (bindedItem != null) {
                onClickListener.onClicked(bindedItem!!)
            }
        }

        // Returning false when unbound leaves the long press unconsumed.
        dialogView.setOnLongClickListener { if (bindedItem != null) onClickListener.onLongClicked(bindedItem!!) else false }
    }

    fun unbind() {
        this.bindedItem = null
        dialogView.unbind()
    }
}
