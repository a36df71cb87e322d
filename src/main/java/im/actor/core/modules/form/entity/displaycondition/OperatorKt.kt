/*
 * Maps each Operator to a localized label taken from the string resources of the given Context.
 */
@file:JvmName("OperatorKt")

package im.actor.core.modules.form.entity.displaycondition

import android.content.Context
import im.actor.sdk.R

/**
 * The when is an expression over all five constants, so a new Operator constant stops compilation
 * here until it gets a label.
 */
fun Operator.toString(context: Context): String {
    return when (this) {
        Operator.BIGGER -> context.getString(R.string.form_display_condition_operator_bigger_than)
        Operator.SMALLER -> context.getString(R.string.form_display_condition_operator_smaller_than)
        Operator.EQUAL -> context.getString(R.string.form_display_condition_operator_equal)
        Operator.REGEX -> context.getString(R.string.form_display_condition_operator_regex)
        Operator.ANY -> context.getString(R.string.form_display_condition_operator_any)
    }
}
