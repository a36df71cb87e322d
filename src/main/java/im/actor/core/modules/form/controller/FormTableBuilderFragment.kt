/*
 * Edits a table field's columns in module.tempTableItemList, which the column editor screen
 * shares. onCreate loads that list, the drag listener reorders it, onResume redraws it, and save
 * serializes it back to the caller. onSaveInstanceState writes the list out so that onCreate can
 * restore it after recreation. The tap callback either asks for a new column type or opens an
 * existing column.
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.woxthebox.draglistview.DragListView
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.adapter.FormAdapterDraggable
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.sdk.R
import im.actor.sdk.databinding.FormTableBuilderFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Designs the columns of a table field (FormIntents.openTableEditor): like the form designer
 * with one page. The columns go back as a schema under "tableSchema".
 */
class FormTableBuilderFragment : EntityFragment<FormModule, FormTableBuilderFragmentBinding>(ActorSDKMessenger.messenger().formModule, true) {

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        setTitle(R.string.form_table_columns)
        // The source order is saved state, then the initTemplateJson argument, then an empty
        // array. Wrapping the result in an ArrayList keeps the list mutable for drag moves.
        module.tempTableItemList.items = ArrayList(
            Gson().fromJson(saveInstance?.getString("tableItemsJson") ?: requireArguments().getString("initTemplateJson") ?: "[]", Array<FormElement>::class.java).toList()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps column edits across recreation, because the temporary list itself lives in the
        // module.
        outState.putString("tableItemsJson", Gson().toJson(module.tempTableItemList.items))
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FormTableBuilderFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.formTableBuilderListDL.setLayoutManager(LinearLayoutManager(context))
        binding.formTableBuilderListDL.setDragListListener(object : DragListView.DragListListenerAdapter() {
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                val items = module.tempTableItemList.items
                // Moves the dragged column. In [a, b, c], a drag from 0 to 2 removes a to give [b,
                // c], then inserts it at 2 to give [b, c, a]. A drop at or past the list end
                // changes nothing.
                if (fromPosition != toPosition && toPosition < items.size) items.add(toPosition, items.removeAt(fromPosition))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A new adapter is built on every resume, so columns added or changed in the column screen
        // show up on return.
        val adapter = FormAdapterDraggable(peer) { isNewRow, element ->
            if (isNewRow) pickNewColumnType() else openColumn(element.tag, element.type)
        }
        // Each stored element is converted to its builder model for display.
        adapter.setItemList(module.tempTableItemList.items.mapTo(ArrayList<BaseFormElement<*>>()) { it.toBaseFormElement(context) })
        binding.formTableBuilderListDL.setAdapter(adapter, true)
    }

    private fun pickNewColumnType() {
        val names = resources.getStringArray(R.array.form_element_names)
        // a table holds no table
        val types = names.indices.filter { it != BaseFormElement.TYPE_TABLE }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.form_pick_field_type)
            .setItems(types.map { names[it] }.toTypedArray()) { _, which -> openColumn(null, types[which]) }
            .show()
    }

    private fun openColumn(tag: String?, type: Int) {
        // A null tag opens a new column; true marks the column as inside a table, and there is no
        // page tag.
        startActivity(FormIntents.openEditField(requireActivity(), tag, type, true, null))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.next, Menu.NONE, R.string.dialog_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        // The returned schema is the JSON of the columns in their current order.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("tableSchema", Gson().toJson(module.tempTableItemList.items)))
        finishActivity()
        return true
    }

    companion object {
        /**
         * dbId is the table field's tag; initTemplateJson its present columns, if any.
         */
        fun createForTable(dbId: String, initTemplateJson: String?) = FormTableBuilderFragment().apply {
            arguments = Bundle().apply {
                putString("dbId", dbId)
                putString("initTemplateJson", initTemplateJson)
            }
        }
    }
}
