package im.actor.core.modules.form.builder.viewholder

import android.view.View

/**
 * The designer's "add a field" row; FormAdapterDraggable handles its taps.
 */
class FormElementNewRowViewHolder(v: View) : BaseViewHolder(v, null)
