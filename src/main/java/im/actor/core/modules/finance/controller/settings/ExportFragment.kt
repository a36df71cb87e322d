/*
 * Exports one group's finance transactions either to a .xls workbook or to a UTF-8 CSV file in the
 * public Downloads folder, then lets the user open or share the file. onViewCreated builds both
 * file paths, shows an open link for each file that already exists, and wires the export buttons.
 * Each export checks permission, loads every transaction through FinanceViewModel on the IO
 * dispatcher, writes the rows while posting progress to the main thread, and reveals the open link
 * once it succeeds. If writing stops before the last row, the file is deleted. Formats holds the
 * cell styles that only the Excel export uses.
 */
package im.actor.core.modules.finance.controller.settings

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.firebase.crashlytics.FirebaseCrashlytics

import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.util.Formatter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.SettingsExportFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.FileUtil
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.util.visible

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.math.BigDecimal

import jxl.Workbook
import jxl.format.Alignment
import jxl.format.Colour
import jxl.format.VerticalAlignment
import jxl.write.CustomFontName
import jxl.write.CustomWritableFont
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableWorkbook
import jxl.write.thinBorder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both exports read peer and module from EntityFragment and run their coroutines in this
 * fragment's lifecycleScope.
 */
class ExportFragment : EntityFragment<FinanceModule, SettingsExportFragmentBinding>(ActorSDKMessenger.messenger().financeModule, true) {

    init {
        setTitle(R.string.settings_export)
    }

    /**
     * Assigned in onViewCreated, and only the export coroutines started from the buttons read it,
     * so it is always set before use.
     */
    private lateinit var viewModel: FinanceViewModel


    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): SettingsExportFragmentBinding {
        return SettingsExportFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same FinanceViewModel survives configuration changes for
        // as long as the fragment exists.
        viewModel = ViewModelProvider(this)[FinanceViewModel::class.java]

        // The path is <Downloads>/<app name from getEnglishString>_<sanitized group
        // name>_<peerId>.xls, so a peer id of 42 gives a name ending in "_42.xls", and each new
        // export of the same group overwrites the earlier file.
        val filenameExcel =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"+ LayoutUtil.getEnglishString(context, R.string.app_name) +"_" + FileUtil.replaceIllegalFileName(ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get()) + "_"+peer.peerId + ".xls"
        val excelFile = File(filenameExcel)

        // This is built the same way as the Excel path and differs only in its .csv extension, so
        // both exports of a group sit side by side.
        val filenameCSV =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"+ LayoutUtil.getEnglishString(context, R.string.app_name) +"_" + FileUtil.replaceIllegalFileName(ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get()) + "_"+peer.peerId + ".csv"
        val csvFile = File(filenameCSV)

        // The link shows only for a file that exists when the view is created; a later successful
        // export makes it visible itself.
        binding.openExcelFile.visibility = if (excelFile.exists()) View.VISIBLE else View.GONE
        binding.openExcelFile.text = filenameExcel
        binding.openExcelFile.setOnClickListener {
            openFile(filenameExcel)
        }

        binding.openCSVFile.visibility = if (csvFile.exists()) View.VISIBLE else View.GONE
        binding.openCSVFile.text = filenameCSV
        binding.openCSVFile.setOnClickListener {
            openFile(filenameCSV)
        }

        binding.exportExcel.setOnClickListener {
            exportToExcel(filenameExcel)
        }

        binding.exportCSV.setOnClickListener {
            exportToCSV(filenameCSV)
        }
    }


    /**
     * Menu items carry these names as their tags, and the selection handler maps a tag back with
     * valueOf.
     */
    enum class Action {
        OPEN, SHARE
    }

    private fun openFile(filename: String){
        val file = File(filename)

        val menu = ContextMenu(requireContext())
        menu.addItem(R.string.open, R.drawable.ic_file, Action.OPEN.toString())
        menu.addItem(R.string.messages_action_share, R.drawable.ic_share, Action.SHARE.toString())
        // The listener's fourth argument is the chosen item's position, which is used to look the
        // item up again.
        menu.showBottomSheet { _, _, _, l ->
            menu.btmSheetDlg.dismiss() // Hide dialog first
            // Both items added above carry a tag, so the non-null assertion holds for any item
            // picked here.
            when (Action.valueOf(menu.getItem(l.toInt()).tag!!)) {
                Action.OPEN -> {
                    // Opening can fail, for example when no installed app handles the file type,
                    // so the failure is logged and a toast is shown instead.
                    try {
                        startActivity(
                                Intents.openDoc(context,
                                        filename,
                                        filename
                                )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(R.string.toast_unable_open)
                    }
                }
                // Sharing passes the absolute path of the file, and unlike opening it is not
                // wrapped in a try block.
                Action.SHARE -> {
                    requireActivity().startActivity(
                            Intents.shareDoc(context,
                                    filename,
                                    file.absolutePath
                            )
                    )
                }
            }

        }
    }

    /**
     * Writes one header line and one line per transaction, with 12 comma-separated fields in the
     * order of the columns array below.
     */
    private fun exportToCSV(filename:String){
        // Without read/write permission nothing is written and no dialog is created.
        if (!PermissionDisclosureActivity.hasReadWritePermission(context, true)) {
            return
        }
        // Declared before the dialog so the dialog's cancel callback can capture it; the callback
        // cancels the job that is assigned a few lines later.
        var exportJob: Job? = null
        val dialog = ProgressDialog(requireContext()) { dialogInterface ->
            run {
                exportJob?.cancel()
                dialogInterface.dismiss()
            }
        }

        // Runs on the IO dispatcher, and lifecycleScope cancels the job when the fragment's
        // lifecycle is destroyed.
        exportJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                val list = viewModel.getAllRichTransactions(peer)
                // FileOutputStream truncates any earlier export at this path before writing
                // starts.
                val bw = BufferedWriter(OutputStreamWriter(FileOutputStream(filename), "UTF-8"))
                // Set only after the last row is written, so the finally block deletes the file if
                // an exception or a cancellation stops the loop early.
                var written = false
                try {
                // The UTF-8 byte order mark lets spreadsheet programs that check for it read
                // non-ASCII text correctly.
                bw.write("\uFEFF")
                // Counts the rows written so far, for the progress dialog.
                var br = 0
                val headers = resources.getStringArray(R.array.finance_export_headers)
                // The CSV has no day-of-week columns and writes the tags before the member, so
                // its header takes these of the sheet's titles, in the order of its fields.
                val columns = intArrayOf(0, 2, 3, 4, 6, 7, 8, 9, 10, 11, 13, 12)
                // A comma goes after every title except the last, so the header has exactly as
                // many fields as each row.
                for (r in columns.indices){
                    // In CSV rows the amounts sit in columns 5 and 6, so only their titles are
                    // formatted with the currency title.
                    if (r == 5 || r == 6) {
                        // The header entry is a format template, and the currency title for this
                        // peer is put into it.
                        bw.write(String.format(
                                headers[columns[r]],
                                Formatter.getCurrencyTitle(module.getCurrency(peer))
                        ))
                    } else {
                        bw.write(headers[columns[r]])
                    }
                    if (r != columns.size - 1){
                        bw.append(',')
                    }
                }
                // Ends the header line; data lines follow.
                bw.append('\n')
                for (rt in list){
                    // The creator may be unknown, in which case convert writes an empty field.
                    val user = ActorSDKMessenger.users().getOrNull(rt.transaction.senderUserId.toLong())
                    val category = rt.categoryModel
                    val source = rt.sourceModel
                    val tags = rt.tagModels
                    // Member ids that resolve to no user are dropped, and only the first remaining
                    // member is written below.
                    val members = rt.transaction.memberUserIds.mapNotNull { ActorSDKMessenger.users().getOrNull(it.toLong()) }
                    val t = rt.transaction

                    // Date
                    bw.append(convert(ActorSDKMessenger.messenger().formatter.formatDateOnlyFull(t.date)))
                    bw.append(',')

                    // Time
                    bw.append(convert(ActorSDKMessenger.messenger().formatter.formatTime(t.date)))
                    bw.append(',')

                    // Creator
                    bw.append(convert(user?.completeName?.get()))
                    bw.append(',')

                    // Transaction Date
                    bw.append(convert(ActorSDKMessenger.messenger().formatter.formatDateOnlyFull(t.transactionDate)))
                    bw.append(',')

                    // Transaction Time
                    bw.append(convert(ActorSDKMessenger.messenger().formatter.formatTime(t.transactionDate)))
                    bw.append(',')

                    // Output / Input
                    if (t.type != TransactionContent.Type.OUT) {
                        bw.append(convert("0"))
                        bw.append(',')
                        bw.append(convert(t.amount.toString()))
                        bw.append(',')
                    } else {
                        bw.append(convert(t.amount.toString()))
                        bw.append(',')
                        bw.append(convert("0"))
                        bw.append(',')
                    }

                    // Category
                    if (category != null){
                        bw.append(convert(category.title))
                    } else {
                        // A transaction with no category is exported under the localized "other"
                        // title.
                        bw.append(convert(getString(R.string.other)))
                    }
                    bw.append(',')

                    // Description
                    bw.append(convert(t.title))
                    bw.append(',')


                    // Source
                    if (source != null) {
                        bw.append(convert(source.title))
                    } else {
                        // Blank input makes convert return an empty string, so this writes an
                        // empty field.
                        bw.append(convert(" "))
                    }
                    bw.append(',')

                    // Tags
                    if (tags.isEmpty()) {
                        bw.append(convert(" "))
                    } else {
                        // Tag titles are joined with '|', so tags Food and Travel become
                        // "Food|Travel" in a single quoted field.
                        val builder = StringBuilder()
                        for (i in tags.indices) {
                            builder.append(tags[i].title)
                            if (i != tags.size - 1) {
                                builder.append('|')
                            }
                        }
                        bw.append(convert(builder.toString()))
                    }
                    bw.append(',')

                    // Users
                    if (members.isEmpty()) {
                        bw.append(convert(" "))
                    } else {
                        // Only the first resolved member is written.
                        bw.append(convert(members[0].completeName.get()))
                    }

                    // The last field has no trailing comma, so each line ends right after the
                    // member field.
                    bw.append('\n')
                    br ++

                    withContext(Dispatchers.Main) {
                        dialog.setProgress(list.size, br, getString(R.string.progress_exporting))
                    }
                }

                written = true
                } finally {
                    // Closing flushes the buffered writer before the file is checked, deleted or
                    // opened.
                    bw.close()
                    if (!written) File(filename).delete()
                }

                // Reached only when every row was written and the writer closed without error.
                withContext(Dispatchers.Main){
                    dialog.complete()
                    dialog.dismiss()
                    binding.openCSVFile.visible()
                    toast(R.string.done)
                }
            } catch (e: Exception){
                e.printStackTrace()
                // Failures are reported to Crashlytics and the user sees an error toast; with no
                // success path, the open link keeps its current visibility.
                FirebaseCrashlytics.getInstance().recordException(e)
                withContext(Dispatchers.Main){
                    dialog.dismiss()
                    toast(R.string.error)
                }
            }
        }
    }

    /**
     * Null or blank values become an empty unquoted field. Any other value is wrapped in quotes
     * with inner quotes doubled, so commas and line breaks stay inside one field: He said "hi"
     * becomes "He said ""hi""".
     */
    private fun convert(value:String?) : String {
        // Quotes inside a quoted CSV field are doubled
        return if (value.isNullOrBlank()) "" else "\"${value.replace("\"", "\"\"")}\""
    }

    /**
     * Builds one sheet with a two-row header, fixed columns 0–12 for each transaction, and one
     * check-mark column per group tag starting at column 13.
     */
    private fun exportToExcel(filename:String){
        if (!PermissionDisclosureActivity.hasReadWritePermission(context, true)) {
            return
        }
        var exportJob: Job? = null
        val dialog = ProgressDialog(requireContext()) { dialogInterface ->
            run {
                exportJob?.cancel()
                dialogInterface.dismiss()
            }
        }

        exportJob = lifecycleScope.launch(Dispatchers.IO) {
            try {
                val list = viewModel.getAllRichTransactions(peer)
                val file = File(filename)
                // Any earlier export is deleted first, so the workbook is always created from
                // scratch.
                if (file.exists()) file.delete()
                val wb: WritableWorkbook = Workbook.createWorkbook(File(filename))
                // As in the CSV export, the file is deleted in the finally block unless the
                // workbook has been fully written.
                var written = false
                try {

                // The sheet takes the group's name, or the localized finance title when the group
                // cannot be found.
                val sheetName = ActorSDKMessenger.groups().getOrNull(peer.peerId.toLong())?.name?.get() ?: getString(R.string.finance)
                val sheet = wb.createSheet(sheetName, 0)

                // Setup Formats
                val formats = Formats()
                // Headers
                val ss = resources.getStringArray(R.array.finance_export_headers)
                // Every header entry except the last becomes a fixed column. Each title is merged
                // over rows 0 and 1 so that row 1 stays free for tag titles, and each column is
                // given a width of 20.
                for (r in 0 until ss.size -1){
                    // Columns 7 and 8 hold the outgoing and incoming amounts, so their titles get
                    // the currency title.
                    if (r == 7 || r == 8) {
                        sheet.addCell(Label(r, 0, String.format(
                                ss[r],
                                Formatter.getCurrencyTitle(module.getCurrency(peer))
                        ), formats.titleFormat))
                    } else {
                        sheet.addCell(Label(r, 0, ss[r], formats.titleFormat))
                    }
                    sheet.mergeCells(r, 0, r, 1)
                    sheet.setColumnView(r, 20)
                }

                // Tags
                val tags = viewModel.getAllTags(peer)
                if (tags.isNotEmpty()){
                    // The last header entry labels all tag columns: for example, with 14 entries
                    // and 3 tags it sits at column 13, merged across columns 13–15 of row 0, with
                    // the tag titles under it in row 1.
                    sheet.addCell(Label(ss.size - 1,  0, ss.last(), formats.tagHeaderFormat))
                    sheet.mergeCells(ss.size - 1,  0, ss.size - 1 + tags.size - 1,0)
                    for ((i, t) in tags.withIndex()){
                        val c = i + ss.size - 1
                        sheet.addCell(Label(c, 1, t.title, formats.tagTitleFormat))
                    }
                }

                // Rows
                var br = 0
                // The zero amount is formatted once and reused for the empty side of every row.
                val zeroStr = LayoutUtil.formatNumber(0)
                for (rt in list){
                    // Rows 0 and 1 are the header, so the first transaction lands in row 2.
                    br++
                    val row = br + 1
                    val user = ActorSDKMessenger.users().getOrNull(rt.transaction.senderUserId.toLong())
                    val category = rt.categoryModel
                    val source = rt.sourceModel
                    val tagModels = rt.tagModels
                    val members = rt.transaction.memberUserIds.mapNotNull { ActorSDKMessenger.users().getOrNull(it.toLong()) }
                    val t = rt.transaction

                    // Date
                    sheet.addCell(Label(0, row,  ActorSDKMessenger.messenger().formatter.formatDateGeneric(t.date), formats.format))

                    // Day of week
                    sheet.addCell(Label(1, row, ActorSDKMessenger.messenger().formatter.formatDayOfWeek(t.date), formats.format))

                    // Time
                    sheet.addCell(Label(2, row, ActorSDKMessenger.messenger().formatter.formatTime(t.date), formats.format))

                    // Creator
                    sheet.addCell(Label(3, row, user?.completeName?.get() ?: " ", formats.format))

                    // Transaction Date
                    sheet.addCell(Label(4, row, ActorSDKMessenger.messenger().formatter.formatDateGeneric(t.transactionDate), formats.format))

                    // Transaction Day of week
                    sheet.addCell(Label(5, row,  ActorSDKMessenger.messenger().formatter.formatDayOfWeek(t.transactionDate), formats.format))

                    // Transaction Time
                    sheet.addCell(Label(6, row,  ActorSDKMessenger.messenger().formatter.formatTime(t.transactionDate), formats.format))

                    // Outgoing / Incoming
                    if (t.type != TransactionContent.Type.OUT) {
                        sheet.addCell(Label(7, row, zeroStr, formats.format))
                        sheet.addCell(Label(8, row, LayoutUtil.formatNumber(BigDecimal(t.amount).toString()), formats.format))
                    } else {
                        sheet.addCell(Label(7, row, LayoutUtil.formatNumber(BigDecimal(t.amount).toString()), formats.format))
                        sheet.addCell(Label(8, row, zeroStr, formats.format))
                    }

                    // Category
                    sheet.addCell(Label(9, row, category?.title ?: "", formats.format))

                    // Description
                    sheet.addCell(Label(10, row, t.title, formats.format))


                    // Source
                    sheet.addCell(Label(11, row, source?.title ?: "", formats.format))

                    // Users
                    if (members.isEmpty()) {
                        sheet.addCell(Label(12, row, "", formats.format))
                    } else {
                        sheet.addCell(Label(12, row, members[0].completeName.get(), formats.format))
                    }

                    // Tags
                    for ((s, tag) in tags.withIndex()){
                        if (tagModels.contains(tag)) {
                            sheet.addCell(Label(s + 13, row, "\u2714", formats.format))
                        } else {
                            sheet.addCell(Label(s + 13, row, "", formats.format))
                        }
                    }

                    // The progress update on the main thread also gives a cancelled job a point at
                    // which to stop.
                    withContext(Dispatchers.Main) {
                        dialog.setProgress(list.size, br, getString(R.string.progress_exporting))
                    }
                }

                // Freeze header
                sheet.settings.verticalFreeze = 2
                // Covers the two header rows plus one row per transaction, giving indices 0
                // through list.size + 1, all set to the same height.
                for (r in 0 .. list.size + 1){
                    sheet.setRowView(r, 600)
                }  // set the row height

                // write() must run before close() for the cells to reach the file; written is set
                // only after it succeeds.
                wb.write()
                written = true
                } finally {
                    // The workbook is always closed, and the partial file is removed if write()
                    // never finished.
                    wb.close()
                    if (!written) file.delete()
                }
                withContext(Dispatchers.Main){
                    dialog.complete()
                    dialog.dismiss()
                    binding.openExcelFile.visible()
                    toast(R.string.done)
                }
            } catch (e: Exception){
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                withContext(Dispatchers.Main){
                    dialog.dismiss()
                    toast(R.string.error)
                }
            }
        }
    }

    /**
     * Holds the four cell styles for one workbook and is created fresh for each export. Column
     * titles and the tag header share the bold white font and differ only in background colour.
     */
    inner class Formats {
        val titleFormat: WritableCellFormat
        val tagHeaderFormat: WritableCellFormat
        val tagTitleFormat: WritableCellFormat
        val format: WritableCellFormat
        init {
            val titleFont = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
            val tagTitleFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.BLACK)
            val tagHeaderFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.WHITE)

            // Data cells use the plain, non-bold font, and every format gets a thin border.
            format = thinBorder(WritableCellFormat(titleFont))
            titleFormat = thinBorder(WritableCellFormat(tagHeaderFont))
            tagHeaderFormat = thinBorder(WritableCellFormat(tagHeaderFont))
            tagTitleFormat =  thinBorder(WritableCellFormat(tagTitleFont))

            format.alignment = Alignment.CENTRE
            format.verticalAlignment = VerticalAlignment.CENTRE

            tagHeaderFormat.alignment = Alignment.CENTRE
            tagHeaderFormat.verticalAlignment = VerticalAlignment.CENTRE

            tagTitleFormat.alignment = Alignment.CENTRE
            tagTitleFormat.verticalAlignment = VerticalAlignment.CENTRE

            titleFormat.alignment = Alignment.CENTRE
            titleFormat.verticalAlignment = VerticalAlignment.CENTRE
            // Column titles use a blue background, the tag header sea green, and tag titles light
            // grey, so the three header kinds can be told apart.
            titleFormat.setBackground(Colour.BLUE)

            tagHeaderFormat.setBackground(Colour.SEA_GREEN)
            tagTitleFormat.setBackground(Colour.GREY_25_PERCENT)
        }
    }

}
