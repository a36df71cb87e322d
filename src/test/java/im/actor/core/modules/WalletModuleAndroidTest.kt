/*
 * Checks the wallet module against a StubServer. Accounts in WalletStorage appear only once the
 * server pushes UpdateWalletChanged, and each update replaces the whole list. Charges and
 * transfers go through the module's RPCs and are checked against the balance. Waiting idles
 * Robolectric's main looper between checks, and the promise helper waits the same way, so
 * callbacks posted to the main thread get to run. Users sign in through username auth with the
 * code that the stub recorded.
 */
package im.actor.core.modules

import android.os.Looper
import im.actor.core.Configuration
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.api.ApiWalletAccount
import im.actor.core.api.updates.UpdateWalletChanged
import im.actor.core.modules.wallet.storage.WalletStorage
import im.actor.core.network.RpcException
import im.actor.runtime.promise.Promise
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The wallet accounts come only from the server's UpdateWalletChanged, which the messenger hands
 * to the wallet module.
 */
@RunWith(RobolectricTestRunner::class)
class WalletModuleAndroidTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer(0)
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.port)
    }

    @After
    fun stop() {
        System.clearProperty(Configuration.ENDPOINT_SETTING)
        server.close()
    }

    /**
     * Up to 1000 rounds of 10 ms each, idling the main looper every round; if the condition still
     * fails, the test fails with "timed out".
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 1000) {
            if (condition()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    /**
     * The after callback records the result or the error. An error is rethrown, and a null result
     * with no error fails on result!!.
     */
    private fun <T> await(promise: Promise<T>): T {
        val done = AtomicBoolean()
        var result: T? = null
        var error: Exception? = null
        promise.after { r, e -> result = r; error = e; done.set(true) }
        await { done.get() }
        error?.let { throw it }
        return result!!
    }

    /**
     * Signs out first, so one test can sign in as bob and then as alice; returns that user's uid.
     */
    private fun signIn(name: String): Int {
        val messenger = ActorSDKMessenger.messenger()
        if (messenger.isLoggedIn) messenger.signOut()
        await(messenger.requestStartUsernameAuth(name))
        await(messenger.validateCode(server.getSentCode(name)))
        return messenger.myUid()
    }

    /**
     * Sorted by account number, so comparisons do not depend on storage order.
     */
    private fun accounts() = runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() }
        .map { it.accountNumber to it.balance }.sortedBy { it.first }

    /**
     * Only the account number and the balance vary between accounts.
     */
    private fun account(number: String, balance: Long) =
        ApiWalletAccount("T1", "alice", number, "IRR", "ACTIVE", balance, "Tenant", "main", "PERSONAL")

    @Test
    fun walletUpdatesFromTheServerReplaceTheAccounts() {
        val messenger = ActorSDKMessenger.messenger()
        await(messenger.requestStartUsernameAuth("alice"))
        await(messenger.validateCode(server.getSentCode("alice")))

        server.sendUpdate(messenger.myUid(), UpdateWalletChanged(listOf(account("1001", 500L), account("1002", 0L))))
        await { accounts() == listOf("1001" to 500L, "1002" to 0L) }

        // The second update lists only 1002, so 1001 disappears: updates replace the accounts
        // rather than merge into them.
        server.sendUpdate(messenger.myUid(), UpdateWalletChanged(listOf(account("1002", 70L))))
        await { accounts() == listOf("1002" to 70L) }
    }

    @Test
    fun aChargeCountsOnceThePaymentIsDoneAndTransfersStayWithinTheBalance() {
        val bob = signIn("bob")
        signIn("alice")
        val wallet = ActorSDKMessenger.messenger().moduleContext.walletModule
        val own = { runBlocking { WalletStorage.getDatabase().walletAccountDao().getAll() } }
        // An update replaces the accounts, so they are read once, where they are found.
        var mine = own()
        await { mine = own(); mine.isNotEmpty() }
        val tenant = mine[0].tenantCode
        val toBob = ApiUserOutPeer(bob, server.getUser(bob).accessHash)
        // Expects an RpcException tagged NOT_ENOUGH_AMOUNT. A transfer that succeeds throws
        // AssertionError, which the catch does not take, so the test fails.
        val refused = { amount: Long, rid: Long ->
            try {
                await(wallet.transferByUser(tenant, "alice", amount, toBob, "", "IRR", rid))
                throw AssertionError("not refused")
            } catch (e: RpcException) {
                assertEquals("NOT_ENOUGH_AMOUNT", e.tag)
            }
        }

        // A charge of 5000 returns a payment URL; until it is paid, a 2000 transfer is refused, so
        // an unpaid charge adds nothing.
        val payUrl = await(wallet.newWalletCharge(tenant, "alice", 5000L, "app:"))
        refused(2000L, 1L)
        // The charge id is taken as the last path segment of the payment URL.
        server.wallet.markChargePaid(payUrl.substringAfterLast('/'))
        await { own().map { it.username to it.balance } == listOf("alice" to 5000L) }

        // 6000 exceeds the 5000 balance and is refused; 2000 then goes through, leaving 5000 −
        // 2000 = 3000. Each transfer uses its own random id.
        refused(6000L, 2L)
        await(wallet.transferByUser(tenant, "alice", 2000L, toBob, "", "IRR", 3L))
        await { own().map { it.username to it.balance } == listOf("alice" to 3000L) }
    }
}
