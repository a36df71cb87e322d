/*
 * Builds survey result exports for the current peer's group, writing either a CSV file or an .xls
 * workbook to the public Downloads folder, then lets the user open or share the file.
 * onViewCreated derives both file paths, shows an open link for each file already on disk and
 * wires the two export buttons. Each export runs in a coroutine on the IO dispatcher: it reads the
 * module's questions and submissions, counts each question's answers into a sorted tag-to-count
 * map, and writes one row (CSV) or a two-row block (Excel) per question. After each question it
 * reports progress on the main thread, and at the end it closes the dialog or shows an error. The
 * Excel path also uses Formats and drawBorder to style cells.
 */
package im.actor.core.modules.survey.controller.settings

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.common.util.EntityUtils
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.util.StringUtil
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
import java.util.TreeMap
import jxl.Workbook
import jxl.format.Alignment
import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.format.Colour
import jxl.format.VerticalAlignment
import jxl.write.CustomFontName
import jxl.write.CustomWritableFont
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableSheet
import jxl.write.setCellFormat
import jxl.write.thinBorder
import kotlin.math.max
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExportFragment : EntityFragment<SurveyModule, SettingsExportFragmentBinding>(ActorSDKMessenger.messenger().surveyModule, true) {

    init {
        // The title is set in init, so it is in place before any view is created.
        setTitle(R.string.settings_export)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): SettingsExportFragmentBinding {
        return SettingsExportFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both export files go to the public Downloads directory, which is why each export first
        // checks read/write permission.
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()

        val appName = LayoutUtil.getEnglishString(context, R.string.app_name)
        // The group name may be null when the group isn't found; it goes through
        // replaceIllegalFileName either way, and the peer id is also in the name, so groups with
        // equal names still get separate files.
        val groupName = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get()

        // Example: app name "App" and peer id 42 give ".../App_<cleaned group name>_42.xls"; the
        // CSV path differs only in its extension.
        val filenameExcel = "$folder/${appName}_${FileUtil.replaceIllegalFileName(groupName)}_${peer.peerId}.xls"
        val excelFile = File(filenameExcel)

        val filenameCSV = "$folder/${appName}_${FileUtil.replaceIllegalFileName(groupName)}_${peer.peerId}.csv"
        val csvFile = File(filenameCSV)

        binding.openExcelFile.text = filenameExcel
        binding.openCSVFile.text = filenameCSV

        binding.openExcelFile.setOnClickListener { openFile(filenameExcel) }
        binding.openCSVFile.setOnClickListener { openFile(filenameCSV) }

        // Links are shown only for files left by an earlier export; a successful export makes its
        // link visible later.
        binding.openExcelFile.isVisible = excelFile.exists()
        binding.openCSVFile.isVisible = csvFile.exists()

        binding.exportExcel.setOnClickListener { exportToExcel(filenameExcel) }
        binding.exportCSV.setOnClickListener { exportToCSV(filenameCSV) }
    }

    /**
     * Each menu item carries its Action constant's name as its tag, and the click handler maps the
     * tag back with Action.valueOf. A tag that matches no constant would throw there.
     */
    private fun openFile(filename: String) {

        val file = File(filename)
        val menu = ContextMenu(requireContext())
        menu.addItem(R.string.open, R.drawable.ic_file, Action.OPEN.name)
        menu.addItem(R.string.messages_action_share, R.drawable.ic_share, Action.SHARE.name)

        menu.showBottomSheet { _, _, _, itemId ->
            menu.btmSheetDlg.dismiss()
            // The sheet is dismissed before the action runs, so the chooser or share screen opens
            // without the sheet on top.
            when (Action.valueOf(menu.getItem(itemId.toInt()).tag!!)) {
                Action.OPEN -> {
                    // Opening is wrapped because there may be no app to handle the document; the
                    // failure becomes a toast instead of a crash. The share branch has no such
                    // guard.
                    try {
                        startActivity(Intents.openDoc(context, filename, filename))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(R.string.toast_unable_open)
                    }
                }
                Action.SHARE -> {
                    requireActivity().startActivity(Intents.shareDoc(context, filename, file.absolutePath))
                }
            }
        }
    }

    /**
     * Writes one quoted, comma-separated line per question under a header line, then reports
     * success or failure on the main thread.
     */
    private fun exportToCSV(filename: String) {
        // The method returns without doing anything when permission is missing.
        if (!PermissionDisclosureActivity.hasReadWritePermission(context, true)) return

        // The job is declared before the dialog so that the dialog's cancel lambda can reach a job
        // launched later; until it is assigned, the ?. makes cancel a no-op.
        var exportJob: Job? = null

        val progressDialog = ProgressDialog(requireContext()) {
            exportJob?.cancel()
            it.dismiss()
        }

        // The job belongs to lifecycleScope, so it also stops when the fragment's lifecycle ends.
        // File work stays off the main thread.
        exportJob = this@ExportFragment.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // use closes the writer even when an exception is thrown. The byte-order mark
                // written first lets spreadsheet apps read the file as UTF-8.
                BufferedWriter(OutputStreamWriter(FileOutputStream(filename), "UTF-8")).use { bw ->
                bw.write("\uFEFF")
                var step = 0

                // The header repeats the title/percent/count triple once per answer column of the
                // question with the most answer columns. It is 0 when there are no questions.
                val columnSize = module.getQuestions(peer).map { when (it.q_type) { 0 -> 6; 2 -> 2; else -> it.choices.orEmpty().size } }.maxOrNull() ?: 0

                // Every field, including the last one, is followed by a comma, so each line ends
                // with a trailing separator.
                bw.safeWrite(getString(R.string.survey_export_question_title)).next()

                // Example: one question with q_type 0 and one with 4 choices give columnSize 6, so
                // the header has 1 + 6×3 = 19 fields.
                repeat(columnSize) {
                    bw.safeWrite(getString(R.string.survey_export_choice_title)).next()
                    bw.safeWrite(getString(R.string.survey_export_percent)).next()
                    bw.safeWrite(getString(R.string.survey_export_count)).next()
                }
                bw.newLine()
                // The questions are read again here for the body; stepsCount is the progress
                // total.
                val questions = module.getQuestions(peer)
                val stepsCount = questions.size

                questions.forEach { q ->
                    bw.safeWrite(q.title).next()

                    // All submissions are read and flattened again for every question, and only
                    // the answers whose q_id matches this question are kept.
                    val answers = module.getSubmissions(peer)
                        .flatMap { it.answersList }
                        .filter { it.q_id == q.id }

                    // The TreeMap keeps tags in string order, so columns follow key order, not
                    // choice order. answersCount counts only answers with a non-null key and is
                    // the total that each count is measured against.
                    val tagCounter = TreeMap<String, Int>()
                    var answersCount = 0

                    when (q.q_type) {
                        0 -> {
                            answers.forEach {
                                val key = it.rate
                                if (key != null) {
                                    answersCount++
                                    tagCounter[key] = (tagCounter[key] ?: 0) + 1
                                }
                            }

                            // The seeds are "0.0" through "5.0", so a value nobody chose still
                            // gets a column with count 0. An answered rate merges with a seed only
                            // when its string is identical.
                            for (i in 0 until 6) {
                                val tag = i.toDouble().toString()
                                if (!tagCounter.containsKey(tag)) tagCounter[tag] = 0
                            }
                        }

                        // Text answers are trimmed, so "abc " and "abc" share one tag. Nothing is
                        // seeded, so only texts that were actually given appear.
                        3 -> {
                            answers.forEach {
                                val key = it.text?.trim()
                                if (key != null) {
                                    answersCount++
                                    tagCounter[key] = (tagCounter[key] ?: 0) + 1
                                }
                            }
                        }

                        // Counts are keyed by choice id. Every declared choice is then seeded with
                        // 0. q.choices must be non-null here, or !! throws and the catch shows the
                        // error.
                        1 -> {
                            answers.forEach {
                                val key = it.c_id
                                if (key != null) {
                                    answersCount++
                                    tagCounter[key] = (tagCounter[key] ?: 0) + 1
                                }
                            }

                            q.choices!!.forEach {
                                if (!tagCounter.containsKey(it.id)) tagCounter[it.id] = 0
                            }
                        }

                        // The localized yes/no labels are the keys. Any non-null is_yes other than
                        // exactly "true" counts as no. Both labels are seeded, so there are always
                        // two columns, ordered by how the labels sort.
                        2 -> {
                            val tagYes = getString(R.string.dialog_yes)
                            val tagNo = getString(R.string.dialog_no)

                            answers.forEach {
                                val key = it.is_yes
                                if (key != null) {
                                    answersCount++
                                    val tag = if (key == "true") tagYes else tagNo
                                    tagCounter[tag] = (tagCounter[tag] ?: 0) + 1
                                }
                            }
                            if (!tagCounter.containsKey(tagYes)) tagCounter[tagYes] = 0
                            if (!tagCounter.containsKey(tagNo)) tagCounter[tagNo] = 0
                        }
                    }

                    // For q_type 1 the choice id is mapped back to its title, falling back to the
                    // raw id when no choice matches; other types use the tag itself.
                    for ((tag, count) in tagCounter) {
                        val choiceTitle = if (q.q_type == 1)
                            q.choices?.find { it.id == tag }?.title ?: tag
                        else tag

                        bw.safeWrite(choiceTitle).next()

                        //here we store percent result answer
                        //check if we don't have some questions answered at all
                        val percentage = if (answersCount == 0) 0.0
                        else EntityUtils.percent(answersCount, count)

                        // Format example: %20.125
                        val percentText = if (percentage % 1.0 != 0.0 && percentage % 1.0 > (1 / 10.0.pow(3)))
                            // Three decimals are used only when the fractional part is above
                            // 0.001. So 20.125 gives "%20.125", while 20.0004 and 20.0 both give
                            // "%20", because toInt truncates.
                            String.format("%%%.3f", percentage)
                        //Format example: %20
                        else "%" + percentage.toInt()


                        // The percent text and the count both go through formatNumber before
                        // safeWrite quotes them.
                        bw.safeWrite(LayoutUtil.formatNumber(percentText)).next()
                        bw.safeWrite(LayoutUtil.formatNumber(count)).next()
                    }
                    bw.newLine()

                    // The step counts completed questions; the progress UI is updated on the main
                    // thread, e.g. step 3 of stepsCount 10.
                    step++
                    withContext(Dispatchers.Main) {
                        updateCsvProgress(progressDialog, stepsCount, step, this@ExportFragment)
                    }
                }

                }

                // This runs only after use has closed the file, so the link the user sees points
                // to a complete file.
                withContext(Dispatchers.Main){
                    progressDialog.complete()
                    progressDialog.dismiss()

                    binding.openCSVFile.isVisible = true
                    toast(R.string.done)
                }

            } catch (e: Exception) {
                // Any failure, such as an I/O error or the !! on choices, is logged, recorded to
                // Crashlytics and shown as an error on the main thread.
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)

                withContext(Dispatchers.Main) { showCsvError(progressDialog, this@ExportFragment) }
            }
        }
    }

    /**
     * It returns the receiver so calls chain with next(); an empty value writes nothing, which
     * leaves an empty field.
     */
    fun Writer.safeWrite(str: String): Writer {
        write(convert(str))
        return this
    }

    /**
     * Appends the separator after a field; callers add newLine themselves at the end of each line.
     */
    fun Writer.next(): Writer {
        append(',')
        return this
    }

    /**
     * Non-empty values are quoted and inner quotes doubled, as CSV requires: a"b becomes "a""b".
     * Empty values become an empty, unquoted field.
     */
    private fun convert(value: String): String = if (!StringUtil.isNullOrEmpty(value)) "\"" + LayoutUtil.formatNumber(value).replace("\"", "\"\"") + "\"" else ""

    /**
     * Layout: rows 0–1 are headers, and each question takes two rows. Column 0 holds the row
     * number, column 1 the title, and each tag uses a pair of columns with its title above and its
     * percent and count below.
     */
    private fun exportToExcel(filename: String) {
        if (!PermissionDisclosureActivity.hasReadWritePermission(context, true)) return
        var exportJob: Job? = null

        val progressDialog = ProgressDialog(requireContext()) {
            exportJob?.cancel()
            it.dismiss()
        }

        exportJob = this@ExportFragment.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val file = File(filename)
                // An existing file is deleted before the new workbook is created at the same path.
                if (file.exists()) file.delete()

                // close sits in finally, so the workbook is released even on failure; write must
                // come before close for content to be saved.
                val workbook = Workbook.createWorkbook(File(filename))
                try {
                // The sheet is named after the group, or the survey string when the group name is
                // missing.
                val sheet = workbook.createSheet(ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get()
                    ?: getString(R.string.survey), 0)

                // One Formats instance per export holds the shared header and data cell formats.
                val format = Formats()

                var col = 0
                var row = 0

                //set sequential number column
                var label = Label(col, row, getString(R.string.survey_export_row), format.titleFormat)
                // The row-number header cell is merged over rows 0–1 so it spans both header rows.
                sheet.addCell(label)
                sheet.mergeCells(0, 0, 0, 1)
                // col++ is a post-increment: the width is set on column 0, then col moves to 1.
                sheet.setColumnView(col++, 20)

                //set question title column
                label = Label(col, row, getString(R.string.survey_export_question_title), format.titleFormat)
                sheet.addCell(label)
                sheet.mergeCells(1, 0, 1, 1)
                sheet.setColumnView(col++, 40)

                // The tag header pairs depend on the widest question, so they are written only
                // after every question has been processed.
                var maxCountColumn = 0

                // Freezes the two header rows so they stay visible while scrolling.
                sheet.settings.verticalFreeze = 2
                sheet.setRowView(0, 600)
                sheet.setRowView(1, 600)

                val questions = module.getQuestions(peer)
                val stepsCount = questions.size
                var step = 0

                // Each question takes two rows starting at row 2: index 0 uses rows 2–3, index 4
                // uses rows 10–11.
                questions.forEachIndexed { index, q ->
                    row = (2 * index) + 2
                    col = 0

                    //set sequential number
                    label = Label(col, row, LayoutUtil.formatNumber(index + 1), format.format)
                    sheet.addCell(label)
                    // The number and title cells are merged vertically across the question's two
                    // rows.
                    sheet.mergeCells(0, row, 0, row + 1)
                    col++

                    //set question title
                    label = Label(col, row, LayoutUtil.formatNumber(q.title), format.format)
                    sheet.addCell(label)
                    sheet.mergeCells(1, row, 1, row + 1)
                    col++

                    val answers = module.getSubmissions(peer)
                        .flatMap { it.answersList }
                        .filter { it.q_id == q.id }

                    val tagCounter = TreeMap<String, Int>()
                    var answersCount = 0

                    when (q.q_type) {
                        0 -> {
                            answers.forEach {
                                val key = it.rate
                                if (key != null) {
                                    answersCount++
                                    tagCounter[key] = (tagCounter[key] ?: 0) + 1
                                }
                            }

                            for (i in 0 until 6) {
                                val tag = i.toDouble().toString()
                                if (!tagCounter.containsKey(tag)) tagCounter[tag] = 0
                            }

                        }

                        3 -> {
                            answers.forEach {
                                val key = it.text?.trim()
                                if (key != null) {
                                    answersCount++
                                    tagCounter[key] = (tagCounter[key] ?: 0) + 1
                                }
                            }
                        }

                        1 -> {
                            answers.forEach {
                                val key = it.c_id
                                if (key != null) {
                                    answersCount++
                                    tagCounter[key] = (tagCounter[key] ?: 0) + 1
                                }
                            }

                            q.choices!!.forEach {
                                if (!tagCounter.containsKey(it.id)) tagCounter[it.id] = 0
                            }
                        }

                        2 -> {
                            val tagYes = getString(R.string.dialog_yes)
                            val tagNo = getString(R.string.dialog_no)

                            answers.forEach {
                                val key = it.is_yes
                                if (key != null) {
                                    answersCount++
                                    val tag = if (key == "true") tagYes else tagNo
                                    tagCounter[tag] = (tagCounter[tag] ?: 0) + 1
                                }
                            }
                            if (!tagCounter.containsKey(tagYes)) tagCounter[tagYes] = 0
                            if (!tagCounter.containsKey(tagNo)) tagCounter[tagNo] = 0
                        }
                    }

                    // Records the largest tag count seen so far; it sets how many header pairs are
                    // written later.
                    maxCountColumn = max(maxCountColumn, tagCounter.size)

                    var countColumn = 0

                    for ((tag, count) in tagCounter) {
                        val choiceTitle = if (q.q_type == 1)
                            q.choices?.find { it.id == tag }?.title ?: tag
                        else tag

                        // Each tag uses a column pair: the first uses columns 2–3, the second 4–5.
                        col = countColumn * 2 + 2

                        //here we store choice title
                        label = Label(col, row, LayoutUtil.formatNumber(choiceTitle), format.format)
                        sheet.addCell(label)
                        // The title is merged across the pair in the top row. col++ then moves to
                        // the right column, so the percent goes below at col - 1 and the count at
                        // col.
                        sheet.mergeCells(col, row, col + 1, row)
                        col++

                        //here we store percent result answer
                        //check if we don't have some questions answered at all
                        val percentage = if (answersCount == 0) 0.0
                        else EntityUtils.percent(answersCount, count)

                        // Format example: %20.125
                        val percentText = if (percentage % 1.0 != 0.0 && percentage % 1.0 > (1 / 10.0.pow(3)))
                            String.format("%%%.3f", percentage)
                        //Format example: %20
                        else "%" + percentage.toInt()

                        label = Label(col - 1, row + 1, LayoutUtil.formatNumber(percentText), format.format)
                        sheet.addCell(label)

                        label = Label(col, row + 1, LayoutUtil.formatNumber(count), format.format)
                        sheet.addCell(label)
                        countColumn++
                    }

                    // After the loop countColumn equals the tag count, so 3 tags make the block
                    // span columns 0 to 1 + 3×2 = 7. drawBorder gives the block's cells new
                    // formats with medium outer edges.
                    drawBorder(sheet!!, 0, row, 1 + countColumn * 2, row + 1)
                    // The top row, which holds the choice titles, is made taller than the row of
                    // numbers.
                    sheet.setRowView(row, 1200)
                    sheet.setRowView(row + 1, 600)

                    step++
                    withContext(Dispatchers.Main) {
                        updateExcelProgress(progressDialog, stepsCount, step, this@ExportFragment)
                    }
                }

                // Example: maxCountColumn 6 fills columns 2–13. Row 0 gets merged choice headers,
                // and row 1 gets percent and count titles under each pair.
                for (i in 0 until maxCountColumn) {
                    col = i * 2 + 2

                    sheet.setColumnView(col, 20)
                    sheet.setColumnView(col + 1, 20)

                    label = Label(col, 0, getString(R.string.survey_export_choice_title), format.tagHeaderFormat)
                    sheet.addCell(label)
                    sheet.mergeCells(col, 0, col + 1, 0)


                    label = Label(col, 1, getString(R.string.survey_export_percent), format.tagTitleFormat)
                    sheet.addCell(label)


                    label = Label(col + 1, 1, getString(R.string.survey_export_count), format.tagTitleFormat)
                    sheet.addCell(label)
                }

                // The whole sheet is written in one go here, after all cells are added.
                workbook.write()
                } finally {
                    workbook.close()
                }

                // This is reached only after the workbook has been written and closed.
                withContext(Dispatchers.Main){
                    progressDialog.complete()
                    progressDialog.dismiss()

                    binding.openExcelFile.isVisible = true
                    toast(R.string.done)
                }

            } catch (e: Exception) {
                // Failures are logged, recorded to Crashlytics and shown as an error dialog on the
                // main thread.
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)

                withContext(Dispatchers.Main) { showExcelError(progressDialog, this@ExportFragment) }
            }
        }
    }

    /**
     * Four formats are built once per export. format is for data cells. titleFormat uses the
     * white-text font on blue for the first two header cells. tagHeaderFormat uses white text on
     * sea green for the row-0 choice headers. tagTitleFormat uses the black-text font on 25% grey
     * for the row-1 percent and count titles. All are centred and have thinBorder applied.
     */
    inner class Formats {
        val format: WritableCellFormat
        val titleFormat: WritableCellFormat
        val tagHeaderFormat: WritableCellFormat
        val tagTitleFormat: WritableCellFormat

        init {
            val cellsFont = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
            val titleFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.BLACK)
            val tagTitleFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.WHITE)

            format = WritableCellFormat(cellsFont).thinBorder()
            titleFormat = WritableCellFormat(tagTitleFont).thinBorder()
            tagHeaderFormat = WritableCellFormat(tagTitleFont).thinBorder()
            tagTitleFormat = WritableCellFormat(titleFont).thinBorder()

            format.setAlignment(Alignment.CENTRE)
            format.setVerticalAlignment(VerticalAlignment.CENTRE)

            tagHeaderFormat.setAlignment(Alignment.CENTRE)
            tagHeaderFormat.setVerticalAlignment(VerticalAlignment.CENTRE)

            tagTitleFormat.setAlignment(Alignment.CENTRE)
            tagTitleFormat.setVerticalAlignment(VerticalAlignment.CENTRE)

            titleFormat.setAlignment(Alignment.CENTRE)
            titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE)
            titleFormat.setBackground(Colour.BLUE)

            tagHeaderFormat.setBackground(Colour.SEA_GREEN)
            tagTitleFormat.setBackground(Colour.GREY_25_PERCENT)
        }
    }

    /**
     * Draw border on the rectangle
     * @param leftCol left column of rectangle
     * @param topRow top row of rectangle
     * @param rightCol right column of rectangle
     * @param bottomRow bottom row of rectangle
     */
    internal fun drawBorder(sheet: WritableSheet, leftCol: Int, topRow: Int, rightCol: Int, bottomRow: Int) {
        // Each read of format calls the getter, so lt, rt, t and the others are separate objects,
        // and edges set on one never leak into another. The only call here passes rows row and row
        // + 1, so the else branch is the one that runs.
        if (topRow == bottomRow) { //draw rectangle from one column to another in the top row
            val lt = format
            lt.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)
            lt.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            lt.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val rt = format
            rt.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)
            rt.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            rt.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val t = format
            t.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            t.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            sheet.setCellFormat(leftCol, topRow, lt) //left top corner
            sheet.setCellFormat(rightCol, topRow, rt) //right top corner

            // The loop is empty when rightCol is no more than leftCol + 1.
            for (col in leftCol + 1 until rightCol) sheet.setCellFormat(col, topRow, t) //top cells
        } else { //draw rectangle from one column to another in the top and bottom rows
            val lt = format
            lt.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)
            lt.setBorder(Border.TOP, BorderLineStyle.MEDIUM)

            val t = format
            t.setBorder(Border.TOP, BorderLineStyle.MEDIUM)

            val rt = format
            rt.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)
            rt.setBorder(Border.TOP, BorderLineStyle.MEDIUM)

            sheet.setCellFormat(leftCol, topRow, lt) //left top corner
            sheet.setCellFormat(rightCol, topRow, rt) //right top corner

            for (col in leftCol + 1 until rightCol) sheet.setCellFormat(col, topRow, t) //top cells

            val l = format
            l.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)

            val r = format
            r.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)

            val c = format

            // For a two-row block, topRow + 1 equals bottomRow, so this loop does nothing; it only
            // fills middle rows of taller rectangles.
            for (row in topRow + 1 until bottomRow) {
                sheet.setCellFormat(leftCol, row, l) //left cell
                sheet.setCellFormat(rightCol, row, r) //right cell

                for (col in leftCol + 1 until rightCol)
                    sheet.setCellFormat(col, row, c) //central cells
            }

            val lb = format
            lb.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)
            lb.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val b = format
            b.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val rb = format
            rb.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)
            rb.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            // The bottom corners get left or right edges plus a bottom edge, closing the
            // rectangle.
            sheet.setCellFormat(leftCol, bottomRow, lb) //left bottom corner
            sheet.setCellFormat(rightCol, bottomRow, rb) //right bottom corner

            for (col in leftCol + 1 until rightCol) sheet.setCellFormat(col, bottomRow, b) //bottom cells
        }
    }

    /**
     * The constant names are stored as menu item tags and read back in openFile.
     */
    enum class Action {
        OPEN, SHARE
    }

    // A fresh centred cell format on every access
    private val format: WritableCellFormat
        get() {
            // It has the same font and centring as Formats.format, but each call builds a new
            // object, so every border variable in drawBorder gets its own format.
            val cellsFont = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
            return WritableCellFormat(cellsFont).thinBorder().apply {
                setAlignment(Alignment.CENTRE)
                setVerticalAlignment(VerticalAlignment.CENTRE)
            }
        }
}
