package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.view.View
import com.google.gson.Gson
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.PhotoContent
import im.actor.sdk.R
import im.actor.sdk.controllers.media.view.MediaViewFlexible

/**
 * A photo that helps to fill the form, uploaded by the designer (ext "photoContent"). With
 * showWhenEmpty false the media view is hidden while the field has none.
 */
class FormElementPhotoHelpViewHolder(v: View, private val showWhenEmpty: Boolean) :
    FormElementValueViewHolder(v, null, null) {

    private val media: MediaViewFlexible = v.findViewById(R.id.formElementMedia)

    override fun bind(position: Int, input: BaseFormElement<*>, context: Context, isEnable: Boolean) {
        super.bind(position, input, context, isEnable)
        val content = input.getExt("photoContent")?.let { Gson().fromJson(it, PhotoContent::class.java) }
        media.visibility = if (content != null || showWhenEmpty) View.VISIBLE else View.GONE
        val peer = peer
        if (content != null && peer != null) {
            media.setPhoto(peer, content.id, false, false, content.width.toInt(), content.height.toInt())
        }
    }
}
