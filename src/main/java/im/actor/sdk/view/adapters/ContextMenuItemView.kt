/*
 * Shows one context menu entry, inflating ContextMenuItemBinding into itself. Every constructor
 * tints the divider image with the md_light_dividers color. Title, icon, visibility and divider
 * display are then set by ContextMenuMultiAdapter.
 */
package im.actor.sdk.view.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import im.actor.sdk.R
import im.actor.sdk.databinding.ContextMenuItemBinding

@SuppressLint("ViewConstructor")
class ContextMenuItemView : LinearLayout {
    
    /**
     * The binding is inflated in a property initializer. This runs after the super constructor and
     * before each constructor body, so binding.divider already exists when a body tints it.
     */
    val binding = ContextMenuItemBinding.inflate(LayoutInflater.from(context), this, true)
    
    constructor(context: Context) : super(context) {
        ImageViewCompat.setImageTintList(
            binding.divider,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.md_light_dividers
                )
            )
        )
    }
    
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ImageViewCompat.setImageTintList(
            binding.divider,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.md_light_dividers
                )
            )
        )
    }
    

    /**
     * All three constructors apply the same tint, so a change to the divider color must be made in
     * each one.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        ImageViewCompat.setImageTintList(
            binding.divider,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.md_light_dividers
                )
            )
        )
    }
}
