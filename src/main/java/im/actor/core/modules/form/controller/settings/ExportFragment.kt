/*
 * Exports the current form's entries as an XLS, CSV or PDF file in the public Downloads folder,
 * optionally limited by a start and end date, and offers to open or share the newest file of each
 * kind. onViewCreated wires the date checkbox and the two date chips, whose picked values are kept
 * in sd and ed as epoch milliseconds with 0 meaning no bound. Each export button runs checkDate
 * and a read/write permission check, builds a file name from the app name, group name, peer id and
 * chosen dates, then launches its writer in lifecycleScope behind a ProgressDialog whose cancel
 * action cancels that job. Writers load the schema and date-filtered entries from the module,
 * switch to the main thread to report progress, and on an exception record it to Crashlytics and
 * call failExport.
 */
package im.actor.core.modules.form.controller.settings

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementCascadeComboBox
import im.actor.core.modules.form.builder.model.FormElementPickerDate
import im.actor.core.modules.form.builder.model.FormElementPickerTime
import im.actor.core.modules.form.entity.CascadeData
import kotlin.jvm.internal.Ref
import im.actor.core.modules.form.entity.CascadeLevel
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.adapter.EntryDetailsAdapter
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.modules.workspace.storage.CalendarType
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.android.storage.divisionsStorage.DivisionModel
import im.actor.runtime.android.storage.divisionsStorage.DivisionsStorage
import im.actor.runtime.json.JSONArray
import im.actor.runtime.json.JSONObject
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.ActorStyle
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FormEntryDetailsBinding
import im.actor.sdk.databinding.SettingsExportFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.groups
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.ContextMenu
import im.actor.sdk.util.FileUtil
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.util.SDKFeatures
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.persian.datepicker.internal.PersianCalendar
import im.actor.sdk.util.view.OvalValueView
import im.actor.sdk.util.visible
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jxl.format.Alignment
import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.format.VerticalAlignment
import jxl.write.CustomWritableFont
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableSheet
import jxl.write.WriteException
import jxl.write.setCellFormat
import jxl.write.thinBorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import im.actor.sdk.R

/**
 * Screen fragment bound to the form module and the current peer; it also implements
 * OnDatePickerJobDone so picker results reach it and are forwarded to whichever date chip opened
 * the picker.
 */
class ExportFragment : EntityFragment<FormModule, SettingsExportFragmentBinding>(messenger().getFormModule(), true), OnDatePickerJobDone {
    /**
     * The start and end chips; they are assigned near the end of onViewCreated, so the remove
     * callbacks that dereference them with !! assume the view has already been set up.
     */
    private var startDate: OvalValueView? = null
    private var endDate: OvalValueView? = null
    /**
     * Selected range bounds in epoch milliseconds. A value of 0 means "unbounded" and is what
     * checkDate, the file name builders and getEntriesDateFilter receive.
     */
    internal var sd: Long = 0
    internal var ed: Long = 0
    /**
     * Pending per-chip handler set by showDatePicker; onDatePicked and onDismissed forward to it
     * once and then clear it, so a late or repeated picker result is ignored.
     */
    private var currentDatePickerCallback: OnDatePickerJobDone? = null

    init {
        setTitle(R.string.settings_export)
    }

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider.
     */
    internal val cascadeViewModel: CascadeViewModel by lazy {
        ViewModelProvider(this).get(
            CascadeViewModel::class.java
        )
    }

    /**
     * lateinit styling objects read by the sheet writers below, such as format in every Label and
     * font in getFormat; reading one before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var font: WritableFont
    internal lateinit var boldFont: CustomWritableFont
    internal lateinit var whiteBoldFont: CustomWritableFont
    internal lateinit var format: WritableCellFormat
    /**
     * Links that reopen the newest existing export of each kind through openFile.
     */
    internal lateinit var openFileExcel: TextView
    internal lateinit var openFileCSV: TextView
    internal lateinit var openFilePDF: TextView

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SettingsExportFragmentBinding {
        return SettingsExportFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Finds the most recently modified Downloads file whose name starts with
        // appName_groupName_peerId and ends with the extension, so exports with or without date
        // suffixes all qualify. The same prefix is rebuilt for the CSV and PDF lookups below.
        val latestFileExcel = getLatestFile(
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).toString()
            ),
            LayoutUtil.getEnglishString(context, R.string.app_name) + "_" + FileUtil.replaceIllegalFileName(groups().getOrNull(peer.peerId.toLong())?.name?.get()) + "_" + peer.peerId,
            ".xls"
        )

        val latestFileCSV = getLatestFile(
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).toString()
            ),
            LayoutUtil.getEnglishString(context, R.string.app_name) + "_" + FileUtil.replaceIllegalFileName(groups().getOrNull(peer.peerId.toLong())?.name?.get()) + "_" + peer.peerId,
            ".csv"
        )

        val latestFilePDF = getLatestFile(
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).toString()
            ),
            LayoutUtil.getEnglishString(context, R.string.app_name) + "_" + FileUtil.replaceIllegalFileName(groups().getOrNull(peer.peerId.toLong())?.name?.get()) + "_" + peer.peerId,
            ".pdf"
        )

        openFileExcel = binding.openExcelFile
        openFileCSV = binding.openCSVFile
        openFilePDF = binding.openPDFFile
        // A null file leaves the link with no text; the click handlers below do nothing in that
        // case because of the ?. chain.
        openFileExcel.text = latestFileExcel?.absolutePath
        openFileCSV.text = latestFileCSV?.absolutePath
        openFilePDF.text = latestFilePDF?.absolutePath

        openFileExcel.setOnClickListener {
            latestFileExcel?.absolutePath?.let { path -> openFile(path) }
        }
        openFileCSV.setOnClickListener {
            latestFileCSV?.absolutePath?.let { path -> openFile(path) }
        }
        openFilePDF.setOnClickListener {
            latestFilePDF?.absolutePath?.let { path -> openFile(path) }
        }

        // A link is shown only when its file was found and still exists on disk.
        if (latestFileExcel != null && latestFileExcel.exists()) {
            openFileExcel.visibility = View.VISIBLE
        } else {
            openFileExcel.visibility = View.GONE
        }
        if (latestFileCSV != null && latestFileCSV.exists()) {
            openFileCSV.visibility = View.VISIBLE
        } else {
            openFileCSV.visibility = View.GONE
        }
        if (latestFilePDF != null && latestFilePDF.exists()) {
            openFilePDF.visibility = View.VISIBLE
        } else {
            openFilePDF.visibility = View.GONE
        }


        // Download XLS
        binding.exportExcel.setOnClickListener {
            exportToExcel()
        }

        // Download CSV
        binding.exportCSV.setOnClickListener {
            exportToCSV()
        }

        binding.exportPDF.setOnClickListener {
            exportToPDF()
        }


        // The checkbox toggles the date range rows. Checking only reveals the rows; unchecking
        // also clears both bounds so a hidden range cannot still filter the export.
        val exportDateCB = binding.exportDateCB
        binding.exportDateCB.visible()

        exportDateCB.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.exportStartDateLL.visible()
                binding.exportEndDateLL.visible()
            } else {
                // Resetting a chip means date 0, sd or ed 0, the chip hidden, and the empty
                // placeholder re-enabled with flexGrow 1 so it takes the free row width again;
                // this is the inverse of what showDatePicker's callback does.
                startDate?.let {
                    it.setDate(0)
                    sd = 0
                    it.gone()
                    val emptyStart = binding.emptyStartDate
                    emptyStart.apply {
                        isEnabled = true
                        (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                        requestLayout()
                    }
                }
                endDate?.let {
                    it.setDate(0)
                    ed = 0
                    it.gone()
                    val emptyEnd = binding.emptyEndDate
                    emptyEnd.apply {
                        isEnabled = true
                        (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                        requestLayout()
                    }
                }
                binding.exportStartDateLL.gone()
                binding.exportEndDateLL.gone()
            }
        }

        // Date-only chip, hidden until a date is picked; while hidden, the placeholder next to it
        // receives the taps.
        val startEntityView = binding.startDate
        startEntityView.apply {
            setTimeEnable(false)
            gone()
        }

        // The placeholder starts stretched over the row; after a pick, showDatePicker shrinks it
        // to flexGrow 0 and disables it.
        val emptyStartDate = binding.emptyStartDate
        emptyStartDate.apply {
            (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
            requestLayout()
        }

        // Tapping a visible chip reopens the picker on its current date; removing it restores the
        // same empty state that unchecking the box produces.
        startEntityView.setCallBack(object : OvalValueView.EventCallBack {
            override fun onContentClick() {
                showDatePicker(
                    sd,
                    startEntityView,
                    emptyStartDate
                ) { dateInMillis ->
                    sd = dateInMillis
                }
            }

            override fun onRemoveClick() {
                startDate!!.apply {
                    setDate(0)
                    sd = 0
                    gone()
                    emptyStartDate.apply {
                        isEnabled = true
                        (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                        requestLayout()
                    }
                }
            }
        })
        startDate = startEntityView

        // The first pick goes through the placeholder; the picker starts at sd, or at the current
        // time when sd is 0.
        emptyStartDate.setOnClickListener {
            startDate?.let {
                showDatePicker(
                    sd,
                    it,
                    emptyStartDate
                ) { dateInMillis ->
                    sd = dateInMillis
                }
            }
        }

        // The end chip mirrors the start chip, but writes into ed.
        val endEntityView = binding.endDate
        endEntityView.apply {
            setTimeEnable(false)
            gone()
        }

        val emptyEndDate = binding.emptyEndDate
        emptyEndDate.apply {
            (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
            requestLayout()
        }

        endEntityView.setCallBack(object : OvalValueView.EventCallBack {
            override fun onContentClick() {
                showDatePicker(
                    ed,
                    endEntityView,
                    emptyEndDate
                ) { dateInMillis ->
                    ed = dateInMillis
                }
            }

            override fun onRemoveClick() {
                endDate!!.apply {
                    setDate(0)
                    ed = 0
                    gone()
                    emptyEndDate.apply {
                        isEnabled = true
                        (layoutParams as FlexboxLayout.LayoutParams).flexGrow = 1f
                        requestLayout()
                    }
                }
            }
        })
        endDate = endEntityView

        emptyEndDate.setOnClickListener {
            endDate?.let {
                showDatePicker(
                    ed,
                    it,
                    emptyEndDate
                ) { dateInMillis ->
                    ed = dateInMillis
                }
            }
        }
    }

    /**
     * Opens the date picker for one chip. The initial date is the chip's own date if set,
     * otherwise lastDate, otherwise now. For example, with chip date 0 and lastDate 0, the picker
     * opens on System.currentTimeMillis().
     */
    private fun showDatePicker(
        lastDate: Long,
        view: OvalValueView,
        emptyView: View,
        onDatePicked: (Long) -> Unit
    ) {
        var lastDate = lastDate
        val existingValue = view.getDate()
        if (existingValue != 0L) {
            lastDate = existingValue
        } else if (lastDate == 0L) {
            lastDate = System.currentTimeMillis()
        }
        // Hides the soft keyboard of the focused view so it does not cover the picker.
        activity?.currentFocus?.let {
            KeyboardHelper.setImeVisibility(it, false)
        }

        // Stored instead of passed to the picker. The fragment's own onDatePicked forwards to it,
        // which stores the value through onDatePicked, shows the chip with that date, and
        // collapses the placeholder.
        currentDatePickerCallback = object : OnDatePickerJobDone {
            override fun onDatePicked(dateInMillis: Long) {
                onDatePicked(dateInMillis)
                view.apply {
                    setDate(dateInMillis)
                    visible()
                }
                // flexGrow 0 lets the now visible chip take the row space that the placeholder
                // held.
                emptyView.let {
                    it.isEnabled = false
                    (it.layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
                    it.requestLayout()
                }
            }

            override fun onDismissed() {
            }
        }

        // The false argument is passed unchanged to DatePickerFragment.create.
        DatePickerFragment.create(lastDate, false)
            .show(childFragmentManager, "DatePickerFragment")
    }


    /**
     * Shows a bottom sheet with Open and Share for an export path. Each item's tag is an Action
     * name, so the tapped item maps back through Action.valueOf.
     */
    internal fun openFile(filename: String){
        val file = File(filename)
        val ctxMenu = ContextMenu(requireContext())
        ctxMenu.addItem(
            R.string.open, R.drawable.ic_file,
            Action.OPEN.name
        )

        ctxMenu.addItem(
            R.string.messages_action_share, R.drawable.ic_share,
            Action.SHARE.name
        )
        ctxMenu.showBottomSheet { _, _, _, id ->
            ctxMenu.btmSheetDlg.dismiss()
            when (Action.valueOf(ctxMenu.getItem(id.toInt()).tag!!)) {
                // If no activity can open the file, startActivity throws; the error is printed and
                // a toast is shown instead of crashing.
                Action.OPEN -> try {
                    startActivity(
                        Intents.openDoc(
                            context,
                            filename,
                            filename
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast(R.string.toast_unable_open)
                }

                // Share passes the file's absolute path, while Open passes the path as given; both
                // are the same string when openFile receives an absolute path.
                Action.SHARE -> requireActivity().startActivity(
                    Intents.shareDoc(
                        context, filename,
                        file.absolutePath
                    )
                )
            }
        }
    }

    /**
     * PDF export. It stops silently after checkDate, which already toasts, or after a missing
     * permission, then launches writePdfFile.
     */
    private fun exportToPDF() {
        if (!checkDate()) {
            return
        }
        // Name pattern: Downloads/<app name>_<group
        // name>_<peerId>[_start_<date>][_end_<date>].pdf, with dates from formatDate. Group names
        // pass through replaceIllegalFileName, and a group absent from groups() gives a null
        // argument there.
        val filename =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/" + LayoutUtil.getEnglishString(
                context,
                R.string.app_name
            ) + "_" + FileUtil.replaceIllegalFileName(
                groups().getOrNull(peer.peerId.toLong())?.name?.get()
            ) + "_" +
                    peer.peerId + (if (sd != 0.toLong()) "_start_" + formatDate(
                sd
            ) else "") +
                    (if (ed != 0.toLong()) "_end_" + formatDate(
                        ed
                    ) else "") + ".pdf"
        if (!PermissionDisclosureActivity.hasReadWritePermission(
                context,
                true
            )
        ) {
            return
        }
        // Declared before the dialog so the cancel lambda can capture it; it is assigned right
        // after, so cancelling cancels the running writer.
        var exportJob: Job? = null
        val progressDialog = ProgressDialog(
            requireContext()
        ) { dialog: DialogInterface ->
            exportJob?.cancel()
            dialog.dismiss()
        }

        exportJob = lifecycleScope.launch {
            writePdfFile(filename, progressDialog)
        }
    }

    /**
     * Renders one PDF page per entry matching sd and ed, using a single inflated
     * FormEntryDetailsBinding that is rebound for each entry. Pages are added strictly in order
     * because each render job is joined before the next entry is prepared.
     */
    private suspend fun writePdfFile(filename: String, progressDialog: ProgressDialog) {
        try {
            val schemaData = module.getSchema(peer)
            val entryModels = module.getEntriesDateFilter(peer, sd, ed)
            val viewBinding = FormEntryDetailsBinding.inflate(LayoutInflater.from(context))
            // The off-screen view copies the fragment's layout direction so right-to-left content
            // is laid out the same as on screen.
            viewBinding.root.layoutDirection = requireView().layoutDirection
            viewBinding.formEntityContentLL.setBackgroundColor(
                ActorStyle.getBackgroundColor(
                    context
                )
            )
            viewBinding.avatar.init(Screen.dp(40f), 18f)
            viewBinding.owner.setTextColor(ActorStyle.getPrimaryColor(requireContext()))
            viewBinding.date.typeface = Fonts.light()
            // Page index handed to renderEntryPage; it is incremented only inside the render job,
            // after the page call.
            var i = 0
            val pdf = PdfDocument()
            // The inner try/finally closes the PdfDocument even if building a page or writing the
            // file throws, before the outer catch reports the failure.
            try {
            for (entryModel in entryModels) {
                // Progress is updated on the main thread before each entry, with the count of
                // finished pages.
                withContext(Dispatchers.Main) {
                    showEntryProgress(progressDialog, entryModels, i, this@ExportFragment)
                }
                // Combines schema and entry data into one element list, so each element carries
                // its stored value.
                val jsonArray = Formatter.mergeJson(schemaData, entryModel.data)
                val elements = FormBuilder.extractElementFromJson(jsonArray)
                val filteredElement: ArrayList<BaseFormElement<*>> = arrayListOf()
                val mapImages: MutableMap<Int, Bitmap> = mutableMapOf()

                for (element in elements) {
                    // Types 23 and 24 are never printed. An element is also dropped when the user
                    // cannot edit admins and it is admin-only without readOnlyForNonAdmins; it is
                    // kept whenever any of those three conditions fails.
                    if (element.type !in arrayListOf(23, 24) && !(!groupVM.isCanEditAdmins.get() && element.forAdmin() && !element.readOnlyForNonAdmins())) {
                        if (element.type == 12) {
                            // The key is the index the element is about to take in
                            // filteredElement. For example, if two elements were kept before it,
                            // its image is stored under 2, letting the adapter match image to row.
                            // The Google Static Maps image is centred and marked on element.value
                            // and is loaded on the IO dispatcher.
                            mapImages[filteredElement.size] = withContext(Dispatchers.IO) {
                                Picasso.get()
                                    .load("https://maps.googleapis.com/maps/api/staticmap?center=" + element.value + "&zoom=15&size=400x200&scale=2&maptype=roadmap&markers=color:red%7C" + element.value + "&key=" + SDKFeatures.apiKey)
                                    .get()
                            }
                        }
                        filteredElement.add(element)
                    }
                }

                // Fetches the sender's name and avatar, and the entry's full date, for the page
                // header.
                val userVM: UserVM =
                    users()[entryModel.senderId]
                viewBinding.owner.text =
                    userVM.completeName.get()
                viewBinding.avatar.bind(userVM)

                viewBinding.date.text =
                    messenger().formatter.formatDateFull(entryModel.date)
                val entryDetailsAdapter =
                    EntryDetailsAdapter(peer, false , entryModel, filteredElement , mapImages)
                entryDetailsAdapter.fragment = this

                viewBinding.collection.adapter = entryDetailsAdapter

                // Rendering is launched on the main thread and then joined, so this loop waits
                // until the page is added and i has advanced before rebinding the shared view.
                val job = lifecycleScope.launch(Dispatchers.Main) {
                    renderEntryPage(
                        viewBinding,
                        this@ExportFragment,
                        i,
                        pdf
                    )
                    i++
                }
                job.join()
            }

            // The whole document is written only after every page exists; the use block closes the
            // stream even if writeTo throws.
            FileOutputStream(filename).use { pdf.writeTo(it) }
            } finally {
                pdf.close()
            }
            // Success and failure both finish on the main thread, where the dialog and toasts are
            // handled.
            withContext(Dispatchers.Main) {
                finishPdfExport(progressDialog, this@ExportFragment, filename)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            withContext(Dispatchers.Main) {
                failExport(progressDialog, this@ExportFragment)
            }
        }
    }



    /**
     * CSV export. It checks the dates first, then the permission, then builds the same name
     * pattern as the PDF export with a .csv extension.
     */
    private fun exportToCSV() {
        if (!checkDate()) {
            return
        }

        if (!PermissionDisclosureActivity.hasReadWritePermission(
                context,
                true
            )
        ) {
            return
        }

        val filename =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/" + LayoutUtil.getEnglishString(
                context,
                R.string.app_name
            ) + "_" + FileUtil.replaceIllegalFileName(
                groups().getOrNull(peer.peerId.toLong())?.name?.get()
            ) + "_" +
                    peer.peerId + (if (sd != 0.toLong()) "_start_" + formatDate(
                sd
            ) else "") +
                    (if (ed != 0.toLong()) "_end_" + formatDate(
                        ed
                    ) else "") + ".csv"

        // Same cancel wiring as the PDF export: cancelling the dialog cancels writeCsvFile at its
        // next suspension point.
        var exportJob: Job? = null
        val progressDialog = ProgressDialog(
            requireContext()
        ) {dialog ->
            exportJob?.cancel()
            dialog.dismiss()
        }

        exportJob = lifecycleScope.launch {
            writeCsvFile(filename, progressDialog)
        }
    }

    /**
     * Writes one header row and then one row per entry, newest first. Each supported element adds
     * columns in schema order: four for type 21, one per cascade level for type 22, and one
     * otherwise. Every element's group is followed by a comma, so each line ends with a trailing
     * comma.
     */
    private suspend fun writeCsvFile(filename: String, progressDialog: ProgressDialog) {
        try {
            val schemaData = module.getSchema(peer)
            val elements = FormBuilder.extractElementFromJson(schemaData)

            val elementsData = module.getEntriesDateFilter(
                peer,
                sd,
                ed
            )

            // The writer is closed in the finally below, whether or not writing completes.
            val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(filename), "UTF-8"))
            try {
            // A UTF-8 byte order mark, so spreadsheet programs detect the encoding of non-Latin
            // text.
            writer.write("\uFEFF")
            // The two fixed columns, sender and send date, come before the element columns in both
            // the header and every data row.
            writer.write(getString(R.string.form_entry_sender))
            writer.append(',')
            writer.write(getString(R.string.form_entry_send_date))
            writer.append(',')

            // Header cells go through convert, which quotes them and doubles any quotes inside
            // them.
            for (element in elements) {
                if (isSupported(element.type)) {
                    when (element.type) {
                        20 -> {
                            // A type 20 header is the title, a newline and the supported inner
                            // field titles, for example title, newline, then "[Name|Age]", all in
                            // one quoted cell.
                            val headerBuilder = StringBuilder(element.title).append("\n")
                            val tableFields = FormBuilder.extractElementFromJson(element.schema)
                                .filter { isSupported(it.type) }
                                .joinToString(separator = "|", prefix = "[", postfix = "]") { tableField ->
                                    tableField.title
                                }
                            writer.append(convert(headerBuilder.append(tableFields).toString()))
                        }
                        // Type 21 takes four columns: province, township, city or district, and
                        // village, matching the four values written per row.
                        21 -> {
                            writer.append(convert(getString(R.string.form_elm_province)))
                            writer.append(',')
                            writer.append(convert(getString(R.string.form_elm_township)))
                            writer.append(',')
                            writer.append(convert(getString(R.string.form_city_or_district)))
                            writer.append(',')
                            writer.append(convert(getString(R.string.form_elm_village)))
                        }
                        // Type 22 gets one column per level in the box's cascadeLevels JSON, with
                        // commas only between levels; the !! requires that ext key to be present.
                        22 -> {
                            val box = element as FormElementCascadeComboBox
                            val cascadeLevels = Gson().fromJson<List<CascadeLevel>>(
                                box.ext["cascadeLevels"]!!,
                                object : TypeToken<List<CascadeLevel>>() {}.type
                            )
                            cascadeLevels.forEachIndexed { levelIndex, level ->
                                writer.append(convert(level.name))
                                if (levelIndex != cascadeLevels.lastIndex) {
                                    writer.append(',')
                                }
                            }
                        }
                        else -> writer.append(convert(element.title))
                    }
                    // Closes this element's column group.
                    writer.append(',')
                }
            }
            writer.append('\n')

            var index = 0
            // Rows are written newest first, whatever order getEntriesDateFilter returns.
            for (elementData in elementsData.sortedByDescending { it.date }) {
                // Only the third to fifth components are used: sender id, entry JSON and date.
                val (_, _, senderId, data, date) = elementData
                writer.write(convert(users()[senderId].completeName.get()))
                writer.append(',')
                writer.write(messenger().formatter.formatDateFull(date))
                writer.append(',')
                for (element in elements) {
                    if (!isSupported(element.type)) {
                        continue
                    }
                    // Each element's value is found by tag in the entry's JSON; a missing field
                    // still writes empty columns in the else branch to keep rows aligned with the
                    // header.
                    val field = Formatter.findFieldByTag(
                        JSONArray(data),
                        element.tag
                    )
                    if (field != null) {
                        // optString yields the field's value, turned into text; the branches below
                        // rewrite it for display.
                        var value = field.optString("value")
                        when (element.type) {
                            // Date and time values are shown through a picker instance's display
                            // representation rather than the stored form.
                            7 -> {
                                val picker = FormElementPickerDate.createInstance()
                                picker.setValue(value)
                                value = picker.getRepresentation()
                            }
                            8 -> {
                                val picker = FormElementPickerTime.createInstance()
                                picker.setValue(value)
                                value = picker.getRepresentation()
                            }
                            // A blank value for type 11 is written as the localized "no".
                            11 -> if (value.isBlank()) {
                                value = getString(R.string.dialog_no)
                            }
                            // Table values become one cell listing all rows; see getTableRecords.
                            20 -> value = getTableRecords(value, element.schema)
                            // The division lookup runs on the IO dispatcher. Types 2 and 3 fill
                            // the first two columns, 4 or 5 the third, and type 6 becomes the
                            // value written as the fourth column. A missing level writes an empty
                            // field.
                            21 -> {
                                var divisions: List<DivisionModel> = emptyList()
                                withContext(Dispatchers.IO) {
                                    divisions = DivisionsStorage
                                        .getDatabase()
                                        .getDivisionsExport(value)
                                }
                                writer.append(convert(divisions.firstOrNull { it.type == 2 }?.title))
                                writer.append(',')
                                writer.append(convert(divisions.firstOrNull { it.type == 3 }?.title))
                                writer.append(',')
                                writer.append(convert(divisions.firstOrNull { it.type == 4 || it.type == 5 }?.title))
                                writer.append(',')
                                value = divisions.firstOrNull { it.type == 6 }?.title
                            }
                            // Cascade values take one column per level, filled with the name
                            // selected at that level or left empty.
                            22 -> {
                                val box = element as FormElementCascadeComboBox
                                val cascadeLevels = Gson().fromJson<List<CascadeLevel>>(
                                    box.ext["cascadeLevels"]!!,
                                    object : TypeToken<List<CascadeLevel>>() {}.type
                                )
                                // Prefilled with one null per level, so fewer resolved selections
                                // leave trailing empty columns, and extra ones are dropped by
                                // take.
                                var selections = ArrayList<CascadeData?>()
                                for (levelIndex in 0 until cascadeLevels.size) {
                                    selections.add(null)
                                }
                                // runBlocking waits for ExportCsvCascadeSuspend, which receives
                                // the raw value and the list to fill, before the columns are
                                // written.
                                runBlocking {
                                    val selected = Ref.ObjectRef<ArrayList<CascadeData>>().also { it.element = arrayListOf() }
                                    ExportCsvCascadeSuspend(Ref.ObjectRef<String>().also { it.element = value }, selected, box, this@ExportFragment).run()
                                    selected.element.take(selections.size).forEachIndexed { i, data -> selections[i] = data }
                                }
                                selections.forEachIndexed { selectionIndex, selection ->
                                    writer.append(convert(selection?.name))
                                    if (selectionIndex != selections.lastIndex) {
                                        writer.append(',')
                                    }
                                }
                                // The level columns are already written, so the shared append
                                // below adds nothing for this element.
                                value = ""
                            }
                        }
                        // convert returns an empty string for null or empty values, so an empty
                        // field stays empty rather than "".
                        writer.append(convert(value))
                    } else {
                        // Field absent from this entry: multi-column types still emit the same
                        // number of separators as the header, and single-column types write
                        // nothing before the comma below.
                        when (element.type) {
                            21 -> {
                                writer.append("")
                                writer.append(',')
                                writer.append("")
                                writer.append(',')
                                writer.append("")
                                writer.append(',')
                                writer.append("")
                            }
                            22 -> {
                                val box = element as FormElementCascadeComboBox
                                val cascadeLevels = Gson().fromJson<List<CascadeLevel>>(
                                    box.ext["cascadeLevels"]!!,
                                    object : TypeToken<List<CascadeLevel>>() {}.type
                                )
                                cascadeLevels.forEachIndexed { levelIndex, _ ->
                                    writer.append("")
                                    if (levelIndex != cascadeLevels.lastIndex) {
                                        writer.append(',')
                                    }
                                }
                            }
                        }
                    }
                    // Same trailing separator as in the header loop.
                    writer.append(',')
                }
                writer.append('\n')
                index++
                withContext(Dispatchers.Main) {
                    showEntryProgress(progressDialog, elementsData, index, this@ExportFragment)
                }
            }
            } finally {
                writer.close()
            }

            withContext(Dispatchers.Main) {
                // The done step runs on the main thread only after the writer is closed, so the
                // file is complete when it is shown.
                ExportCsvDoneSuspend(progressDialog, this@ExportFragment, filename).run()
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            withContext(Dispatchers.Main) {
                failExport(progressDialog, this@ExportFragment)
            }
        }
    }

    /**
     * Turns a table's JSON value into text: each row is a list of {tag, value} objects and becomes
     * "[v1|v2|…]", with rows joined by newlines. For example, two rows with values 1,2 and 3,4
     * give "[1|2]" and "[3|4]" on two lines. Any parse error returns "".
     */
    internal suspend fun getTableRecords(value: String, schema: String): String {
        val stringBuilder = StringBuilder("")
        try {
            val jsonArray = JSONArray(value)
            val tableField = FormBuilder.extractElementFromJson(schema)
            for (i in 0 until jsonArray.length()) {
                val attr = extractTagValues(jsonArray.get(i).toString())
                stringBuilder.append("[")
                for (attrIndex in attr.indices) {
                    // Every tag in a row must exist in the table schema; otherwise !! throws and
                    // the catch returns "" for the whole table.
                    val baseFormElement =
                        tableField.firstOrNull { element: BaseFormElement<*> -> element.tag == attr[attrIndex].first }!!
                    val type = baseFormElement.type
                    // Unsupported inner types are skipped completely, with no value and no
                    // separator added by this step.
                    if (isSupported(type)) {
                        when (type) {
                            7 -> {
                                val picker =
                                    FormElementPickerDate.createInstance()
                                picker.setValue(attr[attrIndex].second)
                                stringBuilder.append(picker.getRepresentation())
                            }
                            8 -> {
                                val picker =
                                    FormElementPickerTime.createInstance()
                                picker.setValue(attr[attrIndex].second)
                                stringBuilder.append(picker.getRepresentation())
                            }

                            // Division names are joined with ", " inside the cell; the lookup runs
                            // on the IO dispatcher.
                            21 -> {
                                var divisions: List<DivisionModel> = emptyList()
                                withContext(Dispatchers.IO) {
                                    divisions = DivisionsStorage
                                        .getDatabase()
                                        .getDivisionsExport(attr[attrIndex].second)
                                }
                                stringBuilder.append(StringUtil.joinString(", ", divisions.map { it.title }))
                            }
                            else -> stringBuilder.append(attr[attrIndex].second)
                        }
                        if (attrIndex != attr.size - 1) {
                            stringBuilder.append("|")
                        }
                    }
                }
                stringBuilder.append("]")
                if (i != jsonArray.length() - 1) {
                    stringBuilder.append("\n")
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            return ""
        }
        return stringBuilder.toString()
    }

    /**
     * Makes one CSV field: null or empty becomes an empty string, and anything else is wrapped in
     * double quotes with inner quotes doubled, so a"b becomes "a""b".
     */
    private fun convert(value: String?): String {
        if (StringUtil.isNullOrEmpty(value)) {
            return ""
        }
        var text = value!!
        // Text starting with =, +, -, @, a tab or a carriage return gets a leading apostrophe so
        // spreadsheet programs show it as text rather than read it as a formula. Numbers are left
        // alone: "-5" stays as it is, while "=SUM(A1)" becomes "'=SUM(A1)".
        if (text[0] in "=+-@\t\r" && text.toDoubleOrNull() == null) {
            text = "'$text"
        }
        return "\"" + text.replace("\"", "\"\"") + "\""
    }

    /**
     * Parses a JSON array of {tag, value} objects into ordered pairs. Items that are not objects
     * or lack either key are skipped and reported to Crashlytics; if the whole string fails to
     * parse, the result is empty.
     */
    private fun extractTagValues(json: String): List<Pair<String, String>> {
        val tagValues: MutableList<Pair<String, String>> =
            ArrayList()
        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                try {
                    val o = (array[i] as JSONObject)
                    tagValues.add(Pair(o.getString("tag"), o.getString("value")))
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return tagValues
    }

    /**
     * Excel export. It applies the same date and permission checks and name pattern with an .xls
     * extension, then hands the work to exportExcelFile with this fragment and the dialog.
     */
    private fun exportToExcel() {
        if (!checkDate()) {
            return
        }

        if (!PermissionDisclosureActivity.hasReadWritePermission(
                context,
                true
            )
        ) {
            return
        }

        val filename =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/" + LayoutUtil.getEnglishString(
                context,
                R.string.app_name
            ) + "_" + FileUtil.replaceIllegalFileName(
                groups().getOrNull(peer.peerId.toLong())?.name?.get()
            ) + "_" +
                    peer.peerId + (if (sd != 0.toLong()) "_start_" + formatDate(
                sd
            ) else "") +
                    (if (ed != 0.toLong()) "_end_" + formatDate(
                        ed
                    ) else "") + ".xls"

        var exportJob: Job? = null
        val progressDialog = ProgressDialog(
            requireContext()
        ) { dialog ->
            exportJob?.cancel()
            dialog.dismiss()
        }

        exportJob = lifecycleScope.launch {
            exportExcelFile(this@ExportFragment,filename, progressDialog)
        }
    }

    /**
     * Writes a table value as a block of cells: record j goes to row + j and field k to col + k.
     * It returns the record count so the caller can reserve that many rows. Fields missing from a
     * record leave their cell empty, and a parse error returns the count reached so far, which is
     * 0 if the outer array itself is invalid.
     */
    internal fun writeTableToSheet(
        sheet: WritableSheet,
        col: Int, row: Int,
        value: String,
        tableFields: List<BaseFormElement<*>>
    ): Int {
        var maxRow = 0
        try {
            val jsonArray = JSONArray(value)
            // The count is taken before the cells are written, so a failure partway still returns
            // the full record count.
            maxRow = jsonArray.length()
            for (jsonIndex in 0 until jsonArray.length()) {
                val tags = extractTagValues(jsonArray.get(jsonIndex).toString())
                for (elementIndex in tableFields.indices) {
                    // Fields are matched by tag, so the column order follows tableFields, not the
                    // order stored in the record.
                    val pair = tags.firstOrNull { it.first == tableFields[elementIndex].tag }
                    pair?.apply {
                        val finalValue = when (tableFields[elementIndex].type) {
                            7 ->
                                FormElementPickerDate.createInstance().apply {
                                    setValue(second)
                                }.getRepresentation()
                            8 ->
                                FormElementPickerTime.createInstance().apply {
                                    setValue(second)
                                }.getRepresentation()
                            11 ->
                                if (second.isBlank()) getString(R.string.dialog_no) else second
                            // Unlike the CSV path, this division lookup runs on the calling thread
                            // without switching dispatcher.
                            21 -> {
                                StringUtil.joinString(
                                    ", ",
                                    DivisionsStorage
                                        .getDatabase()
                                        .getDivisionsExport(second)
                                        .map { it.title }
                                )
                            }
                            else -> second
                        }
                        // Each cell uses the shared format field.
                        sheet.addCell(
                            Label(
                                col + elementIndex,
                                row + jsonIndex,
                                finalValue,
                                format
                            )
                        )
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return maxRow
    }

    /**
     * Places division titles in four adjacent cells starting at col: type 2 goes to offset 0, type
     * 3 to 1, types 4 and 5 to 2, and type 6 to 3. Type 1 is skipped, and any other type also
     * lands at offset 0.
     */
    @Throws(WriteException::class)
    internal fun writeCountryDivisionToSheet(
        sheet: WritableSheet,
        col: Int, row: Int,
        value: ArrayList<DivisionModel>
    ) {
        value.filter { it.type != 1 }.forEach { division ->
            val offset = when (division.type) {
                2 -> 0 // province
                3 -> 1 // township
                4, 5 -> 2 // city, district
                6 -> 3 // village
                else -> 0
            }
            sheet.addCell(
                Label(
                    offset + col, row, division.title, format
                )
            )
        }
    }

    /**
     * Writes the selected name for each cascade level in consecutive columns from col. selections
     * needs at least as many items as value has levels, and a null name gives an empty cell.
     */
    @Throws(WriteException::class)
    internal fun writeCascadeToSheet(
        sheet: WritableSheet,
        col: Int, row: Int,
        value: List<CascadeLevel>,
        selections: ArrayList<CascadeData>
    ) {

        value.forEachIndexed { index, level ->
            val name = selections[index]?.name ?: ""
            sheet.addCell(Label(col + index, row, name, format))
        }
    }

    /**
     * Draws a medium outline around the cell block from (leftCol, topRow) to (rightCol, bottomRow)
     * by giving each cell a format with the right medium sides. Corners get two sides, edges one,
     * and inner cells none. A single row takes the first branch, where every cell needs both top
     * and bottom lines.
     */
    @Throws(
        WriteException::class
    )
    internal fun drawBorder(
        sheet: WritableSheet,
        leftCol: Int,
        topRow: Int,
        rightCol: Int,
        bottomRow: Int
    ) {
        // For one row, the left cell gets left, top and bottom lines, the right cell right, top
        // and bottom, and each cell between them top and bottom only.
        if (topRow == bottomRow) {
            val cellLeftTop = getFormat()
            cellLeftTop.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)
            cellLeftTop.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            cellLeftTop.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val cellRightTop = getFormat()
            cellRightTop.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)
            cellRightTop.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            cellRightTop.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val cellCenter = getFormat()
            cellCenter.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            cellCenter.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            sheet.setCellFormat(leftCol, topRow, cellLeftTop)
            sheet.setCellFormat(rightCol, topRow, cellRightTop)
            for (col in leftCol + 1 until rightCol) {
                sheet.setCellFormat(col, topRow, cellCenter)
            }
        } else {
            // For several rows, the top row, the middle rows and the bottom row are styled in
            // three passes. For example, columns 2–5 and rows 3–6 give corners at (2,3), (5,3),
            // (2,6) and (5,6).
            val cellLeftTop = getFormat()
            cellLeftTop.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)
            cellLeftTop.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            val cellTop = getFormat()
            cellTop.setBorder(Border.TOP, BorderLineStyle.MEDIUM)
            val cellRightTop = getFormat()
            cellRightTop.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)
            cellRightTop.setBorder(Border.TOP, BorderLineStyle.MEDIUM)

            sheet.setCellFormat(leftCol, topRow, cellLeftTop)
            sheet.setCellFormat(rightCol, topRow, cellRightTop)
            for (col in leftCol + 1 until rightCol) {
                sheet.setCellFormat(col, topRow, cellTop)
            }


            val cellLeft = getFormat()
            cellLeft.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)
            val cellRight = getFormat()
            cellRight.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)
            // Inner cells keep getFormat's thin border with no medium side.
            val cellMiddle = getFormat()

            for (row in topRow + 1 until bottomRow) {
                sheet.setCellFormat(leftCol, row, cellLeft)
                sheet.setCellFormat(rightCol, row, cellRight)
                for (col in leftCol + 1 until rightCol) {
                    sheet.setCellFormat(col, row, cellMiddle)
                }
            }

            val cellLeftBottom = getFormat()
            cellLeftBottom.setBorder(Border.LEFT, BorderLineStyle.MEDIUM)
            cellLeftBottom.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val cellBottom = getFormat()
            cellBottom.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            val cellRightBottom = getFormat()
            cellRightBottom.setBorder(Border.RIGHT, BorderLineStyle.MEDIUM)
            cellRightBottom.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM)

            sheet.setCellFormat(leftCol, bottomRow, cellLeftBottom)
            sheet.setCellFormat(rightCol, bottomRow, cellRightBottom)
            for (col in leftCol + 1 until rightCol) {
                sheet.setCellFormat(col, bottomRow, cellBottom)
            }
        }
    }

    /**
     * Builds a new centered cell format with thin borders on each call; a fresh instance lets
     * drawBorder change sides on one format without altering cells that use another.
     */
    @Throws(WriteException::class)
    private fun getFormat(): WritableCellFormat {
        val cellFormat = WritableCellFormat(font).thinBorder()
        cellFormat.setAlignment(Alignment.CENTRE)
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE)
        return cellFormat
    }

    /**
     * Tags for the openFile menu items, turned back with valueOf.
     */
    enum class Action {
        OPEN, SHARE
    }

    /**
     * Returns the matching file with the greatest lastModified time, or null when none match or
     * when listFiles returns null because the directory cannot be read.
     */
    private fun getLatestFile(dir: File, prefix: String, suffix: String): File? {
        val files = dir.listFiles { _, name ->
            name.startsWith(prefix) && name.endsWith(suffix)
        }
        return files?.maxByOrNull { it.lastModified() }
    }



    /**
     * Formats a file-name date as year-month-day. In the Persian calendar the year is padded to
     * four digits and the month and day to two, so month 7 becomes "07"; otherwise
     * SimpleDateFormat uses the default locale.
     */
    private fun formatDate(date: Long): String {
        val result = when (ActorSDKApplication.getCalendarType()) {
            CalendarType.PERSIAN -> {
                val current = PersianCalendar(date)
                DecimalFormat("0000").format(current.persianYear) +
                        "-" +
                        DecimalFormat("00").format(current.persianMonth) +
                        "-" +
                        DecimalFormat("00").format(current.persianDay)

            }
            else -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = date
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
            }
        }
        return result
    }

    /**
     * Range rules: no bounds pass; both bounds need start ≤ end and a start not in the future; a
     * start alone must not be in the future; an end alone always passes. A failure toasts the
     * invalid-date message and returns false, so callers just return.
     */
    private fun checkDate(): Boolean {
        var result = true
        if (sd == 0.toLong() && ed == 0.toLong()) {

        } else if (sd != 0.toLong() && ed != 0.toLong()) {
            if (sd > ed || sd > System.currentTimeMillis()) {
                result = false
            }
        } else if (sd != 0.toLong() && ed == 0.toLong()) {
            if (sd > System.currentTimeMillis()) {
                result = false
            }
        } else if (sd == 0.toLong() && ed != 0.toLong()) {

        }

        if (!result) {
            toast(R.string.form_export_invalid_date)
        }
        return result
    }

    /**
     * Element types 0, 13, 14, 15, 17, 23 and 24 get no CSV columns and no table cells in the CSV
     * export.
     */
    internal fun isSupported(type: Int): Boolean {
        return type != 0 && type != 15 && type != 13 && type != 14 && type != 17 && type !=23 && type !=24
    }

    /**
     * Forwards the pick to the chip that opened the picker, then clears the handler so it runs
     * only once.
     */
    override fun onDatePicked(dateInMillis: Long) {
        currentDatePickerCallback?.onDatePicked(dateInMillis)
        currentDatePickerCallback = null
    }

    /**
     * A dismissal also clears the handler, so the next picker starts with no stale chip.
     */
    override fun onDismissed() {
        currentDatePickerCallback?.onDismissed()
        currentDatePickerCallback = null
    }

}
