package im.actor.core.modules.form.builder.viewholder

import android.view.View

/**
 * A title that starts a part of the form.
 */
class FormElementHeaderViewHolder(v: View) : FormElementValueViewHolder(v, null, null)
