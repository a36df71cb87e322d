/*
 * A bottom sheet that exports one group's task data to an .xls or .csv file in the public
 * Downloads folder, with optional filters for task lists and for creation and due date ranges.
 * onCreate resolves the group from the "groupId" argument, and initUi builds the file paths and
 * wires every button and date field. Each export first checks the permission, then runs in a
 * lifecycle coroutine behind a cancelable progress dialog, passing this fragment to exportToCsv or
 * ExportToExcelTask. Date picking goes through one pending callback: showDatePicker stores it, and
 * the fragment's own OnDatePickerJobDone methods forward the result to it and then clear it.
 */
package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import im.actor.core.entity.Peer
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.json.JSONArray
import im.actor.runtime.json.JSONObject
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.ProjectExportPickerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.DateUtils
import im.actor.sdk.util.FileUtil
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.view.OvalValueView
import im.actor.sdk.view.FullBottomSheetFragment
import java.io.File
import java.io.Writer
import jxl.format.Alignment
import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.format.Colour
import jxl.format.VerticalAlignment
import jxl.write.CustomFontName
import jxl.write.CustomWritableFont
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableSheet
import jxl.write.setCellFormat
import jxl.write.thinBorder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ProjectExportPickerFragment :
    FullBottomSheetFragment<ProjectExportPickerFragmentBinding>(),
    OnDatePickerJobDone {

    /**
     * Starts at half and grows by 0.2 for each export file that already exists when the UI is
     * built, and again on each save click; being private, it is changed only here.
     */
    private var peekHeight:Double = 0.5
    /**
     * Set in onCreate; initUi and the click handlers dereference peer with !!, so they rely on
     * onCreate having run first, which the fragment lifecycle guarantees before onViewCreated.
     */
    private var groupVM: GroupVM? = null
    var peer: Peer? = null
    /**
     * The current list filter; bindSelectedList replaces its whole content, and the filter button
     * sends its randomIds to the picker as "selectedListIds".
     */
    val filteredTaskLists = ArrayList<TaskListModel>()
    /**
     * Date bounds in epoch milliseconds, where 0 means the bound is unset; validateDateRang treats
     * 0 as open-ended, and each remove action resets its bound to 0.
     */
    var creationStartDate = 0L
    var creationEndDate = 0L
    var dueStartDate = 0L
    var dueEndDate = 0L

    /**
     * Handler for the date picker that is currently open; it is cleared after one result or
     * dismissal, so a later picker never reaches an earlier field's handler.
     */
    private var currentDatePickerCallback: OnDatePickerJobDone? = null


    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // Reads the key written by create(), which keeps the group id available when the fragment
        // is recreated from its arguments.
        val groupId = requireArguments().getInt("groupId")
        groupVM = messenger().getGroup(groupId)
        peer = Peer.group(groupVM!!.id)
    }


    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ProjectExportPickerFragmentBinding = ProjectExportPickerFragmentBinding.inflate(layoutInflater, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }


    // =========================================  Ui et Listeners binding  ==========================================================
    private fun initUi() {


        // -------------------------------------  Export feature  ---------------------------------------------------------
        val downloadsDirectoryPath: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
        val appName = LayoutUtil.getEnglishString(context, R.string.app_name)
        val groupName = ActorSDKMessenger
            .groups()
            .getOrNull(peer!!.peerId.toLong())
            ?.name?.get()
        // The sanitized group title goes into both export paths built below.
        val sanitizedGroupTitle = FileUtil.replaceIllegalFileName(groupName)


        // Excel
        val excelFileName = "${downloadsDirectoryPath}/${appName}_${sanitizedGroupTitle}_${peer!!.peerId}.xls"
        // Paths have the form Downloads/<app name>_<group title>_<peerId>.xls, so a group with
        // peer id 42 gets a name ending in "_42.xls". The CSV path differs only in its extension,
        // and repeated exports of one group target the same path.
        val excelFile = File(excelFileName)

        binding.projectExportPickerExcelSaveBT.setOnClickListener {
            exportToExcel(excelFileName)
            peekHeight += 0.2
        }
        binding.projectExportPickerPathExcelTV.setText(excelFileName)
        binding.projectExportPickerOpenExcelBT.setOnClickListener { openFile(excelFileName) }
        binding.projectExportPickerShareExcelBT.setOnClickListener { shareFile(excelFileName) }

        // The row holding the path and the open and share buttons is shown only when a file from
        // an earlier export already exists at this path.
        if (excelFile.exists()) {
            binding.projectExportPickerPathExcelContainerLL.visibility = View.VISIBLE
            peekHeight += 0.2
        } else binding.projectExportPickerPathExcelContainerLL.visibility = View.GONE




        // CSV
        val csvFileName = "${downloadsDirectoryPath}/${appName}_${sanitizedGroupTitle}_${peer!!.peerId}.csv"
        val csvFile = File(csvFileName)

        binding.projectExportPickerCsvSaveBT.setOnClickListener {
            exportToCSV(csvFileName)
            peekHeight += 0.2
        }
        binding.projectExportPickerPathCsvTV.setText(csvFileName)
        binding.projectExportPickerOpenCsvBT.setOnClickListener { openFile(csvFileName) }
        binding.projectExportPickerShareCsvBT.setOnClickListener { shareFile(csvFileName) }

        // Same rule as for Excel: the CSV path row appears only if the file is already on disk.
        if (csvFile.exists()) {
            binding.projectExportPickerPathCsvContainerLL.visibility = View.VISIBLE
            peekHeight += 0.2
        } else binding.projectExportPickerPathCsvContainerLL.visibility = View.GONE




        // Filter
        binding.projectExportListFilterPlusIV.setOnClickListener {
            // The picker receives the peer's unique id plus the ids of the lists currently in the
            // filter, under "selectedListIds".
            val bundle = Bundle()
            bundle.putLong("peerId", peer!!.getUniqueId())
            bundle.putLongArray("selectedListIds", filteredTaskLists.map { it.randomId }.toLongArray())
            val lists = ProjectExportPickListsFragment()
            lists.setArguments(bundle)
            lists.show(childFragmentManager, "ListPicker")
        }
        // Each date bound pairs an OvalValueView that holds a picked date with a placeholder text
        // view. At start the value view is hidden and the placeholder gets flexGrow 1, so it fills
        // the row.
        binding.projectExportCreationStartDateDV.apply {
            setTimeEnable(false)
            gone()
        }.also {
            binding.projectExportCreationEmptyStartDateTV.apply {
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
            }.requestLayout()
        }.setCallBack(object : OvalValueView.EventCallBack {
            // Removing a date resets the bound to 0 (unset), hides the value view and gives the
            // row back to an enabled placeholder.
            override fun onRemoveClick() {
                creationStartDate = 0
                binding.projectExportCreationStartDateDV.setDate(creationStartDate)
                binding.projectExportCreationStartDateDV.gone()
                binding.projectExportCreationEmptyStartDateTV.apply {
                    isEnabled = true
                    (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                }.requestLayout()
            }

            override fun onContentClick() {
                showDatePicker(creationStartDate, binding.projectExportCreationStartDateDV, binding.projectExportCreationEmptyStartDateTV) {
                    // Returns true when the range is invalid, which keeps the picked date off the
                    // view and out of the field.
                    val invalid = !validateDateRang(it, creationEndDate)
                    if (!invalid) creationStartDate = it
                    invalid
                }
            }
        })
        // Tapping the placeholder opens the same picker, with the same validation, as tapping an
        // existing date.
        binding.projectExportCreationEmptyStartDateTV.setOnClickListener {
            showDatePicker(creationStartDate, binding.projectExportCreationStartDateDV, binding.projectExportCreationEmptyStartDateTV) {
                val invalid = !validateDateRang(it, creationEndDate)
                if (!invalid) creationStartDate = it
                invalid
            }
        }
        binding.projectExportCreationEndDateDV.apply {
            setTimeEnable(false)
            gone()
        }.also {
            binding.projectExportCreationEmptyEndDateTV.apply {
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
            }.requestLayout()
        }.setCallBack(object : OvalValueView.EventCallBack {
            override fun onRemoveClick() {
                creationEndDate = 0
                binding.projectExportCreationEndDateDV.setDate(creationEndDate)
                binding.projectExportCreationEndDateDV.gone()
                binding.projectExportCreationEmptyEndDateTV.apply {
                    isEnabled = true
                    (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                }.requestLayout()
            }

            override fun onContentClick() {
                showDatePicker(creationEndDate, binding.projectExportCreationEndDateDV, binding.projectExportCreationEmptyEndDateTV) {
                    // The end bound is checked with the start as the first argument, so an end
                    // before the start is rejected.
                    val invalid = !validateDateRang(creationStartDate, it)
                    if (!invalid) creationEndDate = it
                    invalid
                }
            }
        })
        binding.projectExportCreationEmptyEndDateTV.setOnClickListener {
            showDatePicker(creationEndDate, binding.projectExportCreationEndDateDV, binding.projectExportCreationEmptyEndDateTV) {
                val invalid = !validateDateRang(creationStartDate, it)
                if (!invalid) creationEndDate = it
                invalid
            }
        }
        // The due-date range repeats the creation-range wiring, using its own pair of fields.
        binding.projectExportDueStartDateDV.apply {
            setTimeEnable(false)
            gone()
        }.also {
            binding.projectExportDueEmptyStartDateTV.apply {
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
            }.requestLayout()
        }.setCallBack(object : OvalValueView.EventCallBack {
            override fun onRemoveClick() {
                dueStartDate = 0
                binding.projectExportDueStartDateDV.setDate(dueStartDate)
                binding.projectExportDueStartDateDV.gone()
                binding.projectExportDueEmptyStartDateTV.apply {
                    isEnabled = true
                    (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                }.requestLayout()
            }

            override fun onContentClick() {
                showDatePicker(dueStartDate, binding.projectExportDueStartDateDV, binding.projectExportDueEmptyStartDateTV) {
                    val invalid = !validateDateRang(it, dueEndDate)
                    if (!invalid) dueStartDate = it
                    invalid
                }
            }
        })
        binding.projectExportDueEmptyStartDateTV.setOnClickListener {
            showDatePicker(dueStartDate, binding.projectExportDueStartDateDV, binding.projectExportDueEmptyStartDateTV) {
                val invalid = !validateDateRang(it, dueEndDate)
                if (!invalid) dueStartDate = it
                invalid
            }
        }
        binding.projectExportDueEndDateDV.apply {
            setTimeEnable(false)
            gone()
        }.also {
            binding.projectExportDueEmptyEndDateTV.apply {
                (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
            }.requestLayout()
        }.setCallBack(object : OvalValueView.EventCallBack {
            override fun onRemoveClick() {
                dueEndDate = 0
                binding.projectExportDueEndDateDV.setDate(dueEndDate)
                binding.projectExportDueEndDateDV.gone()
                binding.projectExportDueEmptyEndDateTV.apply {
                    isEnabled = true
                    (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                }.requestLayout()
            }

            override fun onContentClick() {
                showDatePicker(dueEndDate, binding.projectExportDueEndDateDV, binding.projectExportDueEmptyEndDateTV) {
                    val invalid = !validateDateRang(dueStartDate, it)
                    if (!invalid) dueEndDate = it
                    invalid
                }
            }
        })
        binding.projectExportDueEmptyEndDateTV.setOnClickListener {
            showDatePicker(dueEndDate, binding.projectExportDueEndDateDV, binding.projectExportDueEmptyEndDateTV) {
                val invalid = !validateDateRang(dueStartDate, it)
                if (!invalid) dueEndDate = it
                invalid
            }
        }
    }

    /**
     * Opens the date picker for one bound. onDatePicked applies the date to the field and returns
     * true when the range would be invalid; in that case the views stay as they were.
     */
    private fun showDatePicker(lastSelected: Long, valueView: OvalValueView, emptyValueView: View, onDatePicked: (Long) -> Boolean) {
        // The picker starts at the date already shown, else the last stored value, else now. For
        // example, an unset bound whose view also holds 0 opens at the current time.
        val selectedDate = valueView.getDate().takeIf { it != 0L } ?: lastSelected.takeIf { it != 0L } ?: System.currentTimeMillis()
        // Hides the soft keyboard of the focused view before the dialog appears.
        activity?.currentFocus?.let { view -> KeyboardHelper.setImeVisibility(view, false) }
        // The picker does not get this object directly; the fragment's own onDatePicked and
        // onDismissed forward to it and then null it.
        currentDatePickerCallback = object : OnDatePickerJobDone {
            override fun onDatePicked(dateInMillis: Long) {
                // the picked date is only shown when it keeps the range valid
                if (!onDatePicked.invoke(dateInMillis)) {
                    valueView.let {
                        it.setDate(dateInMillis)
                        it.setTimeEnable(false)
                        it.visibility = View.VISIBLE
                    }
                    // The placeholder is disabled and shrunk to flexGrow 0, so the now visible
                    // value view takes its place in the flex row.
                    emptyValueView.apply {
                        isEnabled = false
                        (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
                    }.requestLayout()
                }
            }

            override fun onDismissed() {
            }
        }
        // Shown in the child fragment manager, with false passed as create()'s second argument.
        DatePickerFragment.create(selectedDate, false).show(childFragmentManager, "DatePickerFragment")
    }

    /**
     * True when either bound is 0 or the start falls on or before the end, comparing only year,
     * month and day. A start and end on the same calendar day at different hours gives a
     * comparison of 0 and is accepted.
     */
    fun validateDateRang(creationStartDate: Long, creationEndDate: Long) =
        creationStartDate == 0L
                || creationEndDate == 0L
                || DateUtils.compareYearMonthDay(creationStartDate, creationEndDate) <= 0


    // -----------------------------------------------  List Filter Methods  -------------------------------------------------------
    fun bindSelectedList(selectedTaskListModels: List<TaskListModel>?) {
        // A null selection clears the filter.
        filteredTaskLists.clear()
        filteredTaskLists.addAll(selectedTaskListModels ?: emptyList())
        // The chip row is rebuilt from scratch, so its contents always match filteredTaskLists.
        binding
            .projectExportListFilterFL
            .removeAllViews()
        filteredTaskLists.forEach {
            AppCompatTextView(requireContext()).also { view ->
                view.text = it.title
                // Each chip is a text view with 8dp padding on all sides, a rounded grey border,
                // and 4dp margins inside the flex row.
                Screen.dp(8f)
                    .also { view.setPadding(it, it, it, it) }
                view.setBackground(
                    AppCompatResources.getDrawable(
                        view.context,
                        R.drawable.rounded_24dp_bg_border_grey
                    )
                )
            }.also { view ->
                val params = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                Screen.dp(4f)
                    .also { params.setMargins(it, it, it, it) }
                binding.projectExportListFilterFL.addView(view, params)
            }
        }
    }

    /**
     * Adds an optional view to a flex container, first emptying the container when removeOther is
     * true.
     */
    private fun addBadge(container: FlexboxLayout, messageBadge: View?, removeOther: Boolean) {
        if (removeOther) {
            container.removeAllViews()
        }
        if (messageBadge != null) {
            container.addView(
                messageBadge,
                FlexboxLayout
                    .LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            )
        }
        // The container is hidden whenever it ends up with no children, including when removeOther
        // cleared it and messageBadge was null.
        container.visibility = if (container.childCount == 0) View.GONE else View.VISIBLE
    }

    private fun openFile(filename: String) {
        // Any exception while building or starting the open intent is caught, and the user sees
        // the "unable to open" toast instead of a crash.
        try {
            startActivity(
                Intents.openDoc(
                    context, filename, filename
                )
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            toast(R.string.toast_unable_open)
        }
    }

    private fun shareFile(filename: String) {
        // The share intent gets the name and the file's absolute path; unlike openFile, failures
        // here are not caught.
        val file = File(filename)
        requireActivity().startActivity(
            Intents.shareDoc(
                context, filename, file.absolutePath
            )
        )
    }


    // -----------------------------------------------  Excel Create & Save Methods  -------------------------------------------------------
    inner class Formats constructor() {
        /**
         * Cell styles for the Excel export. Every format has a thin border and is centred in both
         * directions, and the background colour marks each format's role. A Formats instance is
         * bound to this fragment because it is an inner class.
         */
        private val normalFont: WritableFont = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
        private val titleFont: WritableFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.BLACK)
        private val headerTitleFont: WritableFont = CustomWritableFont(CustomFontName("Segoe UI Semilight"), 10, true, false, false, Colour.WHITE)

        /**
         * Each format wraps its own WritableCellFormat, so setting alignment or background in init
         * changes only that format.
         */
        val format: WritableCellFormat = thinBorder(WritableCellFormat(normalFont))
        /**
         * titleFormat and tagHeaderFormat use the white header font, which sits on the blue and
         * sea-green backgrounds set in init.
         */
        val titleFormat: WritableCellFormat = thinBorder(WritableCellFormat(headerTitleFont))
        val tagHeaderFormat: WritableCellFormat = thinBorder(WritableCellFormat(headerTitleFont))
        val tagTitleFormat: WritableCellFormat = thinBorder(WritableCellFormat(titleFont))
        val constantHeaderFormat: WritableCellFormat = thinBorder(WritableCellFormat(titleFont))
        val variableHeaderFormat: WritableCellFormat = thinBorder(WritableCellFormat(titleFont))

        init {
            format.alignment = Alignment.CENTRE
            format.verticalAlignment = VerticalAlignment.CENTRE

            tagHeaderFormat.alignment = Alignment.CENTRE
            tagHeaderFormat.verticalAlignment = VerticalAlignment.CENTRE

            tagTitleFormat.alignment = Alignment.CENTRE
            tagTitleFormat.verticalAlignment = VerticalAlignment.CENTRE

            titleFormat.alignment = Alignment.CENTRE
            titleFormat.verticalAlignment = VerticalAlignment.CENTRE

            constantHeaderFormat.alignment = Alignment.CENTRE
            constantHeaderFormat.verticalAlignment = VerticalAlignment.CENTRE

            variableHeaderFormat.alignment = Alignment.CENTRE
            variableHeaderFormat.verticalAlignment = VerticalAlignment.CENTRE

            // These backgrounds are the only differences between the otherwise identical header
            // formats.
            constantHeaderFormat.setBackground(Colour.AQUA)
            variableHeaderFormat.setBackground(Colour.YELLOW)
            titleFormat.setBackground(Colour.BLUE)
            tagHeaderFormat.setBackground(Colour.SEA_GREEN)
            tagTitleFormat.setBackground(Colour.GREY_25_PERCENT)

        }

    }


    // -----------------------------------------------  CSV Create & Save Methods  -------------------------------------------------------
    private fun exportToCSV(filename: String) {
        if (PermissionDisclosureActivity.hasReadWritePermission(context, true)) {
            // The job variable is declared before the dialog so that the dialog's cancel action
            // can reach the job once it has been assigned.
            var exportJob: Job? = null
            // Cancelling the dialog cancels the running export and dismisses the dialog.
            val dialog = ProgressDialog(requireContext()) {
                exportJob?.cancel()
                it.dismiss()
            }
            // lifecycleScope also cancels the export when the fragment's lifecycle is destroyed.
            exportJob = lifecycleScope.launch { exportToCsv(filename, this@ProjectExportPickerFragment, dialog) }
        }
    }

    /**
     * Every value written this way goes through convert, so it is wrapped in double quotes, or
     * written as nothing when it is null or empty.
     */
    private fun Writer.safeWrite(value: String) = write(convert(value))

    /**
     * Scans a JSON array of objects for the first one whose "tag" equals tag and returns its
     * "value". A blank input, a missing tag, or any parse or cast error returns a single space,
     * and errors are also recorded to Crashlytics.
     */
    fun extractValueByTag(json: String?, tag: String?, isCSV: Boolean = false): String? {
        if (json.isNullOrBlank() || tag.isNullOrBlank()) return " "
        try {
            val jsonArray = JSONArray(json)
            for (i in 0 until jsonArray.length()) {
                val data = jsonArray.get(i) as JSONObject
                if (data.optString("tag") == tag) {
                    // For CSV, each line break becomes one space so a value stays in one row;
                    // "a\r\nb" matches the \r\n alternative once and becomes "a b".
                    return if (isCSV) data.optString("value").replace("\\n|\\r\\n|\\r".toRegex(), " ") else data.optString("value")
                }
            }
            // No element carried the tag, so the same one-space placeholder is returned as for
            // invalid input.
            return " "
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return " "
        }
    }

    /**
     * A null or empty value becomes an empty string, and anything else is wrapped in double
     * quotes: abc becomes "abc".
     */
    private fun convert(value: String?) = if (StringUtil.isNullOrEmpty(value)) "" else "\"${value.toString()}\""


    // -----------------------------------------------  Excel Create & Save Methods  -------------------------------------------------------
    private fun exportToExcel(filename: String) {
        if (PermissionDisclosureActivity.hasReadWritePermission(context, true)) {
            // Same setup as the CSV export: check the permission, show a cancelable progress
            // dialog, and run the task in lifecycleScope.
            var conversionJob: Job? = null
            val dialog = ProgressDialog(requireContext()) {
                conversionJob?.cancel()
                it.dismiss()
            }
            conversionJob = lifecycleScope.launch { ExportToExcelTask(filename, this@ProjectExportPickerFragment, dialog).run() }
        }
    }

    /**
     * Outlines the rectangle from (col,row) to (col1,row1) with medium lines over the thin borders
     * that getFormat provides. Corner, edge and inner cells each get the right mix of sides; for
     * example, col 0 to 2 on row 0 gives left/top/bottom, top/bottom and right/top/bottom.
     */
    fun drawBorder(xlsSheet: WritableSheet, col: Int, row: Int, col1: Int, row1: Int) {
        if (row == row1) {
            val leftBorderFormat = getFormat().also { it.setBorder(Border.LEFT, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.TOP, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM) }
            val rightBorderFormat = getFormat().also { it.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.TOP, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM) }
            val middleBorderFormat = getFormat().also { it.setBorder(Border.TOP, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM) }

            // When col equals col1, both calls hit the same cell, and the right-edge format is
            // applied last.
            setCellFormat(xlsSheet, col, row, leftBorderFormat)
            setCellFormat(xlsSheet, col1, row, rightBorderFormat)

            // The loop is empty when col1 is col or col + 1, so no middle cells are formatted.
            for (i in col + 1 until col1) {
                setCellFormat(xlsSheet, i, row, middleBorderFormat)
            }
        } else {
            // For several rows, the first row gets the top line, the rows between get side lines
            // only, and the last row gets the bottom line.
            val topLeftBorderFormat = getFormat().also { it.setBorder(Border.LEFT, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.TOP, BorderLineStyle.MEDIUM) }
            val topMiddleFormat = getFormat().also { it.setBorder(Border.TOP, BorderLineStyle.MEDIUM) }
            val topRightBorderFormat = getFormat().also { it.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.TOP, BorderLineStyle.MEDIUM) }

            setCellFormat(xlsSheet, col, row, topLeftBorderFormat)
            setCellFormat(xlsSheet, col1, row, topRightBorderFormat)

            for (i in col + 1 until col1) {
                setCellFormat(xlsSheet, i, row, topMiddleFormat)
            }

            val middleLeftFormat = getFormat().also { it.setBorder(Border.LEFT, BorderLineStyle.MEDIUM) }
            val middleRightFormat = getFormat().also { it.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM) }
            // Inner cells get the plain centred, thin-bordered format with no medium line.
            val middleMiddleFormat = getFormat()

            // This loop runs only when the rows are more than one apart; for row1 equal to row + 1
            // there are no middle rows.
            for (j in row + 1 until row1) {
                setCellFormat(xlsSheet, col, j, middleLeftFormat)
                setCellFormat(xlsSheet, col1, j, middleRightFormat)

                for (i in col + 1 until col1) {
                    setCellFormat(xlsSheet, i, j, middleMiddleFormat)
                }
            }

            val bottomLeftFormat = getFormat().also { it.setBorder(Border.LEFT, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM) }
            val bottomMiddleFormat = getFormat().also { it.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM) }
            val bottomRightFormat = getFormat().also { it.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM) }
                .also { it.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM) }

            setCellFormat(xlsSheet, col, row1, bottomLeftFormat)
            setCellFormat(xlsSheet, col1, row1, bottomRightFormat)

            for (i in col + 1 until col1) {
                setCellFormat(xlsSheet, i, row1, bottomMiddleFormat)
            }
        }
    }

    /**
     * Returns a new format on every call, so setting medium borders on one result never changes
     * another cell's format.
     */
    private fun getFormat(): WritableCellFormat {
        val normalFont = WritableFont(CustomFontName("Segoe UI Semilight"), 10)
        val format = thinBorder(WritableCellFormat(normalFont))
        format.alignment = Alignment.CENTRE
        format.verticalAlignment = VerticalAlignment.CENTRE
        return format
    }


    //  ====================================================== Datepicker callback cycle ===================================================
    override fun onDatePicked(dateInMillis: Long) {
        // Forwards the picked date to the field that opened the picker, then drops the handler so
        // each pick is delivered once.
        currentDatePickerCallback?.onDatePicked(dateInMillis)
        this.currentDatePickerCallback = null
    }

    override fun onDismissed() {
        // Dismissal also clears the handler, so the next picker starts with no handler left over.
        currentDatePickerCallback?.onDismissed()
        this.currentDatePickerCallback = null
    }


    /**
     * False for the seven listed field type codes and true for every other value.
     */
    fun isSupported(fieldType: Int) =
        fieldType != 0
                && fieldType != 15
                && fieldType != 13
                && fieldType != 14
                && fieldType != 17
                && fieldType != 12
                && fieldType != 20


    companion object {
        @JvmStatic
        fun create(groupId: Int): ProjectExportPickerFragment {
            val args = Bundle()
            args.putInt("groupId", groupId)
            val fragment = ProjectExportPickerFragment()
            fragment.setArguments(args)
            return fragment
        }
    }


}
