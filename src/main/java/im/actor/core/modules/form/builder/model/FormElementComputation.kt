/*
 * Evaluates the mXparser formula in ext["computationFormula"], using the values of other form
 * fields whose tag matches each argument name. It returns display text: the formatted result, one
 * of three error messages, or "-" when no formula is set.
 */
package im.actor.core.modules.form.builder.model

import android.content.Context

import im.actor.sdk.R
import im.actor.sdk.util.LayoutUtil

import org.mariuszgromada.math.mxparser.Expression

class FormElementComputation: BaseFormElement<FormElementComputation>() {
    companion object {
        fun createInstance(): FormElementComputation {
            return FormElementComputation().apply { type = 19 }
        }
    }

    fun getComputationResult(context: Context, allFields: List<BaseFormElement<*>>): String {
        if(ext["computationFormula"] != null && !(ext["computationFormula"] as CharSequence).isBlank()) {
            val formula = ext["computationFormula"] as String
            //Computational formula
            val computationFormula = Expression(formula)

            val nullFieldMessages = ArrayList<String>()
            // Each token the parser classifies as an argument is read as a field tag. distinctBy
            // ensures a tag used several times is looked up and defined only once.
            computationFormula
                .copyOfInitialTokens
                .filter { it.looksLike == "argument" } //get all args
                .distinctBy { it.tokenStr } //distinct args
                .forEach {
                    val id = it.tokenStr

                    val result = allFields.firstOrNull { f -> f.tag == id }
                    if(result == null) { //mean there is formula error because the tag is not exist in form
                        // An argument that names no field in the form ends the computation
                        // immediately with the syntax-error message, before any empty field is
                        // reported.
                        return context.getString(R.string.form_elm_computational_formula_syntax_error)
                    }
                    val value: String = result.value

                    // Empty fields are not defined as arguments. Their titles are collected so
                    // that all of them are reported together.
                    if(value.isBlank()) { //mean the field value is null
                        nullFieldMessages.add(result.title)
                    } else {
                        // A value that is not numeric, such as "abc", counts as 0.0 instead of
                        // producing an error.
                        val valueDouble = value.toDoubleOrNull() ?: 0.0
                        computationFormula.defineArgument(id, valueDouble)
                    }
                }

            return if(nullFieldMessages.isEmpty()) {
                val computation = computationFormula.calculate()
                // A NaN result, as 0/0 gives, is shown as the divide-by-zero message rather than
                // as a number.
                if (computation.toString().equals("NaN", ignoreCase = true)) {
                    context.getString(R.string.form_elm_computational_formula_divide_by_zero_error)
                } else {
                    LayoutUtil.formatNumber(computation.toString())
                }
            } else {
                // With empty fields titled Price and Qty, the result is the null-error text
                // followed by ": Price, Qty".
                val prefix =  context.getString(R.string.form_elm_computational_formula_null_error)
                val joinedText =
                    nullFieldMessages.joinToString(prefix = ": ", separator = ", ")
                prefix + joinedText
            }
        }
        return "-"
    }
}
