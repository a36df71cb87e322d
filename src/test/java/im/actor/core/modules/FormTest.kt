package im.actor.core.modules

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.os.Environment
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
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
import im.actor.core.entity.Peer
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
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Form groups: the admin designs a form and reads its entries, members fill it in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class FormTest : GroupScreensTest(ApiGroupType.FORM) {

    private val module: FormModule get() = messenger.formModule

    override fun clearStorage() = FormStorage.getDatabase().clearAllTables()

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
        await(module.setSchema(peer, Gson().toJson(listOf(
            field(BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, "f1", "p1", "Name", true),
            field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f2", "p1", "Age"),
            field(BaseFormElement.TYPE_PICKER_SINGLE, "f3", "p2", "Colour", false, "Red", "Blue")))))
        await(module.setPages(peer, Gson().toJson(listOf(Page("p1", null, null), Page("p2", null, null)))))
    }

    private fun entries() = runBlocking { module.getEntries(peer) }

    /**
     * The row of the field with the title, on the screen.
     */
    private fun row(activity: Activity, title: String): View {
        fun find(view: View): View? {
            if (view is ViewGroup && view.isShown) {
                val titleView = view.findViewById<TextView>(R.id.formElementTitle)
                if (titleView?.text?.toString() == title && titleView.parent.parent == view) return view
                for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            }
            return null
        }
        StartRunner.await { find(activity.window.decorView) != null }
        return find(activity.window.decorView)!!
    }

    private fun type(activity: Activity, title: String, text: String) {
        row(activity, title).findViewById<EditText>(R.id.formElementValue).setText(text)
        StartRunner.idle()
    }

    @Test
    fun aMemberFillsBothPagesAndSubmits() {
        setForm()
        val editor = home(R.id.entryPagesEditorNextPageBT).get()
        type(editor, "Age", "30")
        editor.view<View>(R.id.entryPagesEditorNextPageBT).performClick()
        StartRunner.idle()
        // The name is required: the code's dialog names it, and the page stays.
        val message = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains(editor.getString(R.string.form_error_dialog_required)) && message.contains("Name"))
        confirm()

        type(editor, "Name", "Ann")
        editor.view<View>(R.id.entryPagesEditorNextPageBT).performClick()
        row(editor, "Colour").findViewById<View>(R.id.formElementValue).performClick()
        StartRunner.idle()
        dialog().listView.performItemClick(null, 1, 1)
        StartRunner.idle()
        StartRunner.await { module.tempBaseFormElementList.draftId != -1 }
        val draft = module.tempBaseFormElementList.draftId
        editor.view<View>(R.id.entryPagesEditorFinishBT).performClick()
        StartRunner.await { entries().isNotEmpty() }
        assertEquals(editor.getString(R.string.form_submit_ok), ShadowToast.getTextOfLatestToast())
        // The draft that the typing kept goes with the submission.
        StartRunner.await { runBlocking { module.getDraft(peer, draft) } == null }
        val data = entries().single().data!!
        assertTrue(data, data.contains("\"Ann\"") && data.contains("\"30\"") && data.contains("\"Blue\""))
    }

    @Test
    fun aComputedFieldFollowsItsFormula() {
        val total = field(BaseFormElement.TYPE_COMPUTATION, "f3", "", "Total")
        total.ext = hashMapOf("computationFormula" to "f1*f2")
        await(module.setSchema(peer, Gson().toJson(listOf(
            field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f1", "", "Count"),
            field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f2", "", "Price"), total))))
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
        licence.displayConditions = JsonProcessor.getDisplayConditionsJson(DisplayCondition("c1", listOf(Condition("c1", "f1", Operator.BIGGER, "17"))))
        await(module.setSchema(peer, Gson().toJson(listOf(field(BaseFormElement.TYPE_EDITTEXT_NUMBER, "f1", "", "Age"), licence))))
        val editor = home(R.id.entryPagesEditorFinishBT).get()
        type(editor, "Age", "12")
        assertTrue(!StartRunner.texts(editor).contains("Licence"))
        type(editor, "Age", "20")
        StartRunner.await { StartRunner.texts(editor).contains("Licence") }
    }

    /**
     * Alice's entry and bob's, as their messages bring them.
     */
    private fun twoEntries() {
        setForm()
        module.submit(peer, 21L, FormContent.create(values("Ann", "Red")))
        bobSends(22L, Zip.createApiJsonMessage(FormContent.create(values("Bob", "Blue")).rawJson))
        StartRunner.await { entries().size == 2 && entries().none { it.isPending } }
    }

    private fun values(name: String, colour: String) = JSONArray()
        .put(JSONObject().put("tag", "f1").put("value", name))
        .put(JSONObject().put("tag", "f3").put("value", colour))

    private fun shortcut(from: Activity, id: String) = open<Activity>(module.getGroupShortcuts(from, peer).first { it.id == id }.intent)

    @Test
    fun adminFiltersTheNewEntriesAndViewsOne() {
        twoEntries()
        val list = shortcut(home(R.id.content).get(), "FORM_ENTRIES").get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 2 }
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
        sheet.findViewById<View>(R.id.nextBtn).performClick()
        StartRunner.await { rows.childCount == 1 }
        StartRunner.await { StartRunner.texts(list).let { t -> t.any { it.contains("Bob") } && t.none { it.contains("Ann") } } }
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun entriesExportToExcelCsvAndPdf() {
        twoEntries()
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val export = shortcut(home(R.id.content).get(), "FORM_SETTINGS_EXPORT").get()
        val files = listOf(R.id.openCSVFile, R.id.openExcelFile, R.id.openPDFFile).map { export.view<TextView>(it) }
        listOf(R.id.exportCSV, R.id.exportExcel, R.id.exportPDF).forEachIndexed { i, button ->
            val toasts = ShadowToast.shownToastCount()
            export.view<View>(button).performClick()
            StartRunner.await { ShadowToast.shownToastCount() > toasts }
            assertTrue("$i " + ShadowToast.getTextOfLatestToast(), files[i].isShown)
        }
        val csv = File(files[0].text.toString()).readText()
        assertTrue(csv, csv.contains("Ann") && csv.contains("Bob") && csv.contains("Colour"))
        val sheet = Workbook.getWorkbook(File(files[1].text.toString())).getSheet(0)
        val cells = (0 until sheet.rows).flatMap { r -> sheet.getRow(r).map { it.contents } }
        assertTrue(cells.toString(), cells.containsAll(listOf("Name", "Ann", "Bob", "Blue")))
        val pdf = File(files[2].text.toString()).readLines()
        assertTrue(pdf.toString(), pdf.containsAll(listOf("Name", "Ann", "Bob", "Blue")))
    }

    @Test
    fun theReportCountsEachChoice() {
        twoEntries()
        val report = shortcut(home(R.id.content).get(), "FORM_SETTINGS_SURVEY_RESULTS").get()
        val rows = report.view<RecyclerView>(R.id.surveyResultRV)
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val colour = next(report)
        StartRunner.await { colour.view<TextView>(R.id.formQuestionResultTV).text.contains("Red: 1 (50%)") }
    }

    @Test
    fun settingsRefuseABadAddressThenSave() {
        val settings = shortcut(home(R.id.content).get(), "FORM_SETTINGS").get()
        settings.view<EditText>(R.id.formValidationUrlET).setText("not an address")
        menu(settings, R.id.next)
        assertEquals(settings.getString(R.string.form_validation_error_invalid_url), ShadowToast.getTextOfLatestToast())
        settings.view<EditText>(R.id.formValidationUrlET).setText("")
        settings.view<CheckBox>(R.id.formEditableByUsersCB).isChecked = false
        menu(settings, R.id.next)
        StartRunner.await { settings.isFinishing }
        assertTrue(!module.getSettings(peer).editable_by_users)
    }

    @Test
    fun anUnsentEntryIsKeptAsADraftAndReopened() {
        setForm()
        val editor = home(R.id.entryPagesEditorNextPageBT)
        type(editor.get(), "Name", "Ann")
        StartRunner.await { runBlocking { module.getDraft(peer, module.tempBaseFormElementList.draftId) } != null }
        editor.get().finish()

        val list = home(R.id.formEntryCollectionRV).get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 1 }
        // The search of the list (the home's search menu hands it the text).
        val drafts = (list as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content) as EntriesAndDraftsFragment
        drafts.getEntriesAndDraft("Bob")
        StartRunner.await { !rows.isShown }
        drafts.getEntriesAndDraft("Ann")
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val draft = next(list)
        StartRunner.await { row(draft, "Name").findViewById<EditText>(R.id.formElementValue).text.toString() == "Ann" }
    }

    @Test
    fun theSenderDeletesTheirEntry() {
        setForm()
        module.submit(peer, 21L, FormContent.create(values("Ann", "Red")))
        StartRunner.await { entries().any { !it.isPending } }
        val list = home(R.id.formEntryCollectionRV).get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val entry = next(list)
        StartRunner.await { StartRunner.texts(entry).contains("Ann") }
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
        type(editor, "Name", "Anna")
        editor.view<View>(R.id.entryPagesEditorNextPageBT).performClick()
        StartRunner.await { editor.view<View>(R.id.entryPagesEditorFinishBT).isShown }
        editor.view<View>(R.id.entryPagesEditorFinishBT).performClick()
        StartRunner.await { ShadowToast.getTextOfLatestToast() == editor.getString(R.string.form_entry_update) }
        StartRunner.await { entries().single().data!!.contains("\"Anna\"") }
    }

    @Test
    fun adminDesignsTwoPagesWithARequiredField() {
        val builder = shortcut(home(R.id.content).get(), "FORM_EDITOR")
        builder.get().view<View>(R.id.formBuilderAddPageBT).performClick()
        StartRunner.idle()
        builder.get().view<View>(R.id.formAddNewRowIB).performClick()
        StartRunner.idle()
        dialog().listView.performItemClick(null, BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, 0)
        val field = next(builder.get())
        menu(field, R.id.next)
        assertEquals(field.getString(R.string.form_title_required), ShadowToast.getTextOfLatestToast())
        field.view<EditText>(R.id.formBuilderTitleET).setText("Name")
        field.view<CheckBox>(R.id.formBuilderFlagsRequiredCB).isChecked = true
        menu(field, R.id.next)
        assertTrue(field.isFinishing)

        builder.pause().resume()
        // A single choice needs two options.
        StartRunner.await { builder.get().findViewById<View>(R.id.formAddNewRowIB) != null }
        builder.get().view<View>(R.id.formAddNewRowIB).performClick()
        StartRunner.idle()
        dialog().listView.performItemClick(null, BaseFormElement.TYPE_PICKER_SINGLE, 0)
        val choice = next(builder.get())
        choice.view<EditText>(R.id.formBuilderTitleET).setText("Colour")
        choice.view<EditText>(R.id.formBuilderOptionsET).setText("Red")
        menu(choice, R.id.next)
        assertEquals(choice.getString(R.string.form_at_least_two_options_error), ShadowToast.getTextOfLatestToast())
        choice.view<EditText>(R.id.formBuilderOptionsET).setText("Red\nBlue")
        menu(choice, R.id.next)
        assertTrue(choice.isFinishing)

        builder.pause().resume()
        menu(builder.get(), R.id.formMenuSaveIT)
        StartRunner.await { module.hasSchema(peer) && module.hasPages(peer) }
        val fields = Gson().fromJson(module.getSchema(peer), Array<FormElement>::class.java)
        val saved = fields.first { it.title == "Name" }
        val pages = Gson().fromJson(module.getPages(peer), Array<Page>::class.java)
        assertTrue(saved.required)
        assertEquals(listOf("Red", "Blue"), fields.first { it.title == "Colour" }.options!!.toList())
        assertEquals(2, pages.size)
        assertEquals(pages[0].tag, saved.pageTag)
        StartRunner.await { builder.get().isFinishing }
    }

    @Test
    fun aForwardedEntryOpensWithItsSenderAndValues() {
        setForm()
        val content = ForwardedFormContent.create("Group", values("Ann", "Red").toString(), module.getSchema(peer), bobUid, 1000L, emptyMap())
        // As a tap on the forwarded entry in a chat opens it (ForwardedFormHolder).
        val screen = open<Activity>(Intent().setClassName(RuntimeEnvironment.getApplication(), "im.actor.core.modules.form.controller.RouterActivity")
            .putExtra("FRAGMENT_ID", 117).putExtra("PARAM_1", AbsContent.serialize(content)).putExtra("chat_peer", peer.uniqueId)).get()
        StartRunner.await { StartRunner.texts(screen).containsAll(listOf("bob", "Name", "Ann", "Red")) }
    }

    @Test
    fun aTableRowIsFilledInItsOwnEditor() {
        val table = field(BaseFormElement.TYPE_TABLE, "f5", "", "Items")
        table.schema = Gson().toJson(listOf(field(BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, "f1", "", "Item")))
        await(module.setSchema(peer, Gson().toJson(listOf(table))))
        val editor = home(R.id.entryPagesEditorFinishBT).get()
        row(editor, "Items").findViewById<View>(R.id.formElementAdd).performClick()
        val rowEditor = next(editor)
        type(rowEditor, "Item", "Pen")
        menu(rowEditor, R.id.next)
        shadowOf(editor).receiveResult(rowEditor.intent, shadowOf(rowEditor).resultCode, shadowOf(rowEditor).resultIntent)
        StartRunner.idle()
        editor.view<View>(R.id.entryPagesEditorFinishBT).performClick()
        StartRunner.await { entries().isNotEmpty() }
        assertTrue(entries().single().data!!.contains("Pen"))
    }

    @Test
    fun aMemberIsPickedForTheUserField() {
        await(module.setSchema(peer, Gson().toJson(listOf(field(BaseFormElement.TYPE_USER, "f1", "", "Owner")))))
        val editor = home(R.id.entryPagesEditorFinishBT).get()
        row(editor, "Owner").findViewById<View>(R.id.formElementAdd).performClick()
        StartRunner.idle()
        val sheet = ShadowDialog.getLatestDialog()
        val contacts = sheet.findViewById<RecyclerView>(R.id.collection)
        StartRunner.await { contacts.childCount == 1 }
        contacts.getChildAt(0).performClick()
        sheet.findViewById<View>(R.id.formUserSelectorDoneIV).performClick()
        StartRunner.idle()
        editor.view<View>(R.id.entryPagesEditorFinishBT).performClick()
        StartRunner.await { entries().isNotEmpty() }
        assertTrue(entries().single().data!!, entries().single().data!!.contains("$bobUid"))
    }

    @Test
    fun aCascadeEntryShowsTheNamesOfTheChosenLevels() {
        val url = "http://127.0.0.1:1/places"
        val place = field(BaseFormElement.TYPE_CASCADE_COMBO_BOX, "f1", "", "Place")
        place.ext = hashMapOf("fetchURL" to url)
        await(module.setSchema(peer, Gson().toJson(listOf(place))))
        // The levels as a fetch of the field's address keeps them.
        off {
            val cascade = FormStorage.getDatabase().cascadeDao()
            cascade.insertOrUpdateUrl(CascadeUrl(url, "1"))
            val id = runBlocking { cascade.getUrlId(url)!!.id }
            cascade.insertOrUpdate(listOf(CascadeModel(id, 1, "Asia"), CascadeModel(id, 2, "Iran", 1)))
        }
        module.submit(peer, 21L, FormContent.create(JSONArray().put(JSONObject().put("tag", "f1").put("value", "[1, 2]"))))
        StartRunner.await { entries().any { !it.isPending } }
        val list = home(R.id.formEntryCollectionRV).get()
        val rows = list.view<RecyclerView>(R.id.formEntryCollectionRV)
        StartRunner.await { rows.childCount == 1 }
        rows.getChildAt(0).performClick()
        val entry = next(list)
        StartRunner.await { StartRunner.texts(entry).contains("Asia, Iran") }
    }

    @Test
    fun aFormIsClonedIntoANewGroup() {
        setForm()
        val home = home(R.id.content).get()
        module.getGroupShortcuts(home, peer).first { it.id == "FORM_SETTINGS_CLONE" }.callback.apply(home)
        val create = next(home)
        create.view<EditText>(R.id.createGroupTitleTIET).setText("Copy")
        menu(create, R.id.next)
        val copy = Peer.group(peer.peerId + 1)
        StartRunner.await { ActorSDKMessenger.groups().getOrNull(copy.peerId.toLong()) != null && module.hasSchema(copy) }
        assertEquals(module.getSchema(peer), module.getSchema(copy))
        assertEquals(module.getPages(peer), module.getPages(copy))
    }
}
