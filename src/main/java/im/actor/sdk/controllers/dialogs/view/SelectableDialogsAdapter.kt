/*
 * Shows a bound list of dialogs as checkable rows, while the selection itself is kept by the
 * CheckedCallBacks owner rather than by the views. On bind, each row takes its checked state from
 * isChecked. A row click flips the checkbox, and the checkbox's change listener then adds or
 * removes the dialog through the callbacks before the click is passed to any listener set from
 * outside.
 */
package im.actor.sdk.controllers.dialogs.view

import android.view.ViewGroup
import im.actor.core.entity.Dialog
import im.actor.runtime.android.view.BindedListAdapter
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.view.adapters.OnItemClickedListener

class SelectableDialogsAdapter(displayList: BindedDisplayList<Dialog>, private var source: DialogsSource, private val checkedCallBacks: CheckedCallBacks) : BindedListAdapter<Dialog, SelectableDialogHolder>(displayList) {

    private var onItemClicked: OnItemClickedListener<Dialog>? = null

    /**
     * Owner of the selection: isChecked answers for one dialog, setChecked adds it and
     * removeChecked drops it.
     */
    interface CheckedCallBacks {
        fun isChecked(dialog: Dialog): Boolean
        fun setChecked(dialog: Dialog)
        fun removeChecked(dialog: Dialog)
    }

    private fun isChecked(data: Dialog) = checkedCallBacks.isChecked(data)

    private fun setChecked(data: Dialog) = checkedCallBacks.setChecked(data)

    private fun removeChecked(data: Dialog) = checkedCallBacks.removeChecked(data)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SelectableDialogHolder {
        return SelectableDialogHolder(SelectableDialogView(viewGroup.context))
    }

    override fun onBindViewHolder(dialogHolder: SelectableDialogHolder, index: Int, item: Dialog) {
        dialogHolder.bind(item, index == itemCount - 1, source, isChecked(item), object : OnItemClickedListener<Dialog> {
            override fun onLongClicked(data: Dialog?): Boolean {
                return if (this@SelectableDialogsAdapter.onItemClicked != null)
                    this@SelectableDialogsAdapter.onItemClicked!!.onLongClicked(data)
                else false
            }

            override fun onClicked(data: Dialog?) {
                data?.let {
                    // The new state is derived from the callbacks, not the view. The checkbox
                    // listener installed at bind then records the change before the outer listener
                    // sees the click.
                    dialogHolder.setChecked(!isChecked(it))
                    if (this@SelectableDialogsAdapter.onItemClicked != null) {
                        this@SelectableDialogsAdapter.onItemClicked!!.onClicked(it)
                    }
                }
            }

        }) { dialog, isChecked ->
            if (isChecked(dialog)) {
                // Only real transitions reach the callbacks: a selected dialog reported unchecked
                // is removed, an unselected one reported checked is added, and a repeat of the
                // current state does nothing.
                if (!isChecked) {
                    removeChecked(dialog)
                }
            } else if (isChecked) {
                setChecked(dialog)
            }
        }
    }

    override fun onViewRecycled(holder: SelectableDialogHolder) {
        holder.unbind()
    }

    fun setOnItemClickedListener(listener: OnItemClickedListener<Dialog>) {
        onItemClicked = listener
    }

}
