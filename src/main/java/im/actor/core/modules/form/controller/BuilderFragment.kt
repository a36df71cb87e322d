/*
 * Loads the group's form schema and pages into the module's temporary storages, draws them as a
 * board and writes them back on save. `onCreate` fills `listStorage` and `pageStorage`, which live
 * on the module, so the field and page editor screens change the same lists. `onResume` and each
 * page addition redraw the whole board from those storages. `save` chains the help-media upload,
 * the schema write and the page write, then closes the screen. `isMultiSelectMode` is carried to
 * every column adapter, including after a redraw.
 */
package im.actor.core.modules.form.controller

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import im.actor.core.AndroidMessenger
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.adapter.FormAdapterDraggable
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.Page
import im.actor.core.modules.form.util.FormIntents
import im.actor.core.modules.form.view.entity.ElementEditListStorage
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.core.modules.form.view.entity.PageEditListStorage
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.sdk.R
import im.actor.sdk.databinding.FormBuilderFragmentBinding
import im.actor.core.utils.ImageHelper
import im.actor.runtime.promise.Promise
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ProgressDialog
import im.actor.core.util.RandomUtils
import im.actor.sdk.util.Screen
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * The form designer (FormIntents.openEditor): one board column per page, one row per field. A
 * field is added with the column's last row and edited with its edit button (EditFieldFragment),
 * rows are dragged within and between pages (BoardViewListener), and a page's header opens its
 * settings. Save uploads the help photos and videos, then writes the fields and the pages to the
 * group (FormModule.setSchema/setPages).
 */
class BuilderFragment : EntityFragment<FormModule, FormBuilderFragmentBinding>(ActorSDKMessenger.messenger().formModule, true) {

    /**
     * Both storages belong to the module rather than this fragment, so the editor screens started
     * from here see and change the same lists.
     */
    val listStorage: ElementEditListStorage get() = module.tempItemList
    val pageStorage: PageEditListStorage get() = module.tempPageList
    /**
     * Set here when a page is added or a field is opened, and cleared after a successful save.
     */
    var changed = false
    var isMultiSelectMode = false

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setHasOptionsMenu(true)
        setTitle(R.string.form_editor)
        // A group with no schema starts with no fields. The parsed array is copied into an
        // `ArrayList` so fields can be added and removed.
        listStorage.items = ArrayList(Gson().fromJson(module.getSchema(peer) ?: "[]", Array<FormElement>::class.java).toList())
        pageStorage.setItems(FormBuilder.extractPagesFromJson(module.getPages(peer)))
        // The board needs at least one page, and the next line reads page 0, so an empty page list
        // gets a fresh page first.
        if (pageStorage.isEmpty) pageStorage.createNewPage()
        // fields of no known page go to the first one
        val first = pageStorage.getItems()[0].tag
        // For example, a field whose `pageTag` names a removed page moves to the first page
        // instead of vanishing from the board.
        listStorage.items.filter { f -> pageStorage.getItems().none { it.tag == f.pageTag } }.forEach { it.pageTag = first }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FormBuilderFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.formBuilderBoardView.setSnapToColumnsWhenScrolling(true)
        // Each column is the screen width less 48dp, and scrolling snaps to whole columns.
        binding.formBuilderBoardView.setColumnWidth(Screen.getWidth() - Screen.dp(48f))
        binding.formBuilderBoardView.setBoardListener(BoardViewListener(binding.formBuilderBoardView, this))
        binding.formBuilderAddPageBT.setOnClickListener {
            // The new page appears because the whole board is rebuilt.
            pageStorage.createNewPage()
            changed = true
            buildBoard()
        }
    }

    override fun onResume() {
        super.onResume()
        // EditFieldFragment and EditPageFragment change the storages; the board is drawn anew.
        buildBoard()
    }

    private fun buildBoard() {
        val board = binding.formBuilderBoardView
        // The board is cleared and rebuilt from the storages, so column order always follows the
        // page list.
        board.clearBoard()
        // Each page gets its own adapter; its callback tells a tap on the add row from a tap on an
        // existing field.
        pageStorage.getItems().forEach { page ->
            val adapter = FormAdapterDraggable(peer) { isNewRow, element ->
                if (isNewRow) pickNewFieldType(page) else openField(element.tag, element.type, page)
            }
            // A rebuilt board keeps the multi-select state chosen from the menu.
            adapter.isMultiSelectMode = isMultiSelectMode
            // Only fields whose `pageTag` matches this page go into its column, converted to
            // display elements.
            adapter.setItemList(listStorage.items.filter { it.pageTag == page.tag }
                .mapTo(ArrayList<BaseFormElement<*>>()) { it.toBaseFormElement(context) })
            val header = layoutInflater.inflate(R.layout.form_element_header, board, false)
            header.tag = page
            header.setOnClickListener { startActivity(FormIntents.openPageEditor(requireActivity(), page.tag)) }
            board.addColumn(adapter, header, header, false)
        }
        updateHeaderTitle()
        // After a rebuild the bottom counter shows the first page.
        updateBottomPageNumber(0)
    }

    private fun pickNewFieldType(page: Page) {
        // The index of the chosen name is passed on as the element type, so the string array must
        // stay in the order of the type codes.
        val names = resources.getStringArray(R.array.form_element_names)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.form_pick_field_type)
            .setItems(names) { _, type -> openField(null, type, page) }
            .show()
    }

    /**
     * A null tag opens the editor for a new field of the given type on this page. `changed` is set
     * even if the editor is left without an edit.
     */
    private fun openField(tag: String?, type: Int, page: Page) {
        changed = true
        startActivity(FormIntents.openEditField(requireActivity(), tag, type, false, page.tag))
    }

    /**
     * The cast depends on every column being added with a `FormAdapterDraggable`, as `buildBoard`
     * does.
     */
    fun getColumnAdapter(column: Int) = binding.formBuilderBoardView.getAdapter(column) as FormAdapterDraggable

    /**
     * Board columns and stored pages are in the same order.
     */
    fun getRealIndex(position: Int) = position

    fun updateHeaderTitle() {
        val board = binding.formBuilderBoardView
        for (i in 0 until board.columnCount) {
            // Titles come from the column position, not from the page, so calling this after
            // columns change renumbers them from 1.
            board.getHeaderView(i).findViewById<TextView>(R.id.formElementTitle).text =
                getString(R.string.form_page_number, (i + 1).toString())
        }
    }

    fun updateBottomPageNumber(column: Int) {
        // Column 0 with 4 pages shows "1" and "4"; the total comes from the page storage, not from
        // the board.
        binding.formBuilderPageNumberTV.text =
            getString(R.string.form_page_of, (column + 1).toString(), pageStorage.pageCount.toString())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.form_builder, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.formMenuSaveIT -> save()
            R.id.multiSelect -> {
                // The flag is stored so `buildBoard` keeps it, and is pushed straight to every
                // open column.
                isMultiSelectMode = !isMultiSelectMode
                for (i in 0 until binding.formBuilderBoardView.columnCount) getColumnAdapter(i).isMultiSelectMode = isMultiSelectMode
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun save() {
        val gson = Gson()
        // The schema is written only after the help media are uploaded, because the upload
        // replaces each local path with its uploaded content. The pages are written last, and the
        // `then` step runs only when all three steps succeed.
        execute(uploadHelpMedia().chain { module.setSchema(peer, gson.toJson(listStorage.items)) }
            .chain { module.setPages(peer, gson.toJson(pageStorage.getItems())) })
            .then {
                // The screen closes only after both writes succeed.
                changed = false
                toast(R.string.form_saved)
                finishActivity()
            }
    }

    /**
     * Uploads the help photos and videos picked on this device (ext localPath); each field then
     * carries its photoContent or videoContent in place of the path (AttachmentUploadCallback).
     */
    private fun uploadHelpMedia(): Promise<List<BaseFormElement<*>>> {
        // Type 23 is handled below as an image and type 24 as a video. Only fields that still hold
        // a localPath need an upload.
        val fields = listStorage.items.filter { (it.type == 23 || it.type == 24) && it.ext?.get("localPath") != null }
            .map { it.toBaseFormElement(context) }
        // With nothing to upload the promise succeeds at once and no progress dialog is made.
        if (fields.isEmpty()) return Promise.success(fields)
        val progressMap = HashMap<Long, Float>()
        // Ref holders let each `AttachmentUploadCallback` share the same counters, progress map
        // and dialog with this method.
        val count = Ref.IntRef().apply { element = fields.size }
        val uploaded = Ref.IntRef()
        val dialog = Ref.ObjectRef<ProgressDialog?>().apply { element = ProgressDialog(requireContext(), null) }
        UploadProgressComplete(this, dialog).invoke()
        return Promise<List<BaseFormElement<*>>> { resolver ->
            for (field in fields) {
                val file = Ref.ObjectRef<File?>().apply { element = File(field.ext["localPath"]!!) }
                val size = Ref.LongRef().apply { element = file.element!!.length() }
                val bmp = Ref.ObjectRef<Bitmap?>()
                val duration = Ref.IntRef()
                // An image field is decoded directly; for a video the first frame and the duration
                // are read from the file.
                if (field.type == 23) bmp.element = ImageHelper.loadOptimizedHQ(file.element!!.path) else MediaMetadataRetriever().run {
                    setDataSource(file.element!!.path)
                    // The metadata duration is in milliseconds and is cut to whole seconds, so a
                    // 12,500 ms clip gives 12.
                    duration.element = (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong() / 1000).toInt()
                    bmp.element = getFrameAtTime(0)
                    release()
                }
                // The preview is fitted into 90 by 90 pixels and saved as JPEG. Without a bitmap,
                // an empty byte array is used.
                val thumb = Ref.ObjectRef<Bitmap?>().apply { element = bmp.element?.let { ImageHelper.scaleFit(it, 90, 90) } }
                val thumbData = Ref.ObjectRef<ByteArray?>().apply { element = thumb.element?.let { ImageHelper.save(it, "jpg") } ?: ByteArray(0) }
                // A fresh rid ties this upload to its callback, which is bound before `uploadFile`
                // starts.
                val rid = RandomUtils.nextRid()
                ActorSDKMessenger.messenger().bindRawUploadFile(rid, AttachmentUploadCallback(progressMap, rid, count, this, dialog, field,
                    file, size, bmp, thumbData, thumb, duration, uploaded, fields.filter { it.type == 23 }, fields.filter { it.type == 24 }, resolver))
                val result = ActorSDKMessenger.messenger().uploadFile(rid, file.element!!.path, file.element!!.name)
                // A file over the size limit fails the whole promise and stops the loop, so later
                // fields are not queued.
                if (!result.isSuccess && result.errorCode == SendFileResult.FILE_SIZE_ERROR) return@Promise resolver.tryError(AndroidMessenger.FileSizeLimitException())
            }
        }.then {
            // This runs once the promise succeeds; the progress dialog is closed first.
            dialog.element?.dismiss()
            // The uploaded ext of each converted element is copied back to the stored field with
            // the same tag, so the schema written next carries it.
            fields.forEach { field -> listStorage.items.first { it.tag == field.tag }.ext = field.ext }
        }
    }
}
