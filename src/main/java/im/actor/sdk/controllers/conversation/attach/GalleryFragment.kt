/*
 * Shows media in a three-column grid and tracks the adapter's selection the same way as the file
 * list: each change replaces items and reports its size to the attach fragment, and
 * processSelection turns each selected path into a file Uri. The adapter is told whether camera
 * permission is held; if it is missing when the view is created, a permission disclosure activity
 * is started and its result callback checks again. Show and hide send messages to the gallery
 * scanner actor, and hide also clears the selection.
 */
package im.actor.sdk.controllers.conversation.attach

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.utils.GalleryScannerActor
import im.actor.core.viewmodel.Media
import im.actor.sdk.controllers.conversation.attach.view.AttachMediaAdapter
import im.actor.sdk.controllers.conversation.inputbar.InputBarCallback
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FragmentAttachGalleryBinding
import im.actor.sdk.util.ActorSDKMessenger
import java.io.File

class GalleryFragment : SelectItemFragment<FragmentAttachGalleryBinding>() {

    var items: Set<Media> = emptySet()
    lateinit var recyclerView: RecyclerView

    /**
     * Registered in a property initializer, so registration happens while the fragment is
     * constructed, before it starts, as the Activity Result API requires. The callback ignores the
     * result code and only checks the permission again.
     */
    private val permissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (PermissionDisclosureActivity.hasCameraPermission(context)) {
            checkCamera()
        }
    }

    private lateinit var attachMediaAdapter: AttachMediaAdapter

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): FragmentAttachGalleryBinding {
        return FragmentAttachGalleryBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = binding.attachMediaRV
        attachMediaAdapter = AttachMediaAdapter(this, attachFragment, false)
        // checkCamera dereferences attachMediaAdapter, so the adapter creation on the line above
        // must stay ahead of this branch.
        if (!PermissionDisclosureActivity.hasCameraPermission(context)) {
            val permissions = PermissionDisclosureActivity.CAMERA_PERMISSION.toTypedArray()
            permissionLauncher.launch(
                PermissionDisclosureActivity.launch(
                    requireContext(),
                    permissions,
                    permissions,
                    null
                )
            )
        } else {
            checkCamera()
        }
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = attachMediaAdapter

        attachMediaAdapter.selectedVM.subscribe { selected, _ ->
            items = selected
            attachFragment.notifySelectSize(selected.size)
        }
    }

    override fun processSelection() {
        attachFragment.onUrisPicked(items.map { media -> Uri.fromFile(File(media.absolutePath)) })
    }

    override val selectedSize: Int
        get() {
            return items.size
        }

    override fun clearSelection() {
        // Before onViewCreated neither the adapter nor recyclerView is set, so a clear coming from
        // onHide at that point does nothing.
        if (::attachMediaAdapter.isInitialized) {
            attachMediaAdapter.clearSelection()
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // refresh the camera permission state shown by the adapter
        checkCamera()
    }

    /**
     * Called on view creation, on every resume and after the permission flow returns, so the
     * adapter is updated whenever the permission may have changed.
     */
    private fun checkCamera() {
        attachMediaAdapter.setHasCameraPermission(
            PermissionDisclosureActivity.hasCameraPermission(context, false)
        )
    }

    override fun onShow() {
        ActorSDKMessenger.messenger().galleryScannerActor.send(GalleryScannerActor.Show())
    }

    override fun onHide() {
        ActorSDKMessenger.messenger().galleryScannerActor.send(GalleryScannerActor.Hide())
        clearSelection()
    }

    /**
     * Only request code 1 with RESULT_OK is handled: the attach panel is hidden and, when the
     * target fragment implements InputBarCallback, onDocSent is called. Any other target type
     * matches no branch of the when and is left alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            attachFragment.hide()
            when (val targetFragment = attachFragment.targetFragment) {
                is InputBarCallback -> targetFragment.onDocSent()
            }
        }
    }
}
