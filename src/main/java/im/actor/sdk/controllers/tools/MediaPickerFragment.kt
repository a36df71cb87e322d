package im.actor.sdk.controllers.tools

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.yalantis.ucrop.UCrop
import im.actor.core.utils.IOUtils
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.util.Files
import im.actor.sdk.util.LayoutUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Headless fragment (added under the "picker" tag) that asks the camera, the gallery, the
 * documents or the app's file picker for media, copies content uris to temp files where a path is
 * needed, crops photos on request, and hands the result to its parent fragment (else its activity)
 * as a MediaPickerCallback.
 */
class MediaPickerFragment : Fragment() {

    private var capturePath: String? = null
    private var cropPath: String? = null
    private var crop = false
    private var ratioX = 1f
    private var ratioY = 1f

    private val callback: MediaPickerCallback?
        get() = parentFragment as? MediaPickerCallback ?: activity as? MediaPickerCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera and the cropper may return after this fragment was recreated.
        savedInstanceState?.let {
            capturePath = it.getString("capture_path")
            cropPath = it.getString("crop_path")
            crop = it.getBoolean("crop")
            ratioX = it.getFloat("ratio_x", 1f)
            ratioY = it.getFloat("ratio_y", 1f)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("capture_path", capturePath)
        outState.putString("crop_path", cropPath)
        outState.putBoolean("crop", crop)
        outState.putFloat("ratio_x", ratioX)
        outState.putFloat("ratio_y", ratioY)
    }

    /**
     * Files as paths from the app's file picker, or one document as a uri.
     */
    fun requestFile(isCustomExplorer: Boolean) {
        if (isCustomExplorer) {
            startActivityForResult(Intent().setClassName(requireContext(), "im.actor.sdk.controllers.pickers.file.FilePickerViewBindingActivity"), REQUEST_FILES)
        } else {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_URIS)
        }
    }

    /**
     * Any number of documents, each handed on as a uri.
     */
    fun requestGalleryPickFiles() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_URIS)
    }

    /**
     * One photo or video of the gallery, handed on as a file.
     */
    fun requestPhotoOrVideo() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*")), REQUEST_MEDIA)
    }

    /**
     * A camera shot; with crop it goes through the cropper at ratioX:ratioY.
     */
    fun requestPhoto(crop: Boolean, ratioX: Float = 1f, ratioY: Float = 1f) {
        setCrop(crop, ratioX, ratioY)
        if (!PermissionDisclosureActivity.hasCameraPermission(context, true)) {
            return
        }
        val path = Files.getExternalTempFile("capture", "jpg")
        if (path == null) {
            Toast.makeText(requireContext(), R.string.toast_no_sdcard, Toast.LENGTH_LONG).show()
            return
        }
        capturePath = path
        val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", File(path))
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA)
    }

    /**
     * One image of the gallery; with crop it goes through the cropper at ratioX:ratioY.
     */
    fun requestGalleryImageOnly(crop: Boolean, ratioX: Float = 1f, ratioY: Float = 1f) {
        setCrop(crop, ratioX, ratioY)
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    private fun setCrop(crop: Boolean, ratioX: Float, ratioY: Float) {
        this.crop = crop
        this.ratioX = ratioX
        this.ratioY = ratioY
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_FILES -> data?.getStringArrayListExtra("picked")?.let { callback?.onFilesPicked(it) }
            REQUEST_URIS -> {
                val clip = data?.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) callback?.onUriPicked(clip.getItemAt(i).uri)
                } else {
                    data?.data?.let { callback?.onUriPicked(it) }
                }
            }
            REQUEST_MEDIA -> data?.data?.let { uri ->
                val isVideo = requireContext().contentResolver.getType(uri)?.startsWith("video/") == true
                copy(uri) { path -> if (isVideo) callback?.onVideoPicked(path) else callback?.onPhotoPicked(path) }
            }
            REQUEST_CAMERA -> capturePath?.let { path ->
                if (crop) startCrop(Uri.fromFile(File(path))) else callback?.onPhotoPicked(path)
            }
            REQUEST_IMAGE -> data?.data?.let { uri ->
                if (crop) startCrop(uri) else copy(uri) { path -> callback?.onPhotoPicked(path) }
            }
            UCrop.REQUEST_CROP -> cropPath?.let { callback?.onPhotoCropped(it) }
        }
    }

    private fun startCrop(source: Uri) {
        val path = Files.getInternalTempFile("crop", "png") ?: return
        cropPath = path
        UCrop.of(source, Uri.fromFile(File(path)))
            .withOptions(LayoutUtil.getPhotoCropOptions(requireContext(), ratioX, ratioY))
            .start(requireContext(), this)
    }

    /**
     * Copies the content to a temp file off the main thread, then hands on its path.
     */
    private fun copy(uri: Uri, then: (String) -> Unit) {
        val context = requireContext().applicationContext
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "bin"
        val path = Files.getExternalTempFile("picked", extension) ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                IOUtils.copy(uri, File(path), context)
            } catch (e: Exception) {
                e.printStackTrace()
                return@launch
            }
            withContext(Dispatchers.Main) { then(path) }
        }
    }

    companion object {
        private const val REQUEST_FILES = 101
        private const val REQUEST_URIS = 102
        private const val REQUEST_MEDIA = 103
        private const val REQUEST_CAMERA = 104
        private const val REQUEST_IMAGE = 105
    }
}
