package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import im.actor.runtime.Log
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FormBuilderEditFieldFragBinding
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Files
import java.io.File

/**
 * Field editor that fills a form entry from a camera capture or a gallery pick of images or
 * videos, handing the chosen URI to onUri.
 */
class EditFieldFragment : BaseEntryEditorFragment<FormBuilderEditFieldFragBinding>() {

    private var externalPhoto: String? = null
    private var externalVideo: String? = null


    /**
     * All launchers are created as property initializers because AndroidX requires
     * registerForActivityResult to be called before the fragment reaches STARTED. The permission
     * launchers carry no mime type, so there is one per capture kind.
     */
    private val imageCapturePermissionLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (PermissionDisclosureActivity.hasCameraPermission(context, false)) {
                startImageCapture()
            }
        }
    }

    private val videoCapturePermissionLauncher =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (PermissionDisclosureActivity.hasCameraPermission(context, false)) {
                    startVideoCapture()
                }
            }
        }

    private val galleryPermissionLauncher =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The pick kind is read back from the result's "mimeTypes" extra, the same key put
                // on the launch intent below. If it is absent, nothing opens.
                val mimeType = result.data?.getStringExtra("mimeTypes") ?: return@registerForActivityResult
                if (PermissionDisclosureActivity.hasReadWritePermission(context, false)) {
                    if (mimeType == "image/*") {
                        startPhotoIntent()
                    } else if (mimeType == "video/*") {
                        startVideoIntent()
                    }
                }
            }
        }


    private val requestPhoto = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled pick or a result without a data URI is ignored.
            val imageUri = result.data?.data ?: return@registerForActivityResult
            onUri(imageUri)
        }
    }

    private val requestVideo = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val videoUri = result.data?.data ?: return@registerForActivityResult
            onUri(videoUri)
        }
    }

    private val requestImageCapture =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // This relies on externalPhoto having been set by selectImageInputType before the
                // camera was launched. It passes the local temp path, not the provider URI given
                // to the camera.
                onUri(externalPhoto!!.toUri())
            }
        }

    private val requestVideoCapture =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                onUri(externalVideo!!.toUri())
            }
        }

    // Shows a bottom sheet to either capture with the camera or pick from the gallery,
    // asking for the needed permissions first when they are missing.
    private fun selectImageInputType(mimeTypes: String) {
        val menu = ContextMenu(binding.root.context, ActorStyle.getPrimaryColor(binding.root.context))
        menu.addItem(R.string.showcase_input_camera, R.drawable.ic_camera)
        menu.addItem(R.string.showcase_input_gallery, R.drawable.ic_gallery)
        menu.showBottomSheet { _, _, _, id ->
                if (id == 0L) {

                    // Both temp paths are allocated whatever the mime type, so a null from either
                    // shows the no-storage toast and blocks capture of both kinds.
                    externalPhoto = Files.getExternalTempFile("capture", "jpg")
                    externalVideo = Files.getExternalTempFile("capture", "mp4")

                    val video = externalVideo
                    val photo = externalPhoto
                    if (photo == null || video == null) {
                        Toast.makeText(context, R.string.toast_no_sdcard, Toast.LENGTH_LONG).show()
                    } else {

                        if (!PermissionDisclosureActivity.hasCameraPermission(
                                context
                            )
                        ) {
                            Log.d("Permissions", "camera - no permission :c")
                            val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION.toTypedArray()
                            if (mimeTypes == "image/*") {
                                imageCapturePermissionLauncher.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(), permissions, permissions, null
                                    )
                                )
                            } else if (mimeTypes == "video/*") {
                                videoCapturePermissionLauncher.launch(
                                    PermissionDisclosureActivity.launch(
                                        requireContext(), permissions, permissions, null
                                    )
                                )
                            }

                        } else {
                            if (mimeTypes == "image/*") {
                                startImageCapture()
                            } else if (mimeTypes == "video/*") {
                                startVideoCapture()
                            }
                        }
                    }
                    // The menu is closed on every camera path, including the toast and
                    // permission-request cases.
                    menu.closeMenu()
                } else if (id == 1L) {

                    if (!PermissionDisclosureActivity.hasReadWritePermission(context)) {
                        val permissions = PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray()

                        // The mime type rides along on the disclosure intent so the gallery
                        // launcher knows which picker to open after permission is granted.
                        galleryPermissionLauncher.launch(
                            PermissionDisclosureActivity.launch(
                                requireContext(), permissions, permissions, permissions
                            ).putExtra("mimeTypes", mimeTypes)
                        )

                    } else {

                        if (mimeTypes == "image/*") {
                            startPhotoIntent()
                        } else if (mimeTypes == "video/*") {
                            startVideoIntent()
                        }
                    }
                    menu.closeMenu()
                }
            }
    }

    private fun startImageCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestImageCapture.launch(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        requireContext(), requireActivity().packageName + ".provider",
                        File(externalPhoto!!)
                    )
                ).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } else {
            requestImageCapture.launch(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(externalPhoto!!))
                )
            )
        }
    }

    private fun startVideoCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestVideoCapture.launch(
                Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(
                        MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            requireContext(), requireActivity().packageName + ".provider",
                            File(externalVideo!!)
                        )
                    )
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } else {
            requestVideoCapture.launch(
                Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(externalVideo!!))
                )
            )
        }
    }

    private fun startPhotoIntent() {
        // ACTION_GET_CONTENT with a type filter lets any app that can supply that type answer. The
        // result comes back in requestPhoto.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        requestPhoto.launch(intent)
    }

    private fun startVideoIntent() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "video/*"
        requestVideo.launch(intent)
    }
}
