/*
 * Writes a project's tasks into an Excel workbook with the JXL library. `export` first builds an
 * ordered list of column entries: fixed task columns, special fields the project enables, then
 * supported custom form fields. It writes a three-row header block and then, for every task that
 * passes the fragment's date filters, a block of rows whose height is set by its tallest
 * multi-value column. `run` wraps `export`; the `workbook` field lets a failure midway close the
 * open workbook. Progress, completion and failure are reported on the main dispatcher.
 */
package im.actor.core.modules.project.controller.settings

import androidx.lifecycle.ViewModelProvider

import com.google.firebase.crashlytics.FirebaseCrashlytics

import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ProgressDialog

import java.io.File

import jxl.Workbook
import jxl.write.Label
import jxl.write.WritableCell
import jxl.write.WritableWorkbook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExportToExcelTask(
    private val filename: String,
    private val fragment: ProjectExportPickerFragment,
    private val progressDialog: ProgressDialog
) {

    /**
     * Holds the workbook only while it is open, so `run`'s failure path can close it; it is reset
     * to null after a normal close.
     */
    private var workbook: WritableWorkbook? = null

    private suspend fun export() {
        val file = File(filename)
        // Any earlier export at the same path is removed before a new workbook is created there;
        // the result of `delete` is not checked.
        if (file.exists()) file.delete()

        val wb = Workbook.createWorkbook(File(filename))
        workbook = wb

        // Uses the group's name as the sheet title, or the finance string when the group or its
        // name is missing. A null `peer` throws here, and `run` handles that.
        val sheetTitle = ActorSDKMessenger.groups().getOrNull(fragment.peer!!.peerId.toLong())
            ?.name?.get() ?: fragment.getString(R.string.finance)

        val sheet = wb.createSheet(sheetTitle, 0)
        val formats = fragment.Formats()
        // Build the column entries: titles and value extractors
        val specialFields = ActorSDKMessenger.messenger().projectModule.getSpecialFields(fragment.peer!!)
        // An absent custom-field definition is parsed as an empty string.
        val root = FormBuilder.extractElementFromJson(
            ActorSDKMessenger.messenger().projectModule.getCustomFields(fragment.peer!!) ?: ""
        )
        // Only custom fields whose type the fragment supports can become columns.
        val customFields = root.filter { fragment.isSupported(it.type) }
        val statuses = fragment.resources.getStringArray(R.array.project_task_status_options)

        val entries = mutableListOf<ExportEntry>()

        entries.add(ExportSingle(fragment.getString(R.string.project_row), ExportRowColumn()))

        entries.add(ExportSingle(fragment.getString(R.string.project_task_creation_date), ExportCreationDateColumn()))

        entries.add(ExportSingle(fragment.getString(R.string.project_task_creator), ExportCreatorColumn()))

        entries.add(ExportSingle(fragment.getString(R.string.project_list), ExportListColumn()))

        entries.add(ExportSingle(fragment.getString(R.string.project_task), ExportTaskColumn()))

        entries.add(ExportSingle(fragment.getString(R.string.project_status), ExportStatusColumn(statuses)))

        entries.add(ExportSingle(fragment.getString(R.string.project_task_desc), ExportTaskDescColumn()))

        if (specialFields.contains("startDate")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_start_date), ExportStartDateColumn()))
        }

        if (specialFields.contains("dueDate")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_due_date), ExportDueDateColumn()))
        }

        // Tags and assignee entries have a blank header and one title, so their header cell covers
        // rows 1–2 like a single column. Their data, however, may fill several rows per task.
        entries.add(ExportEntry("", listOf(fragment.getString(R.string.project_task_tags)), ExportTagsColumn()))

        entries.add(ExportEntry("", listOf(fragment.getString(R.string.project_assignee)), ExportAssigneeColumn()))

        if (specialFields.contains("weight")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_task_weight), ExportWeightColumn()))
        }

        if (specialFields.contains("budget")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_task_budget), ExportBudgetColumn()))
        }

        if (specialFields.contains("estimatedTime")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_task_estimated_time), ExportEstimatedTimeColumn()))
        }

        if (specialFields.contains("spentTime")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_task_spent_time), ExportSpentTimeColumn()))
        }

        if (specialFields.contains("progress")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_task_progress), ExportProgressColumn()))
        }

        if (specialFields.contains("checklist")) {
            entries.add(ExportSingle(fragment.getString(R.string.project_task_checklist_progress),
                ExportChecklistProgressColumn()))

            // The checklist entry has its own header over two titles. The header spans two columns
            // in row 1, and the titles sit in row 2.
            entries.add(ExportEntry(fragment.getString(R.string.project_task_checklist), listOf(
                fragment.getString(R.string.project_title),
                fragment.getString(R.string.project_status)
            ), ExportChecklistColumn()))
        }

        // This counts sheet columns: an entry with several titles takes several columns, and a
        // title-less entry takes one.
        val constantSpan = entries.sumOf { it.titles.size.coerceAtLeast(1) }
        // Counts custom columns. Each field that has both a tag and a title adds exactly one
        // single-value column after the constant ones.
        var variableSpan = 0

        for (i in customFields) {
            if (i.tag != null && i.title != null) {
                entries.add(
                    ExportSingle(
                        i.title, ExportElementColumn(fragment, i)
                    )
                )
                variableSpan += 1
            }
        }

        // Add section headers for constant and variable groups
        sheet.addCell(Label(0, 0, fragment.getString(
            R.string.project_constant_columns_header),
            formats.constantHeaderFormat) as WritableCell)
        // Row 0 gets one merged band over the constant columns. For example, a `constantSpan` of
        // 12 merges columns 0..11. The nine unconditional entries keep the span at 9 or more.
        sheet.mergeCells(0, 0, constantSpan - 1, 0)

        // The variable band starts right after the constant columns and appears only when there
        // are custom columns.
        if (variableSpan > 0) {
            sheet.addCell(
                Label(constantSpan, 0, fragment.getString(
                    R.string.project_variable_columns_header),
                    formats.variableHeaderFormat) as WritableCell)
        }
        // Merges only when the band covers more than one column. With a single custom column, that
        // one cell is the whole band.
        if (variableSpan > 1) sheet.mergeCells(constantSpan, 0, constantSpan + variableSpan - 1, 0)

        // Add headers
        var totalColumns = 0
        // Header rows 1 and 2 are filled left to right. `totalColumns` advances the same way the
        // data loop later advances `column`, so headers and values line up.
        for (entry in entries) {
            if (entry is ExportSingle) {
                sheet.addCell(
                    Label(
                        totalColumns, 1, entry.titles[0], formats.titleFormat) as WritableCell)
                sheet.mergeCells(totalColumns, 1, totalColumns, 2)
                totalColumns += 1
            } else {
                val isEmpty = entry.header.isBlank()
                // Without a header the titles span both header rows,
                // otherwise the header spans the titles in the row above them
                if (!isEmpty) {
                    sheet.addCell(
                        Label(totalColumns, 1, entry.header, formats.titleFormat) as WritableCell)
                    if (entry.titles.size > 1) {
                        sheet.mergeCells(
                            totalColumns,
                            1,
                            totalColumns + entry.titles.size - 1,
                            1
                        )
                    }
                }
                for (item in entry.titles) {
                    val row = if (isEmpty) 1 else 2
                    val format = if (isEmpty) formats.titleFormat else formats.tagHeaderFormat
                    sheet.addCell(
                        Label(totalColumns, row, item, format) as WritableCell)
                    if (isEmpty) {
                        sheet.mergeCells(totalColumns, 1, totalColumns, 2)
                    }
                    totalColumns += 1
                }
                // An entry without titles still takes one column
                if (entry.titles.isEmpty()) totalColumns += 1
            }
        }

        // Every column, headers and data alike, gets the same width of 20.
        for (i in 0 until totalColumns) {
            sheet.setColumnView(i, 20)
        }

        var exportedTasks = 0

        val viewModel = ViewModelProvider(fragment).get(ProjectViewModel::class.java)
        // This count only drives the progress display; it is not used when selecting tasks.
        val totalTaskCount = viewModel.getTaskCountWithCreationAndDueDateFilter(
            fragment.peer!!,
            fragment.creationStartDate,
            fragment.creationEndDate,
            fragment.dueStartDate,
            fragment.dueEndDate
        )

        // An empty filtered selection means all task lists of the peer are exported.
        var taskLists = fragment.filteredTaskLists

        if (taskLists.isEmpty()) {
            taskLists = viewModel.getTaskLists(fragment.peer!!)
        }

        // Rows 0–2 hold the section band and the two title rows, so the first task starts at row
        // 3.
        var totalRows = 3 // Header rows = 3

        for (taskList in taskLists) {
            val tasks = viewModel.getListTasksWithCreationAndDueDateFilter(
                fragment.peer!!,
                taskList.randomId,
                fragment.creationStartDate,
                fragment.creationEndDate,
                fragment.dueStartDate,
                fragment.dueEndDate
            )

            for (task in tasks) {
                var column = 0
                // Number of rows this task takes
                var rowSpan = 1
                for (index in 0 until entries.size) {
                    val entry = entries[index]
                    if (entry is ExportSingle) {
                        // A single-value entry writes only the first value of its first column;
                        // null becomes an empty cell.
                        val cellValue = entry.inv(taskList, task)[0][0] ?: ""
                        sheet.addCell(
                            Label(column, totalRows, cellValue, formats.format) as WritableCell)
                        column += 1
                    } else {
                        // Each inner list is one column, and its values are stacked downward from
                        // the task's first row. For example, three assignees fill rows
                        // `totalRows`..`totalRows`+2 and raise `rowSpan` to 3.
                        val columns = entry.inv(taskList, task)
                        for (values in columns) {
                            // An empty value list still writes one blank cell, so the column is
                            // not skipped.
                            val cellValues = values.ifEmpty { listOf("") }
                            cellValues.forEachIndexed { offset, value ->
                                sheet.addCell(
                                    Label(column, totalRows + offset, value, formats.format) as WritableCell)
                            }
                            column += 1
                            rowSpan = cellValues.size.coerceAtLeast(rowSpan)
                        }
                        // Matches the header pass, which also reserves one column for an entry
                        // that has no titles.
                        if (columns.isEmpty()) column += 1
                    }
                }

                // Single-value columns span all rows of the task
                if (rowSpan > 1) {
                    // Recomputes column positions from the entries' titles rather than from the
                    // values written. A multi-value entry advances by its title count, or by one
                    // when it has none. With `rowSpan` 3 at row 5, every single-value column is
                    // merged over rows 5..7.
                    var mergeColumn = 0
                    for (entry in entries) {
                        if (entry is ExportSingle) {
                            sheet.mergeCells(mergeColumn, totalRows, mergeColumn, totalRows + rowSpan - 1)
                        } else {
                            mergeColumn += entry.titles.size
                            if (entry.titles.isNotEmpty()) continue
                        }
                        mergeColumn += 1
                    }
                }

                // The border is drawn around the task's whole block, from column 0 to the last
                // column written for it.
                fragment.drawBorder(sheet, 0, totalRows, column - 1, totalRows + rowSpan - 1)
                // The next task starts below the tallest column of this one.
                totalRows += rowSpan
                exportedTasks += 1

                // Progress is posted on the main thread after each task, using the running and
                // total counts.
                withContext(Dispatchers.Main, ExportProgressAction(progressDialog, totalTaskCount, exportedTasks, fragment))
            }
        }

        // Freezes the three header rows so they stay visible while scrolling the tasks.
        sheet.settings.verticalFreeze = 3

        // Every row, headers included, gets the same height.
        for (i in 0 until totalRows) {
            sheet.setRowView(i, 600)
        }
        // Writes the file and closes the workbook. Clearing the field afterwards keeps `run` from
        // closing it a second time.
        wb.write()
        wb.close()
        workbook = null

        // Completion is reported on the main thread only after the file is written and closed.
        withContext(Dispatchers.Main, ExportDoneAction(progressDialog, fragment))
    }

    /**
     * Any exception from `export` is printed and recorded with Crashlytics. The partly built
     * workbook is then closed, and the failure action runs on the main thread.
     */
    suspend fun run() {
        try {
            export()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // Closing is wrapped in `runCatching` so an error while closing cannot stop the
            // failure action from being posted.
            workbook?.let { runCatching { it.close() } }
            workbook = null
            withContext(Dispatchers.Main, ExportFailureAction(progressDialog, fragment))
        }
    }

}
