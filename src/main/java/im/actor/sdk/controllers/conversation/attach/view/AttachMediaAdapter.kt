/*
 * Lists the gallery's media under a camera tile, with position 0 always the camera, so photo rows
 * are offset by one. The adapter subscribes to the gallery's media value model only while attached
 * to a RecyclerView, and redraws every row on each new list. Selection is kept only in selectedVM
 * as a set of Media, matched by absolutePath. Each tap swaps in a new set and rebinds all rows, so
 * every check box is read again from that set. setHasCameraPermission rebinds only the camera
 * tile.
 */
package im.actor.sdk.controllers.conversation.attach.view

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.viewmodel.Media
import im.actor.runtime.mvvm.ValueChangedListener
import im.actor.runtime.mvvm.ValueModel
import im.actor.sdk.controllers.conversation.attach.AttachFragment
import im.actor.sdk.controllers.conversation.attach.GalleryFragment
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.tools.MediaPickerFragment
import im.actor.sdk.databinding.AttachCameraItemBinding
import im.actor.sdk.databinding.AttachPhotoItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import java.io.File

/**
 * The camera tile, then the device's photos and videos (as the gallery scanner lists them), for
 * the attach sheet's gallery tab. A tap on a photo checks or unchecks it (with singleSelection it
 * replaces the checked one); selectedVM holds the checked ones. The camera tile takes a shot
 * through the sheet's picker, or asks for the camera permission first.
 */
class AttachMediaAdapter(
    private val galleryFragment: GalleryFragment,
    private val attachFragment: AttachFragment,
    private val singleSelection: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public so the sheet can read or watch the picks; it is always replaced through change with a
     * new set, never mutated in place.
     */
    val selectedVM = ValueModel<Set<Media>>(emptySet())
    private var media: List<Media> = emptyList()
    private var hasCameraPermission = false
    /**
     * Kept as one field so the same listener object goes to both subscribe and unsubscribe; each
     * new list replaces the old one whole, with no diffing.
     */
    private val mediaListener = ValueChangedListener<List<Media>> { value, _ ->
        media = value
        notifyDataSetChanged()
    }

    /**
     * Subscription is paired with onDetachedFromRecyclerView, so the adapter only listens to the
     * gallery while a list shows it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        ActorSDKMessenger.messenger().galleryVM.galleryMedia.subscribe(mediaListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        ActorSDKMessenger.messenger().galleryVM.galleryMedia.unsubscribe(mediaListener)
    }

    /**
     * Only the camera tile reads this flag, so only position 0 is rebound.
     */
    fun setHasCameraPermission(hasCameraPermission: Boolean) {
        this.hasCameraPermission = hasCameraPermission
        notifyItemChanged(0)
    }

    /**
     * Every photo row is rebound so that each check box reads the now empty set.
     */
    fun clearSelection() {
        selectedVM.change(emptySet())
        notifyDataSetChanged()
    }

    // Media of a new scan are new objects, so a photo is known by its path.
    private fun isSelected(item: Media) = selectedVM.get().any { it.absolutePath == item.absolutePath }

    /**
     * One more than the media for the camera tile; an empty gallery gives 1, just the camera.
     */
    override fun getItemCount(): Int = media.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) CAMERA else PHOTO

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == CAMERA) {
            CameraHolder(AttachCameraItemBinding.inflate(inflater, parent, false))
        } else {
            PhotoHolder(AttachPhotoItemBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CameraHolder) {
            // Without permission the tile is only dimmed to half alpha and stays clickable; the
            // tap checks the permission again rather than relying on this flag.
            holder.binding.attachCameraFL.alpha = if (hasCameraPermission) 1f else 0.5f
            holder.binding.root.setOnClickListener {
                // The picker is looked up by the "picker" tag in the sheet's child fragments; if
                // it is not there, the tap does nothing.
                if (PermissionDisclosureActivity.hasCameraPermission(galleryFragment.context, true)) {
                    (attachFragment.childFragmentManager.findFragmentByTag("picker") as MediaPickerFragment?)?.requestPhoto(false)
                }
            }
        } else if (holder is PhotoHolder) {
            // Shifted by one for the camera tile, e.g. position 1 shows media[0].
            val item = media[position - 1]
            // The extension comes from the file URI and is mapped to a MIME type, e.g. "clip.mp4"
            // gives "mp4", then "video/mp4", so isVideo is true; an unknown extension maps to
            // null, which counts as not video.
            val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(item.absolutePath)).toString())
            val isVideo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.startsWith("video/") == true
            holder.binding.image.setImageURI(Uri.fromFile(File(item.absolutePath)), null)
            holder.binding.videoDurationRootCV.visibility = if (isVideo) View.VISIBLE else View.GONE
            holder.binding.videoDurationTV.visibility = if (isVideo) View.VISIBLE else View.GONE
            // The label shows the extension in upper case, e.g. "MP4".
            holder.binding.videoDurationTV.text = extension.uppercase()
            holder.binding.check.isChecked = isSelected(item)
            // The check box ignores taps so they reach the row's listener, and its state comes
            // only from selectedVM.
            holder.binding.check.isClickable = false
            holder.binding.root.setOnClickListener {
                // The current picks without this item, by path; e.g. with {a, b} checked, a tap on
                // a gives {b}; a tap on c gives {a, b, c}, or {c} with singleSelection.
                val selected = selectedVM.get().filterNot { it.absolutePath == item.absolutePath }.toSet()
                selectedVM.change(when {
                    isSelected(item) -> selected
                    singleSelection -> setOf(item)
                    else -> selected + item
                })
                // All rows are rebound because, with singleSelection, the row that was checked
                // before may be elsewhere in the list.
                notifyDataSetChanged()
            }
        }
    }

    class CameraHolder(val binding: AttachCameraItemBinding) : RecyclerView.ViewHolder(binding.root)

    class PhotoHolder(val binding: AttachPhotoItemBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val CAMERA = 0
        private const val PHOTO = 1
    }
}
