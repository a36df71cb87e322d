/*
 * Edits a video field. `pick` overrides the file holder's hook to add the element's duration limit
 * to the bundle. It then asks the `PickListener` for a camera recording, or, when the field allows
 * gallery picks, first lets the user choose camera or gallery.
 */
package im.actor.core.modules.form.builder.viewholder

import android.os.Bundle
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementVideo
import im.actor.sdk.R

/**
 * Videos recorded with the camera or, when the field allows it, picked from the gallery.
 */
class FormElementVideoViewHolder(
    v: View,
    pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementFileViewHolder(v, pickListener, reloadListener, validateListener) {

    override fun pick(formElement: BaseFormElement<*>, data: Bundle) {
        val video = formElement as FormElementVideo
        // With no limit the key is left out of the bundle.
        video.durationLimit?.let { data.putInt("durationLimit", it) }
        if (!video.canChooseFromGallery()) {
            pickListener?.pick(PickType.CAMERA_VIDEO, video.tag, data)
            // Without gallery access no choice is offered; the camera request goes out at once.
            return
        }
        val context = itemView.context
        // Item 0 is the camera entry and item 1 the gallery entry, matching the array order below.
        MaterialAlertDialogBuilder(context)
            .setItems(arrayOf(context.getString(R.string.showcase_input_camera), context.getString(R.string.showcase_input_gallery))) { _, which ->
                pickListener?.pick(if (which == 0) PickType.CAMERA_VIDEO else PickType.GALLERY_VIDEO, video.tag, data)
            }
            .show()
    }
}
