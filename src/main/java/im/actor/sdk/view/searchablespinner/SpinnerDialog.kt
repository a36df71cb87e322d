/*
 * Shows a list of items in a Material alert dialog, with a search box that filters the list. The
 * adapter is built once in init with the items and a copy of the initial selection.
 * showSpinnerDialog inflates the layout and sends search text to the adapter. It wires the OK
 * button to report selections and the close button to dismiss. setCancellable and setShowKeyboard
 * only take effect when called before showSpinnerDialog, because their values are read there.
 */
package im.actor.sdk.view.searchablespinner

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.gone
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

/**
 * [onItemSelected] is called on item click; if [multiSelect] is false the dialog
 * is closed afterwards.
 *
 * If [multiSelect] is true the OK button is shown and its click calls [onItemsSelected]
 * with the selected items.
 *
 * If [needCloseButton] is true the CLOSE button is shown.
 *
 * [selected] holds the initially selected items; null means none.
 *
 * [isMultiSelectCaseSensitive] and [checkSelectedStringByContain] are passed to the adapter
 * for matching [selected] against [items].
 */
class SpinnerDialog<T> constructor(
    private val context: Context,
    items: List<T>,
    private val dialogTitle: String?,
    private val multiSelect: Boolean = false,
    private val needCloseButton: Boolean,
    selected: List<T>? = null,
    isMultiSelectCaseSensitive: Boolean = false,
    checkSelectedStringByContain: Boolean = false,
    private val onItemSelected: ((T) -> Unit)? = null,
    private val onItemsSelected: ((List<T>) -> Unit)? = null,
) {


    /**
     * Null until showSpinnerDialog runs; each call to showSpinnerDialog replaces it with a newly
     * built dialog.
     */
    private var alertDialog: AlertDialog? = null
    private val spinnerAdapter: SpinnerDialogAdapter<T>

    private var isShowKeyboard = false

    @StyleRes
    private var windowAnimationStyle: Int = 0

    private var isCancellable = true

    init {
        //If null passed as a selected list then passing an empty list
        val selectedT = if (selected != null) {
            // Copies the caller's list, so the adapter works on its own list rather than on the
            // caller's.
            ArrayList(selected)
        } else {
            arrayListOf()
        }
        spinnerAdapter = SpinnerDialogAdapter(
            items,
            multiSelect,
            isMultiSelectCaseSensitive = isMultiSelectCaseSensitive,
            checkSelectedStringByContain = checkSelectedStringByContain,
            selectedT
        ) { item: T ->
            onItemSelected?.invoke(item)
            // In single-select mode a click both reports the item and closes the dialog; in
            // multi-select mode only the OK button closes it.
            if (!multiSelect) {
                closeSpinnerDialog()
            }
        }
    }

    fun showSpinnerDialog() {

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)

        val spinnerDialogTitleTV = view.findViewById<TextView>(R.id.spinnerDialogTitleTV)
        with(spinnerDialogTitleTV) {
            text = dialogTitle
            typeface = Fonts.bold()
        }
        val spinnerDialogSearchBoxET = view.findViewById<EditText>(R.id.spinnerDialogSearchBoxET)
        // Brings up the keyboard on the search box only if setShowKeyboard(true) was called first.
        if (isShowKeyboard) {
            KeyboardHelper.setImeVisibility(spinnerDialogSearchBoxET,true)
        }
        spinnerDialogSearchBoxET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Sends the whole current query on every edit, so the adapter filters from the full
            // text each time.
            override fun afterTextChanged(s: Editable) {
                spinnerAdapter.setSearchQuery(s.toString())
            }
        })

        val recyclerSpinnerListRV = view.findViewById<RecyclerView>(R.id.spinnerDialogListRV)
        recyclerSpinnerListRV.apply {
            this.layoutManager = LinearLayoutManager(view.context)
            adapter = spinnerAdapter
        }

        val spinnerDialogOkBTN = view.findViewById<Button>(R.id.spinnerDialogOkBTN)
        spinnerDialogOkBTN.setOnClickListener { next() }
        if (multiSelect) {
            spinnerDialogOkBTN.visible()
        } else {
            spinnerDialogOkBTN.gone()
        }

        val spinnerDialogCloseBTN = view.findViewById<Button>(R.id.spinnerDialogCloseBTN)
        if (needCloseButton) {
            spinnerDialogCloseBTN.visible()
        } else {
            spinnerDialogCloseBTN.gone()
        }

        spinnerDialogCloseBTN.setOnClickListener { closeSpinnerDialog() }


        // Cancel flags are applied here at creation; changing them after the dialog is shown does
        // not affect the open dialog.
        alertDialog = MaterialAlertDialogBuilder(context,R.style.AlertDialogTheme)
            .setView(view).create().apply {
                // Sets the window animation style from windowAnimationStyle on the created dialog.
                this.window!!.run {
                    this.attributes.windowAnimations = windowAnimationStyle
                }
                this.setCancelable(isCancellable)
                this.setCanceledOnTouchOutside(isCancellable)
            }.apply {
                showSafe()
            }
    }

    private fun next() {
        // Reports the adapter's current selection, or nothing if no onItemsSelected was given; the
        // dialog closes in either case.
        onItemsSelected?.invoke(spinnerAdapter.getSelectedItems())
        closeSpinnerDialog()
    }

    private fun closeSpinnerDialog() {
        // Does nothing if the dialog was never shown.
        alertDialog?.dismiss()
    }

    /**
     * Returns this so it can be chained before showSpinnerDialog.
     */
    fun setCancellable(isCancellable: Boolean): SpinnerDialog<T> {
        this.isCancellable = isCancellable
        return this
    }

    fun setShowKeyboard(isShowKeyboard: Boolean): SpinnerDialog<T> {
        this.isShowKeyboard = isShowKeyboard
        return this

    }
}
