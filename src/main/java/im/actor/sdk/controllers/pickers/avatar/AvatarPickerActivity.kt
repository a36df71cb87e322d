package im.actor.sdk.controllers.pickers.avatar

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.sdk.R

import java.io.File

/**
 * Picks an avatar: an image of the device, copied into the cache, or, with the extra
 * remove_option, the removal of the present one. Answers the extras result (1 picked, 0 removed)
 * and image (the copy's path); closing it picks nothing.
 */
class AvatarPickerActivity : AppCompatActivity() {

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            val file = File(cacheDir, "avatar_" + System.currentTimeMillis())
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            setResult(RESULT_OK, Intent().putExtra("result", 1).putExtra("image", file.absolutePath))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            return
        }
        if (intent.getBooleanExtra("remove_option", false)) {
            MaterialAlertDialogBuilder(this)
                .setItems(arrayOf(getString(R.string.avatar_pick), getString(R.string.avatar_remove))) { _, which ->
                    if (which == 0) {
                        pickImage.launch("image/*")
                    } else {
                        setResult(RESULT_OK, Intent().putExtra("result", 0))
                        finish()
                    }
                }
                .setOnCancelListener { finish() }
                .show()
        } else {
            pickImage.launch("image/*")
        }
    }
}
