package link.zamin.balonet

import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import im.actor.core.Awaits
import im.actor.core.api.ApiGroupType
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.entity.Transaction
import im.actor.core.modules.finance.storage.FinanceStorage
import im.actor.sdk.R
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Ledger groups from the program's start: what one member records, another sees.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class LedgerTest : SignedInStart() {

    private val db get() = FinanceStorage.getDatabase()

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
        await { home.findViewById<RecyclerView>(R.id.collection)?.adapter?.itemCount == 4 }
        val list = home.findViewById<RecyclerView>(R.id.collection)
        assertTrue(texts(home).containsAll(listOf("Office", "June")))
        list.scrollToPosition(3)
        await { texts(home).contains("May") }
        val income = home.findViewById<PieChart>(R.id.financePC)
        assertEquals(listOf("Salary" to 500f), income.data.dataSet.entries.map { it.label to it.value })
        assertTrue(texts(home).contains("50 " + home.getString(R.string.finance_currency_usd)))
    }
}
