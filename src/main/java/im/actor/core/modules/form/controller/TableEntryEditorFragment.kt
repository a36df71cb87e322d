/*
 * Lets the user fill one table row with the regular form builder and returns it. onCreate reads
 * the row index. onViewCreated merges the schema with the row's values and builds the editable
 * elements. Save checks the required fields, then returns the row as JSON together with the index
 * it came in with.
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
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.databinding.FormTableEntryEditorBinding

/**
 * Fills in one row of a table field (FormIntents.openTableEntryEditor: PARAM_1 the table's
 * schema, PARAM_2 the row, PARAM_3 its index or -1 for a new row). The row goes back under
 * "record" with its index under "tableRecordIndex".
 */
class TableEntryEditorFragment : BaseEntryEditorFragment<FormTableEntryEditorBinding>(true) {

    /**
     * Echoed back unchanged so the caller knows which row this was; -1 marks a new row.
     */
    private var index = -1

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        setTitle(R.string.form_table_record)
        index = requireActivity().intent.getIntExtra("PARAM_3", -1)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FormTableEntryEditorBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        // The schema and the row values are merged into a single element list, so existing values
        // appear already filled in.
        val elements = FormBuilder.extractElementFromJson(
            Formatter.mergeJson(intent.getStringExtra("PARAM_1"), intent.getStringExtra("PARAM_2"))
        )
        collection = binding.collection
        // Whether editing is allowed comes from the group's isCanEditAdmins value. The remaining
        // arguments are fixed for table rows.
        builder = FormBuilder.buildFromJson(context, collection, elements, groupVM.isCanEditAdmins.get(), false, null, null, true, null)
        builder.peer = peer
        builder.fragment = this
        // These are set after the build, before any user action, so pickers opened from the fields
        // can reach the peer, this fragment and its pick handling.
        builder.pickListener = this
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.next, Menu.NONE, R.string.dialog_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // Lists the required elements that are still empty; when there are any, they are marked on
        // screen and nothing is returned.
        val empty = FormBuilder.getEmptyRequiredElements(builder.elements, null, true)
        if (empty.isNotEmpty()) {
            builder.setErrorMsg(empty, null, null, null, null, null)
            return true
        }
        // The row is exported as a JSON string.
        requireActivity().setResult(Activity.RESULT_OK, Intent()
            .putExtra("record", FormBuilder.exportToJson(builder.elements, true).toString())
            .putExtra("tableRecordIndex", index))
        finishActivity()
        return true
    }
}
