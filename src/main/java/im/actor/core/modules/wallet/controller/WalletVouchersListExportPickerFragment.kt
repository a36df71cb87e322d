/*
 * Builds an .xls spreadsheet of one wallet account's vouchers from a bottom sheet, then lets the
 * user open or share the resulting file. The sheet reads an account number and an optional date
 * filter from its arguments, and shows a file that FileUtil finds under the export base name. The
 * save button starts a coroutine that fetches vouchers from the wallet module one page at a time
 * and writes one row per voucher. Each page's callback writes its rows, then either asks for the
 * next page or signals a channel the coroutine waits on. After that signal the workbook is
 * written, and the new path is bound to the open and share buttons.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import im.actor.core.modules.wallet.view.viewmodel.FilterVoucherField
import im.actor.core.util.StringUtil
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.WalletVoucherExportPickerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.FileUtil
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.view.FullBottomSheetFragment
import java.io.File
import java.math.BigDecimal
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
import jxl.write.WritableWorkbook
import jxl.write.setCellFormat
import jxl.write.thinBorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Its arguments need a non-blank "accountNumber", or the sheet dismisses itself in onViewCreated;
 * create() builds those arguments.
 */
class WalletVouchersListExportPickerFragment :
    FullBottomSheetFragment<WalletVoucherExportPickerFragmentBinding>() {

    /**
     * Only its durationFilterModel start and end dates reach the voucher request; a null filter
     * sends null for both dates.
     */
    var filter: FilterVoucherField? = null

    companion object {
        /**
         * Stores the account number under "accountNumber" and, when given, the filter as a
         * Parcelable under "filterVoucherField"; onViewCreated reads both keys back, so the key
         * strings must stay in step.
         */
        fun create(
            accountNumber: String,
            filter: FilterVoucherField? = null
        ): WalletVouchersListExportPickerFragment {
            val tag = WalletVouchersListExportPickerFragment()
            tag.arguments = bundleOf(
                "accountNumber" to accountNumber
            )
            if (filter != null) {
                // The bundle was assigned just above, so arguments is non-null at this point.
                tag.arguments!!.putParcelable("filterVoucherField", filter)
            }
            return tag
        }
    }

    /**
     * Empty until onViewCreated fills it; it is part of every export file name and is the account
     * passed to getVouchers.
     */
    var accountNumber: String = ""

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): WalletVoucherExportPickerFragmentBinding {
        return WalletVoucherExportPickerFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing key yields the default, and a blank value dismisses the sheet before any view
        // is bound.
        accountNumber = requireArguments().getString("accountNumber", "")
        if (accountNumber.isBlank()) {
            dismiss()
            return
        }
        // Absent when create() got no filter, leaving the export unbounded by date.
        filter = requireArguments().getParcelable("filterVoucherField")
        initUi()
    }


    /**
     * Shows the path and rebinds both buttons to it; it runs at startup for an existing file and
     * again after each successful export, so the buttons always act on the last path bound.
     */
    fun bindExcelFile(filenameExcel: String) {
        binding.walletVoucherExportPickerPathExcelTV.setText(filenameExcel)
        binding.walletVoucherExportPickerOpenExcelBT.setOnClickListener {
            openFile(filenameExcel)
        }
        binding.walletVoucherExportPickerShareExcelBT.setOnClickListener {
            shareFile(filenameExcel)
        }
    }

    private fun initUi() {
        // The base name joins the English app name, the localized vouchers title and the account
        // number, the same pieces exportToExcel uses for its file name.
        val directory = File(FileUtil.getDownloadDirectory(requireContext()))
        val filenameNoExtension = FileUtil.replaceIllegalFileName(
            "${LayoutUtil.getEnglishString(context, R.string.app_name)}_${getString(R.string.wallet_vouchers)}_${accountNumber}"
        )

        val extension = ".xls"
        val filenameExcel =
            FileUtil.getLatestFileOrCreateIfNotFound(directory, filenameNoExtension, extension)
                .absolutePath
        // The path row is shown only when the returned path really exists on disk; otherwise it is
        // hidden until an export succeeds.
        if (File(filenameExcel).exists()) {
            bindExcelFile(filenameExcel)
            binding.walletVoucherExportPickerPathExcelContainerLL.setVisibility(View.VISIBLE)
        } else {
            binding.walletVoucherExportPickerPathExcelContainerLL.setVisibility(View.GONE)
        }


        binding.walletVoucherExportPickerExcelSaveBT.setOnClickListener {
            exportToExcel()
        }
    }

    /**
     * Any exception while building or starting the viewer intent is caught and reported with a
     * toast, so a missing viewer does not crash the sheet.
     */
    private fun openFile(filename: String) {
        try {
            startActivity(Intents.openDoc(context, filename, filename))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            toast(R.string.toast_unable_open)
        }
    }

    /**
     * Unlike openFile, this call has no catch around startActivity.
     */
    private fun shareFile(filename: String) {
        val file = File(filename)
        requireActivity().startActivity(Intents.shareDoc(context, filename, file.absolutePath))
    }

    private fun convert(value: String): String {
        return if (!StringUtil.isNullOrEmpty(value)) "\"$value\"" else ""
    }

    /**
     * Returns at once when the read/write permission check fails; otherwise it picks a file name,
     * shows progress and runs the export in a coroutine.
     */
    private fun exportToExcel() {
        if (!PermissionDisclosureActivity.hasReadWritePermission(context, true)) {
            return
        }
        // Declared before the dialog so its cancel callback can reach the job; the variable is
        // assigned only after launch below, and the callback reads it when it fires.
        var job: Job? = null
        val dialog = ProgressDialog(requireContext()) {
            job?.cancel()
            it.dismiss()
        }

        // The path comes from getNotExistNumericFileName, built from the download directory, the
        // same base name as initUi, and ".xls".
        val preFilename = FileUtil.getNotExistNumericFileName(
            FileUtil.getDownloadDirectory(requireContext()) + "/" + FileUtil.replaceIllegalFileName(
                "${LayoutUtil.getEnglishString(context, R.string.app_name)}_${getString(R.string.wallet_vouchers)}_${accountNumber}"
            ), ".xls"
        )
        // The coroutine lives in lifecycleScope, so it ends with the fragment's lifecycle as well
        // as through the dialog's cancel action.
        job = lifecycleScope.launch {
            var workbook: WritableWorkbook? = null
            try {
                workbook = Workbook.createWorkbook(File(preFilename))
                val sheet = workbook.createSheet(getString(R.string.wallet_vouchers), 0)
                // A new pair of cell formats is built for each export and shared by the header and
                // every data row.
                val formats = Formats()
                //header
                resources.getStringArray(R.array.vouchers_export_headers).forEachIndexed { index, it ->
                    sheet.addCell(Label(index, 0, it, formats.titleFormat))
                    // Each header cell spans rows 0 and 1, which is why data rows start at row 2,
                    // the "+ 2" in each row index below.
                    sheet.mergeCells(index, 0, index, 1)
                    sheet.setColumnView(index, 30)
                }

                // contents

                var progress = 0
                // Rows written by earlier pages; an item's row is index + 2 + x, so with pages of
                // 100 the first item of the second page lands on row 102.
                var x = 0
                // Total voucher count as reported by the most recent response; it sizes the
                // row-height loop after all pages are written.
                var content = 0L
                // Page size; a page shorter than this marks the last page.
                var limit = 100L
                var offset = 0L
                // The export coroutine suspends on this channel until the last page has been
                // written or a page fails.
                val chanel = Channel<Unit>()
                // Shows the dialog at 0 of 100 before the first response arrives; later updates
                // switch the maximum to the server count.
                lifecycleScope.launch(Dispatchers.Main) {
                    dialog.setProgress(
                        100,
                        progress,
                        getString(R.string.progress_exporting)
                    )
                }


                // Local recursive pager. Each call fetches one page and, on success, calls itself
                // with offset + limit while pages come back full. For 250 vouchers the requests
                // use offsets 0, 100 and 200, and the 50-item third page ends the loop. For
                // exactly 200 vouchers a third request at offset 200 returns an empty page, and
                // that page sends the signal.
                fun request(limit: Long, offset: Long) {
                    ActorSDKMessenger.messenger().moduleContext.walletModule.getVouchers(
                        offset,
                        limit,
                        null,
                        null,
                        filter?.durationFilterModel?.startDate,
                        filter?.durationFilterModel?.endDate,
                        accountNumber
                    ).then { response ->
                        try {
                        // Overwritten by every page, so the row-height loop uses the count from
                        // the final response.
                        content = response.count
                        val list = response.vouchers
                        // Columns 0 to 3 hold name, reference, creation date and creation time.
                        list.forEachIndexed { index, item ->
                            sheet.addCell(
                                Label(
                                    0,
                                    (index + 2) + x,
                                    item.name,
                                    formats.format
                                )
                            )
                            sheet.addCell(
                                Label(
                                    1,
                                    (index + 2) + x,
                                    item.reference,
                                    formats.format
                                )
                            )
                            // The same createDate is written twice, once through formatDateGeneric
                            // and once through formatTime, giving separate date and time columns.
                            sheet.addCell(
                                Label(
                                    2,
                                    (index + 2) + x,
                                    ActorSDKMessenger.messenger().formatter.formatDateGeneric(
                                        item.createDate
                                    ),
                                    formats.format
                                )
                            )
                            sheet.addCell(
                                Label(
                                    3,
                                    (index + 2) + x,
                                    ActorSDKMessenger.messenger().formatter.formatTime(
                                        item.createDate
                                    ),
                                    formats.format
                                )
                            )

                            // y is the first column after the status. It is always 5; for other
                            // statuses the status cell is left empty.
                            val y = when(item.statusType){
                                "DONE", "PENDING" -> {

                                    // DONE and PENDING share this branch and pick their localized
                                    // label by a second check on statusType.
                                    sheet.addCell(
                                        Label(
                                            4,
                                            (index + 2) + x,
                                            getString(if (item.statusType == "DONE") R.string.wallet_voucher_done
                                                else R.string.wallet_voucher_state_PENDING),
                                            formats.format
                                        )
                                    )
                                    5
                                }
                                "ACTIVE" -> {
                                    sheet.addCell(
                                        Label(
                                            4,
                                            (index + 2) + x,
                                            getString(R.string.wallet_voucher_state_ACTIVE),
                                            formats.format
                                        )
                                    )
                                    5
                                }
                                else -> 5
                            }
                            // Columns 5 to 9 hold the pay-off sum, target sum, consumption count,
                            // maximum usage and description; each number is turned into a
                            // BigDecimal string before LayoutUtil.formatNumber formats it.
                            sheet.addCell(
                                Label(
                                    y,
                                    (index + 2) + x,
                                    LayoutUtil.formatNumber(
                                        BigDecimal(item.payOffSumAmount).toString()
                                    ),
                                    formats.format
                                )
                            )
                            // A null target sum is written as the formatted value of 0.
                            sheet.addCell(
                                Label(
                                    y + 1,
                                    (index + 2) + x,
                                    LayoutUtil.formatNumber(
                                        BigDecimal(item.sumAmountTarget ?: 0L).toString()
                                    ),
                                    formats.format
                                )
                            )
                            sheet.addCell(
                                Label(
                                    y + 2,
                                    (index + 2) + x,
                                    LayoutUtil.formatNumber(
                                        BigDecimal(item.consumptionCount).toString()
                                    ),
                                    formats.format
                                )
                            )
                            // A null maximum usage is also written as the formatted value of 0.
                            sheet.addCell(
                                Label(
                                    y + 3,
                                    (index + 2) + x,
                                    LayoutUtil.formatNumber(
                                        BigDecimal(item.maximumUsage ?: 0L).toString()
                                    ),
                                    formats.format
                                )
                            )
                            sheet.addCell(
                                Label(
                                    y + 4,
                                    (index + 2) + x,
                                    item.description,
                                    formats.format
                                )
                            )

                            // Counts rows across all pages; the dialog's maximum is the server
                            // count, so with 250 vouchers the bar reaches 250 of 250 on the last
                            // row.
                            progress +=1
                            lifecycleScope.launch(Dispatchers.Main) {
                                dialog.setProgress(
                                    response.count.toInt(),
                                    progress,
                                    getString(R.string.progress_exporting)
                                )
                            }
                        }

                        // Advanced only after the page is written, so the next page's rows
                        // continue directly below this one.
                        x += list.size
                        // A full page means more rows may exist, so the next offset is requested;
                        // a shorter page means the export is complete.
                        if (list.size >= limit) {
                            request(limit, offset + limit)
                        }else{
                            // Resumes the receive() call that the coroutine is suspended in.
                            chanel.trySend(Unit)
                        }
                        } catch (e: Exception) {
                            // A failure while writing rows closes the channel with the exception,
                            // so receive() throws it into the outer catch, the same path a failed
                            // request takes.
                            chanel.close(e)
                        }
                    }.failure { e ->
                        chanel.close(e)
                    }
                }

                // Starts at offset 0; receive() then suspends until the last page signals or a
                // page closes the channel with an error.
                request(limit, offset)
                chanel.receive()
                // Keeps the two merged header rows visible while scrolling.
                sheet.settings.verticalFreeze = 2
                // Sets height 600 on rows 0 through content + 1, meaning the two header rows plus
                // one per voucher; for content 250 that is rows 0 to 251. The range is Long, hence
                // toInt().
                for (i in 0..(content + 1)) {
                    sheet.setRowView(i.toInt(), 600)
                }

                workbook.write()
                workbook.close()
                // Cleared after a successful close so the catch block below cannot delete a
                // finished file if a later step throws.
                workbook = null
                // The dialog, bindings and toast are UI calls and run on the main dispatcher.
                withContext(Dispatchers.Main) {
                    dialog.complete()
                    dialog.dismiss()
                    bindExcelFile(preFilename)
                    binding.walletVoucherExportPickerPathExcelContainerLL.setVisibility(View.VISIBLE)
                    toast(R.string.done)
                }
            } catch (e: Exception) {
                // Only when the workbook was already created, the partial file is closed, with any
                // close error ignored, and deleted so no broken export is left behind.
                workbook?.let {
                    runCatching { it.close() }
                    File(preFilename).delete()
                }
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                withContext(Dispatchers.Main) {
                    dialog.dismiss()
                    toast(R.string.error)
                }
            }
        }

    }


    /**
     * Holds the two cell styles: a plain, centred, thin-bordered body style and a bold,
     * white-on-blue, centred header style.
     */
    inner class Formats() {
        val format: WritableCellFormat
        val titleFormat: WritableCellFormat

        init {
            val plainFont = WritableFont(
                CustomFontName("Segoe UI Semilight"),
                10,
            )
            val boldBlackFont = CustomWritableFont(
                CustomFontName("Segoe UI Semilight"),
                10,
                true,
                false,
                false,
                Colour.BLACK
            )

            val titleFont = CustomWritableFont(
                CustomFontName("Segoe UI Semilight"),
                10,
                true,
                false,
                false,
                Colour.WHITE
            )

            // thinBorder() is applied before alignment and background are set on the returned
            // formats.
            format = WritableCellFormat(plainFont).thinBorder()
            titleFormat = WritableCellFormat(titleFont).thinBorder()
            format.setAlignment(Alignment.CENTRE)
            format.setVerticalAlignment(VerticalAlignment.CENTRE)

            titleFormat.setAlignment(Alignment.CENTRE)
            titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE)
            titleFormat.setBackground(Colour.BLUE)

        }
    }

    /**
     * Draws a medium outline around the cell rectangle from leftCol/topRow to rightCol/bottomRow.
     * Each edge cell gets its own fresh format from getFormat with the matching sides set. For a 3
     * by 3 block at (0,0)-(2,2), the corners get two sides, the edge midpoints get one, and the
     * centre gets the plain format.
     */
    private fun drawBorder(
        sheet: WritableSheet,
        leftCol: Int,
        topRow: Int,
        rightCol: Int,
        bottomRow: Int
    ) {
        // A single row needs top and bottom on every cell, plus left and right on the two end
        // cells.
        if (topRow == bottomRow) {
            val leftBorderTopBottom = getFormat().apply {
                setBorder(
                    Border.LEFT, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.TOP, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.BOTTOM, BorderLineStyle.MEDIUM
                )
            }
            val rightBorderTopBottom = getFormat().apply {
                setBorder(
                    Border.RIGHT, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.TOP, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.BOTTOM, BorderLineStyle.MEDIUM
                )
            }
            val borderTop = getFormat().apply {
                setBorder(
                    Border.TOP, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.BOTTOM, BorderLineStyle.MEDIUM
                )
            }
            sheet.setCellFormat(leftCol, topRow, leftBorderTopBottom)
            // When leftCol equals rightCol, this call replaces the left-end format set just
            // before.
            sheet.setCellFormat(rightCol, topRow, rightBorderTopBottom)
            // Middle columns, if any; the range is empty when rightCol is leftCol + 1.
            for (col in (leftCol + 1) until rightCol) {
                sheet.setCellFormat(col, topRow, borderTop)
            }
        } else {
            val leftBorderTop = getFormat().apply {
                setBorder(
                    Border.LEFT, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.TOP, BorderLineStyle.MEDIUM
                )
            }
            val borderTop = getFormat().apply {
                setBorder(
                    Border.TOP, BorderLineStyle.MEDIUM
                )
            }
            val rightBorderTop = getFormat().apply {
                setBorder(
                    Border.RIGHT, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.TOP, BorderLineStyle.MEDIUM
                )
            }
            // The top row of a multi-row block gets top borders, with the outer sides on its two
            // end cells.
            sheet.setCellFormat(leftCol, topRow, leftBorderTop)
            sheet.setCellFormat(rightCol, topRow, rightBorderTop)
            for (col in (leftCol + 1) until rightCol) {
                sheet.setCellFormat(col, topRow, borderTop)
            }


            val leftBorder = getFormat().apply {
                setBorder(
                    Border.LEFT, BorderLineStyle.MEDIUM
                )
            }
            val rightBorder = getFormat().apply {
                setBorder(
                    Border.RIGHT, BorderLineStyle.MEDIUM
                )
            }
            // Interior cells are reset to the plain format with no medium borders.
            val normalColor = getFormat()

            // Rows between top and bottom get only left and right medium borders; there are none
            // when bottomRow is topRow + 1.
            for (row in (topRow + 1) until bottomRow) {
                sheet.setCellFormat(leftCol, row, leftBorder)
                sheet.setCellFormat(rightCol, row, rightBorder)
                for (col in (leftCol + 1) until rightCol) {
                    sheet.setCellFormat(col, row, normalColor)
                }
            }

            val leftBorderBottom = getFormat().apply {
                setBorder(
                    Border.LEFT, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.BOTTOM, BorderLineStyle.MEDIUM
                )
            }
            val borderBottom = getFormat().apply {
                setBorder(
                    Border.BOTTOM, BorderLineStyle.MEDIUM
                )
            }
            val rightBorderBottom = getFormat().apply {
                setBorder(
                    Border.RIGHT, BorderLineStyle.MEDIUM
                )
                setBorder(
                    Border.BOTTOM, BorderLineStyle.MEDIUM
                )
            }
            // The bottom row mirrors the top row, with bottom borders in place of top ones.
            sheet.setCellFormat(leftCol, bottomRow, leftBorderBottom)
            sheet.setCellFormat(rightCol, bottomRow, rightBorderBottom)
            for (col in (leftCol + 1) until rightCol) {
                sheet.setCellFormat(col, bottomRow, borderBottom)
            }
        }

    }

    /**
     * Returns a new format on every call, because the callers' apply blocks change the format they
     * receive and a shared instance would carry borders across cells.
     */
    private fun getFormat(): WritableCellFormat {
        val font = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
        val format = WritableCellFormat(font).thinBorder()
        format.setAlignment(Alignment.CENTRE)
        format.setVerticalAlignment(VerticalAlignment.CENTRE)
        return format
    }
}
