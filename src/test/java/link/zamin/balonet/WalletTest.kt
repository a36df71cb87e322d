/*
 * Robolectric tests of the wallet screens: each signs users in, acts on the server's wallet
 * directly (opening accounts, marking charges paid, accepting an identity) and drives the screens
 * from the root's drawer. Balances are read from the local WalletStorage database through
 * balances(), a map from account number to balance in the order the DAO lists them, and not from
 * the views. The database lasts for the whole process and holds the accounts of whoever signed in
 * last. So forgetAccounts empties it before each test, and after a switch of user the tests wait
 * on the stored usernames or balances. A charge adds to a balance only once it is marked paid.
 */
package link.zamin.balonet

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.woxthebox.draglistview.DragListView
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import im.actor.core.Awaits
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.entity.Peer
import im.actor.core.modules.wallet.controller.WalletPickContactFragment
import im.actor.core.modules.wallet.controller.TransactionFilterFragment
import im.actor.core.modules.wallet.controller.WalletTransactionsListExportPickerFragment
import im.actor.core.modules.wallet.storage.WalletStorage
import im.actor.runtime.android.AndroidContext
import im.actor.sdk.controllers.auth.AuthActivity
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.R
import im.actor.sdk.util.DecimalEditText
import im.actor.sdk.util.LayoutUtil
import java.io.File
import jxl.Workbook
import kotlinx.coroutines.runBlocking
import link.zamin.balonet.StartRunner.await
import link.zamin.balonet.StartRunner.find
import link.zamin.balonet.StartRunner.resume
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The wallet from the program's start: the accounts that the server holds, a charge through the
 * payment gateway, a transfer to a contact, and the identity check that a withdrawal waits for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class WalletTest : SignedInStart() {

    /**
     * The accounts that an earlier test left in the process's wallet storage go.
     */
    @Before
    fun forgetAccounts() {
        // The context is set here because this runs before any test has signed in, and the next
        // line reaches the database.
        AndroidContext.setContext(RuntimeEnvironment.getApplication())
        Awaits.off { WalletStorage.getDatabase().clearAllTables() }
    }

    /**
     * associate keeps insertion order, so keys.indexOf(account) gives the account's place in the
     * DAO's order; tests that click that adapter position rely on the list showing accounts in the
     * same order. A repeated account number would keep only its last balance.
     */
    private fun balances() = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }
        .associate { it.accountNumber to it.balance }

    /**
     * The wallet's list of accounts, from the root screen's drawer.
     */
    private fun wallet(): Activity {
        val root = root()
        // The drawer's wallet entry is fired through the menu, and next picks up the activity it
        // started.
        root.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.nav_wallet, 0)
        return next(root)
    }

    @Test
    fun theServersAccountsAreChargedOnlyOncePaid() {
        signIn("alice")
        // A newly signed-in user holds one account; the second one is opened on the server
        // afterward.
        await { balances().size == 1 }
        val savings = server.wallet.openAccount(messenger.myUid(), "IRR", "Savings")
        // The main account is whichever stored account is not the one just opened.
        val main = balances().keys.first { it != savings }
        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.adapter?.itemCount == 2 }
        assertTrue(texts(list).contains(list.getString(R.string.wallet_account_name, "Savings")))

        // The position comes from balances() order: with main listed second, position 1 is
        // clicked.
        accounts.findViewHolderForAdapterPosition(balances().keys.indexOf(main))!!.itemView.performClick()
        val tabs = next(list)
        StartRunner.touch(tabs.findViewById(R.id.walletOperationChargeLL))
        val charge = next(tabs)
        // The charge screen counts as ready once its wallet text is filled in.
        await { charge.findViewById<TextView>(R.id.walletPayQRWalletTV).text.isNotEmpty() }
        // the amount field spans its row
        val field = charge.findViewById<DecimalEditText>(R.id.walletChargeAmountET)
        StartRunner.touch(field)
        assertEquals((field.parent as View).width, field.width)
        // Each preset puts 1000 times the number in its id into the field: the 200 button gives
        // 200000. The last press, 2000, leaves 2000000, the sum the balance reaches after payment
        // below.
        for ((preset, amount) in listOf(R.id.walletAmount200BT to 200000L, R.id.walletAmount500BT to 500000L,
                R.id.walletAmount1000BT to 1000000L, R.id.walletAmount2000BT to 2000000L)) {
            StartRunner.touch(charge.findViewById(preset))
            assertEquals(amount, charge.findViewById<DecimalEditText>(R.id.walletChargeAmountET).value.toLong())
        }
        StartRunner.touch(charge.findViewById(R.id.walletChargeBT))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The gateway is started on the application, not on the charge activity, so the
        // application's queue is polled.
        val started = shadowOf(RuntimeEnvironment.getApplication())
        await { started.peekNextStartedActivity() != null }
        val gateway = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, gateway.action)
        // Until the server records payment the balance stays 0.
        assertEquals(0L, balances()[main])

        // The server knows the charge by the last path segment of the gateway URI.
        server.wallet.markChargePaid(gateway.data.toString().substringAfterLast('/'))
        await { balances()[main] == 2000000L }
        // the payment page's return address opens the app
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(charge.getString(R.string.app_brand_name) + ":")).addCategory(Intent.CATEGORY_BROWSABLE)
        // The brand name used as a URI scheme must resolve to AuthActivity.
        assertEquals(AuthActivity::class.java.name, charge.packageManager.resolveActivity(back, 0)!!.activityInfo.name)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAccountsQRCodeShowsTheServersCodeForItsOwner() {
        signIn("alice")
        await { balances().size == 1 }
        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 1 }
        accounts.getChildAt(0).performClick()
        val tabs = next(list)
        tabs.findViewById<View>(R.id.walletOperationShowQRLL).performClick()
        val image = next(tabs).findViewById<ImageView>(R.id.walletShowQRIV)
        await { image.drawable is BitmapDrawable }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // ZXing reads the code back from the drawn pixels, so the test checks what the image
        // holds.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        // Resolving the decoded code through the wallet module must name its owner.
        assertEquals("alice", Awaits.await(messenger.moduleContext.walletModule.getUserInfoByQRCode(code)))
        // The copy button is on the same screen as the image, found through its root view.
        StartRunner.touch(image.rootView.findViewById(R.id.walletShowQRCopyBT))
        assertEquals(code, image.context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())

        // an account in another currency shows its own code, not the one shown before
        val toman = server.wallet.openAccount(messenger.myUid(), "IRT", "Toman")
        await { accounts.childCount == 2 }
        accounts.findViewHolderForAdapterPosition(balances().keys.indexOf(toman))!!.itemView.performClick()
        val tomans = next(list)
        tomans.findViewById<View>(R.id.walletOperationShowQRLL).performClick()
        val other = next(tomans).findViewById<ImageView>(R.id.walletShowQRIV)
        await { other.drawable is BitmapDrawable }
        StartRunner.touch(other.rootView.findViewById(R.id.walletShowQRCopyBT))
        // The copied text must equal the code the module gives for IRT, not the IRR code copied
        // before.
        assertEquals(Awaits.await(messenger.moduleContext.walletModule.getWalletQRCode("IRT")),
            other.context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aTransferToAContactMovesTheAmountAndOneAboveTheBalanceIsRefused() {
        // Bob signs in first so that he exists as a user alice can pick.
        signIn("bob")
        signIn("alice")
        await { balances().size == 1 }
        val tenant = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0].tenantCode
        // The charge is made through the module, and its URL's last segment identifies it to the
        // server.
        val pay = Awaits.await(messenger.moduleContext.walletModule.newWalletCharge(tenant, "alice", 5000, "app:"))
        server.wallet.markChargePaid(pay.substringAfterLast('/'))
        await { balances().values.toList() == listOf(5000L) }

        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 1 }
        accounts.getChildAt(0).performClick()
        val tabs = next(list)
        StartRunner.touch(tabs.findViewById(R.id.walletOperationTransferLL))
        val transfer = next(tabs)
        transfer.findViewById<View>(R.id.walletOprContactLL).performClick()
        // The contact sheet is a child fragment of a top-level one, so the lookup goes one level
        // down.
        val pickers = { (transfer as FragmentActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments } }
        await { pickers().any { it is WalletPickContactFragment } }
        val sheet = pickers().filterIsInstance<WalletPickContactFragment>().single()
        // The first row is tapped only once bob is shown in the sheet's window.
        await { shown(sheet.dialog!!.window!!.decorView).contains("bob") }
        val contacts = sheet.requireView().findViewById<RecyclerView>(R.id.collection)
        contacts.getChildAt(0).performClick()
        await { transfer.findViewById<TextView>(R.id.walletOprTransferContactName).text == "bob" }

        transfer.findViewById<EditText>(R.id.walletOprTransferPayAmountET).setText("6000")
        menu(transfer, R.id.next)
        // 6000 exceeds the balance of 5000, so a toast refuses it and nothing moves.
        assertEquals(transfer.getString(R.string.wallet_pay_qr_not_enough_credit), ShadowToast.getTextOfLatestToast())
        transfer.findViewById<EditText>(R.id.walletOprTransferPayAmountET).setText("2000")
        menu(transfer, R.id.next)
        // 5000 minus 2000 leaves 3000.
        await { balances().values.toList() == listOf(3000L) }

        // After bob signs in again, storage holds his account, which received the 2000.
        signIn("bob")
        await { balances().values.toList() == listOf(2000L) }
    }

    @Test
    fun aVoucherSentInAChatIsPaidByItsReceiver() {
        // signIn's result is kept as bob's id and later used as the chat peer.
        val bob = signIn("bob")
        await { balances().size == 1 }
        val bobsTenant = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0].tenantCode
        server.wallet.markChargePaid(Awaits.await(messenger.moduleContext.walletModule.newWalletCharge(bobsTenant, "bob", 9000, "app:"))
            .substringAfterLast('/'))
        await { balances().values.toList() == listOf(9000L) }
        signIn("alice")
        // Storage holds only alice's accounts once every row names her.
        await { runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }.all { it.username == "alice" } }
        // A message makes a chat with bob, which open can then find from the root.
        messenger.sendMessage(Peer.user(bob), "hi")
        val chat = open(root(), "bob")
        (chat.findViewById<View>(R.id.attachButton).parent as ViewGroup).getChildAt(2).performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val items = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet).getChildAt(0) as ListView
        items.performItemClick(items.getChildAt(1), 1, 1)
        val create = next(chat)
        create.findViewById<EditText>(R.id.createVoucherTitleET).setText("Lunch")
        StartRunner.touch(create.findViewById(R.id.createVoucherSelectiveRB))
        val amounts = create.findViewById<DragListView>(R.id.createVoucherSelectiveDLV).recyclerView
        // Three amounts are added and the third is removed, leaving 3000 and 4000.
        for (amount in listOf("3000", "4000", "5000")) {
            create.findViewById<EditText>(R.id.createVoucherSelectivePriceET).setText(amount)
            StartRunner.touch(create.findViewById(R.id.createVoucherSelectiveAddBT))
        }
        await { amounts.childCount == 3 }
        StartRunner.touch(amounts.getChildAt(2).findViewById(R.id.selectPriceVoucherCloseIV))
        await { amounts.childCount == 2 }
        create.findViewById<View>(R.id.createVoucherCreateBT).performClick()
        await { create.isFinishing }
        // a user who signs out fails what is still pending
        await { texts(chat).contains("Lunch") && !StartRunner.pending(chat.findViewById(R.id.collection)) }

        signIn("bob")
        val bobsChat = open(root(), "alice")
        await { texts(bobsChat).contains("Lunch") }
        // the voucher's bubble, with its QR code, is taller than the list: a finger scrolls the pay button
        // into view, below the action bar, while the chat loads
        val payBT = bobsChat.findViewById<View>(R.id.voucherPayBT)
        // Each pass scrolls up 50 pixels and idles, until the button's top is more than 100 pixels
        // down the window.
        await {
            bobsChat.findViewById<RecyclerView>(R.id.collection).scrollBy(0, -50)
            StartRunner.idle()
            IntArray(2).also(payBT::getLocationInWindow)[1] > 100
        }
        StartRunner.touch(payBT)
        val pay = next(bobsChat)
        await { texts(pay).contains("Lunch") }
        menu(pay, R.id.next)
        // The drop of 3000, from 9000 to 6000, matches the first of the two amounts left.
        await { balances().values.toList() == listOf(6000L) }
    }
    @Test
    fun theAccountsTransactionsAreListedAndExportedToExcel() {
        // Bob is kept as the transfer's target.
        val bob = signIn("bob")
        signIn("alice")
        await { balances().isNotEmpty() }
        val wallet = messenger.moduleContext.walletModule
        val tenant = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0].tenantCode
        // a sum above the 32-bit range, common in rials
        server.wallet.markChargePaid(Awaits.await(wallet.newWalletCharge(tenant, "alice", 3_000_000_000, "app:")).substringAfterLast('/'))
        await { balances().values.toList() == listOf(3_000_000_000L) }
        // A transfer of 2000 to bob with the note rent; its returned reference matches the export
        // row later.
        val ref = Awaits.await(wallet.transferByUser(tenant, "alice", 2000, ApiUserOutPeer(bob, server.getUser(bob).accessHash), "rent", "IRR", 7L))

        // The storage grants let the export write its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 1 }
        accounts.getChildAt(0).performClick()
        val tabs = next(list) as FragmentActivity
        tabs.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // Two rows: the charge and the transfer.
        await { tabs.findViewById<RecyclerView>(R.id.walletTransactionsRV)?.adapter?.itemCount == 2 }
        assertTrue(texts(tabs).contains("rent"))
        // The large sum is expected as it looks after the same two formatters.
        assertTrue(texts(tabs).contains(im.actor.core.modules.form.util.Formatter.getSeparatedString(LayoutUtil.formatNumber("3000000000"), true)))

        tabs.findViewById<RecyclerView>(R.id.walletTransactionFilterRV).getChildAt(0).performClick()
        // Walks nested fragments at any depth, since the filter page is not at the top level.
        fun all(fs: List<Fragment>): List<Fragment> = fs + fs.flatMap { all(it.childFragmentManager.fragments) }
        val pages = { all(tabs.supportFragmentManager.fragments) }
        await { pages().any { it is TransactionFilterFragment } }
        val filter = pages().filterIsInstance<TransactionFilterFragment>().single().requireView()
        // Ticking the withdrawal box leaves only the transfer, the row with rent.
        filter.findViewById<CheckBox>(R.id.filterTransactionWithdrawCB).performClick()
        filter.findViewById<View>(R.id.transactionFilterDoneBT).performClick()
        await { tabs.findViewById<RecyclerView>(R.id.walletTransactionsRV).adapter?.itemCount == 1 && texts(tabs).contains("rent") }

        menu(tabs, R.id.exportVouchersExcel)
        val sheets = { tabs.supportFragmentManager.fragments }
        await { sheets().any { it is WalletTransactionsListExportPickerFragment } }
        val picker = sheets().filterIsInstance<WalletTransactionsListExportPickerFragment>().single().requireView()
        // Saving shows the written file's path, which the test reads.
        picker.findViewById<View>(R.id.walletVoucherExportPickerExcelSaveBT).performClick()
        val path = picker.findViewById<TextView>(R.id.walletVoucherExportPickerPathExcelTV)
        await { path.text.isNotEmpty() }
        val sheet = Workbook.getWorkbook(File(path.text.toString())).getSheet(0)
        // Rows from index 2 on are searched; exactly one must hold the transfer's reference in
        // column 0.
        val row = (2 until sheet.rows).single { sheet.getCell(0, it).contents == ref }
        // Column 4 must hold the withdrawal type and column 7 the other party, bob.
        assertEquals(listOf(tabs.getString(R.string.wallet_type_WTD), "bob"), listOf(sheet.getCell(4, row).contents, sheet.getCell(7, row).contents))
    }

    /**
     * Taps the dialog's view that shows the text.
     */
    private fun tap(dialog: android.app.Dialog, text: String) =
        find(dialog.window!!.decorView) { it is TextView && it.text.toString() == text }.performClick()

    @Test
    fun theIdentityCheckOnceApprovedUnlocksAWithdrawalToARegisteredBankAccount() {
        val alice = signIn("alice")
        await { balances().size == 1 }
        val tenant = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0].tenantCode
        server.wallet.markChargePaid(Awaits.await(messenger.moduleContext.walletModule.newWalletCharge(tenant, "alice", 5000, "app:"))
            .substringAfterLast('/'))
        await { balances().values.toList() == listOf(5000L) }
        val app = RuntimeEnvironment.getApplication()
        // Camera, audio and storage grants, with the camera feature on the next line, serve the
        // check's photo and video steps.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, *PermissionDisclosureActivity.READ_WRITE_PERMISSION.toTypedArray())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 1 }
        accounts.getChildAt(0).performClick()
        val tabs = next(list)
        // Each call touches the withdraw entry and returns the dialog that follows.
        val withdraw = {
            StartRunner.touch(tabs.findViewById(R.id.walletOperationWithdrawLL))
            ShadowDialog.getLatestDialog()
        }
        // Before the check, the withdraw dialog offers the identity check; the entry with that
        // text starts it.
        tap(withdraw(), tabs.getString(R.string.wallet_authentication))

        val check = next(tabs)
        // step waits for a view to exist and returns it; nextStep waits until the next button is
        // enabled and presses it.
        val step = { id: Int -> await { check.findViewById<View>(id) != null }; check.findViewById<View>(id) }
        val nextStep = { await { check.findViewById<View>(R.id.txtNext).isEnabled }; check.findViewById<View>(R.id.txtNext).performClick() }
        // The first two pages need only the next button.
        nextStep()
        nextStep()
        (step(R.id.nationalCodeEditText) as EditText).setText("0012345678")
        step(R.id.layTextDate).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        nextStep()
        (step(R.id.serialNationalCartEditText) as EditText).setText("1234567890")
        nextStep()
        step(R.id.btnCapturePicture).performClick()
        nextStep()
        step(R.id.btnCaptureVideo).performClick()
        nextStep()
        // The review notice is compared after the same number formatting the screen applies.
        val review = LayoutUtil.formatNumber(check.getString(R.string.wallet_authentication_in_progress_info))
        await { texts(check).contains(review) }
        // Approval happens on the server; the check is then closed and the operations screen
        // resumed, so the next withdraw asks afresh.
        server.wallet.acceptIdentity(alice)
        check.finish()
        resume(tabs)

        // After approval the same entry reports success instead of starting a check.
        tap(withdraw(), tabs.getString(R.string.wallet_authentication))
        await { ShadowToast.getTextOfLatestToast() == tabs.getString(R.string.wallet_authentication_success) }
        // once checked, the account's QR code shows among the operations, and a voucher is made to receive
        resume(tabs)
        StartRunner.touch(tabs.findViewById(R.id.walletOperationShowQRLL))
        assertTrue(next(tabs).findViewById<View>(R.id.walletShowQRIV).isShown)
        StartRunner.touch(tabs.findViewById(R.id.walletOperationReceiveLL))
        assertTrue(next(tabs).findViewById<View>(R.id.createVoucherTitleET).isShown)
        // The returned dialog is not used here; the national-code screen that opens is.
        withdraw()
        val nationalCode = next(tabs)
        val codeDialog = ShadowDialog.getLatestDialog()
        codeDialog.findViewById<EditText>(R.id.walletAuthNationalCodeET).setText("0012345678")
        codeDialog.findViewById<View>(R.id.walletAuthSendIV).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { nationalCode.isFinishing }
        // Its result is handed to the operations screen by hand, which then starts the bank
        // screen.
        shadowOf(tabs).receiveResult(nationalCode.intent, shadowOf(nationalCode).resultCode, shadowOf(nationalCode).resultIntent)
        val bank = next(tabs)
        await { bank.findViewById<View>(R.id.walletOprWithdrawRegisterAccountBT).isShown }
        bank.findViewById<View>(R.id.walletOprWithdrawRegisterAccountBT).performClick()
        val sheba = ShadowDialog.getLatestDialog()
        sheba.findViewById<EditText>(R.id.walletShebaET).setText("IR123456789012345678901234")
        sheba.findViewById<View>(R.id.walletShebaSendBT).performClick()
        // Once registered, the IBAN shows on the bank screen.
        await { texts(bank).contains("IR123456789012345678901234") }
        bank.findViewById<EditText>(R.id.walletOprWithdrawAmountDET).setText("2000")
        menu(bank, R.id.next)
        // 5000 minus 2000 leaves 3000.
        await { balances().values.toList() == listOf(3000L) }

        // the next user signed in on the device has his identity checked anew
        signIn("bob")
        // Storage holds only bob's accounts once every row names him.
        await { runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }.all { it.username == "bob" } }
        val bobs = operations()
        StartRunner.touch(bobs.findViewById(R.id.walletOperationWithdrawLL))
        assertTrue(shown(ShadowDialog.getLatestDialog().window!!.decorView).contains(bobs.getString(R.string.wallet_operation_withdraw_auth_error)))
    }

    /**
     * The operations of the signed-in user's only account, opened from the wallet's list.
     */
    private fun operations(): Activity {
        val list = wallet()
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 1 }
        accounts.getChildAt(0).performClick()
        return next(list)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aVoucherIsPaidByItsQRCodeScannedFromItsDetail() {
        signIn("bob")
        await { balances().size == 1 }
        val bobs = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }[0]
        server.wallet.markChargePaid(Awaits.await(messenger.moduleContext.walletModule.newWalletCharge(bobs.tenantCode, "bob", 9000, "app:"))
            .substringAfterLast('/'))
        await { balances().values.toList() == listOf(9000L) }
        signIn("alice")
        await { runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }.all { it.username == "alice" } }
        // A voucher of 3000 drawn on alice's only account.
        Awaits.await(messenger.moduleContext.walletModule.createVoucher("Lunch", "", null, null, null, null, listOf(3000L), "IRR",
            null, null, balances().keys.single()))
        val vouchers = operations()
        // The third tab lists the vouchers.
        vouchers.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        await { vouchers.findViewById<RecyclerView>(R.id.walletVouchersRV)?.childCount == 1 }
        vouchers.findViewById<RecyclerView>(R.id.walletVouchersRV).getChildAt(0).performClick()
        val image = next(vouchers).findViewById<ImageView>(R.id.voucherDetailQrIV)
        await { image.drawable is BitmapDrawable }

        signIn("bob")
        // The wait on 9000 confirms storage now holds bob's account.
        await { balances().values.toList() == listOf(9000L) }
        val tabs = operations()
        StartRunner.touch(tabs.findViewById(R.id.walletOperationPayByScanLL))
        val scan = next(tabs)
        // The scanner's camera request is taken off the queue and answered with the QR bitmap from
        // alice's voucher detail as the data extra.
        val camera = shadowOf(scan).nextStartedActivityForResult.intent
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", (image.drawable as BitmapDrawable).bitmap))
        val pay = next(scan)
        await { texts(pay).contains("Lunch") }
        menu(pay, R.id.next)
        // 9000 minus the voucher's 3000 leaves 6000.
        await { balances().values.toList() == listOf(6000L) }
    }

    @Test
    fun anAccountRenamedFromTheWalletListShowsItsNewName() {
        signIn("alice")
        await { balances().size == 1 }
        server.wallet.openAccount(messenger.myUid(), "IRR", "Savings")
        val list = wallet() as FragmentActivity
        val accounts = list.findViewById<RecyclerView>(R.id.walletManagementAccountsRV)
        await { accounts.childCount == 2 }
        // The Savings row is picked by its shown text, not by position.
        val savings = (0 until 2).map { accounts.getChildAt(it) }.single { shown(it).contains(list.getString(R.string.wallet_account_name, "Savings")) }
        savings.findViewById<View>(R.id.walletAccountItemMoreIV).performClick()
        StartRunner.idle()
        // The row's more icon opens a popup list, whose first item opens the title editor found by
        // its tag.
        val items = find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView) { it is ListView } as ListView
        items.performItemClick(items.getChildAt(0), 0, 0)
        val title = { list.supportFragmentManager.findFragmentByTag("WalletAccountsListEditTitleFragment")?.view?.findViewById<EditText>(R.id.accountEditTitleTIE) }
        // The editor is filled with the current name before it is changed.
        await { title()?.text.toString() == "Savings" }
        title()!!.setText("Rent")
        list.supportFragmentManager.findFragmentByTag("WalletAccountsListEditTitleFragment")!!.requireView().findViewById<View>(R.id.doneIV).performClick()
        await { texts(list).contains(list.getString(R.string.wallet_account_name, "Rent")) }
    }
}
