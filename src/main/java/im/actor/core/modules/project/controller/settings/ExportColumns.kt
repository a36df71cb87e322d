/*
 * Builds the producers of per-task text for the project export. A Column is a suspend function
 * from a task's list and the task to an optional text; the factory functions read one task field
 * and format it with the messenger formatter or LayoutUtil, or hand the work to statusText,
 * startDateText and the other text helpers. The Export classes wrap these as sheet columns: the
 * single ones return one text per task, while the tag, assignee and checklist ones return lists of
 * lists, where each inner list fills one column with one entry per row. The action classes are
 * suspend callbacks on a CoroutineScope that update the fragment's ProgressDialog, end the export
 * or report a failure.
 */
package im.actor.core.modules.project.controller.settings

import android.view.View
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ProgressDialog
import kotlinx.coroutines.CoroutineScope

/**
 * The columns of the project export: each one gives a task's text. The Excel sheet takes them as
 * entries, the CSV file as one text per column.
 */
internal typealias Column = suspend (TaskListModel, TaskModel) -> String?

private val formatter get() = ActorSDKMessenger.messenger().formatter

/**
 * member_user_ids is one ", "-separated string of user ids, with blank pieces dropped. Each id
 * shows as the user's complete name when that user is known, and as the raw id otherwise; for
 * example "12, 34" with only user 12 known gives [name of 12, "34"].
 */
private fun members(task: TaskModel): List<String> = task.member_user_ids?.split(", ")?.filter { it.isNotBlank() }
    ?.map { ActorSDKMessenger.users().getOrNull(it.toLong())?.completeName?.get() ?: it } ?: emptyList()

/**
 * A null checklist is parsed as "[]", so it yields an empty list.
 */
private fun checklistTitles(task: TaskModel): List<String> =
    com.google.gson.Gson().fromJson(task.checklist ?: "[]", Array<im.actor.core.modules.project.view.entity.ChecklistVM>::class.java)
        ?.map { it.title } ?: emptyList()

/**
 * Uses the same parse and order as checklistTitles, so index i of both lists refers to the same
 * item; checked items get a tick and unchecked ones an empty string.
 */
private fun checklistStates(task: TaskModel): List<String> =
    com.google.gson.Gson().fromJson(task.checklist ?: "[]", Array<im.actor.core.modules.project.view.entity.ChecklistVM>::class.java)
        ?.map { if (it.checked) "✓" else "" } ?: emptyList()

/**
 * Each factory returns a new lambda. A null result, for example a task without a start or due
 * date, becomes an empty cell in ExportSingle.
 */
internal fun listColumn(): Column = { list, _ -> list.title }
internal fun statusColumn(options: Array<String>): Column = { list, task -> statusText(options, list, task) }
internal fun taskColumn(): Column = { _, task -> task.title }
internal fun taskDescColumn(): Column = { _, task -> task.description }
internal fun creationDateColumn(): Column = { _, task -> formatter.formatDateGeneric(task.createdAt) }
internal fun creationDowColumn(): Column = { _, task -> formatter.formatDayOfWeek(task.createdAt) }
internal fun creationTimeColumn(): Column = { _, task -> formatter.formatTime(task.createdAt) }
internal fun startDateColumn(): Column = { list, task -> startDateText(list, task) }
internal fun startDowColumn(): Column = { _, task -> task.start_date?.let { formatter.formatDayOfWeek(it) } }
internal fun startTimeColumn(): Column = { _, task -> task.start_date?.let { formatter.formatTime(it) } }
internal fun dueDateColumn(): Column = { list, task -> dueDateText(list, task) }
internal fun dueDowColumn(): Column = { _, task -> task.due_date?.let { formatter.formatDayOfWeek(it) } }
internal fun dueTimeColumn(): Column = { _, task -> task.due_date?.let { formatter.formatTime(it) } }
internal fun weightColumn(): Column = { _, task -> task.weight?.let { LayoutUtil.formatNumber(it) } }
internal fun budgetColumn(): Column = { _, task -> task.budget?.let { LayoutUtil.formatPrice(it) } }
internal fun estimatedTimeColumn(): Column = { _, task -> task.estimated_time?.toString() }
internal fun spentTimeColumn(): Column = { list, task -> spentTimeText(list, task) }
internal fun progressColumn(): Column = { list, task -> progressText(list, task) }
internal fun checklistProgressColumn(): Column = { list, task -> checklistProgressText(list, task) }
/**
 * Multi-value fields are joined with " / " into one text, so they fit a single CSV column.
 */
internal fun checklistColumn(): Column = { _, task -> checklistTitles(task).joinToString(" / ") }
internal fun assigneeColumn(): Column = { _, task -> members(task).joinToString(" / ") }
internal fun tagsColumn(): Column = { _, task -> task.getTags().joinToString(" / ") { it.title } }
/**
 * The value of a custom field is taken, by the element's tag, from the task's custom_fields
 * through the fragment.
 */
internal fun customColumn(fragment: ProjectExportPickerFragment, element: BaseFormElement<*>): Column =
    { _, task -> fragment.extractValueByTag(task.custom_fields, element.tag, true) }

internal fun updateRowProgress(progressDialog: ProgressDialog, total: Int, done: Int, fragment: ProjectExportPickerFragment) {
    progressDialog.setProgress(total, done, fragment.getString(R.string.progress_exporting))
}

/**
 * Completes and then dismisses the dialog, and shows the container holding the CSV path.
 */
internal fun finishExport(progressDialog: ProgressDialog, fragment: ProjectExportPickerFragment) {
    progressDialog.complete()
    progressDialog.dismiss()
    fragment.binding.projectExportPickerPathCsvContainerLL.visibility = View.VISIBLE
    fragment.toast(R.string.done)
}

internal fun reportExportError(progressDialog: ProgressDialog, fragment: ProjectExportPickerFragment) {
    progressDialog.dismiss()
    fragment.toast(R.string.error)
}

/**
 * A one-column entry of the sheet.
 */
internal class ExportSingle(title: String, column: Column) :
    ExportEntry("", listOf(title), { list, task -> listOf(listOf(column(list, task) ?: "")) })

/**
 * The row number, counted from 1 on each call.
 */
internal class ExportRowColumn : Column {
    // Counts per instance: each call returns the current number and then increments it, so three
    // calls give "1", "2", "3". One instance therefore has to be used for a single export, with
    // calls made in row order.
    private var row = 1
    override suspend fun invoke(list: TaskListModel, task: TaskModel): String = (row++).toString()
}

/**
 * A column of the sheet that gives one text per task.
 */
internal open class ExportColumn(private val column: Column) : Column {
    override suspend fun invoke(list: TaskListModel, task: TaskModel): String? = column(list, task)
}

internal class ExportCreationDateColumn : ExportColumn(creationDateColumn())
/**
 * Gives null, and so an empty cell, when the creator is not a known user.
 */
internal class ExportCreatorColumn : ExportColumn({ _, task -> ActorSDKMessenger.users().getOrNull(task.sender_user_id.toLong())?.completeName?.get() })
internal class ExportListColumn : ExportColumn(listColumn())
internal class ExportTaskColumn : ExportColumn(taskColumn())
internal class ExportStatusColumn(options: Array<String>) : ExportColumn(statusColumn(options))
internal class ExportTaskDescColumn : ExportColumn(taskDescColumn())
internal class ExportStartDateColumn : ExportColumn(startDateColumn())
internal class ExportDueDateColumn : ExportColumn(dueDateColumn())
internal class ExportWeightColumn : ExportColumn(weightColumn())
internal class ExportBudgetColumn : ExportColumn(budgetColumn())
internal class ExportEstimatedTimeColumn : ExportColumn(estimatedTimeColumn())
internal class ExportSpentTimeColumn : ExportColumn(spentTimeColumn())
internal class ExportProgressColumn : ExportColumn(progressColumn())
internal class ExportChecklistProgressColumn : ExportColumn(checklistProgressColumn())

/**
 * Tags, one per row.
 */
internal class ExportTagsColumn : suspend (TaskListModel, TaskModel) -> List<List<String>> {
    // A single inner list, so all tags go into one column, one title per row.
    override suspend fun invoke(list: TaskListModel, task: TaskModel) = listOf(task.getTags().map { it.title })
}

/**
 * Assignees, one per row.
 */
internal class ExportAssigneeColumn : suspend (TaskListModel, TaskModel) -> List<List<String>> {
    /**
     * Assignees come from members, so unknown ids show as raw ids, one per row in a single column.
     */
    override suspend fun invoke(list: TaskListModel, task: TaskModel) = listOf(members(task))
}

/**
 * Checklist items: titles in one column, ticks in the next.
 */
internal class ExportChecklistColumn : suspend (TaskListModel, TaskModel) -> List<List<String>> {
    /**
     * Two inner lists of equal length side by side, with titles in the first column and tick marks
     * in the second.
     */
    override suspend fun invoke(list: TaskListModel, task: TaskModel) = listOf(checklistTitles(task), checklistStates(task))
}

internal class ExportElementColumn(fragment: ProjectExportPickerFragment, element: BaseFormElement<*>) :
    ExportColumn(customColumn(fragment, element))

internal class ExportProgressAction(
    private val progressDialog: ProgressDialog,
    private val total: Int,
    private val done: Int,
    private val fragment: ProjectExportPickerFragment
) : suspend (CoroutineScope) -> Unit {
    /**
     * total and done are fixed when the action is built, so each progress step needs a new
     * instance.
     */
    override suspend fun invoke(scope: CoroutineScope) = updateRowProgress(progressDialog, total, done, fragment)
}

internal class ExportDoneAction(
    private val progressDialog: ProgressDialog,
    private val fragment: ProjectExportPickerFragment
) : suspend (CoroutineScope) -> Unit {
    /**
     * Ends the export through finishExcelExport, passing along the scope it is run on.
     */
    override suspend fun invoke(scope: CoroutineScope) = finishExcelExport(scope, progressDialog, fragment)
}

internal class ExportFailureAction(
    private val progressDialog: ProgressDialog,
    private val fragment: ProjectExportPickerFragment
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only dismisses the dialog and shows an error toast; partial output is not touched here.
     */
    override suspend fun invoke(scope: CoroutineScope) = reportExportError(progressDialog, fragment)
}
