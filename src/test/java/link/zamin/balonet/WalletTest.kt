package link.zamin.balonet

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import im.actor.core.Awaits
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.entity.Peer
import im.actor.core.modules.wallet.controller.WalletPickContactFragment
import im.actor.core.modules.wallet.controller.TransactionFilterFragment
import im.actor.core.modules.wallet.controller.WalletTransactionsListExportPickerFragment
import im.actor.core.modules.wallet.storage.WalletStorage
import im.actor.runtime.android.AndroidContext
import im.actor.sdk.R
import java.io.File
import jxl.Workbook
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The wallet from the program's start: the accounts that the server holds, a charge through the
 * payment gateway, and a transfer to a contact.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WalletTest : SignedInStart() {

    /**
     * The accounts that an earlier test left in the process's wallet storage go.
     */
    @Before
    fun forgetAccounts() {
        AndroidContext.setContext(RuntimeEnvironment.getApplication())
        Awaits.off { WalletStorage.getDatabase().clearAllTables() }
    }

    private fun balances() = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }
        .associate { it.accountNumber to it.balance }

    /**
     * The wallet's list of accounts, from the root screen's drawer.
     */
    private fun wallet(): Activity {
        val root = root()
        root.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.nav_wallet, 0)
        return next(root)
    }

    @Test
    fun theServersAccountsAreChargedOnlyOncePaid() {
        signIn("alice")
        await { balances().size == 1 }
        val savings = server.wallet.openAccount(messenger.myUid(), "IRR", "Savings")
        val main = balances().keys.first { it != savings }
        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.adapter?.itemCount == 2 }
        assertTrue(texts(list).contains(list.getString(R.string.wallet_account_name, "Savings")))

        accounts.findViewHolderForAdapterPosition(balances().keys.indexOf(main))!!.itemView.performClick()
        val tabs = next(list)
        tabs.findViewById<View>(R.id.walletOperationChargeLL).performClick()
        val charge = next(tabs)
        await { charge.findViewById<TextView>(R.id.walletPayQRWalletTV).text.isNotEmpty() }
        charge.findViewById<EditText>(R.id.walletChargeAmountET).setText("5000")
        charge.findViewById<View>(R.id.walletChargeBT).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication())
        await { started.peekNextStartedActivity() != null }
        val gateway = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, gateway.action)
        assertEquals(0L, balances()[main])

        server.wallet.markChargePaid(gateway.data.toString().substringAfterLast('/'))
        await { balances()[main] == 5000L }
    }

    @Test
    fun aTransferToAContactMovesTheAmountAndOneAboveTheBalanceIsRefused() {
        signIn("bob")
        signIn("alice")
        await { balances().size == 1 }
        val tenant = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0].tenantCode
        val pay = Awaits.await(messenger.moduleContext.walletModule.newWalletCharge(tenant, "alice", 5000, "app:"))
        server.wallet.markChargePaid(pay.substringAfterLast('/'))
        await { balances().values.toList() == listOf(5000L) }

        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 1 }
        accounts.getChildAt(0).performClick()
        val tabs = next(list)
        tabs.findViewById<View>(R.id.walletOperationTransferLL).performClick()
        val transfer = next(tabs)
        transfer.findViewById<View>(R.id.walletOprContactLL).performClick()
        val pickers = { (transfer as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments } }
        await { pickers().any { it is WalletPickContactFragment } }
        val sheet = pickers().filterIsInstance<WalletPickContactFragment>().single()
        await { shown(sheet.dialog!!.window!!.decorView).contains("bob") }
        val contacts = sheet.requireView().findViewById<RecyclerView>(R.id.collection)
        contacts.getChildAt(0).performClick()
        await { transfer.findViewById<TextView>(R.id.walletOprTransferContactName).text == "bob" }

        transfer.findViewById<EditText>(R.id.walletOprTransferPayAmountET).setText("6000")
        menu(transfer, R.id.next)
        assertEquals(transfer.getString(R.string.wallet_pay_qr_not_enough_credit), ShadowToast.getTextOfLatestToast())
        transfer.findViewById<EditText>(R.id.walletOprTransferPayAmountET).setText("2000")
        menu(transfer, R.id.next)
        await { balances().values.toList() == listOf(3000L) }

        signIn("bob")
        await { balances().values.toList() == listOf(2000L) }
    }

    @Test
    fun aVoucherSentInAChatIsPaidByItsReceiver() {
        val bob = signIn("bob")
        await { balances().size == 1 }
        val bobsTenant = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0].tenantCode
        server.wallet.markChargePaid(Awaits.await(messenger.moduleContext.walletModule.newWalletCharge(bobsTenant, "bob", 9000, "app:"))
            .substringAfterLast('/'))
        await { balances().values.toList() == listOf(9000L) }
        signIn("alice")
        await { runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }.all { it.username == "alice" } }
        messenger.sendMessage(Peer.user(bob), "hi")
        val chat = open(root(), "bob")
        (chat.findViewById<View>(R.id.attachButton).parent as ViewGroup).getChildAt(2).performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val items = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet).getChildAt(0) as ListView
        items.performItemClick(items.getChildAt(1), 1, 1)
        val create = next(chat)
        create.findViewById<EditText>(R.id.createVoucherTitleET).setText("Lunch")
        create.findViewById<EditText>(R.id.createVoucherFixedPriceET).setText("3000")
        create.findViewById<View>(R.id.createVoucherCreateBT).performClick()
        await { create.isFinishing }

        signIn("bob")
        val bobsChat = open(root(), "alice")
        await { texts(bobsChat).contains("Lunch") }
        bobsChat.findViewById<View>(R.id.voucherPayBT).performClick()
        val pay = next(bobsChat)
        await { texts(pay).contains("Lunch") }
        menu(pay, R.id.next)
        await { balances().values.toList() == listOf(6000L) }
    }
    @Test
    fun theAccountsTransactionsAreListedAndExportedToExcel() {
        val bob = signIn("bob")
        signIn("alice")
        await { balances().isNotEmpty() }
        val wallet = messenger.moduleContext.walletModule
        val tenant = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0].tenantCode
        server.wallet.markChargePaid(Awaits.await(wallet.newWalletCharge(tenant, "alice", 5000, "app:")).substringAfterLast('/'))
        await { balances().values.toList() == listOf(5000L) }
        val ref = Awaits.await(wallet.transferByUser(tenant, "alice", 2000, ApiUserOutPeer(bob, server.getUser(bob).accessHash), "rent", "IRR", 7L))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 1 }
        accounts.getChildAt(0).performClick()
        val tabs = next(list) as FragmentActivity
        tabs.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        await { tabs.findViewById<RecyclerView>(R.id.walletTransactionsRV)?.adapter?.itemCount == 2 }
        assertTrue(texts(tabs).contains("rent"))

        tabs.findViewById<RecyclerView>(R.id.walletTransactionFilterRV).getChildAt(0).performClick()
        fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }
        val pages = { all(tabs.supportFragmentManager.fragments) }
        await { pages().any { it is TransactionFilterFragment } }
        val filter = pages().filterIsInstance<TransactionFilterFragment>().single().requireView()
        filter.findViewById<CheckBox>(R.id.filterTransactionWithdrawCB).performClick()
        filter.findViewById<View>(R.id.transactionFilterDoneBT).performClick()
        await { tabs.findViewById<RecyclerView>(R.id.walletTransactionsRV).adapter?.itemCount == 1 && texts(tabs).contains("rent") }

        menu(tabs, R.id.exportVouchersExcel)
        val sheets = { tabs.supportFragmentManager.fragments }
        await { sheets().any { it is WalletTransactionsListExportPickerFragment } }
        val picker = sheets().filterIsInstance<WalletTransactionsListExportPickerFragment>().single().requireView()
        picker.findViewById<View>(R.id.walletVoucherExportPickerExcelSaveBT).performClick()
        val path = picker.findViewById<TextView>(R.id.walletVoucherExportPickerPathExcelTV)
        await { path.text.isNotEmpty() }
        val sheet = Workbook.getWorkbook(File(path.text.toString())).getSheet(0)
        assertEquals(listOf(ref), (2 until sheet.rows).map { sheet.getCell(0, it).contents }.filter { it == ref })
    }
}
