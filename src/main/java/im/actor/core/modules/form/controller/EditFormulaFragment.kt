/*
 * Lets the user type a computed field's formula and returns it through the activity result.
 * onViewCreated fills the box with the current formula and puts the other usable fields into its
 * hint. The save menu item runs mXparser's lexical check and returns the trimmed text only when
 * that check passes.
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
import im.actor.core.modules.form.FormModule
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.core.modules.common.controller.EntityFragment
import org.mariuszgromada.math.mxparser.Expression

/**
 * Edits the formula of a computed field (FormIntents.openFormulaEditor: PARAM_1 its tag, PARAM_2
 * the formula, PARAM_3 inside a table). Other fields are named by their tags; the formula goes
 * back under "result" once mXparser reads it.
 */
class EditFormulaFragment : EntityFragment<FormModule, DialogWithEditTextBinding>(ActorSDKMessenger.messenger().formModule, true) {

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        setTitle(R.string.form_formula)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        DialogWithEditTextBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        // PARAM_3 picks the table's column list instead of the form's fields, so a formula inside
        // a table refers to sibling columns.
        val fields = if (intent.getBooleanExtra("PARAM_3", false)) module.tempTableItemList.items else module.tempItemList.items
        binding.dialogTitle.setText(intent.getStringExtra("PARAM_2"))
        // The hint lists the other fields of type 3 as "tag: title", joined by commas. The edited
        // field itself is left out.
        binding.dialogTitle.hint = fields.filter { it.tag != intent.getStringExtra("PARAM_1") && it.type == 3 }
            .joinToString(", ") { "${it.tag}: ${it.title}" }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.next, Menu.NONE, R.string.dialog_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // Trimmed before the check, so the returned formula carries no surrounding spaces.
        val formula = binding.dialogTitle.text.toString().trim()
        // checkLexSyntax tests only the token structure, not whether the tags name real fields. On
        // failure the screen stays open.
        if (!Expression(formula).checkLexSyntax()) {
            toast(R.string.form_elm_computational_formula_syntax_error)
            return true
        }
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("result", formula))
        finishActivity()
        return true
    }
}
