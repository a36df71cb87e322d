package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.app.AlertDialog
import im.actor.sdk.R

/**
 * Stand-in for the camera barcode scanner (a device this build does not drive): the code is typed
 * in, and goes back under "barcode" like a scanned one.
 */
class BarcodeScannerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply { imeOptions = EditorInfo.IME_ACTION_DONE; setSingleLine() }
        AlertDialog.Builder(this)
            .setTitle(R.string.form_barcode)
            .setView(input)
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                setResult(RESULT_OK, Intent().putExtra("barcode", input.text.toString()))
                finish()
            }
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }
}
