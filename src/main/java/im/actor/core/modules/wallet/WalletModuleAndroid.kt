/*
 * Keeps the locally stored wallet accounts in step with server pushes and wraps the wallet RPCs as
 * promises for the screens. Of all updates, only UpdateWalletChanged is accepted, and each one
 * replaces the stored account list with the update's accounts. The message and conversation hooks
 * of ProcessorModule are no-ops here, and delete wipes the whole wallet database. Each RPC wrapper
 * goes through api(), and many then map the response down to a single field, such as a reference,
 * a URL or a QR string.
 */
package im.actor.core.modules.wallet

import android.app.Activity
import im.actor.core.api.ApiUserOutPeer
import im.actor.core.api.ApiWalletAccount
import im.actor.core.api.rpc.*
import im.actor.core.api.updates.UpdateWalletChanged
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.storage.WalletStorage
import im.actor.core.network.parser.Request
import im.actor.core.network.parser.Response
import im.actor.core.network.parser.Update
import im.actor.runtime.Runtime
import im.actor.runtime.promise.Promise

class WalletModuleAndroid(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {
    /**
     * Fetches the database through WalletStorage.getDatabase() on every call rather than caching
     * it in a field.
     */
    private fun db():WalletStorage{
        return WalletStorage.getDatabase()
    }
    /**
     * This is the only update type the module claims, so handleUpdate below can cast without
     * checking.
     */
    override fun isSupportedUpdate(update: Update?): Boolean {
        return update is UpdateWalletChanged
    }

    override fun handleUpdate(update: Update) {
        super.handleUpdate(update)
        // Deletes before inserting so that accounts missing from the new update do not survive. If
        // the update carries an empty list, the table ends up empty.
        db().walletAccountDao().delete()
        db().walletAccountDao().insertOrUpdate((update as UpdateWalletChanged).accounts.map {
            // Copies the API account field by field, in the constructor's positional order.
            // Reordering either side would silently swap values such as balance and status.
            WalletAccountModel(it.tenantName,it.tenantCode,it.username,it.accountNumber,it.currencyCode,it.status,it.balance,it.description,it.type)
        })
    }

    /**
     * Returning false keeps this module out of conductor handling for every peer.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean {
        return false
    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) = Unit

    override fun updateMessages(
        peer: Peer,
        messages: MutableList<Message>,
        type: ChangeType
    ) = Unit

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) = Unit
    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String) = Unit

    /**
     * Ignores peer and deletes the entire wallet database, not just data tied to one chat.
     */
    override fun delete(peer: Peer?) {
        db().delete()
    }

    /**
     * The wallet adds no shortcuts to any group screen.
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        return arrayOf()
    }

    // The wallet's server calls; the screens reach them as moduleContext.walletModule and act on
    // their answers in place, so each answer arrives on the main thread.

    private fun <T : Response> api(request: Request<T>): Promise<T> = Promise { resolver ->
        context().actorApi.request(request).after { result, error ->
            Runtime.postToMainThread { if (error != null) resolver.error(error) else resolver.result(result) }
        }
    }

    /**
     * The custom getter sends a fresh request on every read, so each access returns a new promise.
     */
    val walletUserInfo: Promise<ResponseWalletUserInfo>
        get() = api(RequestWalletUserInfo())

    fun setWalletUserInfo(firstName: String, lastName: String, nationalCode: String, shebaCode: String,
                          cardNumber: String): Promise<ResponseSetWalletUserInfo> =
        api(RequestSetWalletUserInfo(firstName, lastName, nationalCode, shebaCode, cardNumber))

    /**
     * Both arguments are sent as given; any birth date format is left to the server.
     */
    fun startAuthentication(nationalCode: String, birthDate: String): Promise<ResponseWalletStartAuthentication> =
        api(RequestWalletStartAuthentication(nationalCode, birthDate))

    fun checkPersonalInfo(serial: String): Promise<ResponseCheckPersonalInfo> = api(RequestCheckPersonalInfo(serial))

    fun checkAuthentication(): Promise<ResponseCheckAuthentication> = api(RequestCheckAuthentication())

    /**
     * The URL of the bank's payment page for the charge; the gateway returns to callbackUrl.
     */
    fun newWalletCharge(tenantCode: String, username: String, amount: Long, callbackUrl: String): Promise<String> =
        api(RequestWalletCharge(tenantCode, username, amount, callbackUrl)).map { it.paymentUrl }

    /**
     * Resolves to only the QR string from the response.
     */
    fun getWalletQRCode(currencyCode: String): Promise<String> = api(RequestWalletQRCode(currencyCode)).map { it.qrCode }

    /**
     * Resolves to the full name of the user the QR code belongs to; a null qrCode is sent as is.
     */
    fun getUserInfoByQRCode(qrCode: String?): Promise<String> = api(RequestUserInfoByQRCode(qrCode)).map { it.fullName }

    /**
     * The transfers answer the reference (transaction number) of the transfer.
     */
    fun transferByQRCode(tenantCode: String, username: String, amount: Long, qrCode: String?, desc: String,
                         rid: Long): Promise<String> =
        api(RequestWalletTransferByQRCode(tenantCode, username, amount, qrCode, desc, rid)).map { it.reference }

    /**
     * Resolves to the transfer reference, like the other transfers. The caller supplies rid with
     * the request.
     */
    fun transferByUser(tenantCode: String, username: String, amount: Long, toUserPeer: ApiUserOutPeer, desc: String,
                       currencyCode: String, rid: Long): Promise<String> =
        api(RequestWalletTransferByUser(tenantCode, username, amount, toUserPeer, desc, currencyCode, rid)).map { it.reference }

    /**
     * Unlike the other transfers, it takes no tenant or username, only the destination account
     * number.
     */
    fun transferToBank(accountNumber: String, amount: Long, desc: String, rid: Long): Promise<String> =
        api(RequestWalletTransferToBank(accountNumber, amount, desc, rid)).map { it.reference }

    /**
     * Returns the whole response for paging by offset and limit. The date range, voucher number
     * and type list default to no filter (nulls and an empty list), while the three include flags
     * are nullable and passed through unchanged.
     */
    fun getWalletTransactionsEx(offset: Long, limit: Long, accountNumber: String, ascending: Boolean,
                                includeDone: Boolean?, includePending: Boolean?, includeCanceled: Boolean?,
                                startDate: Long? = null, endDate: Long? = null, voucherNumber: String? = null,
                                transactionTypes: List<String> = listOf()): Promise<ResponseWalletTransactionsEx> =
        api(RequestWalletTransactionsEx(offset, limit, accountNumber, ascending, includeDone, includePending,
            includeCanceled, startDate, endDate, voucherNumber, transactionTypes))

    /**
     * Sends all limits and dates through unchanged and resolves to only the new voucher's
     * reference.
     */
    fun createVoucher(title: String, description: String, maximumUsage: Long?, fromEffectiveDate: Long?,
                      toEffectiveDate: Long?, sumAmountTarget: Long?, amounts: List<Long>, currencyCode: String,
                      maxAmount: Long?, minAmount: Long?, accountNumber: String): Promise<String> =
        api(RequestCreateVoucher(title, description, maximumUsage, fromEffectiveDate, toEffectiveDate,
            sumAmountTarget, amounts, currencyCode, maxAmount, minAmount, accountNumber)).map { it.reference }

    /**
     * Pages vouchers by offset and limit. Every filter is nullable and passed through as given.
     */
    fun getVouchers(offset: Long, limit: Long, reference: String?, name: String?, fromCreateDate: Long?,
                    toCreateDate: Long?, accountNumber: String?): Promise<ResponseVouchers> =
        api(RequestVouchers(offset, limit, reference, name, fromCreateDate, toCreateDate, accountNumber))

    fun getVoucher(reference: String): Promise<ResponseGetVoucher> = api(RequestGetVoucher(reference))

    fun getInfoByQrCode(reference: String): Promise<ResponseGetInfoByQrCode> = api(RequestGetInfoByQrCode(reference))

    fun changeVoucherStatus(reference: String, state: String): Promise<ResponseBool> =
        api(RequestChangeVoucherStatus(reference, state))

    /**
     * The wallet accounts of a group (accounts of a third party), made with createThirdAccount.
     */
    fun getThirdAccounts(groupId: Long): Promise<List<ApiWalletAccount>> =
        api(RequestGetThirdAccounts(groupId)).map { it.accounts }

    /**
     * Creates an account in the group that getThirdAccounts then lists.
     */
    fun createThirdAccount(groupId: Long, name: String, currencyCode: String, description: String): Promise<ResponseCreateThirdAccount> =
        api(RequestCreateThirdAccount(groupId, name, currencyCode, description))

    /**
     * Identifies the account only by groupId.
     */
    fun closeAccount(groupId: Long): Promise<ResponseBool> = api(RequestCloseAccount(groupId))

    fun changeAccountDescription(accountNumber: String, description: String): Promise<ResponseBool> =
        api(RequestChangeAccountDescription(accountNumber, description))
}
