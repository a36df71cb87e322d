/*
 * Runs the form group's screens under Robolectric on a 360 by 640 dp display, on top of
 * GroupScreensTest set up for a FORM group. Each test sets a schema and pages through FormModule
 * or designs them on the editor, opens a screen from the chat list, the group's home or its info
 * screen, and feeds in touches and typing through StartRunner. Results are then checked in what
 * the module stores (entries, drafts, settings, schema, pages) or in the files and texts the
 * screens leave. Entries arrive in two ways: this device's through module.submit and bob's through
 * bobSends. The tests wait until both entries are stored and not pending before opening a list.
 */
package im.actor.core.modules

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.os.Environment
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import im.actor.sdk.util.Files
import java.util.Random
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import androidx.appcompat.app.AlertDialog
import im.actor.core.api.ApiDocumentMessage
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.api.ApiOutPeer
import im.actor.core.api.ApiPeerType
import im.actor.core.api.ApiStringValue
import im.actor.core.api.rpc.RequestCommitFileUpload
import im.actor.core.api.rpc.RequestGetFileUploadPartUrl
import im.actor.core.api.rpc.RequestGetFileUploadUrl
import im.actor.core.api.rpc.RequestSendMessage
import im.actor.core.modules.form.entity.CascadeLevel
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.woxthebox.draglistview.BoardView
import com.woxthebox.draglistview.DragListView
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.ForwardedFormContent
import im.actor.core.entity.content.system.FormContent
import im.actor.runtime.Zip
import im.actor.runtime.json.JSONArray
import im.actor.runtime.json.JSONObject
import java.io.File
import jxl.Workbook
import im.actor.core.Awaits.await
import im.actor.core.Awaits.off
import im.actor.core.ShadowPdfDocument
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.VideoContent
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.controller.EntriesAndDraftsFragment
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.entity.Page
import im.actor.core.modules.form.entity.displaycondition.Condition
import im.actor.core.modules.form.entity.displaycondition.DisplayCondition
import im.actor.core.modules.form.entity.displaycondition.Operator
import im.actor.core.modules.form.util.JsonProcessor
import im.actor.core.modules.form.storage.CascadeModel
import im.actor.core.modules.form.storage.CascadeUrl
import im.actor.core.modules.form.storage.FormStorage
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.sdk.R
import im.actor.sdk.controllers.conversation.forward.ForwardFragment
import im.actor.sdk.controllers.media.view.MediaViewFlexible
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.root.RootActivity
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Form groups: the admin designs a form and reads its entries, members fill it in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class FormTest : GroupScreensTest(ApiGroupType.FORM) {

    /**
     * A getter, so messenger.formModule is read anew on every use rather than once when the test
     * object is built.
     */
    private val module: FormModule get() = messenger.formModule

    /**
     * Empties every table of the form database wherever the base class calls clearStorage.
     */
    override fun clearStorage() = FormStorage.getDatabase().clearAllTables()

    /**
     * Builds one schema field. With no options the field gets null rather than an empty array, so
     * Gson, which leaves nulls out by default, writes no options member. Because required comes
     * before the vararg, a call with options must pass it by position, as the colour field passes
     * false.
     */
    private fun field(type: Int, tag: String, page: String, title: String, required: Boolean = false, vararg options: String) =
        FormElement().also {
            it.type = type
            it.tag = tag
            it.pageTag = page
            it.title = title
            it.required = required
            it.options = if (options.isEmpty()) null else arrayOf(*options)
        }

    /**
     * Two pages: a required name and an age, then a colour of two.
     */
    private fun setForm() {
        // The schema is stored first and the pages second, each awaited so that both are in place
        // before a screen opens; f1 and f2 sit on page p1 and f3 on p2.
        await(module.setSchema(peer, Gson().toJson(listOf(
            field(BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, "f1", "p1", "Name", true),
            field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f2", "p1", "Age"),
            field(BaseFormElement.TYPE_PICKER_SINGLE, "f3", "p2", "Colour", false, "Red", "Blue")))))
        await(module.setPages(peer, Gson().toJson(listOf(Page("p1", null, null), Page("p2", null, null)))))
    }

    /**
     * runBlocking lets the suspend read be used inside StartRunner.await's polling conditions and
     * in plain assertions.
     */
    private fun entries() = runBlocking { module.getEntries(peer) }

    /**
     * The row of the field with the title, on the screen.
     */
    private fun row(activity: Activity, title: String): View {
        // Walks only view groups that are shown, depth first. It returns the first group whose
        // formElementTitle has the title and is two levels below it (the title's parent's parent
        // is the group), so an outer container that only holds the title deeper down is not taken,
        // and rows in hidden branches are skipped.
        fun find(view: View): View? {
            if (view is ViewGroup && view.isShown) {
                val titleView = view.findViewById<TextView>(R.id.formElementTitle)
                if (titleView?.text?.toString() == title && titleView.parent.parent == view) return view
                for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            }
            return null
        }
        // Waits for the row to show, then searches again for the view to return, because the tree
        // can change between the two searches.
        StartRunner.await { find(activity.window.decorView) != null }
        return find(activity.window.decorView)!!
    }

    /**
     * idle follows setText so that the next step sees the screen's response to the typed text.
     */
    private fun type(activity: Activity, title: String, text: String) {
        row(activity, title).findViewById<EditText>(R.id.formElementValue).setText(text)
        StartRunner.idle()
    }

    /**
     * The program's start for alice: the launcher to the root screen, on its chat list.
     */
    private fun chatList(): Activity {
        // A message is sent first so that the group has a row on the chat list, which is waited
        // for by its text Group.
        messenger.sendMessage(peer, "welcome")
        // The launcher can pass through other screens first. On each one, skip is touched if it
        // shows, the screen is waited on until it finishes, and next gives the screen it started,
        // until the root screen is reached.
        var root = StartRunner.launch()
        while (root !is RootActivity) {
            root.findViewById<View>(R.id.skipBtn)?.performClick()
            val current = root
            StartRunner.await { current.isFinishing }
            root = next(current)
        }
        // If the root screen has started the permission disclosure screen, that screen is
        // cancelled so that the chat list stays in front.
        val asked = shadowOf(root).peekNextStartedActivity()?.component?.className
        if (asked == PermissionDisclosureActivity::class.java.name) next(root).findViewById<View>(R.id.permissionDisclosureCancelBT).performClick()
        root.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        StartRunner.await { StartRunner.texts(root).contains("Group") }
        return root
    }

    /**
     * The form's screen that a touch on its row of the chat list opens, once the view with the id
     * shows.
     */
    private fun fromChatList(shownId: Int): Activity {
        // The id tells which view the opened screen must show first, such as the editor's finish
        // button for a one-page form.
        val root = chatList()
        StartRunner.touch(StartRunner.row(root, R.id.collection, "Group"))
        val home = next(root)
        StartRunner.await { home.findViewById<View>(shownId)?.isShown == true }
        return home
    }

    /**
     * The form's info screen: its row of the chat list long-pressed, and "View" picked.
     */
    private fun info(): Activity {
        // The long press opens a dialog whose list item at position 1, its second, is the one
        // picked; next then gives the info screen.
        val root = chatList()
        StartRunner.row(root, R.id.collection, "Group").performLongClick()
        StartRunner.idle()
        (StartRunner.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView).performItemClick(null, 1, 1)
        return next(root)
    }

    /**
     * The screen that the info screen's entry with the title opens at a touch.
     */
    private fun entry(info: Activity, title: Int): Activity {
        // The entry is matched by the resource string's text, waited for, and scrolled to before
        // being touched.
        StartRunner.await { StartRunner.texts(info).contains(info.getString(title)) }
        StartRunner.scrollToAndTouch(StartRunner.find(info.window.decorView) { it is TextView && it.text.toString() == info.getString(title) })
        return next(info)
    }

    @Test
    fun aMemberFillsBothPagesAndSubmits() {
        setForm()
        // The editor is taken once its next-page button shows, the first of the form's two pages
        // having that button.
        val editor = home(R.id.entryPagesEditorNextPageBT).get()
        // Only the age is typed, so the required name is still empty when next is touched.
        type(editor, "Age", "30")
        editor.view<View>(R.id.entryPagesEditorNextPageBT).performClick()
        StartRunner.idle()
        // The name is required: the code's dialog names it, and the page stays.
        val message = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The dialog's text is the failure message, so a failing run shows what the dialog said.
        assertTrue(message, message.contains(editor.getString(R.string.form_error_dialog_required)) && message.contains("Name"))
        confirm()

        type(editor, "Name", "Ann")
        editor.view<View>(R.id.entryPagesEditorNextPageBT).performClick()
        // On page two the colour row's value opens a dialog of the options; position 1 is Blue,
        // the second of Red and Blue.
        row(editor, "Colour").findViewById<View>(R.id.formElementValue).performClick()
        StartRunner.idle()
        dialog().listView.performItemClick(null, 1, 1)
        StartRunner.idle()
        // The draft id moves from -1 once the typing has stored a draft; it is kept so that the
        // draft's removal after submitting can be checked.
        StartRunner.await { module.tempBaseFormElementList.draftId != -1 }
        val draft = module.tempBaseFormElementList.draftId
        editor.view<View>(R.id.entryPagesEditorFinishBT).performClick()
        StartRunner.await { entries().isNotEmpty() }
        assertEquals(editor.getString(R.string.form_submit_ok), ShadowToast.getTextOfLatestToast())
        // The draft that the typing kept goes with the submission.
        StartRunner.await { runBlocking { module.getDraft(peer, draft) } == null }
        val data = entries().single().data!!
        // Each value is stored as a quoted JSON string, including the age of 30 even though its
        // field is numeric.
        assertTrue(data, data.contains("\"Ann\"") && data.contains("\"30\"") && data.contains("\"Blue\""))
    }

    @Test
    fun aComputedFieldFollowsItsFormula() {
        // The formula names the other fields by tag; with 4 and 5 typed, 4*5 shows as 20.0, and
        // the entry stores that same decimal text.
        val total = field(BaseFormElement.TYPE_COMPUTATION, "f3", "", "Total")
        total.ext = hashMapOf("computationFormula" to "f1*f2")
        await(module.setSchema(peer, Gson().toJson(listOf(
            field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f1", "", "Count"),
            field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f2", "", "Price"), total))))
        // With no pages set, the editor is taken by its finish button.
        val editor = home(R.id.entryPagesEditorFinishBT).get()
        type(editor, "Count", "4")
        type(editor, "Price", "5")
        StartRunner.await { row(editor, "Total").findViewById<TextView>(R.id.formElementValue).text.toString() == "20.0" }
        editor.view<View>(R.id.entryPagesEditorFinishBT).performClick()
        StartRunner.await { entries().isNotEmpty() }
        assertTrue(entries().single().data!!, entries().single().data!!.contains("\"20.0\""))
    }

    @Test
    fun aFieldShowsOnlyWhileItsConditionHolds() {
        val licence = field(BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, "f2", "", "Licence")
        // Licence is shown while f1 is bigger than 17: typing 12 leaves it hidden and typing 20
        // brings it up.
        licence.displayConditions = JsonProcessor.getDisplayConditionsJson(DisplayCondition("c1", listOf(Condition("c1", "f1", Operator.BIGGER, "17"))))
        await(module.setSchema(peer, Gson().toJson(listOf(field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f1", "", "Age"), licence))))
        val editor = home(R.id.entryPagesEditorFinishBT).get()
        type(editor, "Age", "12")
        // Checked at once after 12 is typed; only the change to 20 is waited for.
        assertTrue(!StartRunner.texts(editor).contains("Licence"))
        type(editor, "Age", "20")
        StartRunner.await { StartRunner.texts(editor).contains("Licence") }
    }

    /**
     * Alice's entry and bob's, as their messages bring them.
     */
    private fun twoEntries() {
        // Entry 21 comes from this device and 22 from bob's message; the wait ends when both are
        // stored and neither is pending.
        setForm()
        module.submit(peer, 21L, FormContent.create(values("Ann", "Red")))
        bobSends(22L, Zip.createApiJsonMessage(FormContent.create(values("Bob", "Blue")).rawJson))
        StartRunner.await { entries().size == 2 && entries().none { it.isPending } }
    }

    /**
     * f1 carries the name and f3 the colour; f2, the age, is left out.
     */
    private fun values(name: String, colour: String) = JSONArray()
        .put(JSONObject().put("tag", "f1").put("value", name))
        .put(JSONObject().put("tag", "f3").put("value", colour))

    /**
     * Opens the intent of the module's group shortcut with this id for the screen; first throws if
     * no shortcut has that id.
     */
    private fun shortcut(from: Activity, id: String) = open<Activity>(module.getGroupShortcuts(from, peer).first { it.id == id }.intent)

    @Test
    fun adminFiltersTheNewEntriesAndViewsOne() {
        twoEntries()
        val list = shortcut(home(R.id.content).get(), "FORM_ENTRIES").get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 2 }
        // The new filter leaves one row, and opening it shows Bob and not Ann, so the row left is
        // bob's entry.
        list.view<View>(R.id.formEntryFilterNewTV).performClick()
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val entry = next(list)
        StartRunner.await { StartRunner.texts(entry).contains("Bob") }
        assertTrue(!StartRunner.texts(entry).contains("Ann"))
    }

    @Test
    fun adminFiltersTheEntriesBySender() {
        twoEntries()
        val list = shortcut(home(R.id.content).get(), "FORM_ENTRIES").get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 2 }
        menu(list, R.id.filter_senders)
        val sheet = ShadowDialog.getLatestDialog()
        val members = sheet.findViewById<RecyclerView>(R.id.memberList)
        StartRunner.await { members.isShown && members.adapter?.itemCount == 2 }
        // The sheet's window is not always laid out again once the list shows: lay the list out.
        members.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        members.layout(0, 0, 720, members.measuredHeight)
        (0 until 2).map { members.getChildAt(it) }.first { v -> (v as ViewGroup).let { g -> (0 until g.childCount).any { (g.getChildAt(it) as? TextView)?.text == "bob" } } }.performClick()
        // After nextBtn, one row remains, showing Bob and not Ann.
        sheet.findViewById<View>(R.id.nextBtn).performClick()
        StartRunner.await { rows.childCount == 1 }
        StartRunner.await { StartRunner.texts(list).let { t -> t.any { it.contains("Bob") } && t.none { it.contains("Ann") } } }
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun entriesExportToExcelCsvAndPdf() {
        twoEntries()
        // The public downloads directory is made to exist before any export runs.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val export = shortcut(home(R.id.content).get(), "FORM_SETTINGS_EXPORT").get()
        val files = listOf(R.id.openCSVFile, R.id.openExcelFile, R.id.openPDFFile).map { export.view<TextView>(it) }
        // The buttons are pressed in turn. A new toast marks the end of each export, after which
        // the matching open-file view must show; its text is the path read below. The index leads
        // the failure message so that the failing format can be told apart.
        listOf(R.id.exportCSV, R.id.exportExcel, R.id.exportPDF).forEachIndexed { i, button ->
            val toasts = ShadowToast.shownToastCount()
            export.view<View>(button).performClick()
            StartRunner.await { ShadowToast.shownToastCount() > toasts }
            assertTrue("$i " + ShadowToast.getTextOfLatestToast(), files[i].isShown)
        }
        val csv = File(files[0].text.toString()).readText()
        assertTrue(csv, csv.contains("Ann") && csv.contains("Bob") && csv.contains("Colour"))
        // The Excel file is read with jxl, and every cell of its first sheet is flattened into one
        // list.
        val sheet = Workbook.getWorkbook(File(files[1].text.toString())).getSheet(0)
        val cells = (0 until sheet.rows).flatMap { r -> sheet.getRow(r).map { it.contents } }
        assertTrue(cells.toString(), cells.containsAll(listOf("Name", "Ann", "Bob", "Blue")))
        // The PDF is read as plain lines of text; this test runs with ShadowPdfDocument.
        val pdf = File(files[2].text.toString()).readLines()
        assertTrue(pdf.toString(), pdf.containsAll(listOf("Name", "Ann", "Bob", "Blue")))
    }

    @Test
    fun theReportCountsEachChoice() {
        twoEntries()
        val report = shortcut(home(R.id.content).get(), "FORM_SETTINGS_SURVEY_RESULTS").get()
        val rows = report.view<RecyclerView>(R.id.surveyResultRV)
        // One row, for the one choice field; Red chosen in one entry of two reads Red: 1 (50%).
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val colour = next(report)
        StartRunner.await { colour.view<TextView>(R.id.formQuestionResultTV).text.contains("Red: 1 (50%)") }
    }

    @Test
    fun theReportCountsTheUnansweredOnce() {
        // A switch is answered true in one entry and with an empty value in the other.
        await(module.setSchema(peer, Gson().toJson(listOf(field(BaseFormElement.TYPE_SWITCH, "f1", "", "Agree")))))
        module.submit(peer, 21L, FormContent.create(JSONArray().put(JSONObject().put("tag", "f1").put("value", "true"))))
        bobSends(22L, Zip.createApiJsonMessage(FormContent.create(JSONArray().put(JSONObject().put("tag", "f1").put("value", ""))).rawJson))
        StartRunner.await { entries().size == 2 && entries().none { it.isPending } }
        val report = shortcut(home(R.id.content).get(), "FORM_SETTINGS_SURVEY_RESULTS").get()
        val rows = report.view<RecyclerView>(R.id.surveyResultRV)
        StartRunner.await { rows.childCount == 1 }
        StartRunner.touch(rows.getChildAt(0))
        val result = next(report).view<TextView>(R.id.formQuestionResultTV)
        StartRunner.await { result.text.contains("true: 1 (50%)") }
        // The result shows true: 1 (50%). Splitting its text on the no-answer string must give two
        // parts, so that string appears exactly once.
        assertEquals(result.text.toString(), 1, result.text.split(report.getString(R.string.form_no_answer)).size - 1)
    }

    /**
     * Two header rows added by touch, the first filled in with Key: Value, the second removed.
     */
    private fun headers(screen: Activity, add: Int, list: Int) {
        // Two touches on add make two rows; the first is filled with Key and Value, and the
        // second's remove mark is touched, which leaves one row.
        val rows = screen.view<RecyclerView>(list)
        StartRunner.scrollToAndTouch(screen.view(add))
        StartRunner.scrollToAndTouch(screen.view(add))
        StartRunner.await { rows.childCount == 2 }
        rows.getChildAt(0).findViewById<EditText>(R.id.formValidationHeaderItemKeyET).setText("Key")
        rows.getChildAt(0).findViewById<EditText>(R.id.formValidationHeaderItemValueET).setText("Value")
        StartRunner.scrollToAndTouch(rows.getChildAt(1).findViewById(R.id.formValidationHeaderItemRemoveIV))
        StartRunner.await { rows.childCount == 1 }
    }

    /**
     * The form's validation address, in its settings and in a page's, goes with the headers added
     * there.
     */
    @Test
    fun settingsRefuseABadAddressThenSaveWithTheHeaders() {
        val info = info()
        val settings = entry(info, R.string.form_settings)
        // Text that is not an address makes next fail with the invalid-URL toast, and the screen
        // stays open.
        settings.view<EditText>(R.id.formValidationUrlET).setText("not an address")
        menu(settings, R.id.next)
        assertEquals(settings.getString(R.string.form_validation_error_invalid_url), ShadowToast.getTextOfLatestToast())
        settings.view<EditText>(R.id.formValidationUrlET).setText("http://127.0.0.1:1/check")
        settings.view<CheckBox>(R.id.formEditableByUsersCB).isChecked = false
        // The form is closed by a touch on the title of its row.
        StartRunner.scrollToAndTouch(StartRunner.find(settings.window.decorView) { it is TextView && it.text.toString() == settings.getString(R.string.form_settings_disabled) }!!)
        headers(settings, R.id.formValidationHeadersAddIV, R.id.formValidationHeadersRV)
        menu(settings, R.id.next)
        StartRunner.await { settings.isFinishing }
        // The saved settings are not editable by users, are disabled, and hold only the Key: Value
        // header, the removed row being left out.
        assertTrue(!module.getSettings(peer).editable_by_users && module.getSettings(peer).disabled)
        assertEquals(mapOf("Key" to "Value"), module.getSettings(peer).validation_headers)

        val builder = entry(info, R.string.form_editor)
        // The first page's header on the board opens that page's editor.
        StartRunner.scrollToAndTouch(builder.view<BoardView>(R.id.formBuilderBoardView).getHeaderView(0))
        val page = next(builder)
        // The headers show only with an address.
        assertTrue(!page.view<View>(R.id.formEditPageValidationHeadersAddIV).isShown)
        page.view<EditText>(R.id.formEditPageValidationUrlET).setText("http://127.0.0.1:1/page")
        headers(page, R.id.formEditPageValidationHeadersAddIV, R.id.formEditPageValidationHeadersRV)
        menu(page, R.id.next)
        StartRunner.await { page.isFinishing }
        // The builder is resumed after the page screen finishes and before its save menu is used.
        StartRunner.resume(builder)
        menu(builder, R.id.formMenuSaveIT)
        StartRunner.await { module.hasPages(peer) }
        // The first page's saved validation headers hold only the remaining row.
        assertEquals(mapOf("Key" to "Value"), Gson().fromJson(module.getPages(peer), Array<Page>::class.java)[0].validationHeaders)
    }

    @Test
    fun anUnsentEntryIsKeptAsADraftAndReopened() {
        setForm()
        val editor = home(R.id.entryPagesEditorNextPageBT)
        type(editor.get(), "Name", "Ann")
        // Typing stores a draft under the module's current draft id, and the editor is then
        // finished with the draft kept.
        StartRunner.await { runBlocking { module.getDraft(peer, module.tempBaseFormElementList.draftId) } != null }
        editor.get().finish()

        val list = home(R.id.formEntryCollectionRV).get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        // The entries list now has the draft as its one row.
        StartRunner.await { rows.childCount == 1 }
        // The search of the list (the home's search menu hands it the text).
        val drafts = (list as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content) as EntriesAndDraftsFragment
        // A search for Bob matches no row and the list hides; a search for Ann brings the draft
        // back.
        drafts.getEntriesAndDraft("Bob")
        StartRunner.await { !rows.isShown }
        drafts.getEntriesAndDraft("Ann")
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val draft = next(list)
        // Opening the row reopens an editor holding the name as it was typed.
        StartRunner.await { row(draft, "Name").findViewById<EditText>(R.id.formElementValue).text.toString() == "Ann" }
    }

    @Test
    fun theSenderDeletesTheirEntry() {
        setForm()
        module.submit(peer, 21L, FormContent.create(values("Ann", "Red")))
        // The submitted entry is waited for until it is stored and no longer pending.
        StartRunner.await { entries().any { !it.isPending } }
        val list = home(R.id.formEntryCollectionRV).get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 1 }
        StartRunner.touch(rows.getChildAt(0))
        val entry = next(list)
        StartRunner.await { StartRunner.texts(entry).contains("Ann") }
        // no media box under the answers, the form having no help media
        assertNull(StartRunner.find(entry.window.decorView) { it.id == R.id.formEntryHelpMV && it.isShown })
        // Delete from the entry's menu, once confirmed, empties the stored entries and finishes
        // the entry screen.
        menu(entry, R.id.delete)
        confirm()
        StartRunner.await { entries().isEmpty() }
        assertTrue(entry.isFinishing)
    }

    @Test
    fun theSenderEditsTheirEntry() {
        setForm()
        module.submit(peer, 21L, FormContent.create(values("Ann", "Red")))
        StartRunner.await { entries().any { !it.isPending } }
        val list = home(R.id.formEntryCollectionRV).get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val entry = next(list)
        StartRunner.await { StartRunner.texts(entry).contains("Ann") }
        menu(entry, R.id.edit)
        val editor = next(entry)
        // The name becomes Anna; the form has two pages, so next is touched before finish shows.
        type(editor, "Name", "Anna")
        editor.view<View>(R.id.entryPagesEditorNextPageBT).performClick()
        StartRunner.await { editor.view<View>(R.id.entryPagesEditorFinishBT).isShown }
        editor.view<View>(R.id.entryPagesEditorFinishBT).performClick()
        StartRunner.await { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.form_entry_update) }
        // single() requires the edit to update the one entry rather than add a second.
        StartRunner.await { entries().single().data!!.contains("\"Anna\"") }
    }

    @Test
    fun adminDesignsTwoPagesWithARequiredField() {
        val builder = entry(info(), R.string.form_editor)
        // A page and then a row are added. The dialog position passed is the type constant, so the
        // test relies on the list's positions matching the type constants.
        StartRunner.scrollToAndTouch(builder.view(R.id.formBuilderAddPageBT))
        StartRunner.scrollToAndTouch(builder.view(R.id.formAddNewRowIB))
        dialog().listView.performItemClick(null, BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, 0)
        val field = next(builder)
        // Next with no title is refused with the title-required toast, and the field editor stays
        // open.
        menu(field, R.id.next)
        assertEquals(field.getString(R.string.form_title_required), ShadowToast.getTextOfLatestToast())
        field.view<EditText>(R.id.formBuilderTitleET).setText("Name")
        field.view<CheckBox>(R.id.formBuilderFlagsRequiredCB).isChecked = true
        menu(field, R.id.next)
        assertTrue(field.isFinishing)

        StartRunner.resume(builder)
        // A single choice needs two options.
        StartRunner.scrollToAndTouch(builder.view(R.id.formAddNewRowIB))
        dialog().listView.performItemClick(null, BaseFormElement.TYPE_PICKER_SINGLE, 0)
        val choice = next(builder)
        choice.view<EditText>(R.id.formBuilderTitleET).setText("Colour")
        choice.view<EditText>(R.id.formBuilderOptionsET).setText("Red")
        // One option is refused; two lines give two options.
        menu(choice, R.id.next)
        assertEquals(choice.getString(R.string.form_at_least_two_options_error), ShadowToast.getTextOfLatestToast())
        choice.view<EditText>(R.id.formBuilderOptionsET).setText("Red\nBlue")
        menu(choice, R.id.next)
        assertTrue(choice.isFinishing)

        StartRunner.resume(builder)
        menu(builder, R.id.formMenuSaveIT)
        // Both the schema and the pages must be stored. The name field is required, the colour's
        // options keep their typed order, and the name sits on the first of the two pages.
        StartRunner.await { module.hasSchema(peer) && module.hasPages(peer) }
        val fields = Gson().fromJson(module.getSchema(peer), Array<FormElement>::class.java)
        val saved = fields.first { it.title == "Name" }
        val pages = Gson().fromJson(module.getPages(peer), Array<Page>::class.java)
        assertTrue(saved.required)
        assertEquals(listOf("Red", "Blue"), fields.first { it.title == "Colour" }.options!!.toList())
        assertEquals(2, pages.size)
        assertEquals(pages[0].tag, saved.pageTag)
        StartRunner.await { builder.isFinishing }
    }

    /**
     * The field editor's entries answer a touch: More options opens them, the display condition is
     * deleted, header rows join the suggestion and validation addresses, the conditions' and
     * formula's editors open, and the table's editor adds a column from its own add row.
     */
    @Test
    fun theFieldEditorsEntriesAnswerATouch() {
        val licence = field(BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, "f2", "", "Licence")
        licence.displayConditions = JsonProcessor.getDisplayConditionsJson(DisplayCondition("c1", listOf(Condition("c1", "f1", Operator.BIGGER, "17"))))
        await(module.setSchema(peer, Gson().toJson(listOf(field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f1", "", "Age"), licence,
            field(BaseFormElement.TYPE_TABLE, "f3", "", "Items"), field(BaseFormElement.TYPE_COMPUTATION, "f4", "", "Total")))))
        val builder = entry(info(), R.string.form_editor)
        // Resumes the builder, touches the field's edit button, and touches More options on the
        // editor that opens.
        fun edit(title: String): Activity {
            StartRunner.resume(builder)
            StartRunner.scrollToAndTouch(row(builder, title).findViewById(R.id.formElementEditBT))
            return next(builder).also { StartRunner.scrollToAndTouch(it.view(R.id.formBuilderMoreOptionsTV)) }
        }
        // The address is typed first, because header rows show only with an address; one touch on
        // add gives one row.
        fun headerRow(field: Activity, url: Int, add: Int, list: Int) {
            field.view<EditText>(url).setText("http://127.0.0.1:1/check")
            StartRunner.scrollToAndTouch(field.view(add))
            StartRunner.await { field.view<RecyclerView>(list).childCount == 1 }
        }
        val field = edit("Licence")
        // Deleting the display condition hides its text.
        StartRunner.scrollToAndTouch(field.view(R.id.formBuilderDeleteDisplayConditionsIV))
        assertTrue(!field.view<View>(R.id.formBuilderDisplayConditionsTV).isShown)
        headerRow(field, R.id.formBuilderAutoCompleteET, R.id.formBuilderAutoCompleteHeaderAddIV, R.id.formBuilderAutoCompleteHeaderRV)
        StartRunner.scrollToAndTouch(field.view(R.id.formBuilderEditDisplayConditionsIV))
        // The condition and formula editors are checked only for starting a screen; each field
        // editor is then finished.
        assertTrue(shadowOf(field).nextStartedActivity != null)
        field.finish()
        val total = edit("Total")
        StartRunner.scrollToAndTouch(total.view(R.id.formBuilderEditComputationalIV))
        assertTrue(shadowOf(total).nextStartedActivity != null)
        total.finish()
        val items = edit("Items")
        headerRow(items, R.id.formBuilderValidationByClickET, R.id.formBuilderValidationByClickHeaderAddIV, R.id.formBuilderValidationByClickHeaderRV)
        // The table's column editor is opened from the table editor's own add row, and the new
        // column's title must show there after the table editor is resumed.
        StartRunner.scrollToAndTouch(items.view(R.id.formBuilderEditTableIV))
        val table = next(items)
        StartRunner.scrollToAndTouch(table.view(R.id.formAddNewRowIB))
        dialog().listView.performItemClick(null, BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, 0)
        val column = next(table)
        column.view<EditText>(R.id.formBuilderTitleET).setText("Item")
        menu(column, R.id.next)
        StartRunner.resume(table)
        StartRunner.await { StartRunner.texts(table).contains("Item") }
    }

    /**
     * The field picked on the form editor's "Add a field" dialog, its editor open with More options
     * touched.
     */
    private fun newField(builder: Activity, type: Int): Activity {
        // The builder is resumed first, because the previous field editor covered it.
        StartRunner.resume(builder)
        StartRunner.scrollToAndTouch(builder.view(R.id.formAddNewRowIB))
        dialog().listView.performItemClick(null, type, 0)
        return next(builder).also { StartRunner.scrollToAndTouch(it.view(R.id.formBuilderMoreOptionsTV)) }
    }

    /**
     * Saves through the builder's menu, waits for the builder to finish with a schema stored, and
     * maps the saved fields by title; with a duplicate title, associateBy keeps the last.
     */
    private fun savedFields(builder: Activity): Map<String?, FormElement> {
        StartRunner.resume(builder)
        menu(builder, R.id.formMenuSaveIT)
        StartRunner.await { builder.isFinishing && module.hasSchema(peer) }
        return Gson().fromJson(module.getSchema(peer), Array<FormElement>::class.java).associateBy { it.title }
    }

    /**
     * More options shows the flags that fit the field, each box with its title in a row that a
     * touch toggles: a header is shown only to members who are not admins and has no read-only
     * box; a text field is read-only and in the list of submissions, and its box "read-only for
     * members who are not admins" is checked; each title stays within its row (text measured as drawn).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFlagsThatFitTheFieldAreToggledByTheirRows() {
        val builder = entry(info(), R.string.form_editor)
        val header = newField(builder, BaseFormElement.TYPE_HEADER)
        header.view<EditText>(R.id.formBuilderTitleET).setText("Welcome")
        // A header field has no read-only box shown.
        assertTrue(!header.view<View>(R.id.formBuilderFlagsReadOnlyCB).isShown)
        StartRunner.scrollToAndTouch(header.view(R.id.formBuilderFlagsIsJustShowForNonAdminCB))
        menu(header, R.id.next)
        val name = newField(builder, BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE)
        name.view<EditText>(R.id.formBuilderTitleET).setText("Name")
        // Each row is found by its title. The title's right edge must lie within its parent's
        // width, which native graphics measure as drawn, and the touch on the row toggles its box.
        for (title in listOf(R.string.form_read_only, R.string.form_in_summary, R.string.form_read_only_for_non_admins)) {
            val row = StartRunner.find(name.window.decorView) { it is TextView && it.text.toString() == name.getString(title) }!!
            // the title wraps within its row
            assertTrue(row.right <= (row.parent as View).width)
            StartRunner.scrollToAndTouch(row)
        }
        // One touch leaves the read-only-for-non-admins box checked, so the box started unchecked.
        assertTrue(name.view<CheckBox>(R.id.formBuilderFlagsReadOnlyForNonAdminsCB).isChecked)
        menu(name, R.id.next)
        val fields = savedFields(builder)
        // As saved, the header is shown only to non-admins and is not read-only, while the name is
        // read-only and in the summary.
        assertTrue(fields["Welcome"]!!.justShowForNonAdmin && !fields["Welcome"]!!.readOnly)
        assertTrue(fields["Name"]!!.readOnly && fields["Name"]!!.inSummary)
    }

    /**
     * Each help row of the screen, its list scrolled to it, once its media view is bound: its file's
     * message found, its picture sized and drawn (its fast thumb or its file), the video's duration
     * shown; then the action.
     */
    private fun helpMedia(screen: Activity, action: (MediaViewFlexible) -> Unit) {
        // The list is the first row's parent; the rows are tour.mp4, map.png and plan.png in that
        // order, and each is scrolled to by its index.
        val list = row(screen, "tour.mp4").parent as RecyclerView
        for ((index, title) in listOf("tour.mp4", "map.png", "plan.png").withIndex()) {
            list.scrollToPosition(index)
            val media = row(screen, title).findViewById<MediaViewFlexible>(R.id.formElementMedia)
            val image = media.findViewById<ImageView>(R.id.mediaViewImageDV)
            // Waits until the media view has a message id and a drawn image of non-zero size.
            StartRunner.await { media.currentId != 0L && image.width > 0 && image.height > 0 && image.drawable != null }
            // Only the video, at index 0, shows a duration, 0:10, from the 10000 ms set for its
            // copy; the photos show none.
            assertEquals(if (index == 0) "0:10" else null, media.findViewById<TextView>(R.id.mediaViewVideoDurationTV).takeIf { it.isShown }?.text?.toString())
            action(media)
        }
    }

    /**
     * Two help photos and a help video, picked from the gallery that their card and row open, are
     * uploaded as the form is saved: alice's form editor, reopened, shows the three; bob, a member,
     * receives the form without the paths on alice's device and his fill screen shows each with its
     * fast thumb and its download mark, whose touch fetches the file, the video then showing its frame.
     */
    @Test
    fun helpMediaPickedFromTheGalleryReachTheMembers() {
        val info = info()
        val builder = entry(info, R.string.form_editor)
        // Two PNGs, 60 by 40 and 40 by 60, and 3000 zero bytes named as an mp4.
        val photo = File(builder.cacheDir, "map.png").also { ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", it) }
        val plan = File(builder.cacheDir, "plan.png").also { ImageIO.write(BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", it) }
        val video = File(builder.cacheDir, "tour.mp4").also { it.writeBytes(ByteArray(3000)) }
        // The MIME map is given mp4 and png so that the picked files get their types.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        // the copy of the video that the editor makes, named by the temporary files' random numbers
        (Files::class.java.getDeclaredField("RANDOM").apply { isAccessible = true }.get(null) as Random).setSeed(59)
        // Seeding Files' RANDOM with 59 makes its next long the same as the first long of a new
        // Random(59). The path of the editor's copy is therefore known in advance, and the shadow
        // can be given the copy's 10000 ms duration and a 32 by 18 frame.
        val copy = File(builder.getExternalFilesDir("temp"), "tour_" + Math.abs(Random(59).nextLong()) + ".mp4").path
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000")
        ShadowMediaMetadataRetriever.addFrame(copy, 0, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888))
        // Each triple holds a field type, the card to touch and the file: the video first, then
        // the two photos.
        for ((type, card, file) in listOf(Triple(BaseFormElement.TYPE_HELP_VIDEO, R.id.formBuilderHelpVideoTypeCL, video),
                Triple(BaseFormElement.TYPE_HELP_PHOTO, R.id.helpPhotoCV, photo), Triple(BaseFormElement.TYPE_HELP_PHOTO, R.id.helpPhotoCV, plan))) {
            val help = newField(builder, type)
            help.view<EditText>(R.id.formBuilderTitleET).setText(file.name)
            StartRunner.scrollToAndTouch(help.view(card))
            // the sheet's second item, the gallery
            (StartRunner.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView).performItemClick(null, 1, 1)
            val gallery = shadowOf(help).nextStartedActivityForResult.intent
            assertEquals(if (file == video) "video/*" else "image/*", gallery.type)
            shadowOf(help).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(help, help.packageName + ".provider", file)))
            menu(help, R.id.next)
        }
        // Saving uploads the media, and the editor reopened from the info screen must then bind
        // all three.
        savedFields(builder)
        StartRunner.resume(info)
        helpMedia(entry(info, R.string.form_editor)) {}
        // Signing out and back in as bob, with the code the stub server recorded, turns the device
        // into a member's.
        messenger.signOut()
        await(messenger.requestStartUsernameAuth("bob"))
        await(messenger.validateCode(server.getSentCode("bob")))
        StartRunner.await { module.hasSchema(peer) }
        // The schema bob receives has no localPath in it.
        assertTrue(module.getSchema(peer)!!, !module.getSchema(peer)!!.contains("localPath"))
        // The read and write permissions are granted before bob's fill screen binds the media.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray())
        helpMedia(home(R.id.entryPagesEditorFinishBT).get()) { media ->
            val mark = media.findViewById<View>(R.id.mediaViewCenterActionFL)
            // the downloaded video's frame, taller than wide, unlike its fast thumb
            val download = ((messenger.moduleContext.messagesModule.getConversationEngine(peer).getValue(media.currentId) as Message).content as? VideoContent)?.source as? FileRemoteSource
            download?.fileReference?.let { ShadowMediaMetadataRetriever.addFrame(File(File(media.context.filesDir, "files/" + it.fileId), it.fileName).path, 0, Bitmap.createBitmap(18, 32, Bitmap.Config.ARGB_8888)) }
            // Touching the download mark fetches the file, and the mark hides once that is done.
            StartRunner.scrollToAndTouch(mark)
            StartRunner.await { !mark.isShown }
            val image = media.findViewById<ImageView>(R.id.mediaViewImageDV)
            // For the video only, the wait ends when the drawn bitmap is taller than wide, which
            // is the downloaded frame.
            if (download != null) StartRunner.await { (image.drawable as? BitmapDrawable)?.bitmap?.let { it.height > it.width } == true }
        }
    }

    /**
     * A cascade list's levels, typed in the dialog of its plus mark, are listed and saved with it;
     * its fetch button asks for the list.
     */
    @Test
    fun aCascadeListKeepsTheLevelsTypedForIt() {
        val builder = entry(info(), R.string.form_editor)
        val field = newField(builder, BaseFormElement.TYPE_CASCADE_COMBO_BOX)
        field.view<EditText>(R.id.formBuilderTitleET).setText("Place")
        field.view<EditText>(R.id.formBuilderCascadeUrlET).setText("http://127.0.0.1:1/places")
        field.view<EditText>(R.id.formBuilderCascadeHeaderKeyET).setText("version")
        // Each level is typed into the plus mark's dialog and accepted; the list shows them
        // numbered, 1. Province and 2. City.
        for (level in listOf("Province", "City")) {
            StartRunner.scrollToAndTouch(field.view(R.id.formBuilderCascadeLevelAddIV))
            (StartRunner.find(dialog().window!!.decorView) { it is EditText } as EditText).setText(level)
            StartRunner.touch(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        }
        StartRunner.await { field.view<DragListView>(R.id.formBuilderCascadeLevelDLV).adapter.itemCount == 2 }
        StartRunner.await { StartRunner.texts(field).containsAll(listOf("1. Province", "2. City")) }
        // a tap on a level opens it for editing, a long press asks to delete it
        val first = field.view<DragListView>(R.id.formBuilderCascadeLevelDLV).recyclerView.getChildAt(0)
        // A tap opens the first level's text for editing and a long press asks for confirmation;
        // both are cancelled, so both levels stay.
        StartRunner.scrollToAndTouch(first)
        assertEquals("Province", (StartRunner.find(dialog().window!!.decorView) { it is EditText } as EditText).text.toString())
        StartRunner.touch(dialog().getButton(AlertDialog.BUTTON_NEGATIVE))
        StartRunner.longPress(first)
        assertEquals(field.getString(R.string.dialog_are_you_sure), dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        StartRunner.touch(dialog().getButton(AlertDialog.BUTTON_NEGATIVE))
        val toasts = ShadowToast.shownToastCount()
        // The fetch button is checked only for ending in a new toast.
        StartRunner.scrollToAndTouch(field.view(R.id.formBuilderCascadeFetchUrlBT))
        StartRunner.await { ShadowToast.shownToastCount() > toasts }
        menu(field, R.id.next)
        // The levels are saved as JSON under the field's ext key cascadeLevels and read back as
        // CascadeLevel names.
        val levels = savedFields(builder)["Place"]!!.ext!!["cascadeLevels"]
        assertEquals(listOf("Province", "City"), Gson().fromJson(levels, Array<CascadeLevel>::class.java).map { it.name })
    }

    /**
     * A category is added with the categories' add button, renamed and deleted from its row; the
     * sheet's cancel leaves it.
     */
    @Test
    fun aCategoryIsAddedRenamedAndDeleted() {
        val categories = entry(info(), R.string.form_category)
        val list = categories.view<DragListView>(R.id.collection).recyclerView
        // Touches the opener, types the title if one is given, and touches the button. Unless it
        // is deleting, it waits for the sheet to close, because delete goes on to a confirmation.
        fun sheet(open: View, title: String?, button: Int) {
            StartRunner.scrollToAndTouch(open)
            val sheet = ShadowDialog.getLatestDialog()
            title?.let { sheet.findViewById<EditText>(R.id.titleET).setText(it) }
            StartRunner.scrollToAndTouch(sheet.findViewById(button))
            if (button != R.id.deleteBtn) StartRunner.await { !sheet.isShowing }
        }
        sheet(categories.view(R.id.fabButton), "Urgent", R.id.nextBtn)
        StartRunner.await { list.childCount == 1 && StartRunner.texts(categories).contains("Urgent") }
        // Cancel with Other typed leaves the name unchanged; next with Late then renames it.
        sheet(list.getChildAt(0), "Other", R.id.cancelBtn)
        sheet(list.getChildAt(0), "Late", R.id.nextBtn)
        StartRunner.await { StartRunner.texts(categories).let { it.contains("Late") && !it.contains("Urgent") && !it.contains("Other") } }
        sheet(list.getChildAt(0), null, R.id.deleteBtn)
        confirm()
        StartRunner.await { list.childCount == 0 }
    }

    @Test
    fun aForwardedEntryOpensWithItsSenderAndValues() {
        setForm()
        // The content carries the group title, the values' JSON text, the form's schema, bob's id,
        // 1000L and an empty map.
        val content = ForwardedFormContent.create("Group", values("Ann", "Red").toString(), module.getSchema(peer), bobUid, 1000L, emptyMap())
        // As a tap on the forwarded entry in a chat opens it (ForwardedFormHolder).
        val screen = open<Activity>(Intent().setClassName(RuntimeEnvironment.getApplication(), "im.actor.core.modules.form.controller.RouterActivity")
            .putExtra("FRAGMENT_ID", 117).putExtra("PARAM_1", AbsContent.serialize(content)).putExtra("chat_peer", peer.uniqueId)).get()
        StartRunner.await { StartRunner.texts(screen).containsAll(listOf("bob", "Name", "Ann", "Red")) }
    }

    @Test
    fun aTableRowIsFilledInItsOwnEditorOrRemoved() {
        val table = field(BaseFormElement.TYPE_TABLE, "f5", "", "Items")
        // The table's own schema, one text column titled Item, is stored as JSON in the field.
        table.schema = Gson().toJson(listOf(field(BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, "f1", "", "Item")))
        await(module.setSchema(peer, Gson().toJson(listOf(table))))
        val editor = fromChatList(R.id.entryPagesEditorFinishBT)
        for (item in listOf("Cup", "Pen")) {
            StartRunner.scrollToAndTouch(row(editor, "Items").findViewById(R.id.formElementAdd))
            val rowEditor = next(editor)
            type(rowEditor, "Item", item)
            menu(rowEditor, R.id.next)
            // The row editor's result code and intent are passed back to the form editor's
            // activity, and idle then lets the editor show the row.
            shadowOf(editor).receiveResult(rowEditor.intent, shadowOf(rowEditor).resultCode, shadowOf(rowEditor).resultIntent)
            StartRunner.idle()
            // the first row is removed
            if (item == "Cup") StartRunner.scrollToAndTouch(row(editor, "Items").findViewById(R.id.formTableRemoveBT))
        }
        StartRunner.scrollToAndTouch(editor.view(R.id.entryPagesEditorFinishBT))
        StartRunner.await { entries().isNotEmpty() }
        val data = entries().single().data!!
        // Pen stays and Cup is gone, having been removed after it was added.
        assertTrue(data, data.contains("Pen") && !data.contains("Cup"))
    }

    @Test
    fun aMemberIsPickedForTheUserField() {
        await(module.setSchema(peer, Gson().toJson(listOf(field(BaseFormElement.TYPE_USER, "f1", "", "Owner")))))
        val editor = fromChatList(R.id.entryPagesEditorFinishBT)
        StartRunner.scrollToAndTouch(row(editor, "Owner").findViewById(R.id.formElementAdd))
        val sheet = ShadowDialog.getLatestDialog()
        val contacts = sheet.findViewById<RecyclerView>(R.id.collection)
        // The member sheet lists one contact, which is picked and confirmed; the entry then holds
        // bob's id.
        StartRunner.await { contacts.childCount == 1 }
        StartRunner.scrollToAndTouch(contacts.getChildAt(0))
        StartRunner.scrollToAndTouch(sheet.findViewById(R.id.formUserSelectorDoneIV))
        StartRunner.scrollToAndTouch(editor.view(R.id.entryPagesEditorFinishBT))
        StartRunner.await { entries().isNotEmpty() }
        assertTrue(entries().single().data!!, entries().single().data!!.contains("$bobUid"))
    }

    /**
     * A photo that bob sent with his entry is downloaded from the entry's details by a touch on
     * its download mark.
     */
    @Test
    fun aSubmittedPhotoIsDownloadedFromItsEntry() {
        await(module.setSchema(peer, Gson().toJson(listOf(field(BaseFormElement.TYPE_PHOTO, "f1", "", "Photo")))))
        // A 60 by 40 PNG is encoded in memory.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // bob uploads the file: he asks for an upload key, PUTs the bytes to the part URL
        // (expecting 200), and commits to get the file's location.
        val upload = await(bob.request(RequestGetFileUploadUrl(png.size)))
        (URL(await(bob.request(RequestGetFileUploadPartUrl(0, png.size, upload.uploadKey))).url).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            outputStream.write(png)
            assertEquals(200, responseCode)
        }
        val file = await(bob.request(RequestCommitFileUpload(upload.uploadKey))).uploadedFileLocation
        // Entry 22's f1 value is [23]; the document message sent next uses rid 23, with 22 and an
        // attachment marker in its request.
        bobSends(22L, Zip.createApiJsonMessage(FormContent.create(JSONArray().put(JSONObject().put("tag", "f1").put("value", "[23]"))).rawJson))
        await(bob.request(RequestSendMessage(ApiOutPeer(ApiPeerType.GROUP, peer.peerId, 0), 23L,
            ApiDocumentMessage(file.fileId, file.accessHash, png.size, "photo.png", "image/png", null, null, null), 22L,
            ApiMapValue(listOf(ApiMapValueItem("attachment", ApiStringValue("file")))))))
        StartRunner.await { entries().any { !it.isPending } }
        val list = entry(info(), R.string.form_submissions)
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 1 }
        StartRunner.touch(rows.getChildAt(0))
        val entry = next(list)
        // The download mark is waited for and touched, and it hides once the photo has been
        // fetched.
        StartRunner.await { entry.findViewById<View>(R.id.formFileViewPhotoCenterActionFL)?.isShown == true }
        StartRunner.scrollToAndTouch(entry.view(R.id.formFileViewPhotoCenterActionFL))
        StartRunner.await { !entry.view<View>(R.id.formFileViewPhotoCenterActionFL).isShown }
    }

    @Test
    fun aCascadeEntryShowsTheNamesOfTheChosenLevels() {
        val entry = cascadeEntry()
        // the entry's editor shows them in the field's row too
        menu(entry, R.id.edit)
        val editor = next(entry)
        // The editor opened from the entry shows the names too, not the ids.
        StartRunner.await { StartRunner.texts(editor).contains("Asia, Iran") }
    }

    /**
     * Forwarded with its sender, the entry carries the names of the chosen levels, not their ids.
     */
    @Test
    fun aForwardedCascadeEntryCarriesTheNamesOfTheChosenLevels() {
        val entry = cascadeEntry()
        // Forward from the entry's menu, choosing the dialog's first item.
        menu(entry, R.id.forward)
        (StartRunner.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView).performItemClick(null, 0, 0)
        // Looks for ForwardFragment by tag through nested child fragment managers, depth first.
        fun find(fragments: List<Fragment>): Fragment? = fragments.firstNotNullOfOrNull {
            it.childFragmentManager.findFragmentByTag("ForwardFragment") ?: find(it.childFragmentManager.fragments) }
        StartRunner.await { find((entry as FragmentActivity).supportFragmentManager.fragments) != null }
        // The private messagesToForward list is read by reflection; its one message's formData
        // must hold the names.
        val forwarded = ForwardFragment::class.java.getDeclaredField("messagesToForward").apply { isAccessible = true }
            .get(find((entry as FragmentActivity).supportFragmentManager.fragments)) as List<*>
        val data = ((forwarded.single() as ChatItemModel.MessageModel).content as ForwardedFormContent).formData
        assertTrue(data, data.contains("Asia, Iran"))
    }

    /**
     * Bob's entry of a cascade list, opened from the form's entries once it shows the names.
     */
    private fun cascadeEntry(): Activity {
        val url = "http://127.0.0.1:1/places"
        val place = field(BaseFormElement.TYPE_CASCADE_COMBO_BOX, "f1", "", "Place")
        place.ext = hashMapOf("fetchURL" to url)
        await(module.setSchema(peer, Gson().toJson(listOf(place))))
        // The levels as a fetch of the field's address keeps them.
        off {
            // A URL row is stored and its id read back; then Asia is stored with 1, and Iran with
            // 2 and a further 1.
            val cascade = FormStorage.getDatabase().cascadeDao()
            cascade.insertOrUpdateUrl(CascadeUrl(url, "1"))
            val id = runBlocking { cascade.getUrlId(url)!!.id }
            cascade.insertOrUpdate(listOf(CascadeModel(id, 1, "Asia"), CascadeModel(id, 2, "Iran", 1)))
        }
        // The value [1, 2] shows as Asia, Iran: the names for 1 and 2 joined with a comma.
        module.submit(peer, 21L, FormContent.create(JSONArray().put(JSONObject().put("tag", "f1").put("value", "[1, 2]"))))
        StartRunner.await { entries().any { !it.isPending } }
        val list = home(R.id.formEntryCollectionRV).get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val entry = next(list)
        StartRunner.await { StartRunner.texts(entry).contains("Asia, Iran") }
        return entry
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun aCascadeEntryExportsOneColumnPerLevel() {
        val url = "http://127.0.0.1:1/places"
        val place = field(BaseFormElement.TYPE_CASCADE_COMBO_BOX, "f1", "", "Place")
        // Two levels, Continent and Country, give the field two columns in the CSV.
        place.ext = hashMapOf("fetchURL" to url, "cascadeLevels" to Gson().toJson(listOf(CascadeLevel("Continent"), CascadeLevel("Country"))))
        await(module.setSchema(peer, Gson().toJson(listOf(place))))
        off {
            val cascade = FormStorage.getDatabase().cascadeDao()
            cascade.insertOrUpdateUrl(CascadeUrl(url, "1"))
            val id = runBlocking { cascade.getUrlId(url)!!.id }
            cascade.insertOrUpdate(listOf(CascadeModel(id, 1, "Asia"), CascadeModel(id, 2, "Iran", 1)))
        }
        module.submit(peer, 21L, FormContent.create(JSONArray().put(JSONObject().put("tag", "f1").put("value", "[1, 2]"))))
        StartRunner.await { entries().any { !it.isPending } }
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val export = shortcut(home(R.id.content).get(), "FORM_SETTINGS_EXPORT").get()
        val files = listOf(R.id.openCSVFile, R.id.openPDFFile).map { export.view<TextView>(it) }
        listOf(R.id.exportCSV, R.id.exportPDF).forEach { button ->
            val toasts = ShadowToast.shownToastCount()
            StartRunner.touch(export.view(button))
            StartRunner.await { ShadowToast.shownToastCount() > toasts }
        }
        val csv = File(files[0].text.toString()).readLines()
        // The first data row, after the header line, ends with the two names quoted in their own
        // columns and a trailing comma; the PDF keeps them on one line as Asia, Iran.
        assertTrue(csv.toString(), csv[1].endsWith("\"Asia\",\"Iran\","))
        val pdf = File(files[1].text.toString()).readLines()
        assertTrue(pdf.toString(), pdf.contains("Asia, Iran"))
    }

    @Test
    fun aFormIsClonedIntoANewGroup() {
        setForm()
        val home = home(R.id.content).get()
        // The clone shortcut's callback is applied with the home screen, and next gives the group
        // creation screen it starts.
        module.getGroupShortcuts(home, peer).first { it.id == "FORM_SETTINGS_CLONE" }.callback.apply(home)
        val create = next(home)
        create.view<EditText>(R.id.createGroupTitleTIET).setText("Copy")
        menu(create, R.id.next)
        // The new group is expected to take the id after the form's.
        val copy = Peer.group(peer.peerId + 1)
        StartRunner.await { ActorSDKMessenger.groups().getOrNull(copy.peerId.toLong()) != null && module.hasSchema(copy) }
        // The copy's schema and pages must equal the form's, text for text.
        assertEquals(module.getSchema(peer), module.getSchema(copy))
        assertEquals(module.getPages(peer), module.getPages(copy))
    }
}
