/*
 * Writes a project's tasks to a UTF-8 CSV file, one row per task, while keeping a progress dialog
 * up to date. exportToCsv first builds an ordered list of header and value-function pairs: fixed
 * columns, then the special-field columns that the project enables, then tagged custom form
 * fields. It writes the header line from that list, then walks each task list and its
 * date-filtered tasks, calling every column function per task. csvField quotes each cell.
 * Progress, completion and errors are shown through withContext(Dispatchers.Main), while the file
 * work stays on the caller's dispatcher.
 */
package im.actor.core.modules.project.controller.settings

import androidx.lifecycle.ViewModelProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ProgressDialog
import java.io.BufferedWriter
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends, so it must run inside a coroutine; filename is the path of the file to create or
 * overwrite.
 */
internal suspend fun exportToCsv(filename: String,
                                fragment: ProjectExportPickerFragment,
                                progressDialog: ProgressDialog) {

    try {
        // use closes the writer even when an exception escapes, before the catch below reports it.
        BufferedWriter(OutputStreamWriter(
                FileOutputStream(filename), "UTF-8")).use { out ->
        // Add BOM for utf-8 encoding
        out.write("\ufeff")


        // ====================================
        // Handle Columns
        // ====================================

        val specialFields = ActorSDKMessenger.messenger().projectModule.getSpecialFields(fragment.peer!!)
        // A project with no custom fields is parsed as an empty string rather than null.
        val customFields = ActorSDKMessenger.messenger().projectModule.getCustomFields(fragment.peer!!) ?: ""
        val formElements = FormBuilder.extractElementFromJson(customFields)
            .filter { fragment.isSupported(it.type) }
        // The status labels are handed to statusColumn for the status column.
        val options: Array<String> = fragment.resources.getStringArray(R.array.project_task_status_options)
        // Add columns to list
        val columns = mutableListOf<Pair<String, suspend (TaskListModel, TaskModel) -> String?>>()

        // Static columns
        var rowNumber = 1

        // The lambda captures rowNumber and increments it on each call. The header pass never
        // calls it, and each task calls it exactly once, so data rows are numbered 1, 2, 3 and so
        // on.
        columns.add(Pair(fragment.getString(R.string.project_row), { _, _ -> (rowNumber++).toString() }))
        columns.add(Pair(fragment.getString(R.string.project_list), listColumn()))
        columns.add(Pair(fragment.getString(R.string.project_status), statusColumn(options)))
        columns.add(Pair(fragment.getString(R.string.project_task), taskColumn()))
        columns.add(Pair(fragment.getString(R.string.project_task_desc), taskDescColumn()))

        columns.add(Pair(fragment.getString(R.string.project_task_creation_date), creationDateColumn()))
        columns.add(Pair(fragment.getString(R.string.project_task_creation_dow), creationDowColumn()))
        columns.add(Pair(fragment.getString(R.string.project_task_creation_time), creationTimeColumn()))

        // Each date field enabled in specialFields adds three adjacent columns: the date, the day
        // of the week and the time.
        if (specialFields.contains("startDate")) {
            columns.add(Pair(fragment.getString(R.string.project_start_date), startDateColumn()))
            columns.add(Pair(fragment.getString(R.string.project_start_dow), startDowColumn()))
            columns.add(Pair(fragment.getString(R.string.project_start_time), startTimeColumn()))
        }

        if (specialFields.contains("dueDate")) {
            columns.add(Pair(fragment.getString(R.string.project_due_date), dueDateColumn()))
            columns.add(Pair(fragment.getString(R.string.project_due_dow), dueDowColumn()))
            columns.add(Pair(fragment.getString(R.string.project_due_time), dueTimeColumn()))
        }

        if (specialFields.contains("weight")) {
            columns.add(Pair(fragment.getString(R.string.project_task_weight), weightColumn()))
        }
        if (specialFields.contains("budget")) {
            columns.add(Pair(fragment.getString(R.string.project_task_budget), budgetColumn()))
        }
        if (specialFields.contains("estimatedTime")) {
            columns.add(Pair(fragment.getString(R.string.project_task_estimated_time), estimatedTimeColumn()))
        }
        if (specialFields.contains("spentTime")) {
            columns.add(Pair(fragment.getString(R.string.project_task_spent_time), spentTimeColumn()))
        }
        if (specialFields.contains("progress")) {
            columns.add(Pair(fragment.getString(R.string.project_task_progress), progressColumn()))
        }

        if (specialFields.contains("checklist")) {
            columns.add(Pair(fragment.getString(R.string.project_task_checklist_progress), checklistProgressColumn()))
            columns.add(Pair(fragment.getString(R.string.project_task_checklist), checklistColumn()))
        }

        columns.add(Pair(fragment.getString(R.string.project_assignee), assigneeColumn()))
        columns.add(Pair(fragment.getString(R.string.project_task_tags), tagsColumn()))

        // Custom columns
        formElements.forEach { formElement ->
            if (formElement.tag != null) {
                // Elements without a tag get no column, so they are missing from both the header
                // and the rows.
                columns.add(Pair(formElement.title, customColumn(fragment, formElement)))
            }
        }


        // ====================================
        // Headers
        // ====================================

        columns.forEach { header ->
            out.write(csvField(header.first))
            // A comma follows every field, including the last one. Header and data lines both end
            // with a trailing comma, so their column counts stay equal.
            out.append(',')
        }
        out.newLine()


        // ====================================
        // Rows
        // ====================================

        val viewModel = ViewModelProvider(fragment).get(ProjectViewModel::class.java)
        var rowCount = 0
        // This total is used only as the denominator for the progress updates. It applies the same
        // creation and due date filters as the per-list query below.
        val totalTasksToGo = viewModel.getTaskCountWithCreationAndDueDateFilter(
                peer = fragment.peer!!,
                creationDateStart = fragment.creationStartDate,
                creationDateEnd = fragment.creationEndDate,
                dueDateStart = fragment.dueStartDate,
                dueDateEnd = fragment.dueEndDate)
        // When the fragment has no list selection, every task list of the peer is exported.
        val taskLists = fragment.filteredTaskLists.ifEmpty { viewModel.getTaskLists(fragment.peer!!) }
        for (taskList in taskLists) {
            // Tasks
            val tasks: List<TaskModel> = viewModel.getListTasksWithCreationAndDueDateFilter(
                    peer = fragment.peer!!,
                    taskListId = taskList.randomId,
                    creationDateStart = fragment.creationStartDate,
                    creationDateEnd = fragment.creationEndDate,
                    dueDateStart = fragment.dueStartDate,
                    dueDateEnd = fragment.dueEndDate)
            for (task in tasks) {
                columns.forEach { column ->
                    val colValue: String = column.second(taskList, task) ?: " "
                    out.write(csvField(colValue))
                    out.append(',')
                }
                out.newLine()
                rowCount++
                withContext(Dispatchers.Main) { updateRowProgress(progressDialog, totalTasksToGo, rowCount, fragment) }
            }
        }
        // The file is closed explicitly so that all buffered rows are flushed before completion is
        // reported. The later close by use has no further effect on an already closed writer.
        out.close()
        withContext(Dispatchers.Main) { finishExport(progressDialog, fragment) }
        }

    } catch (e: Exception) {
        // Any Exception lands here, including a NullPointerException from a null fragment.peer. It
        // is printed, sent to Crashlytics and shown to the user on the main dispatcher.
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        withContext(Dispatchers.Main) { reportExportError(progressDialog, fragment) }
    }
}

/**
 * Quotes a cell only when it contains a comma, a quote or a line break, and doubles any inner
 * quotes. For example, say "hi", ok becomes "say ""hi"", ok", while plain text is returned
 * unchanged.
 */
private fun csvField(value: String): String =
    if (value.any { it == ',' || it == '"' || it == '\n' || it == '\r' })
        "\"" + value.replace("\"", "\"\"") + "\""
    else value
