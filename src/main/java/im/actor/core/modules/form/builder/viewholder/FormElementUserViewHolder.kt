/*
 * Shows a field of chosen users as their names. On a tap of the row or its add button, it hands
 * the current id list and an optional limit to the `PickListener` under `PickType.USER`.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.os.Bundle
import android.view.View
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementUser
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Members picked from the group (FormUserSelectorFragment); the value holds their ids.
 */
class FormElementUserViewHolder(
    v: View,
    private val pickListener: PickListener?,
    reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    override fun bind(position: Int, input: BaseFormElement<*>, context: Context, isEnable: Boolean) {
        super.bind(position, input, context, isEnable)
        // The add button ignores taps while the form is disabled.
        itemView.findViewById<View>(R.id.formElementAdd).setOnClickListener { if (isEnable) pick(input, context) }
    }

    /**
     * Strips the brackets and splits on commas, so both "[12, 7]" and "12,7" give ids 12 and 7,
     * shown as their names joined by ", ". Parts that are not whole numbers are dropped.
     */
    override fun display(input: BaseFormElement<*>): String =
        input.value.removeSurrounding("[", "]").split(",").mapNotNull { it.trim().toIntOrNull() }
            .joinToString(", ") { ActorSDKMessenger.users().get(it.toLong()).name.get() }

    override fun pick(input: BaseFormElement<*>, context: Context) {
        val data = Bundle()
        data.putString("SELECTED_USERS_ID", input.value)
        (input as FormElementUser).maxUserCount?.let { data.putInt("MAX_USER_COUNT", it) }
        pickListener?.pick(PickType.USER, input.tag, data)
    }
}
