package link.zamin.balonet

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import im.actor.core.Awaits
import im.actor.core.modules.wallet.controller.WalletPickContactFragment
import im.actor.core.modules.wallet.storage.WalletStorage
import im.actor.sdk.R
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.next
import link.zamin.balonet.StartRunner.texts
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
 * The wallet from the program's start: the accounts that the server holds, a charge through the
 * payment gateway, and a transfer to a contact.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WalletTest : SignedInStart() {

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
        await { balances().values.single() == 5000L }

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
        await { balances().values.single() == 3000L }

        signIn("bob")
        await { balances().values.single() == 2000L }
    }
}
