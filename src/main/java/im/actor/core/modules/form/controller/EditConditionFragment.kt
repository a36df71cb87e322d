/*
 * Builds a field's display condition in memory and hands it back through the activity result.
 * onViewCreated seeds the conditions list and the formula box from the intent. The add button
 * walks through dialogs in order: pickField, then pickOperator, then enterValue, which is skipped
 * for ANY. add then stores the condition under a free letter and ANDs that letter onto the
 * formula, and showConditions redraws the list after each change. The conditions list is the only
 * state held here; the formula lives in the text box, so the user may rewrite it until save checks
 * it.
 */
package im.actor.core.modules.form.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.entity.displaycondition.Condition
import im.actor.core.modules.form.entity.displaycondition.DisplayCondition
import im.actor.core.modules.form.entity.displaycondition.Operator
import im.actor.core.modules.form.entity.displaycondition.toString
import im.actor.core.modules.form.util.DisplayConditionUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.FormEditConditionBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Edits when a field is shown (FormIntents.openEditCondition: PARAM_1 its DisplayCondition,
 * PARAM_2 its tag). Each condition compares another field with a value and is named by a letter;
 * the formula joins the letters with & | ! and brackets. The result goes back under "result", or
 * "deleted" when the conditions are removed.
 */
class EditConditionFragment : EntityFragment<FormModule, FormEditConditionBinding>(ActorSDKMessenger.messenger().formModule, true) {

    /**
     * Conditions in the order they were added; their ids are the letters that the formula refers
     * to.
     */
    private val conditions = ArrayList<Condition>()

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        setTitle(R.string.form_display_conditions)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FormEditConditionBinding.inflate(inflater, container, false)

    /**
     * Recomputed on every read from the form's temporary item list, so it reflects the form as it
     * stands now.
     */
    private val fields
        get() = module.tempItemList.items.filter {
            // Leaves out the field being edited, so a field cannot be made to depend on itself,
            // and keeps only the types DisplayConditionUtil accepts.
            it.tag != requireActivity().intent.getStringExtra("PARAM_2") &&
                    it.type in DisplayConditionUtil.getValidElementTypeForDisplayCondition()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or non-DisplayCondition extra gives null, so the screen starts with no
        // conditions and an empty formula.
        val model = requireActivity().intent.getSerializableExtra("PARAM_1") as? DisplayCondition
        model?.conditions?.let { conditions.addAll(it) }
        binding.formEditConditionFormulaET.setText(model?.formula)
        binding.formEditConditionAddBT.setOnClickListener { pickField() }
        showConditions()
    }

    private fun showConditions() {
        // One line per condition, for example "A: <field title> <operator text> 18". The title
        // falls back to the tag when the field is no longer among the fields, and a null constant
        // (ANY) prints as nothing.
        binding.formEditConditionListTV.text = conditions.joinToString("\n") { condition ->
            val title = fields.firstOrNull { it.tag == condition.fieldTag }?.title ?: condition.fieldTag
            "${condition.id}: $title ${condition.operator.toString(requireContext())} ${condition.constant ?: ""}"
        }
    }

    private fun pickField() {
        // Copied once because the getter recomputes, so the index the dialog returns points into
        // exactly the list that was shown.
        val fields = fields
        MaterialAlertDialogBuilder(requireContext())
            .setItems(fields.map { it.title ?: it.tag }.toTypedArray()) { _, which -> pickOperator(fields[which].tag!!) }
            .show()
    }

    private fun pickOperator(fieldTag: String) {
        // The dialog position indexes this same array, so the chosen operator matches the row that
        // was tapped.
        val operators = Operator.values()
        MaterialAlertDialogBuilder(requireContext())
            .setItems(operators.map { it.toString(requireContext()) }.toTypedArray()) { _, which ->
                if (operators[which] == Operator.ANY) add(fieldTag, Operator.ANY, null) else enterValue(fieldTag, operators[which])
            }
            .show()
    }

    private fun enterValue(fieldTag: String, operator: Operator) {
        val input = EditText(requireContext())
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.form_condition_value)
            .setView(input)
            .setPositiveButton(R.string.dialog_ok) { _, _ -> add(fieldTag, operator, input.text.toString()) }
            .show()
    }

    private fun add(fieldTag: String, operator: Operator, constant: String?) {
        // Takes the first letter from A to Z that no condition uses. With A and C present, the new
        // id is B, which fills gaps left by removed conditions.
        val id = ('A'..'Z').map { it.toString() }.first { letter -> conditions.none { it.id == letter } }
        conditions.add(Condition(id, fieldTag, operator, constant))
        val formula = binding.formEditConditionFormulaET.text.toString()
        // A blank formula becomes just the new id; otherwise the id is ANDed on, so "A | C"
        // becomes "A | C & B".
        binding.formEditConditionFormulaET.setText(if (formula.isBlank()) id else "$formula & $id")
        showConditions()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Delete is an overflow item, while save is shown in the toolbar.
        menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.dialog_delete)
        menu.add(Menu.NONE, R.id.next, Menu.NONE, R.string.dialog_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the "deleted" flag is returned; the caller decides what removal means.
            R.id.delete -> requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("deleted", true))
            R.id.next -> {
                // Copies the list so that the returned model does not share this fragment's list.
                val model = DisplayCondition(binding.formEditConditionFormulaET.text.toString(), ArrayList(conditions))
                // Validated against every field of the form, not just the pickable ones. When
                // invalid, the screen stays open and the event still counts as handled.
                if (!DisplayConditionUtil.isFormulaValid(model, module.tempItemList.items, requireContext())) {
                    toast(R.string.form_condition_invalid)
                    return true
                }
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("result", model))
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached by both delete and a valid save; the invalid case has already returned.
        finishActivity()
        return true
    }
}
