package im.actor.core.modules.project.controller

import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import androidx.core.widget.ImageViewCompat

class AddChecklistTextWatcher(
    private val fragment: TaskEditFragment,
    private val blueColorState: ColorStateList,
    private val greyColorState: ColorStateList
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        with(fragment.binding) {
            with(addChecklistItem) {
                val (colorState, enabled) = if (s != null && s.toString().trim().isNotEmpty()) {
                    blueColorState to true
                } else {
                    greyColorState to false
                }
                ImageViewCompat.setImageTintList(this, colorState)
                isEnabled = enabled
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
