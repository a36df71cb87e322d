/*
 * Drives the finance ledger screens end to end under Robolectric, starting from the signed-in
 * state that SignedInStart provides. newLedger builds a ledger through the group creation screens
 * and stores its peer in the shared ledger field. shortcut, the database queries and the finance
 * module calls all read that field, so each test must call newLedger, directly or through
 * booksWithThreeTransactions, before using them. The form helpers fill screens and press their
 * next menu item, and booksWithThreeTransactions chains them into one fixed data set. The tests
 * then check that data on the home list, the pie chart, the monthly report and its filter sheets,
 * the XLS and CSV exports and the form validation.
 */
package link.zamin.balonet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import im.actor.core.Awaits
import im.actor.core.entity.GroupType
import im.actor.core.entity.Peer
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.storage.FinanceStorage
import im.actor.sdk.R
import im.actor.sdk.controllers.compose.CreateGroupActivity
import im.actor.sdk.util.ActorSDKMessenger
import jxl.Workbook
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.find
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Ledger groups from the program's start: a ledger made from the chat list's compose screens, its
 * categories and tags added on its settings screens, transactions recorded on the transaction
 * screen, then seen by a member, reported by month and exported.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LedgerTest : SignedInStart() {

    /**
     * A getter with no backing field, so FinanceStorage.getDatabase() is called again on every
     * read rather than cached once for the test.
     */
    private val db get() = FinanceStorage.getDatabase()
    /**
     * Set only by newLedger, and replaced on each call; reading it before newLedger has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ledger: Peer

    /**
     * The ledger's home, made by the signed-in user as the compose button does, with the others as members.
     */
    private fun newLedger(title: String, vararg members: Int): Activity {
        val root = root()
        // The "type" extra carries GroupType.FINANCE.value, so the create screen builds a ledger
        // rather than another kind of group.
        root.startActivity(Intent(root, CreateGroupActivity::class.java).putExtra("type", GroupType.FINANCE.value))
        val create = next(root)
        create.findViewById<EditText>(R.id.createGroupTitleTIET).setText(title)
        // Three presses of next walk the wizard. The first leaves the title step and waits for
        // privateSelector to appear, the second waits for it to go, and the third waits for the
        // create screen to finish.
        shadowOf(create).clickMenuItem(R.id.next)
        await { create.findViewById<View>(R.id.privateSelector) != null }
        shadowOf(create).clickMenuItem(R.id.next)
        await { create.findViewById<View>(R.id.privateSelector) == null }
        shadowOf(create).clickMenuItem(R.id.next)
        await { create.isFinishing }
        val home = next(create)
        // The new home screen's intent carries the ledger as a unique id under "chat_peer". If the
        // extra is missing, the default 0 is decoded instead.
        ledger = Peer.fromUniqueId(home.intent.getLongExtra("chat_peer", 0))
        // Members are invited one at a time, each invite awaited before the next starts; with no
        // members the loop does nothing.
        members.forEach { Awaits.await(messenger.inviteMember(ledger.peerId, it)) }
        return home
    }

    /**
     * Starts the screen of the ledger's group info shortcut, as group info does.
     */
    @Suppress("UNCHECKED_CAST")
    private fun shortcut(home: Activity, id: String): Activity {
        // single throws unless exactly one GROUP_INFO shortcut for this ledger has the given id.
        val intent = messenger.groupShortcuts.getShortcuts(home, ActorSDKMessenger.groups().get(ledger.peerId.toLong()), "GROUP_INFO")
            .single { it.id == id }.intent
        // The activity class is loaded by name from the shortcut intent's component, and setup()
        // takes it through create, start and resume before it is returned.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    private fun addCategory(home: Activity, title: String, out: Boolean) {
        // Each call opens a fresh categories list, which is also where the new title is awaited
        // afterwards.
        val list = shortcut(home, "FINANCE_CATEGORIES")
        shadowOf(list).clickMenuItem(R.id.add)
        val form = next(list)
        form.findViewById<EditText>(R.id.title).setText(title)
        // Spinner position 1 makes the category an expense (out) and position 0 makes it income.
        form.findViewById<Spinner>(R.id.type).setSelection(if (out) 1 else 0)
        shadowOf(form).clickMenuItem(R.id.next)
        await { texts(list).contains(title) }
    }

    /**
     * Fills the transaction screen that the home's in or out button opens; returns it once saved (or refused).
     */
    private fun record(home: Activity, out: Boolean, amount: String, title: String, category: String, tag: Boolean = false): Activity {
        // The out flag picks btnNewOut or btnNewIn, so the form opens for an expense or for
        // income.
        home.findViewById<View>(if (out) R.id.btnNewOut else R.id.btnNewIn).performClick()
        val form = next(home)
        val categories = form.findViewById<Spinner>(R.id.category)
        // Re-evaluated on every call. It returns the first spinner index whose CategoryModel title
        // matches, or null while the adapter is absent (count taken as 0) or holds no such title.
        val position = { (0 until (categories.adapter?.count ?: 0)).firstOrNull { (categories.adapter.getItem(it) as CategoryModel?)?.title == category } }
        // The spinner's categories may arrive after the form opens, so the helper waits for a
        // match before selecting it. A title that never appears keeps this waiting.
        await { position() != null }
        categories.setSelection(position()!!)
        // The amount is set as raw text; an empty string here is what
        // anEmptyAmountOrTitleIsRefused uses to trigger the amount error.
        form.findViewById<TextView>(R.id.amount).text = amount
        form.findViewById<EditText>(R.id.description).setText(title)
        if (tag) {
            form.findViewById<View>(R.id.tags).performClick()
            await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ok)?.isShown == true }
            val picker = ShadowDialog.getLatestDialog()
            // The picker is treated as ready only once a row labelled "Urgent" exists. The first
            // CheckBox in it is then ticked, so tag = true needs a tag named Urgent and picks
            // whichever tag is listed first.
            await { find(picker.window!!.decorView) { it is TextView && it.text.toString() == "Urgent" } != null }
            find(picker.window!!.decorView) { it is CheckBox }!!.performClick()
            picker.findViewById<View>(R.id.ok).performClick()
        }
        // Pressing next either saves or puts an error on the form. idle() then runs the queued
        // work, and the form is returned in both cases so callers can check its error or
        // isFinishing.
        shadowOf(form).clickMenuItem(R.id.next)
        StartRunner.idle()
        return form
    }

    /**
     * Alice's ledger with a category of each type and three transactions, the last after its currency became USD.
     */
    private fun booksWithThreeTransactions(vararg members: Int): Activity {
        val home = newLedger("Books", *members)
        addCategory(home, "Salary", false)
        addCategory(home, "Rent", true)
        // Two incomes under Salary, 300 + 200, make the 500 that the home and report pie charts
        // are expected to show.
        record(home, false, "300", "May", "Salary")
        record(home, false, "200", "June", "Salary")
        val settings = shortcut(home, "FINANCE_SETTINGS")
        // The spinner index is the position of USD in Currency.values(); passing false selects it
        // without animation.
        settings.findViewById<Spinner>(R.id.financeCurrencySP).setSelection(Currency.values().indexOf(Currency.USD), false)
        // Idling before pressing next lets the spinner's selection be handled first.
        StartRunner.idle()
        shadowOf(settings).clickMenuItem(R.id.next)
        await { settings.isFinishing }
        // The currency must already be USD here so that the third transaction is shown with the
        // USD label.
        assertEquals(Currency.USD, messenger.financeModule.getCurrency(ledger))
        // The only expense is 50 under Rent, which the CSV checks as "50.0" in the Expense column.
        record(home, true, "50", "Office", "Rent")
        // The wait lasts until all three rows are stored with pending false; counting all rows
        // would also include pending ones.
        await { runBlocking { db.transactionDao().getAll(ledger.peerId) }.count { !it.pending } == 3 }
        return home
    }

    /**
     * Bob is signed in first to get his id for the invite. Alice then builds Books with him as a
     * member, and the local tables are cleared so Bob's screens cannot reuse rows left by Alice's
     * session.
     */
    @Test
    fun aMemberSeesAndOpensTheTransactionsRecordedOnTheScreensTotalledByCategory() {
        val bob = signIn("bob")
        signIn("alice")
        booksWithThreeTransactions(bob)

        Awaits.off { db.clearAllTables() }
        signIn("bob")
        val home = open(root(), "Books")
        assertEquals("im.actor.core.modules.finance.controller.FinanceActivity", home.javaClass.name)
        // Three transactions give four items in the home list.
        await { home.findViewById<RecyclerView>(R.id.collection)?.adapter?.itemCount == 4 }
        assertTrue(texts(home).containsAll(listOf("Office", "June")))
        // May is only looked for after scrolling to position 3.
        home.findViewById<RecyclerView>(R.id.collection).scrollToPosition(3)
        await { texts(home).contains("May") }
        val income = home.findViewById<PieChart>(R.id.financePC)
        // The income chart holds just one slice, Salary at 300 + 200 = 500; the Rent expense does
        // not appear in it.
        assertEquals(listOf("Salary" to 500f), income.data.dataSet.entries.map { it.label to it.value })
        // The amount text is the number followed by a space and the USD string.
        assertTrue(texts(home).contains("50 " + home.getString(R.string.finance_currency_usd)))
        StartRunner.row(home, R.id.collection, "Office").findViewById<View>(R.id.cardView).performClick()
        val office = next(home)
        await { texts(office).contains("Office") }
        assertEquals("50", office.findViewById<TextView>(R.id.amount).text.toString())
    }

    /**
     * A tag made on the tags screen is picked on the transaction screen; a renamed category shows renamed.
     */
    @Test
    fun categoriesAndTagsMadeInTheSettingsServeTheTransactionScreen() {
        signIn("alice")
        val home = newLedger("Shop")
        addCategory(home, "Stock", true)
        val tags = shortcut(home, "FINANCE_TAGS")
        shadowOf(tags).clickMenuItem(R.id.add)
        val tagForm = next(tags)
        tagForm.findViewById<EditText>(R.id.title).setText("Urgent")
        shadowOf(tagForm).clickMenuItem(R.id.next)
        await { texts(tags).contains("Urgent") }

        // Urgent is the ledger's only tag, so the first CheckBox that record ticks is Urgent.
        record(home, true, "80", "Flour", "Stock", tag = true)
        await { texts(home).containsAll(listOf("Flour", "Urgent")) }
        val saved = runBlocking { db.transactionDao().getAll(ledger.peerId) }.single()
        // The saved transaction's tagIds must equal the randomIds of every tag in the ledger,
        // which here is just Urgent's.
        assertEquals(runBlocking { db.tagDao().getAll(ledger.peerId) }.map { it.randomId }, saved.tagIds)

        val categories = shortcut(home, "FINANCE_CATEGORIES")
        await { texts(categories).contains("Stock") }
        val edit = StartRunner.openRow(categories, R.id.collection, "Stock")
        await { edit.findViewById<EditText>(R.id.title).text.toString() == "Stock" }
        edit.findViewById<EditText>(R.id.title).setText("Goods")
        shadowOf(edit).clickMenuItem(R.id.next)
        // After the rename, the home screen shows the new category title.
        await { texts(home).contains("Goods") }
    }

    /**
     * The monthly report chosen from the home's menu totals this month by category; the month before is empty.
     */
    @Test
    fun theMonthlyReportTotalsTheMonthByCategory() {
        signIn("alice")
        val home = booksWithThreeTransactions()
        // The report menu item opens a period dialog, where the monthly option is chosen and
        // confirmed.
        menu(home, R.id.finance_report)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.financeSelectPeriodDialogMonthlyRB)!!.performClick()
        dialog.findViewById<View>(R.id.financeSelectPeriodDialogOkBTN)!!.performClick()
        val report = next(home)
        assertTrue(texts(report).contains(report.getString(R.string.finance_report_month)))
        // The month's three transactions make four items, matching the home list.
        await { report.findViewById<RecyclerView>(R.id.collection).adapter?.itemCount == 4 }
        StartRunner.idle()
        val income = report.findViewById<PieChart>(R.id.financePC)
        assertEquals(listOf("Salary" to 500f), income.data.dataSet.entries.map { it.label to it.value })

        // prev moves the report one month back. All three transactions fall in the current month,
        // so it shows a single item and no Office.
        report.findViewById<View>(R.id.prev).performClick()
        await { report.findViewById<RecyclerView>(R.id.collection).adapter?.itemCount == 1 && !texts(report).contains("Office") }
    }

    /**
     * The report's filter sheets keep their done buttons in reach with more tags than fit: the tags
     * picked there filter the report.
     */
    @Test
    fun theReportsFilterSheetsAreDoneWithMoreTagsThanFit() {
        signIn("alice")
        val home = booksWithThreeTransactions()
        (1..15).forEach { messenger.financeModule.addTag(ledger, Tag("Tag $it", "#ff2196f3", Tag.Type.TAG, it.toLong())) }
        // The fifteen tags added just above go straight through the finance module, not through
        // the tags screen, and are more than the tag sheet can show at once.
        menu(home, R.id.finance_report)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.financeSelectPeriodDialogMonthlyRB)!!.performClick()
        dialog.findViewById<View>(R.id.financeSelectPeriodDialogOkBTN)!!.performClick()
        val report = next(home)
        await { texts(report).contains("Office") }
        menu(report, R.id.financeReportChooseFilter)
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.financeFilterFragDoneBT)?.isShown == true }
        val filter = ShadowDialog.getLatestDialog()
        StartRunner.touch(filter.findViewById(R.id.financeFilterFragFilterByTagCB))
        // Ticking filter-by-tag opens a second dialog. That dialog is told apart from the filter
        // sheet because it becomes the latest dialog.
        await { ShadowDialog.getLatestDialog() != filter }
        val tags = ShadowDialog.getLatestDialog()
        val list = tags.findViewById<RecyclerView>(R.id.financeFilterSelectItemFragCollectionRV)
        // All fifteen added tags are listed; the ledger has no other tags.
        await { list.adapter?.itemCount == 15 }
        for (i in 0 until 15) {
            // findViewHolderForAdapterPosition gives null for rows that are not laid out, so each
            // row is scrolled to and the layout idled before its CheckBox is clicked.
            list.scrollToPosition(i)
            StartRunner.idle()
            find(list.findViewHolderForAdapterPosition(i)!!.itemView) { it is CheckBox }!!.performClick()
        }
        StartRunner.touch(tags.findViewById(R.id.financeFilterSelectItemFragDoneBT))
        // The tag sheet must be closed and the filter sheet must show "Tag 15", the last tag
        // picked.
        await { !tags.isShowing && find(filter.window!!.decorView) { it is TextView && it.text.toString() == "Tag 15" } != null }
        StartRunner.touch(filter.findViewById(R.id.financeFilterFragDoneBT))
        // No transaction carries any of these tags, so once the filter applies, Office leaves the
        // report.
        await { !filter.isShowing && !texts(report).contains("Office") }
    }

    /**
     * Removing the only category picked in the report's filter takes its add button with it.
     */
    @Test
    fun removingTheLastFilterChipTellsTheListOfBothRowsGone() {
        signIn("alice")
        // This ledger is fresh, with no categories added; the wait below only needs the category
        // list to have a first row bound.
        val home = newLedger("Cash")
        menu(home, R.id.finance_report)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<View>(R.id.financeSelectPeriodDialogMonthlyRB)!!.performClick()
        dialog.findViewById<View>(R.id.financeSelectPeriodDialogOkBTN)!!.performClick()
        val report = next(home)
        menu(report, R.id.financeReportChooseFilter)
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.financeFilterFragDoneBT)?.isShown == true }
        val filter = ShadowDialog.getLatestDialog()
        StartRunner.touch(filter.findViewById(R.id.financeFilterFragFilterByCategoryCB))
        await { ShadowDialog.getLatestDialog() != filter }
        val categories = ShadowDialog.getLatestDialog()
        val list = categories.findViewById<RecyclerView>(R.id.financeFilterSelectItemFragCollectionRV)
        await { (list.adapter?.itemCount ?: 0) > 0 && list.findViewHolderForAdapterPosition(0) != null }
        StartRunner.touch(find(list.findViewHolderForAdapterPosition(0)!!.itemView) { it is CheckBox }!!)
        StartRunner.touch(categories.findViewById(R.id.financeFilterSelectItemFragDoneBT))
        val chips = filter.findViewById<RecyclerView>(R.id.financeFilterFragFilterByCategoryRV)
        // One picked category gives two chips, the category and its add button, as the KDoc
        // states.
        await { !categories.isShowing && chips.adapter?.itemCount == 2 }
        var removed = 0
        // The observer adds up every removal the adapter reports, so the total is 2 whether both
        // rows go in one notification or in two.
        chips.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += itemCount }
        })
        StartRunner.touch(chips.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.adapterFinanceFilterItemRemoveIV))
        // Both the adapter's count and the reported removals are checked, so both rows must be
        // gone and reported as removed.
        assertEquals(0, chips.adapter!!.itemCount)
        assertEquals(2, removed)
    }

    /**
     * The export screen writes the ledger's transactions to an XLS and a CSV file, read back here; the
     * CSV's header names its own columns.
     */
    @Test
    fun theExportsHoldTheTransactions() {
        signIn("alice")
        val home = booksWithThreeTransactions()
        val export = shortcut(home, "FINANCE_EXPORT")
        // The target path is read from openExcelFile's text before the export runs, and the same
        // file is opened afterwards.
        val xls = File(export.findViewById<TextView>(R.id.openExcelFile).text.toString())
        export.findViewById<View>(R.id.exportExcel).performClick()
        await { export.findViewById<View>(R.id.openExcelFile).isShown }
        val sheet = Workbook.getWorkbook(xls).getSheet(0)
        // findCell finds the first cell with that text. A missing text gives null, and the test
        // fails there with an exception rather than a clean assertion.
        listOf("May", "June", "Office", "Salary", "Rent").forEach { assertEquals(it, sheet.findCell(it).contents) }

        val csv = File(export.findViewById<TextView>(R.id.openCSVFile).text.toString())
        export.findViewById<View>(R.id.exportCSV).performClick()
        await { export.findViewById<View>(R.id.openCSVFile).isShown }
        val usd = export.getString(R.string.finance_currency_usd)
        assertEquals("\uFEFFDate,Time,Creator,Transaction date,Transaction time,Expense ($usd),Income ($usd),Category,Description,Source,Tags,Member", csv.readLines()[0])
        // After the header line, exactly one row per transaction is expected: three in all.
        val rows = csv.readLines().drop(1)
        assertEquals(3, rows.size)
        // Fields are quoted. Office has expense "50.0" and income "0", while May below has expense
        // "0" and income "300.0".
        assertTrue(rows.any { it.contains("\"50.0\",\"0\",\"Rent\",\"Office\"") })
        assertTrue(rows.any { it.contains("\"0\",\"300.0\",\"Salary\",\"May\"") })
    }

    /**
     * A transaction without an amount and a category without a title are refused on their screens, which stay open.
     */
    @Test
    fun anEmptyAmountOrTitleIsRefused() {
        signIn("alice")
        val home = newLedger("Cash")
        // An empty amount under the category titled by R.string.other, which record must find in
        // the new ledger's spinner before it fills the form.
        val form = record(home, false, "", "Lunch", home.getString(R.string.other))
        assertEquals(form.getString(R.string.finance_req_amount), form.findViewById<TextView>(R.id.amount).error?.toString())
        assertFalse(form.isFinishing)

        val categories = shortcut(home, "FINANCE_CATEGORIES")
        shadowOf(categories).clickMenuItem(R.id.add)
        val category = next(categories)
        // Pressing next with the title left empty must put the title error on the field and keep
        // the screen open.
        shadowOf(category).clickMenuItem(R.id.next)
        assertEquals(category.getString(R.string.entity_req_title), category.findViewById<EditText>(R.id.title).error?.toString())
        assertFalse(category.isFinishing)
        // Neither refused form stored a transaction.
        assertTrue(runBlocking { db.transactionDao().getAll(ledger.peerId) }.isEmpty())
    }
}
