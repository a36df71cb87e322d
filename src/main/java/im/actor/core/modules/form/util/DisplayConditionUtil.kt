/*
 * Evaluates and checks display-condition formulas of form elements with mXparser. Each condition
 * id in a DisplayCondition's formula is replaced by 0 or 1, which evaluateSingleCondition computes
 * from an element's value and the condition's operator and constant, and the resulting expression
 * is calculated. isFormulaValid runs the same substitution with sample values to check syntax.
 * getConditionSpan marks the ids in the formula text for display.
 */
package im.actor.core.modules.form.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.displaycondition.Condition
import im.actor.core.modules.form.entity.displaycondition.DisplayCondition
import im.actor.core.modules.form.entity.displaycondition.Operator
import im.actor.core.modules.form.view.DisplayConditionSpan
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.sdk.util.DateUtils
import org.mariuszgromada.math.mxparser.Expression
import java.util.regex.Pattern

object DisplayConditionUtil {

    /**
     * Returns the formula text with a DisplayConditionSpan over the first occurrence of each
     * condition id. A null model gives an empty string, and ids absent from the formula get no
     * span.
     */
    fun getConditionSpan(model: DisplayCondition?, allElements: List<FormElement>, context: Context): SpannableString {

        val formula = model?.formula ?: ""
        val string = SpannableString(formula)

        model?.conditions?.forEach { condition ->
            val start = string.indexOf(condition.id)
            val end = start + condition.id.length

            if (start != -1) {
                // The flag is computed over every condition of the model, so all spans share it.
                // It is true when any condition's fieldTag matches no element tag.
                val isError = model.conditions!!.isNotEmpty() && model.conditions!!.any { condition ->
                    !allElements.any { element -> element.tag == condition.fieldTag }
                }
                val span = DisplayConditionSpan(condition, isError, context)
                string.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return string
    }

    fun isFormulaValid(
        conditionModel: DisplayCondition,
        elements: List<FormElement>, context: Context
    ): Boolean {
        val formula = (conditionModel.formula ?: "").replace(" ", "")

        if (formula.isEmpty()) {
            return false
        }

        if (conditionModel.conditions.isNullOrEmpty()) {
            return false
        }

        if (formula.contains("&&") || formula.contains("||")) {
            return false
        }

        // mXparser reads ~ as logical negation, so ! is rewritten before substitution.
        var formula1Replaced = formula.replace("!", "~")

        // Longer ids are replaced first so that an id which prefixes another does not corrupt it.
        // With ids c1 and c12, replacing c1 first would turn c12 into 12 or 02. A condition whose
        // element is missing, or whose type has no sample value, makes the formula invalid.
        conditionModel.conditions?.sortedByDescending { it.id.length }?.forEach { condition ->
            val element = elements.find { element -> element.tag == condition.fieldTag }?.toBaseFormElement(context)
                ?: return false

            // Sample value per element type, used only to check the formula syntax
            val testValue = when (element.type) {
                1 -> "test"
                2 -> "test"
                3 -> "1"
                7 -> "1"
                8 -> "1"
                9 -> "test"
                10 -> "test"
                11 -> "test"
                16 -> "test"
                else -> return false
            }
            element.setValue(testValue)

            val result = evaluateSingleCondition(condition, element)

            formula1Replaced = formula1Replaced.replace(condition.id, result.toString())
        }

        // Each id has become a single digit, so two digits in a row mean that ids or numbers stand
        // next to each other without an operator. For example, c1c2 becomes 10.
        if (Regex("\\d{2,}").containsMatchIn(formula1Replaced)) {
            return false
        }

        return Expression(formula1Replaced).checkSyntax()
    }

    /**
     * Returns every other element whose parsed display conditions contain one whose fieldTag
     * equals elementTag. Elements for which JsonProcessor gives no model are left out.
     */
    fun getRelatedConditionElements(elementTag: String, allElements: List<FormElement>): List<FormElement> {
        return allElements.filter {
            it.tag != elementTag && JsonProcessor.getDisplayConditionsFromJson(it.displayConditions)?.let { conditionModel ->
                conditionModel.conditions?.any { condition ->
                    condition.fieldTag == elementTag
                }
            } ?: false
        }
    }

    /**
     * Returns true only when the substituted formula calculates to exactly 1.0. A condition whose
     * element is not in the list counts as 1, so c1&c2 with c2's element absent and c1 true
     * becomes 1&1.
     */
    fun evaluateDisplayCondition(
        conditionModel: DisplayCondition,
        elements: List<BaseFormElement<*>>
    ): Boolean {
        var formula = (conditionModel.formula ?: "").replace("!", "~")
        conditionModel.conditions?.sortedByDescending { it.id.length }?.forEach { condition ->
            val element = elements.find { it.getTag() == condition.fieldTag }

            val result = element?.let {
                evaluateSingleCondition(condition, it)
            } ?: "1"

            formula = formula.replace(condition.id, result.toString())
        }

        val expression = Expression(formula)
        val result = expression.calculate()

        return result == 1.0
    }

    /**
     * Returns 1 when the value satisfies the operator against the constant and the element is not
     * gone; otherwise it returns 0. An empty value fails every operator.
     */
    private fun evaluateSingleCondition(condition: Condition, element: BaseFormElement<*>): Int {
        var value = element.getValue()
        val operator = condition.operator
        var constant = condition.constant

        // For type 7, both value and constant are parsed as longs and normalised through DateUtils
        // before comparing. Blank ones are left unchanged.
        if(element.type == 7) {
            value = if(value.isNotBlank()) {
                DateUtils.getStartDateIgnoreCalendarType(value.toLong()).toString()
            } else {
                value
            }
            constant = if(!constant.isNullOrBlank()) {
                DateUtils.getStartDateIgnoreCalendarType(constant.toLong()).toString()
            } else {
                constant
            }
        }

        val operatorResult = when (operator) {
            Operator.EQUAL -> {
                if(value.isEmpty()) {
                    false
                } else if(element.type == 10){
                    // Type 10 compares comma-separated lists regardless of order. Constant "a, b"
                    // matches value "b,a", but value "a,a" fails, because the intersection has one
                    // item for two values.
                    val constantList = constant!!.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    val valueList = value.split(",").map { it.trim() }.filter { it.isNotEmpty() }

                    constantList.size == valueList.size && constantList.intersect(valueList).size == valueList.size
                } else {
                    constant == value
                }
            }
            Operator.BIGGER -> {
                if(value.isEmpty()) {
                    false
                } else {
                    // The comparison is built as an expression string, such as value 5 and
                    // constant 3 with the operator's symbol between them. It holds when mXparser
                    // returns 1.0.
                    Expression(value + operator.operator + constant).calculate() == 1.0
                }
            }
            Operator.SMALLER -> {
                if(value.isEmpty()) {
                    false
                } else {
                    Expression(value + operator.operator + constant).calculate() == 1.0
                }
            }
            Operator.REGEX -> {
                value.isNotEmpty() && Pattern.matches(constant!!, value)
            }
            Operator.ANY -> {
                value.isNotEmpty()
            }
        }

        return if (!operatorResult) {
            0
        } else {
            if (element.isGone()) {
                0
            } else
                1
        }
    }

    /**
     * These are the same nine element types that isFormulaValid has a sample value for.
     */
    fun getValidElementTypeForDisplayCondition() = listOf(
        3,
        9,
        10,
        1,
        2,
        11,
        7,
        16,
        8
    )
}
