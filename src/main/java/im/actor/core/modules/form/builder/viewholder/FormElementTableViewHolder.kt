/*
 * Shows a table field as a list of row cards and lets rows be added, edited or removed. `bind`
 * builds a `TableRecordsAdapter` whose callback either drops a row and stores the rest through
 * `update`, or sends that row to the `PickListener` for editing. The add button sends an empty row
 * with index -1. `bindTableRecyclerView` turns the stored JSON into cards by merging each row with
 * the schema, so every column shows.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.adapter.TableRecordsAdapter
import im.actor.runtime.json.JSONArray
import im.actor.sdk.R

/**
 * Rows of values with the columns of the table's schema. The value is a JSON array of rows, each
 * row an array of {tag, value}; a row is added or edited on TableEntryEditorFragment.
 */
class FormElementTableViewHolder(
    v: View,
    private val pickListener: PickListener?,
    private val reloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : FormElementValueViewHolder(v, reloadListener, validateListener) {

    /**
     * One column of one row, as a table card shows it.
     */
    data class TableRecordData(val tag: String, val title: String?, val type: Int, val value: String)

    /**
     * The list holding one card per stored row; it is hidden while the value is blank.
     */
    private val records: RecyclerView = v.findViewById(R.id.formElementValueRV)

    override fun bind(position: Int, input: BaseFormElement<*>, context: Context, isEnable: Boolean) {
        super.bind(position, input, context, isEnable)
        /**
         * The callback gets the row index and whether it was a remove. The value is parsed again
         * on each call, so it works on the value as it is at that moment, not at bind time.
         */
        val adapter = TableRecordsAdapter(isEnable) { index, remove ->
            val rows = JSONArray(input.value)
            if (remove) {
                val left = JSONArray()
                // Copies every row but the removed one, in order. For example, removing index 1 of
                // three rows keeps rows 0 and 2.
                for (i in 0 until rows.length()) if (i != index) left.put(rows.get(i))
                // Removing the last row stores an empty string rather than "[]", so the blank
                // checks in `bind` hide the list.
                update(input, if (left.length() == 0) "" else left.toString())
            } else {
                // An edit passes the row's own JSON and its index so the editor can write it back
                // in place.
                edit(input, rows.get(index).toString(), index)
            }
        }
        adapter.formElement = input
        /**
         * `peer` comes from the base holder and may be null; the adapter only gets it when set.
         */
        peer?.let { adapter.setPeer(it) }
        records.layoutManager = LinearLayoutManager(context)
        records.adapter = adapter
        records.visibility = if (input.value.isBlank()) View.GONE else View.VISIBLE
        if (input.value.isNotBlank()) bindTableRecyclerView(records, adapter, input.schema, input.value)
        /**
         * The add button ignores taps on a disabled form, like the title and value clicks of the
         * base row.
         */
        itemView.findViewById<View>(R.id.formElementAdd).setOnClickListener { if (isEnable) pick(input, context) }
    }

    /**
     * The value text stays empty; the rows show in the list instead.
     */
    override fun display(input: BaseFormElement<*>) = ""

    /**
     * Index -1 with an empty row means a new row.
     */
    override fun pick(input: BaseFormElement<*>, context: Context) = edit(input, "[]", -1)

    private fun edit(input: BaseFormElement<*>, record: String, index: Int) {
        val data = Bundle()
        // A missing schema is sent as an empty column list.
        data.putString("schema", input.schema ?: "[]")
        data.putString("record", record)
        data.putInt("table_record_index", index)
        pickListener?.pick(PickType.TABLE, input.tag, data)
    }

    companion object {
        /**
         * Fills the adapter with one card per row: each column of the schema with the row's
         * value, "-" when it has none.
         */
        fun bindTableRecyclerView(recyclerView: RecyclerView, adapter: TableRecordsAdapter, schema: String?, value: String) {
            val rows = JSONArray(value)
            val cards = ArrayList<ArrayList<TableRecordData>>()
            for (i in 0 until rows.length()) {
                // Each row is merged with the schema before being split into elements, so columns
                // with no value in this row still appear.
                val columns = FormBuilder.extractElementFromJson(Formatter.mergeJson(schema, rows.get(i).toString()))
                cards.add(columns.mapTo(ArrayList()) {
                    TableRecordData(it.tag, it.title, it.type, it.value.ifBlank { "-" })
                })
            }
            // Setting the adapter here as well lets callers outside `bind` use this on their own
            // list.
            recyclerView.adapter = adapter
            adapter.setCards(cards)
        }
    }
}
