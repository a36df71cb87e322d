package link.zamin.balonet

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.tabs.TabLayout
import im.actor.core.Awaits
import im.actor.core.Configuration
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.entity.Transaction
import im.actor.core.modules.finance.storage.FinanceStorage
import im.actor.sdk.R
import im.actor.sdk.controllers.root.RootActivity
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.collect
import link.zamin.balonet.StartRunner.launch
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * Ledger groups from the program's start: what one member records, another sees.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LedgerTest {

    private lateinit var server: StubServer
    private val messenger get() = ActorSDKMessenger.messenger()
    private val db get() = FinanceStorage.getDatabase()

    @Before
    fun startServer() {
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
    }

    @After
    fun stopServer() {
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    private fun signIn(name: String): Int {
        if (messenger.isLoggedIn) messenger.signOut()
        Awaits.await(messenger.requestStartUsernameAuth(name))
        Awaits.await(messenger.validateCode(server.getSentCode(name)))
        return messenger.myUid()
    }

    /**
     * The root screen on its chat list, reached from the launcher by the signed-in user.
     */
    private fun root(): Activity {
        var activity = launch()
        while (activity !is RootActivity) {
            activity.findViewById<View>(R.id.skipBtn)?.performClick()
            val current = activity
            await { current.isFinishing }
            activity = next(current)
        }
        val root = activity
        root.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        await { texts(root).contains(root.getString(R.string.home)) }
        return root
    }

    /**
     * Taps the chat list's row that shows the title; returns the screen that opens.
     */
    private fun open(root: Activity, title: String): Activity {
        val list = root.findViewById<RecyclerView>(R.id.collection)
        await { texts(root).contains(title) }
        for (i in 0 until list.childCount) {
            val shown = ArrayList<String>()
            collect(list.getChildAt(i), shown)
            if (shown.contains(title)) list.getChildAt(i).performClick()
        }
        return next(root)
    }

    @Test
    fun aMemberSeesTheLedgersTransactionsTotalledByCategory() {
        val bob = signIn("bob")
        signIn("alice")
        val finance = messenger.financeModule
        val ledger = Peer.group(Awaits.await(messenger.createGroup("Books", null, intArrayOf(bob), ApiGroupType.FINANCE, null, null, null)))
        finance.addCategory(ledger, Tag("Salary", null, Tag.Type.CAT_IN, 1))
        finance.addCategory(ledger, Tag("Rent", null, Tag.Type.CAT_OUT, 2))
        Awaits.await { runBlocking { db.categoryDao().getAllWithType(ledger.peerId, Tag.Type.CAT_OUT) }.isNotEmpty() }
        val salary = runBlocking { db.categoryDao().getAllWithType(ledger.peerId, Tag.Type.CAT_IN) }[0].randomId
        val rent = runBlocking { db.categoryDao().getAllWithType(ledger.peerId, Tag.Type.CAT_OUT) }[0].randomId
        finance.addTransaction(ledger, Transaction(1000, TransactionContent.Type.IN, "May", 300.0, salary, null, null, null, null))
        finance.addTransaction(ledger, Transaction(2000, TransactionContent.Type.IN, "June", 200.0, salary, null, null, null, null))
        Awaits.await(finance.setCurrency(ledger, Currency.USD))
        finance.addTransaction(ledger, Transaction(3000, TransactionContent.Type.OUT, "Office", 50.0, rent, null, null, null, null))
        Awaits.await { runBlocking { db.transactionDao().getAll(ledger.peerId) }.size == 3 }

        signIn("bob")
        Awaits.off { db.clearAllTables() }
        val home = open(root(), "Books")
        assertEquals("im.actor.core.modules.finance.controller.FinanceActivity", home.javaClass.name)
        val list = home.findViewById<RecyclerView>(R.id.collection)
        await { list.adapter!!.itemCount == 4 }
        assertTrue(texts(home).containsAll(listOf("Office", "June")))
        list.scrollToPosition(3)
        await { texts(home).contains("May") }
        val income = home.findViewById<PieChart>(R.id.financePC)
        assertEquals(listOf("Salary" to 500f), income.data.dataSet.entries.map { it.label to it.value })
        assertTrue(texts(home).contains("50 " + home.getString(R.string.finance_currency_usd)))
    }
}
