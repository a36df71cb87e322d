/*
 * Edits a list of form elements kept as JSON: the project's custom task fields, or the columns of
 * one table field when the fragment is made by createForTable. onCreate parses the JSON into an
 * ElementEditListStorage, sets it on the project module and hands the same storage to the form
 * module, so the form's field editor screen appends new fields straight into it. onResume redraws
 * the drag list from that storage, while drags and removals change storage.items in place. The
 * save item turns the items back into JSON and either returns them to the calling activity or
 * stores them with setCustomFields. Because storage is read from the module on every access,
 * onCreate must set it before any other method runs.
 */
package im.actor.core.modules.project.controller.settings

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
import im.actor.core.modules.form.builder.adapter.FormAdapterDraggable
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.view.entity.ElementEditListStorage
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.modules.project.ProjectModule
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectCustomFieldsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The custom fields of the project's tasks, a form schema: added from the new row in the form's
 * field editor, reordered by a drag, removed by a tap, saved from the menu. For a table field
 * (createForTable) its columns go back as "tableSchema".
 */
class CustomFieldsFragment : EntityFragment<ProjectModule, ProjectCustomFieldsFragmentBinding>(
    ActorSDKMessenger.messenger().projectModule, true
) {
    /**
     * Table mode depends only on whether a "key" argument exists, and createForTable always sets
     * one; the value under "key" is never read here.
     */
    private val isTable: Boolean
        get() = arguments?.containsKey("key") == true

    /**
     * A getter, not a stored field, so every access returns whichever list the project module
     * holds at that moment.
     */
    private val storage: ElementEditListStorage
        get() = if (isTable) module.getTempTableItemList() else module.getTempItemList()

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        setTitle(R.string.project_variable_columns_header)
        // Saved state comes first so unsaved edits survive recreation; otherwise table mode reads
        // the "value" argument and field mode reads the project's stored custom fields.
        val json = saveInstance?.getString(STATE_ITEMS)
            ?: if (isTable) requireArguments().getString("value") else module.getCustomFields(peer)
        // A null source is parsed as "[]", which gives an empty but mutable ArrayList that drags,
        // additions and removals can change in place.
        val items = ArrayList(Gson().fromJson(json ?: "[]", Array<FormElement>::class.java).toList())
        if (isTable) module.setTempTableItemList(ElementEditListStorage().apply { this.items = items })
        else module.setTempItemList(ElementEditListStorage().apply { this.items = items })
        // the field editor (the form's) adds the new field to the form module's list: this one
        with(ActorSDKMessenger.messenger().formModule) { if (isTable) tempTableItemList = storage else tempItemList = storage }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the items lets onCreate restore reorderings, removals and fields added by the
        // editor that have not been saved yet.
        outState.putString(STATE_ITEMS, Gson().toJson(storage.items))
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ProjectCustomFieldsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.customFieldsDL.setLayoutManager(LinearLayoutManager(context))
        binding.customFieldsDL.setDragListListener(object : DragListView.DragListListenerAdapter() {
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                val items = storage.items
                // The drag list has already moved the row in its own adapter, and this repeats the
                // move in storage so that saving keeps the new order. For example, [A,B,C] dragged
                // from 0 to 2: removeAt(0) leaves [B,C], then add(2, A) gives [B,C,A]. A target at
                // or beyond the list size leaves storage unchanged.
                if (fromPosition != toPosition && toPosition < items.size) items.add(toPosition, items.removeAt(fromPosition))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // the field editor adds to the list; it is drawn anew
        bindItems()
    }

    private fun bindItems() {
        // The adapter is rebuilt on every call. Its callback tells the extra new row apart from a
        // real field: the new row opens the type picker, and any other row asks to remove the
        // field by its tag.
        val adapter = FormAdapterDraggable(peer) { isNewRow, element -> if (isNewRow) pickNewFieldType() else remove(element.tag) }
        adapter.setItemList(storage.items.mapTo(ArrayList<BaseFormElement<*>>()) { it.toBaseFormElement(context) })
        binding.customFieldsDL.setAdapter(adapter, true)
    }

    private fun pickNewFieldType() {
        // The index picked in form_element_names is passed on as the field type; isTable tells the
        // editor which of the form module's lists, set in onCreate, should receive the new field.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.form_pick_field_type)
            .setItems(R.array.form_element_names) { _, type ->
                startActivity(FormIntents.openEditField(requireActivity(), null, type, isTable, null))
            }
            .show()
    }

    private fun remove(tag: String?) {
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.dialog_are_you_sure)
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                storage.removeItem(tag)
                // The adapter holds converted copies rather than storage.items itself, so it has
                // to be rebuilt to show the removal.
                bindItems()
            }.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.next, Menu.NONE, R.string.dialog_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        val schema = Gson().toJson(storage.items)
        if (isTable) {
            // Table mode stores nothing itself; the caller receives the columns as "tableSchema"
            // in the activity result.
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("tableSchema", schema))
            finishActivity()
        } else {
            // An empty list is sent as null rather than "[]", and the screen closes only once the
            // call completes.
            execute(module.setCustomFields(peer, if (storage.items.isEmpty()) null else schema)).then { finishActivity() }
        }
        return true
    }

    companion object {
        private const val STATE_ITEMS = "editedItems"

        /**
         * A null value is read by onCreate as an empty column list.
         */
        fun createForTable(key: String, value: String?) = CustomFieldsFragment().apply {
            arguments = Bundle().apply {
                putString("key", key)
                putString("value", value)
            }
        }
    }
}
