package im.actor.sdk.controllers.pickers.avatar

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.yalantis.ucrop.UCrop

import im.actor.sdk.R
import im.actor.sdk.util.LayoutUtil

import java.io.File

/**
 * Picks an avatar: the square cropped from an image of the device into the cache, or, with the extra
 * remove_option, the removal of the present one. Answers the extras result (1 picked, 0 removed)
 * and image (the cropped file's path); closing it picks nothing.
 */
class AvatarPickerActivity : AppCompatActivity() {

    private var cropped: File? = null

    private var choosing = false

    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            cropped = File(cacheDir, "avatar_" + System.currentTimeMillis())
            cropImage.launch(UCrop.of(uri, Uri.fromFile(cropped)).withOptions(LayoutUtil.getAvatarCropOptions(this)).getIntent(this))
        } else {
            finish()
        }
    }

    /**
     * The square that the crop screen cut out of the picked image is the avatar.
     */
    private val cropImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent().putExtra("result", 1).putExtra("image", cropped!!.absolutePath))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            cropped = savedInstanceState.getString("cropped")?.let { File(it) }
            if (!savedInstanceState.getBoolean("choosing")) {
                return
            }
        }
        if (intent.getBooleanExtra("remove_option", false)) {
            choosing = true
            MaterialAlertDialogBuilder(this)
                .setItems(arrayOf(getString(R.string.avatar_pick), getString(R.string.avatar_remove))) { _, which ->
                    choosing = false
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("cropped", cropped?.absolutePath)
        outState.putBoolean("choosing", choosing)
    }
}
