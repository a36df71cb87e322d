/*
 * Exports the transactions of one wallet account, optionally narrowed to one voucher reference, to
 * an .xls workbook in the download directory, and lets the user open or share the result. create
 * packs the account and reference into arguments; onViewCreated reads them, and initUi shows the
 * latest existing export if one is on disk. exportToExcel writes a new file inside a lifecycle
 * coroutine: it fetches transactions page by page through the wallet module, appends each page's
 * rows to one sheet, and waits on a rendezvous channel until the last page arrives before
 * finishing and saving the workbook. Cell styles come from Formats and getFormat.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import im.actor.core.entity.Peer
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.util.getDestinationText
import im.actor.core.modules.wallet.util.getSourceText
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

class WalletTransactionsListExportPickerFragment : FullBottomSheetFragment<WalletVoucherExportPickerFragmentBinding>() {

    /**
     * Read from the "accountNumber" argument in onViewCreated; a blank value dismisses the sheet
     * before any UI is set up.
     */
    var accountNumber = ""
    /**
     * Empty when no reference was given. A blank value selects the account-wide file name; a
     * non-blank one is appended to the file name and passed as the filter to the transaction
     * query.
     */
    var voucherReference = ""

    companion object {
        /**
         * A null or blank voucherReference leaves the "reference" key out, so onViewCreated falls
         * back to "".
         */
        fun create(accountNumber: String, voucherReference: String? = null): WalletTransactionsListExportPickerFragment {
            val fragment = WalletTransactionsListExportPickerFragment()
            val bundle = Bundle().apply {
                putString("accountNumber", accountNumber)
                if (voucherReference.isNullOrBlank().not()) {
                    putString("reference", voucherReference)
                }
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): WalletVoucherExportPickerFragmentBinding {
        return WalletVoucherExportPickerFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if no arguments were set, which create always provides.
        accountNumber = requireArguments().getString("accountNumber", "")
        if (accountNumber.isBlank()) {
            dismiss()
            return
        }
        voucherReference = requireArguments().getString("reference", "")
        initUi()
    }

    private fun bindExcelFile(filenameExcel: String) {
        binding.walletVoucherExportPickerPathExcelTV.text = filenameExcel
        binding.walletVoucherExportPickerOpenExcelBT.setOnClickListener { openFile(filenameExcel) }
        binding.walletVoucherExportPickerShareExcelBT.setOnClickListener { shareFile(filenameExcel) }
    }

    private fun initUi() {
        // The base name joins the English app name, the transactions label and the account, plus
        // "_reference" when a reference is set. Illegal filename characters are replaced before
        // the lookup.
        val excel = if (voucherReference.isBlank()) {
            FileUtil.getLatestFileOrCreateIfNotFound(
                    File(FileUtil.getDownloadDirectory(requireContext())),
                    FileUtil.replaceIllegalFileName("${LayoutUtil.getEnglishString(context, R.string.app_name)}_${getString(R.string.wallet_transactions)}_$accountNumber"),
                    ".xls")
        } else {
            FileUtil.getLatestFileOrCreateIfNotFound(
                    File(FileUtil.getDownloadDirectory(requireContext())),
                    FileUtil.replaceIllegalFileName("${LayoutUtil.getEnglishString(context, R.string.app_name)}_${getString(R.string.wallet_transactions)}_${accountNumber}_$voucherReference"),
                    ".xls")
        }
        val xlsFilePath = excel.absolutePath
        // The path row is shown only when a file exists on disk; the save button is wired either
        // way.
        if (excel.exists()) {
            bindExcelFile(xlsFilePath)
            binding.walletVoucherExportPickerPathExcelContainerLL.visibility = View.VISIBLE
        } else {
            binding.walletVoucherExportPickerPathExcelContainerLL.visibility = View.GONE
        }
        binding.walletVoucherExportPickerExcelSaveBT.setOnClickListener { exportToExcel() }
    }

    private fun openFile(filename: String) {
        try {
            // Any exception from starting the viewer is caught and reported with a toast instead
            // of crashing.
            startActivity(Intents.openDoc(context, filename, filename))
        } catch (e: Exception) {
            e.printStackTrace()
            toast(R.string.toast_unable_open)
        }
    }

    private fun shareFile(filename: String) {
        val file = File(filename)
        requireActivity().startActivity(Intents.shareDoc(context, filename, file.absolutePath))
    }

    /**
     * Quotes a value CSV-style by doubling inner quotes and wrapping it, e.g. a"b becomes "a""b";
     * null or empty gives "".
     */
    private fun convert(value: String?) = if (!StringUtil.isNullOrEmpty(value)) "\"" + value?.replace("\"", "\"\"") + "\"" else ""

    private fun exportToExcel() {
        // Returns without exporting when the permission check fails.
        if (!PermissionDisclosureActivity.hasReadWritePermission(context, true)) {
            return
        }
        // Declared before the dialog so the dialog's cancel callback can cancel whichever job is
        // assigned below.
        var exportJob: Job? = null
        val dialog = ProgressDialog(requireContext()) {
            exportJob?.cancel()
            it.dismiss()
        }
        // Uses the same base name as initUi under the download directory;
        // getNotExistNumericFileName derives the actual .xls path the workbook is written to.
        val fileName = if (voucherReference.isBlank()) {
            FileUtil.getNotExistNumericFileName(
                    FileUtil.getDownloadDirectory(requireContext()) + "/" + FileUtil.replaceIllegalFileName("${LayoutUtil.getEnglishString(context, R.string.app_name)}_${getString(R.string.wallet_transactions)}_$accountNumber"),
                    ".xls",
            )
        } else {
            FileUtil.getNotExistNumericFileName(
                    FileUtil.getDownloadDirectory(requireContext()) + "/" + FileUtil.replaceIllegalFileName("${LayoutUtil.getEnglishString(context, R.string.app_name)}_${getString(R.string.wallet_transactions)}_${accountNumber}_$voucherReference"),
                    ".xls",
            )
        }
        exportJob = lifecycleScope.launch {
            // Tracks the open workbook so the catch block can close it. It is reset to null after
            // a successful close so a later failure does not close it again.
            var openWorkbook: WritableWorkbook? = null
            try {
                val workbook = Workbook.createWorkbook(File(fileName)).also { openWorkbook = it }
                val sheet = workbook.createSheet(getString(R.string.wallet_transactions), 0)
                val formats = Formats()
                // Each header string takes one column: its title cell is merged over rows 0 and 1,
                // and the column width is set to 30.
                resources.getStringArray(R.array.transactions_export_headers).forEachIndexed { index, s ->
                    sheet.addCell(Label(index, 0, s, formats.titleFormat))
                    sheet.mergeCells(index, 0, index, 1)
                    sheet.setColumnView(index, 30)
                }

                // Counts the rows written across all pages. The first dialog update uses 100 as
                // the maximum until the real count is known.
                var progress = 0
                this@WalletTransactionsListExportPickerFragment.lifecycleScope.launch(Dispatchers.Main) {
                    dialog.setProgress(100, progress, getString(R.string.progress_exporting))
                }

                var rowCount = 0
                // Server-reported count from the latest page, used later to size the row-height
                // loop.
                var total = 0L
                // Rendezvous channel: receive() below suspends until the last page calls trySend,
                // or a failed page or write closes it, so the sheet is only finished after every page is written.
                val pipe = Channel<Unit>(0)

                // Loads one page of transactions, writes it to the sheet and continues with the next page
                fun getVoucher(pageSize: Long, offset: Long) {
                    // The chain step collects the non-zero userId and personId values of the page,
                    // removes duplicates, and loads those peers before the then block writes any
                    // rows.
                    ActorSDKMessenger.messenger().moduleContext.walletModule.getWalletTransactionsEx(
                            offset,
                            pageSize,
                            accountNumber, false, true, true, true,
                            null, null, voucherReference, listOf()).chain { ex ->
                                val ids = ex.transactions.mapNotNull { t ->
                                    arrayOf(t.userId, t.personId)
                                            .filter { it != 0 }
                                }.flatten().toSet().map { Peer.user(it).uniqueId }.toTypedArray()

                                ActorSDKMessenger.messenger().moduleContext.updatesModule.loadRequiredPeers(ids)
                    }.then {
                        try {
                        total = it.count
                        it.transactions
                            .forEachIndexed { index, transaction ->
                                // rows 0 and 1 hold the merged header cells
                                val row = index + 2 + rowCount
                                // Ten columns per row: reference, voucher reference, date, time,
                                // type, state, amount, destination, source and description.
                                sheet.addCell(Label(0, row, transaction.reference, formats.format))
                                sheet.addCell(Label(1, row, voucherReference, formats.format))
                                sheet.addCell(Label(2, row, ActorSDKMessenger.messenger().formatter.formatDateGeneric(transaction.date), formats.format))
                                sheet.addCell(Label(3, row, ActorSDKMessenger.messenger().formatter.formatTime(transaction.date), formats.format))
                                sheet.addCell(Label(4, row, WalletConstants.getTransactionTypeDescription(transaction.typeCode, requireContext()), formats.format))
                                sheet.addCell(Label(5, row, WalletConstants.getTransactionStateDescription(transaction.stateCode, requireContext()), formats.format))
                                // The amount goes through BigDecimal before LayoutUtil formats it
                                // as a number string.
                                sheet.addCell(Label(6, row, LayoutUtil.formatNumber(BigDecimal(transaction.amount).toString()), formats.format))
                                sheet.addCell(Label(7, row, transaction.getDestinationText(requireContext()), formats.format))
                                sheet.addCell(Label(8, row, transaction.getSourceText(requireContext()), formats.format))
                                sheet.addCell(Label(9, row, transaction.desc, formats.format))

                                progress++
                                this@WalletTransactionsListExportPickerFragment.lifecycleScope.launch(Dispatchers.Main) {
                                    // Each row posts a main-thread update with the server count as
                                    // the maximum.
                                    dialog.setProgress(it.count.toInt(), progress, getString(R.string.progress_exporting))
                                }
                            }

                        // Offsets the next page's rows. After a first page of 100, the next page
                        // starts at row 102.
                        rowCount += it.transactions.size

                        // A full page means more may follow, so the next offset is requested; a
                        // shorter or empty page ends the loop. For example, 250 transactions load
                        // as 100, 100 and 50, and the 50 releases the channel. An exact multiple
                        // of 100 triggers one extra, empty fetch.
                        if (it.transactions.size >= pageSize) {
                            getVoucher(pageSize, offset + pageSize)
                        } else {
                            pipe.trySend(Unit)
                        }
                        } catch (e: Exception) {
                            // Closing the channel with the exception makes pipe.receive() throw
                            // it, which sends the failure to the outer catch.
                            pipe.close(e)
                        }
                    }.failure { e -> pipe.close(e) }
                }

                // Starts with 100 rows from offset 0.
                getVoucher(100, 0)
                // Suspends until the last page signals or a failure closes the channel. Cancelling
                // exportJob also ends this wait.
                pipe.receive()

                // Keeps the two header rows frozen while scrolling.
                sheet.settings.verticalFreeze = 2
                // The inclusive range covers the two header rows plus total data rows; e.g. total
                // 3 sets heights on rows 0 to 4.
                for (i in 0..(total + 1).toInt()) {
                    sheet.setRowView(i, 600)
                }

                // Nothing is saved to the file until write runs, and it has to come before close.
                workbook.write()
                workbook.close()
                openWorkbook = null

                // The dialog and view changes run on the main thread, and the path row now points
                // at the new file.
                withContext(Dispatchers.Main) {
                    dialog.complete()
                    dialog.dismiss()
                    bindExcelFile(fileName)
                    binding.walletVoucherExportPickerPathExcelContainerLL.visibility = View.VISIBLE
                    toast(R.string.done)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                // Errors from closing are ignored so the error toast still shows.
                runCatching { openWorkbook?.close() }

                withContext(Dispatchers.Main) {
                    dialog.dismiss()
                    toast(R.string.error)
                }
            }
        }
    }

    /**
     * Built once per export: format for data cells and titleFormat, bold white text on blue, for
     * the headers. Both are centred both ways and have thin borders.
     */
    inner class Formats {

        val format: WritableCellFormat

        val titleFormat: WritableCellFormat

        init {

            val font: WritableFont = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
            val fontTitle: WritableFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.BLACK)
            val fontTitleWhite: WritableFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.WHITE)

            format = WritableCellFormat(font).thinBorder()
            titleFormat = WritableCellFormat(fontTitleWhite).thinBorder()

            format.alignment = Alignment.CENTRE
            format.verticalAlignment = VerticalAlignment.CENTRE

            titleFormat.alignment = Alignment.CENTRE
            titleFormat.verticalAlignment = VerticalAlignment.CENTRE
            titleFormat.setBackground(Colour.BLUE)
        }
    }



    /**
     * Draws a medium outline around the cells from x1 to x2 and from y1 to y2 by giving each cell
     * a new format with only the edges it lies on. A single-row range gives every cell top and
     * bottom edges, with left and right edges added at the ends. It replaces each cell's format
     * with setCellFormat.
     */
    private fun drawBorder(sheet: WritableSheet, x1: Int, y1: Int, x2: Int, y2: Int) {
        var startY = y1

        // Each call builds a new format from getFormat, so cells never share one mutable format.
        fun bordered(vararg borders: Border) =
            getFormat().apply {
                borders.forEach { setBorder(it, BorderLineStyle.MEDIUM) }
            }

        if(startY == y2) {
            val left = bordered(Border.LEFT, Border.TOP, Border.BOTTOM)
            val right = bordered(Border.RIGHT, Border.TOP, Border.BOTTOM)
            val middle = bordered(Border.TOP, Border.BOTTOM)
            sheet.setCellFormat(x1, y1, left)
            sheet.setCellFormat(x2, y1, right)
            (x1 + 1 ..< x2).forEach {
                sheet.setCellFormat(it, y1, middle)
            }
        } else {

            val topLeft = bordered(Border.LEFT, Border.TOP)
            val top = bordered(Border.TOP)
            val topRight = bordered(Border.RIGHT, Border.TOP)
            sheet.setCellFormat(x1, y1, topLeft)
            sheet.setCellFormat(x2, y1, topRight)
            (x1 + 1 ..< x2).forEach {
                sheet.setCellFormat(it, y1, top)
            }
            val left = bordered(Border.LEFT)
            val right = bordered(Border.RIGHT)
            val inner = bordered()
            // The pre-increment skips y1, the top row, and the loop stops before y2, the bottom
            // row, so only the middle rows are handled here.
            while(++startY < y2) {
                sheet.setCellFormat(x1, startY, left)
                sheet.setCellFormat(x2, startY, right)
                (x1 + 1 ..< x2).forEach {
                    sheet.setCellFormat(it, startY, inner)
                }
            }
            val bottomLeft = bordered(Border.LEFT, Border.BOTTOM)
            val bottom = bordered(Border.BOTTOM)
            val bottomRight = bordered(Border.RIGHT, Border.BOTTOM)
            sheet.setCellFormat(x1, y2, bottomLeft)
            sheet.setCellFormat(x2, y2, bottomRight)
            (x1 + 1 ..< x2).forEach {
                sheet.setCellFormat(it, y2, bottom)
            }
        }
    }

    /**
     * The base data-cell format: a 10-point font, a thin border, and centring both ways, the same
     * settings as Formats.format.
     */
    private fun getFormat() : WritableCellFormat  {
        val font: WritableFont = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
        val format = WritableCellFormat(font).thinBorder()

        format.alignment = Alignment.CENTRE
        format.verticalAlignment = VerticalAlignment.CENTRE
        return format
    }


}
