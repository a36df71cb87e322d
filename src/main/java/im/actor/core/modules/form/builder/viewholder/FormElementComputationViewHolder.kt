package im.actor.core.modules.form.builder.viewholder

import android.view.View

/**
 * Shows the value its formula gives (FormBuilder.computeCalculationElementIfNeeded).
 */
class FormElementComputationViewHolder(v: View) : FormElementValueViewHolder(v, null, null)
