/*
 * Exports an exam's submissions to a CSV file and an .xls workbook in the public Downloads folder,
 * and lets the user open or share either file afterwards. Each export button starts a coroutine on
 * the IO dispatcher. It reads the exam's questions and submissions, writes one row per submission,
 * and reports progress to a cancellable ProgressDialog on the main thread. Both formats compute
 * each answer's text and score the same way and share getTotalScoreEarned for the row total; the
 * workbook also adds columns for the submission's info form fields. Success reveals the matching
 * open-file link, while failure is logged to Crashlytics and shown in the dialog.
 */
package im.actor.core.modules.exam.controller.settings

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.core.modules.exam.util.Formatter
import im.actor.core.modules.exam.view.viewmodel.ExamViewModel
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementPickerDate
import im.actor.core.modules.form.builder.model.FormElementPickerTime
import im.actor.core.util.StringUtil
import im.actor.runtime.android.storage.divisionsStorage.DivisionModel
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.SettingsExportFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.FileUtil
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ProgressDialog
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.math.BigDecimal
import jxl.Workbook
import jxl.format.Alignment
import jxl.format.VerticalAlignment
import jxl.write.CustomFontName
import jxl.write.CustomWritableFont
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WriteException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Everything on this screen is scoped to peer, whose peerId picks the group used for file names
 * and the exam whose questions and submissions are exported.
 */
class ExportFragment : EntityFragment<ExamModule, SettingsExportFragmentBinding>(
    ActorSDKMessenger.messenger().examModule,
    true
) {

    /**
     * Links to the exported files; init shows them only when the file already exists, and a
     * successful export shows them again.
     */
    private lateinit var openFileExcel: TextView
    private lateinit var openFileCSV: TextView

    init {
        setTitle(R.string.settings_export)
    }


    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SettingsExportFragmentBinding {
        return SettingsExportFragmentBinding.inflate(
            layoutInflater,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Both exports write to the public Downloads folder, so a new export of the same exam
        // overwrites the earlier file.
        val path = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}"
        // The name is the English app name, the group name after FileUtil.replaceIllegalFileName,
        // and the peer id, joined by underscores. For example, a group "Math" with peerId 42 gives
        // "<app>_Math_42.xls".
        val defaultFileName =
            LayoutUtil.getEnglishString(context, R.string.app_name) + "_" + FileUtil.replaceIllegalFileName(
                ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get()
            ) + "_" + peer.peerId
        val filenameXls = "$path/$defaultFileName.xls"
        val fileXls = File(filenameXls)

        // Same inputs as above, so the CSV file differs from the workbook only by its extension.
        val path2 = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}"
        val defaultFileName2 =
            LayoutUtil.getEnglishString(context, R.string.app_name) + "_" + FileUtil.replaceIllegalFileName(
                ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get()
            ) + "_" + peer.peerId
        val filenameCsv = "$path2/$defaultFileName2.csv"
        val fileCsv = File(filenameCsv)

        openFileExcel = binding.openExcelFile
        openFileCSV = binding.openCSVFile
        openFileExcel.text = filenameXls
        openFileCSV.text = filenameCsv
        openFileExcel.setOnClickListener { openFile(filenameXls) }
        openFileCSV.setOnClickListener { openFile(filenameCsv) }

        // A link appears only when a file from an earlier export is still on disk.
        openFileExcel.visibility = if (fileXls.exists()) View.VISIBLE else View.GONE
        openFileCSV.visibility = if (fileCsv.exists()) View.VISIBLE else View.GONE

        binding.exportExcel.setOnClickListener { exportToExcel(filenameXls) }
        binding.exportCSV.setOnClickListener { exportToCSV(filenameCsv) }
    }

    /**
     * Offers Open and Share in a bottom sheet. Each item is tagged with an Action name, which the
     * click handler maps back with valueOf.
     */
    private fun openFile(filename: String) {
        val file = File(filename)
        val contextMenu = ContextMenu(requireContext())
        contextMenu.addItem(R.string.open, R.drawable.ic_file, Action.OPEN.name)
        contextMenu.addItem(
            R.string.messages_action_share,
            R.drawable.ic_share,
            Action.SHARE.name
        )

        contextMenu.showBottomSheet { _, _, _, id ->
            val itemTag = contextMenu.getItem(id.toInt()).tag
            contextMenu.btmSheetDlg.dismiss()
            when (Action.valueOf(itemTag!!)) {
                Action.OPEN -> {
                    try {
                        // Opening can fail when no app handles the document, so that case shows a
                        // toast instead of crashing; sharing has no such guard.
                        startActivity(Intents.openDoc(context, filename, filename))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(R.string.toast_unable_open)
                    }
                }

                Action.SHARE -> {
                    requireActivity().startActivity(
                        Intents.shareDoc(
                            context,
                            filename,
                            file.absolutePath
                        )
                    )
                }
            }
        }
    }

    /**
     * Writes the CSV with no permission prompt here: without read/write permission it just
     * returns. Rows are one header line, then one line per submission; each cell is quoted by
     * convert and followed by a comma.
     */
    private fun exportToCSV(filename: String) {
        if (!PermissionDisclosureActivity.hasReadWritePermission(context)) return
        // job is declared before the dialog so the dialog's cancel callback can cancel the
        // coroutine that is assigned to it on the next statement.
        var job: Job? = null
        val progressDialog = ProgressDialog(requireContext()) {
            job?.cancel()
            it.dismiss()
        }
        // Launched in the view's lifecycle scope, so the export is also cancelled when the
        // fragment's view is destroyed.
        job = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val bw = BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(filename),
                        "UTF-8"
                    )
                )
                try {
                // A UTF-8 byte order mark first, so spreadsheet readers that look for it decode
                // non-Latin text correctly.
                bw.write("\ufeff")
                var index = 0
                val questions = module.getQuestions(peer)
                // The maximum is summed from each score's decimal string form; scores 2.5 and 1.5
                // give 4.0.
                var maxScore = BigDecimal.valueOf(0)
                for (q in questions) {
                    maxScore = maxScore.add(BigDecimal(q.score.toString()))
                }
                // The sixth title (index 5) is a format string that receives the maximum score.
                // All other titles are written as they are.
                resources.getStringArray(R.array.exam_export_titles)
                    .forEachIndexed { i, title ->
                        if (i == 5) bw.safeWrite(
                            String.format(
                                title,
                                LayoutUtil.formatNumber(maxScore.toString())
                            )
                        ).next()
                        else bw.safeWrite(title).next()
                    }

                // Each question adds three header cells: its title, its maximum score, and a
                // comment label. This matches the three cells written per question in every data
                // row.
                for (q in questions) {
                    bw.safeWrite(q.title).next()
                    bw.safeWrite(
                        String.format(
                            getString(R.string.exam_question_score_from_hint),
                            LayoutUtil.formatNumber(
                                q.score.toString()
                            )
                        )
                    ).next()
                    bw.safeWrite(getString(R.string.exam_question_comment_hint)).next()
                }
                // Ends the header line, which like every line keeps a trailing comma after its
                // last cell.
                bw.newLine()

                val examViewModel: ExamViewModel =
                    ViewModelProvider(this@ExportFragment).get(ExamViewModel::class.java)
                // Suspends until the submissions for this exam are loaded, off the main thread.
                val modelList = examViewModel.getSubmissionsSuspend(peer)
                val count = modelList.size
                var temp = 0
                // Indexed by model.status, so status 0 to 2 map to the first three labels. The
                // fourth label is only chosen by the failed-pass check below.
                val titles = listOf(
                    getString(R.string.exam_status_doing),
                    getString(R.string.exam_status_finish),
                    getString(R.string.exam_status_success),
                    getString(R.string.exam_status_failure)
                )
                for (model in modelList) {
                    // One-based row number shown in the first cell.
                    temp++
                    bw.safeWrite(LayoutUtil.formatNumber(temp)).next()
                    val user = ActorSDKMessenger.users().getOrNull(model.senderId)
                    val name = user?.completeName?.get() ?: ""
                    bw.safeWrite(name).next()
                    val startTime =
                        ActorSDKMessenger.messenger().getFormatter().formatDateFull(model.startTime)
                    bw.safeWrite(startTime).next()
                    // An unfinished submission has no end time, so an empty cell keeps the later
                    // columns aligned. A finished one shows endTime minus startTime as a duration.
                    if (model.endTime != null) {
                        val totalTime = model.endTime!! - model.startTime
                        bw.safeWrite(Formatter.formatDuration(requireContext(), totalTime)).next()
                    } else {
                        bw.next()
                    }
                    val status = titles[model.status]
                    // Status 2 with passed exactly false shows the failure label. With passed true
                    // or null, the status label at index 2 is used.
                    if (model.status == 2 && model.passed == false) {
                        bw.safeWrite(titles[3])
                    } else {
                        bw.safeWrite(status)
                    }.next()
                    val totalScoreEarned = getTotalScoreEarned(model, questions)
                    bw.safeWrite(LayoutUtil.formatNumber(totalScoreEarned.toString())).next()

                    for (q in questions) {
                        // A question the submission did not answer gets three empty cells, because
                        // text, score and comment all fall back to empty.
                        val a = model.answersList.find { it.q_id == q.id }
                        var text = a?.text ?: ""
                        var score = LayoutUtil.formatNumber(a?.admin_score?.toString() ?: "")

                        when (q.q_type) {
                            // For q_type 1 with a chosen option, the cell shows that option's
                            // title instead of free text. The score then ignores admin_score.
                            1 -> {
                                a?.c_id?.let { cId ->
                                    text = q.choices?.find { it.id == cId }?.title ?: ""
                                    // Only the first correct id counts. A match earns the
                                    // question's full score, anything else earns 0; for example,
                                    // choosing the right option on a 5-point question gives 5.
                                    score = if (cId == q.correct_ids?.get(0)) {
                                        LayoutUtil.formatNumber(q.score.toString())
                                    } else {
                                        LayoutUtil.formatNumber(0)
                                    }
                                }
                            }
                        }
                        bw.safeWrite(text).next()
                        bw.safeWrite(score).next()
                        bw.safeWrite(a?.admin_comment ?: "").next()
                    }
                    bw.newLine()
                    // index counts finished rows. For 3 submissions, progress reaches 33, 66 and
                    // 100.
                    index++
                    withContext(Dispatchers.Main) {
                        updateCsvProgress(progressDialog, count, index)
                    }
                }
                } finally {
                    // Closing in finally releases the file even when writing throws or the
                    // coroutine is cancelled.
                    bw.close()
                }
                // Success is reported only after the writer is closed, so the file is complete
                // when the link appears.
                withContext(Dispatchers.Main) {
                    finishCsvExport(progressDialog)
                }
            } catch (e: Exception) {
                // Any failure, including a cancelled or missing file stream, is printed, sent to
                // Crashlytics and shown in the dialog on the main thread.
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                withContext(Dispatchers.Main) {
                    failCsvExport(progressDialog)
                }
            }

        }
    }

    /**
     * The message is shown only if the dialog is still open, that is, not dismissed by the user's
     * cancel. The link is revealed either way.
     */
    private fun finishCsvExport(progressDialog: ProgressDialog) {
        if (progressDialog.isShowing) {
            progressDialog.showSuccess("Файл успешно сохранен в папку Загрузки телефона")
        }
        openFileCSV.visibility = View.VISIBLE
    }

    private fun failCsvExport(progressDialog: ProgressDialog) {
        if (progressDialog.isShowing) {
            progressDialog.onFailure("Что-то пошло не так, попробуйте позже")
        }
    }

    /**
     * Whole percent rounded down: 2 of 3 finished gives floor(66.67) = 66.
     */
    private fun updateCsvProgress(progressDialog: ProgressDialog, size: Int, finished: Int) {
        val progress = kotlin.math.floor(((finished.toFloat() / size.toFloat()) * 100)).toInt()
        progressDialog.setProgress(progress)
    }

    // Examiner-assigned scores plus the scores of questions whose chosen option is the correct one
    private fun getTotalScoreEarned(model: SubmissionModel, questions: ArrayList<Question>): BigDecimal {
        // First sums admin_score over every answer of the submission, counting null as zero.
        var adminScore = BigDecimal.valueOf(0L)
        for (answer in model.answersList) {
            adminScore = adminScore.add(answer.admin_score?.let { BigDecimal(it.toString()) } ?: BigDecimal.ZERO)
        }
        // Then adds the full score of each question whose answer chose that question's first
        // correct id. Example: admin scores 2 and null plus one correct choice on a 5-point
        // question give 7.
        var choiceScore = BigDecimal.valueOf(0L)
        model.answersList
            .filter { !it.c_id.isNullOrBlank() }
            .filter { answer -> answer.c_id == questions.find { it.id == answer.q_id }?.correct_ids?.first() }
            .forEach { answer ->
                val score = questions.find { it.id == answer.q_id }?.let { BigDecimal(it.score.toString()) }
                    ?: BigDecimal.ZERO
                choiceScore = choiceScore.add(score)
            }
        return choiceScore.add(adminScore)
    }

    /**
     * Returns the writer so a cell write can be chained with next().
     */
    private fun Writer.safeWrite(str: String?): Writer {
        write(convert(str))
        return this
    }

    /**
     * The separator follows every cell, including the last on a line.
     */
    private fun Writer.next(): Writer {
        append(',')
        return this
    }

    /**
     * Null or empty values become an empty unquoted cell. Everything else goes through
     * LayoutUtil.formatNumber and is then quoted.
     */
    private fun convert(value: String?): String {
        if (StringUtil.isNullOrEmpty(value)) return ""
        var text: String = LayoutUtil.formatNumber(value)
        // Text starting with =, +, -, @, tab or carriage return gets a leading apostrophe, so
        // spreadsheet apps read it as text rather than a formula, unless it parses as a number.
        // "=SUM(A1)" becomes '=SUM(A1), while "-5" is kept.
        if (text.isNotEmpty() && text[0] in "=+-@\t\r" && text.toBigDecimalOrNull() == null) {
            text = "'$text"
        }
        // Wraps the cell in quotes and doubles inner quotes, so commas and quotes stay inside one
        // cell: say "hi" becomes "say ""hi""".
        return "\"${text.replace("\"", "\"\"")}\""
    }


    /**
     * Builds one sheet with a two-row header and one row per submission starting at row 2. Columns
     * are the fixed titles, then the supported info fields, then three columns per question.
     */
    private fun exportToExcel(filename: String) {
        if (!PermissionDisclosureActivity.hasReadWritePermission(context, true)) return

        var job: Job? = null
        val progressDialog = ProgressDialog(requireContext()) {
            job?.cancel()
            it.dismiss()
        }
        job = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val file = File(filename)
                // Any earlier workbook is removed before a new one is created at the same path.
                if (file.exists()) file.delete()
                val workbook = Workbook.createWorkbook(File(filename))
                try {

                val group = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())
                val title = group?.name?.get() ?: getString(R.string.exam)
                // The sheet is named after the group, or the generic exam label when the group is
                // unknown.
                val sheet = workbook.createSheet(title, 0)

                sheet.settings.apply {
                    // Freezes the first two rows so the header stays visible while scrolling.
                    this.verticalFreeze = 2
                }
                val formats = Formats()

                var index = 0
                var headerColumn = 0
                val questions = module.getQuestions(peer)
                var maxScore = BigDecimal.valueOf(0)

                for (q in questions) {
                    maxScore = maxScore.add(BigDecimal(q.score.toString()))
                }

                // Each title spans rows 0 and 1 through a vertical merge. The sixth title again
                // receives the maximum score.
                resources.getStringArray(R.array.exam_export_titles)
                    .forEachIndexed { i, title ->
                        val titleText = if (i == 5) String.format(
                            title,
                            LayoutUtil.formatNumber(maxScore.toString())
                        ) else title
                        sheet.addCell(Label(headerColumn++, index, titleText, formats.titleFormat))
                        sheet.mergeCells(headerColumn - 1, index, headerColumn - 1, index + 1)
                    }
                // The first info column comes right after the fixed titles; with six titles, info
                // fields start at column 6.
                val infoColumn = headerColumn

                val info = module.getInfoPageSchema(peer)
                // Types rejected by isSupported get no column. The filtered list is serialized so
                // each row can merge its own values into the same shape.
                val schema = info.filter { isSupported(it.type) }
                val schemaString = Gson().toJson(schema)
                schema.forEachIndexed { i, formElement ->
                    val column = i + headerColumn
                    sheet.addCell(Label(column, index, formElement.title, formats.titleFormat))
                    sheet.mergeCells(column, index, column, index + 1)
                    sheet.setColumnView(column, 20)
                }

                // Widths for the six fixed columns, set after the info columns' width of 20.
                sheet.setColumnView(0, 10)
                sheet.setColumnView(1, 30)
                sheet.setColumnView(2, 20)
                sheet.setColumnView(3, 20)
                sheet.setColumnView(4, 20)
                sheet.setColumnView(5, 15)
                // Questions start after the info columns: six titles and two info fields put
                // question 0 at column 8 and question 1 at 11.
                headerColumn += schema.size
                val questionColumn = headerColumn

                for ((i, q) in questions.withIndex()) {
                    // Each question owns three columns: answer, score and examiner comment.
                    val columnId = i.times(3) + headerColumn
                    val title =
                        String.format(getString(R.string.exam_question_num), LayoutUtil.formatNumber(i + 1))
                    sheet.addCell(Label(columnId, index, title, formats.tagHeaderFormat))
                    // Row 0 holds "question N" merged across the three columns; row 1 holds the
                    // title, the maximum score and the comment label.
                    sheet.mergeCells(columnId, index, columnId + 2, index)
                    sheet.addCell(Label(columnId, index + 1, q.title, formats.tagTitleFormat))
                    val score = String.format(
                        getString(R.string.exam_question_score_from_hint),
                        LayoutUtil.formatNumber(q.score.toString())
                    )
                    sheet.addCell(Label(columnId + 1, index + 1, score, formats.tagTitleFormat))
                    sheet.addCell(
                        Label(
                            columnId + 2,
                            index + 1,
                            getString(R.string.exam_examiner_comment),
                            formats.tagTitleFormat
                        )
                    )
                    sheet.setColumnView(columnId, 40)
                    sheet.setColumnView(columnId + 1, 15)
                    sheet.setColumnView(columnId + 2, 30)
                }
                // Data rows start below the two header rows.
                index += 2

                val examViewModel: ExamViewModel =
                    ViewModelProvider(this@ExportFragment).get(ExamViewModel::class.java)
                val modelList = examViewModel.getSubmissionsSuspend(peer)

                val titles = listOf(
                    getString(R.string.exam_status_doing),
                    getString(R.string.exam_status_finish),
                    getString(R.string.exam_status_success),
                    getString(R.string.exam_status_failure)
                )

                // Both header rows get a fixed height in the sheet's height units; data rows are
                // set the same way below.
                sheet.setRowView(0, 600)
                sheet.setRowView(1, 600)

                var temp = 0
                for (model in modelList) {
                    temp++
                    headerColumn = 0
                    // headerColumn is reset for every row and advanced after each fixed cell. The
                    // six cells (number, name, start, duration, status, total) always fill columns
                    // 0 to 5, because the unfinished case writes an empty cell.
                    sheet.addCell(Label(headerColumn++, index, LayoutUtil.formatNumber(temp), formats.format))
                    val user = ActorSDKMessenger.users().getOrNull(model.senderId)
                    val name = user?.completeName?.get() ?: ""
                    sheet.addCell(Label(headerColumn++, index, name, formats.format))
                    val startTime =
                        ActorSDKMessenger.messenger().getFormatter().formatDateFull(model.startTime)
                    sheet.addCell(Label(headerColumn++, index, startTime, formats.format))
                    if (model.endTime != null) {
                        val totalTime = model.endTime!! - model.startTime
                        sheet.addCell(
                            Label(
                                headerColumn++,
                                index,
                                Formatter.formatDuration(requireContext(), totalTime),
                                formats.format
                            )
                        )
                    } else {
                        sheet.addCell(Label(headerColumn++, index, "", formats.format))
                    }
                    val status = titles[model.status]
                    if (model.status == 2 && model.passed == false) {
                        sheet.addCell(Label(headerColumn++, index, titles[3], formats.format))
                    } else {
                        sheet.addCell(Label(headerColumn++, index, status, formats.format))
                    }
                    val totalScoreEarned = getTotalScoreEarned(model, questions)
                    sheet.addCell(
                        Label(
                            headerColumn++,
                            index,
                            LayoutUtil.formatNumber(totalScoreEarned.toString()),
                            formats.format
                        )
                    )

                    val info = model.info
                    // Combines the filtered schema JSON with this submission's info and rebuilds
                    // the form elements. Their values then fill the info columns in schema order.
                    val merged = im.actor.core.modules.form.util.Formatter.mergeJson(schemaString, info)
                    val newSchema = FormBuilder.extractElementFromJson(merged)
                    for ((ind, value) in newSchema.withIndex()) {
                        sheet.addCell(
                            Label(
                                infoColumn + ind,
                                index,
                                LayoutUtil.formatNumber(getFieldValue(value)),
                                formats.format
                            )
                        )
                    }

                    for ((ind, q) in questions.withIndex()) {
                        val a = model.answersList.find { it.q_id == q.id }

                        var text = a?.text ?: ""
                        var score = LayoutUtil.formatNumber(a?.admin_score?.toString() ?: "")
                        when (q.q_type) {
                            1 -> {
                                a?.c_id?.let { cId ->
                                    text = q.choices?.find { it.id == cId }?.title ?: ""
                                    score = if (cId == q.correct_ids?.get(0)) {
                                        LayoutUtil.formatNumber(q.score.toString())
                                    } else {
                                        LayoutUtil.formatNumber(0)
                                    }
                                }
                            }
                        }

                        // Same three-column layout as the header: column questionColumn plus 3
                        // times the question index, then +1 and +2.
                        val shift = questionColumn + ind.times(3)
                        sheet.addCell(Label(shift, index, text, formats.format))
                        sheet.addCell(Label(shift + 1, index, score, formats.format))
                        sheet.addCell(Label(shift + 2, index, a?.admin_comment ?: "", formats.format))
                    }
                    sheet.setRowView(index, 600)
                    index++
                    withContext(Dispatchers.Main) {
                        // Progress counts the row just written, as in the CSV export.
                        updateExcelProgress(progressDialog, modelList.size, temp)
                    }
                }
                // The workbook is written only after every row is added. close in finally releases
                // the file even if writing fails.
                workbook.write()
                } finally {
                    workbook.close()
                }
                withContext(Dispatchers.Main) {
                    finishExcelExport(progressDialog)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                withContext(Dispatchers.Main) {
                    failExcelExport(progressDialog)
                }
            }

        }
    }

    private fun updateExcelProgress(progressDialog: ProgressDialog, size: Int, finished: Int) {
        val progress = kotlin.math.floor(((finished.toFloat() / size.toFloat()) * 100)).toInt()
        progressDialog.setProgress(progress)
    }

    /**
     * As in the CSV case, the link is shown even if the user cancelled the dialog.
     */
    private fun finishExcelExport(progressDialog: ProgressDialog) {
        if (progressDialog.isShowing) {
            progressDialog.showSuccess("Файл успешно сохранен в папку Загрузки телефона")
        }
        openFileExcel.visibility = View.VISIBLE
    }

    private fun failExcelExport(progressDialog: ProgressDialog) {
        if (progressDialog.isShowing) {
            progressDialog.onFailure("Что-то пошло не так, попробуйте позже")
        }
    }

    /**
     * Cell styles used by the workbook: plain data, blue fixed-title headers, sea-green question
     * headers and grey question sub-headers. All are centred both ways. Building them can throw
     * WriteException, which the export's catch handles.
     */
    inner class Formats @Throws(WriteException::class) constructor() {
        val format: WritableCellFormat
        val titleFormat: WritableCellFormat
        val tagHeaderFormat: WritableCellFormat
        val tagTitleFormat: WritableCellFormat

        init {
            // Regular font for data cells. The bold variants below differ only in colour: black on
            // the grey sub-headers, white on the blue and green headers.
            val wf = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
            val boldWf = CustomWritableFont(
                CustomFontName("Segoe UI Semilight"),
                10,
                true,
                false,
                false,
                jxl.format.Colour.BLACK
            )
            val wfTitle = CustomWritableFont(
                CustomFontName("Segoe UI Semilight"),
                10,
                true,
                false,
                false,
                jxl.format.Colour.WHITE
            )
            format = WritableCellFormat(wf)
            titleFormat = WritableCellFormat(wfTitle)
            tagHeaderFormat = WritableCellFormat(wfTitle)
            tagTitleFormat = WritableCellFormat(boldWf)

            format.alignment = Alignment.CENTRE
            format.verticalAlignment = VerticalAlignment.CENTRE
            tagHeaderFormat.alignment = Alignment.CENTRE
            tagHeaderFormat.verticalAlignment = VerticalAlignment.CENTRE
            tagTitleFormat.alignment = Alignment.CENTRE
            tagTitleFormat.verticalAlignment = VerticalAlignment.CENTRE
            titleFormat.alignment = Alignment.CENTRE
            titleFormat.verticalAlignment = VerticalAlignment.CENTRE
            titleFormat.setBackground(jxl.format.Colour.BLUE)
            tagHeaderFormat.setBackground(jxl.format.Colour.SEA_GREEN)
            tagTitleFormat.setBackground(jxl.format.Colour.GREY_25_PERCENT)
        }
    }

    /**
     * Turns a merged info field into display text. Some field types are reformatted; the rest keep
     * their raw value.
     */
    private fun getFieldValue(field: BaseFormElement<*>): String {
        var value = field.value
        when (field.type) {
            // Type 7 values are rendered through a date picker element's representation.
            7 -> {
                val dateField = FormElementPickerDate.createInstance()
                dateField.value = value
                value = dateField.getRepresentation()
            }

            // Type 8 values are rendered through a time picker element's representation.
            8 -> {
                val timeField = FormElementPickerTime.createInstance()
                timeField.value = value
                value = timeField.getRepresentation()
            }

            // A blank type 11 value is shown as the localized "no" string.
            11 -> {
                if (value.isBlank()) {
                    value = getString(R.string.dialog_no)
                }
            }

            // Type 21 values are looked up in DivisionsStorage, and the matching division titles
            // are joined with ", ".
            21 -> {
                val divisions: List<DivisionModel> = DivisionsStorage.getDatabase()
                    .getDivisionsExport(value)
                val titles = divisions.map { it.title }
                value = StringUtil.joinString(", ", titles)
            }
        }

        return value
    }

    /**
     * Field types 0, 13, 14, 15 and 17 get no column in the workbook; all other types are
     * exported.
     */
    private fun isSupported(type: Int): Boolean {
        return when (type) {
            0,
            15,
            13,
            14,
            17 -> false

            else -> true
        }
    }

    /**
     * Bottom-sheet item tags for openFile; the names are stored as tags and parsed back with
     * valueOf.
     */
    enum class Action {
        OPEN,
        SHARE
    }
}
