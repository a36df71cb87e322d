/*
 * Shows a form row for attaching photos: a bold title, an optional hint collapsed to two lines,
 * and the current value drawn by the base document holder. Tapping the title or the add button
 * works out how many more files may be attached from the base holder's limit and selection lists.
 * It then either reports the limit in a toast or hands a camera or gallery request, with the
 * limits packed in a bundle, to the pick listener. When the element allows gallery choice, a
 * bottom-sheet menu asks which source to use; otherwise the camera is requested directly.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementPhoto
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.FormElementPhotoBinding
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.makeTextViewShowMoreBottomSheet
import im.actor.sdk.util.visible

class FormElementPhotoViewHolder(
    v: View,
    private val pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : BaseDocumentViewHolder(v, reloadListener, validateListener) {

    val binding: FormElementPhotoBinding = FormElementPhotoBinding.bind(v)
    init {
        binding.formElementTitle.setTypeface(Fonts.bold())
    }

    override fun bind(
        position: Int, formElement: BaseFormElement<*>, context: Context, isEnable: Boolean
    ) {
        super.bind(position, formElement, context, isEnable)

        binding.formElementTitle.apply {
            text = formElement.title
            isFocusableInTouchMode = false
        }

        binding.formElementHint.apply {
            if (formElement.hint.isEmpty()) {
                gone()
            } else {
                text = formElement.hint
                makeTextViewShowMoreBottomSheet(2)
                visible()
            }
        }

        bindValue(context, formElement, isEnable)

        binding.formElementAdd.isFocusableInTouchMode = false

        // Both the title and the add button open the same picking flow, and the listeners are set
        // again on every bind so they capture the element currently bound to this row.
        this.binding.formElementTitle.setOnClickListener {
            enterValue(formElement, context)
        }

        binding.formElementAdd.setOnClickListener {
            enterValue(formElement, context)
        }
    }

    private fun enterValue(formElement: BaseFormElement<*>, context : Context) {
        // Without a pick listener taps do nothing; this early return is also what guarantees
        // pickListener is non-null inside showPickItem's menu callback.
        pickListener ?: return

        // A max file count of 0 means unlimited; without a limit only one file is allowed
        val remainCount = maxFileCount?.let {
            if (it == 0) {
               Int.MAX_VALUE
            } else {
                it - (selectedRemoteFileIds.size + selectedLocalPath.size)
            }
        }?: (1 - (selectedRemoteFileIds.size + selectedLocalPath.size))

        // Example: maxFileCount 3 with one remote and one local file leaves 1; with no limit and
        // one file already chosen the count is 0, so the toast reports a maximum of 1 and no
        // picker opens.
        if(remainCount<=0){
            Toast.makeText(
                context,
                context.getString(R.string.picker_file_error_max_count, LayoutUtil.formatNumber(maxFileCount?:1)) ,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val data = Bundle()
        fileSizeLimit?.let { data.putInt("fileSizeLimit", it) }
        // The bundle carries the remaining count, not the configured maximum, and only when a
        // maximum is set; with a maximum of 0 it carries Int.MAX_VALUE.
        maxFileCount?.let { data.putInt("maxFileCount", remainCount) }
        // The bound element must be a FormElementPhoto; the cast fails for any other element type.
        val photoElement = formElement as FormElementPhoto
        if (photoElement.canChooseFromGallery()) {
            showPickItem(context, data, formElement)
        } else {
            pickListener.pick(PickType.CAMERA, photoElement.tag, data)
        }
    }

    private fun showPickItem(context : Context, data : Bundle, formElement: BaseFormElement<*>) {
        val menu = ContextMenu(context, ActorStyle.getPrimaryColor(context))

        menu.addItem(
            R.string.showcase_input_camera,
            R.drawable.ic_camera, "camera"
        )

        menu.addItem(
            R.string.showcase_input_gallery,
            R.drawable.ic_gallery, "gallery"
        )

        // The chosen row's tag is matched against the strings passed to addItem above, and the
        // menu is closed after any choice, even one matching neither tag.
        menu.showBottomSheet { _, _, _, position ->
            val tag = menu.getItem(position.toInt()).tag
            if (tag == "camera"){
                pickListener!!.pick(PickType.CAMERA, formElement.tag, data)
            }else if (tag == "gallery"){
                pickListener!!.pick(PickType.GALLERY, formElement.tag, data)
            }
            menu.closeMenu()
        }
    }

}
