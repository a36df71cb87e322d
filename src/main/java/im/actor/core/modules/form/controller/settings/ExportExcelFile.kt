/*
 * Builds the Excel export off the main thread. It reads the schema and the entries between
 * fragment.sd and fragment.ed, which the date click handlers set; the end date is the last
 * millisecond of its day. It works out each field's header columns, then writes a row per entry.
 * Progress and the final outcome are posted back on Dispatchers.Main through exportToExcelDone or
 * failExport. The fragment's font and format are set here before any cell is written.
 */
package im.actor.core.modules.form.controller.settings

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.FormElementCascadeComboBox
import im.actor.core.modules.form.builder.model.FormElementPickerDate
import im.actor.core.modules.form.builder.model.FormElementPickerTime
import im.actor.core.modules.form.entity.CascadeData
import im.actor.core.modules.form.entity.CascadeLevel
import im.actor.core.modules.form.util.Formatter
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage
import im.actor.runtime.json.JSONArray
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ProgressDialog
import jxl.Workbook
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableWorkbook
import jxl.write.thinBorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Writes the entries of the chosen dates to an Excel sheet: a header row (sender, date, then each
 * exported field; divisions and cascade lists take a column per level), then a row per entry.
 * Table fields are written as text, one line per table row, as in the CSV.
 */
internal suspend fun exportExcelFile(fragment: ExportFragment, filename: String, progressDialog: ProgressDialog) {
    // Held outside the try, so the catch can close a workbook that was created but never written.
    var openWorkbook: WritableWorkbook? = null
    try {
        val module = fragment.module
        val peer = fragment.peer
        val schema = module.getSchema(peer)
        val entries = module.getEntriesDateFilter(peer, fragment.sd, fragment.ed)
        // Only the types the fragment supports are exported; every other step walks this same
        // list.
        val fields = FormBuilder.extractElementFromJson(schema).filter { fragment.isSupported(it.type) }
        fragment.font = WritableFont(WritableFont.ARIAL, 10)
        // Every cell on the sheet uses this 10-point Arial format with a thin border.
        fragment.format = WritableCellFormat(fragment.font).thinBorder()
        val format = fragment.format
        val workbook = Workbook.createWorkbook(File(filename)).also { openWorkbook = it }
        val sheet = workbook.createSheet(fragment.getString(R.string.form_submissions), 0)
        // Maps each field tag to its column titles, so a field's column count is the size of its
        // list. Type 21 gets four fixed levels, type 22 reads its "cascadeLevels" JSON, and any
        // other type gets one column under its title.
        val levels = fields.associate { field ->
            field.tag to when (field.type) {
                21 -> listOf(R.string.form_elm_province, R.string.form_elm_township, R.string.form_city_or_district, R.string.form_elm_village)
                    .map { CascadeLevel(fragment.getString(it)) }
                // The anonymous TypeToken subclass keeps the List<CascadeLevel> type for Gson at
                // runtime.
                22 -> Gson().fromJson<List<CascadeLevel>>(field.getExt("cascadeLevels") ?: "[]", object : TypeToken<List<CascadeLevel>>() {}.type)
                else -> listOf(CascadeLevel(field.title ?: ""))
            }
        }
        sheet.addCell(Label(0, 0, fragment.getString(R.string.form_entry_sender), format))
        sheet.addCell(Label(1, 0, fragment.getString(R.string.form_entry_send_date), format))
        // Columns 0 and 1 hold the sender and the date. With a text field followed by a type 21
        // field, the header runs from the text field at column 2 to the four levels at columns 3
        // to 6.
        var col = 2
        fields.forEach { field ->
            levels.getValue(field.tag).forEach { sheet.addCell(Label(col++, 0, it.name, format)) }
        }
        val progress = Ref.IntRef()
        entries.forEachIndexed { index, entry ->
            val row = index + 1
            sheet.addCell(Label(0, row, ActorSDKMessenger.users().get(entry.senderId.toLong()).completeName.get(), format))
            sheet.addCell(Label(1, row, ActorSDKMessenger.messenger().formatter.formatDateFull(entry.date), format))
            // An entry with null data counts as an empty array, so each of its cells comes out
            // blank.
            val data = JSONArray(entry.data ?: "[]")
            col = 2
            fields.forEach { field ->
                val value = Formatter.findFieldByTag(data, field.tag)?.optString("value").orEmpty()
                when (field.type) {
                    21 -> fragment.writeCountryDivisionToSheet(sheet, col, row, DivisionsStorage.getDatabase().getDivisionsExport(value))
                    22 -> {
                        val selections = Ref.ObjectRef<ArrayList<CascadeData>>().apply { element = arrayListOf() }
                        // The Ref holders let the helper fill in the chosen levels. take() keeps
                        // the cells within the columns declared in the header.
                        ExportExcelCascadeSuspend(Ref.ObjectRef<String>().apply { element = value }, selections, field as FormElementCascadeComboBox, fragment).run()
                        selections.element.take(levels.getValue(field.tag).size).forEachIndexed { i, data ->
                            sheet.addCell(Label(col + i, row, data.name, format))
                        }
                    }
                    else -> {
                        val text = when {
                            // A blank value of type 11 is written as the "no" text; blanks of
                            // other types stay empty.
                            value.isBlank() -> if (field.type == 11) fragment.getString(R.string.dialog_no) else ""
                            field.type == 7 -> FormElementPickerDate.createInstance().apply { setValue(value) }.getRepresentation()
                            field.type == 8 -> FormElementPickerTime.createInstance().apply { setValue(value) }.getRepresentation()
                            // A type 20 value is turned into text by getTableRecords with the
                            // field's schema.
                            field.type == 20 -> fragment.getTableRecords(value, field.schema ?: "[]")
                            else -> value
                        }
                        sheet.addCell(Label(col, row, text, format))
                    }
                }
                // Advances by the header width for this field, whatever number of cells was
                // written, so later fields stay under their own titles.
                col += levels.getValue(field.tag).size
            }
            progress.element = row
            // Progress is reported after each row, on the main thread.
            withContext(Dispatchers.Main) {
                ExportExcelProgressSuspend(progressDialog, entries, progress, fragment).run()
            }
        }
        workbook.write()
        workbook.close()
        // Cleared after a successful close, so a later failure does not close the workbook a
        // second time.
        openWorkbook = null
        withContext(Dispatchers.Main) {
            exportToExcelDone(progressDialog, fragment, filename)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // runCatching stops an error during close from hiding the original failure.
        runCatching { openWorkbook?.close() }
        withContext(Dispatchers.Main) {
            failExport(progressDialog, fragment)
        }
    }
}
