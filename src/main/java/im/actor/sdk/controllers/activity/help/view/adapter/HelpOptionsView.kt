/*
 * A ConstraintLayout that inflates its options layout into itself and attaches it as a child in
 * each of its three constructors. setText then fills the icon, title and definition in one call.
 */
package im.actor.sdk.controllers.activity.help.view.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import im.actor.sdk.databinding.HelpOptionsViewBinding

class HelpOptionsView : ConstraintLayout {

    private val binding: HelpOptionsViewBinding

    constructor(context: Context) : super(context) {
        // Inflating with this as parent and attachToRoot true makes the inflated views children of
        // this layout.
        binding = HelpOptionsViewBinding.inflate(LayoutInflater.from(this.context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = HelpOptionsViewBinding.inflate(LayoutInflater.from(this.context), this, true)

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        binding = HelpOptionsViewBinding.inflate(LayoutInflater.from(this.context), this, true)
    }

    /**
     * iconId must be a drawable resource id, because setImageResource resolves it from the app's
     * resources.
     */
    fun setText(title: String, definition: String, iconId: Int) {
        binding.iconIV.setImageResource(iconId)
        binding.titleTV.text = title
        binding.definitionTV.text = definition
    }
}
