package im.actor.core.modules.wallet.util

import android.app.Activity
import android.content.Intent
import im.actor.core.api.ApiPair
import im.actor.core.api.ApiWalletTransaction
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.util.WalletConstants.Companion.AuthDoneStatus

/**
 * The wallet's screens. Each intent carries all of its screen's arguments (PARAM_1 the account
 * number and PARAM_2 the tenant code for an account's screens), so none is copied from the
 * current screen's extras.
 */
object WalletIntents : EntityIntents() {

    private fun route(activity: Activity, fragmentId: Int): Intent =
        Intent().setClassName(activity, "im.actor.core.modules.wallet.controller.RouterActivity").putExtra(FRAGMENT_ID, fragmentId)

    private fun routeAccount(activity: Activity, fragmentId: Int, model: WalletAccountModel): Intent =
        route(activity, fragmentId).putExtra(PARAM_1, model.accountNumber).putExtra(PARAM_2, model.tenantCode)

    fun openAccountsList(activity: Activity): Intent = route(activity, WalletConstants.FRAG_WALLET_ACCOUNTS_LIST)

    fun openAccountDetailsTabAct(activity: Activity, model: WalletAccountModel): Intent =
        Intent().setClassName(activity, "im.actor.core.modules.wallet.controller.WalletAccountDetailsTabActivity")
            .putExtra(PARAM_1, model.accountNumber).putExtra(PARAM_2, model.tenantCode)

    /**
     * amount: the amount to charge proposed to the user, if any.
     */
    fun openChargeFrag(activity: Activity, model: WalletAccountModel, amount: String? = null): Intent =
        routeAccount(activity, WalletConstants.FRAG_CHARGE, model).putExtra(PARAM_3, amount)

    fun openOperationTransfer(activity: Activity, model: WalletAccountModel): Intent =
        routeAccount(activity, WalletConstants.FRAG_OPR_TRANSFER, model)

    fun openOperationWithdraw(activity: Activity, model: WalletAccountModel): Intent =
        routeAccount(activity, WalletConstants.FRAG_OPR_WITHDRAW, model)

    fun openScanQR(activity: Activity, model: WalletAccountModel): Intent =
        routeAccount(activity, WalletConstants.FRAG_SCAN_QR, model)

    fun openShowQR(activity: Activity, model: WalletAccountModel): Intent =
        routeAccount(activity, WalletConstants.FRAG_SHOW_QR, model)

    fun openPayWithQR(activity: Activity, accountNumber: String?, tenantCode: String?, qr: String): Intent =
        route(activity, WalletConstants.FRAG_PAY_WITH_QR).putExtra(PARAM_1, accountNumber)
            .putExtra(PARAM_2, tenantCode).putExtra(PARAM_3, qr)

    /**
     * toBack: the screen closes once the voucher is made and shared. A peer: the voucher is sent
     * to that conversation (in the thread parentId, as a reply to quote).
     */
    fun openCreateVoucher(activity: Activity, toBack: Boolean, peer: Peer? = null, isForcePublic: Boolean? = null,
                          receiverUserId: Int? = null, parentId: Long? = null, quote: MessageQuote? = null): Intent {
        val intent = route(activity, WalletConstants.FRAG_CREATE_VOUCHER).putExtra(PARAM_1, toBack)
        peer?.let { intent.putExtra("chat_peer", it.uniqueId) }
        isForcePublic?.let { intent.putExtra(PARAM_3, it) }
        receiverUserId?.let { intent.putExtra(PARAM_4, it) }
        parentId?.let { intent.putExtra(PARAM_5, it) }
        quote?.let { intent.putExtra("msg_quote", it.toByteArray()) }
        return intent
    }

    fun openShareVoucher(activity: Activity, reference: String): Intent =
        route(activity, WalletConstants.FRAG_SHARE_VOUCHER).putExtra(PARAM_1, reference)

    fun openVoucherDetail(activity: Activity, reference: String, accountNumber: String?): Intent =
        route(activity, WalletConstants.FRAG_VOUCHER_DETAIL).putExtra(PARAM_1, reference).putExtra(PARAM_2, accountNumber)

    /**
     * info: the voucher as the QR code's lookup gave it, so it is not asked again.
     */
    fun openPayVoucher(activity: Activity, reference: String, info: ByteArray? = null): Intent =
        route(activity, WalletConstants.FRAG_PAY_VOUCHER).putExtra(PARAM_1, reference).putExtra(PARAM_2, info)

    fun openTransactionDetail(activity: Activity, transaction: ApiWalletTransaction): Intent =
        route(activity, WalletConstants.FRAG_TRANSACTION_DETAIL).putExtra(PARAM_1, transaction.toByteArray())

    /**
     * The one-field identity check (national code); it finishes with RESULT_OK once it passed.
     */
    fun openAuthentication(activity: Activity, forResult: Boolean): Intent =
        route(activity, WalletConstants.FRAG_Authentication).putExtra(PARAM_1, forResult)

    /**
     * The identity check in steps (WalletAuthenticationActivity, named so that the screens that
     * open it build without its camera steps), resumed at the step after status; orderId,
     * uploadUrl and headers are the video upload's, for ACQUIRER_STATUS_REGISTER_SERIAL_CARD.
     */
    fun openAuthenticationActivity(activity: Activity, status: AuthDoneStatus?, orderId: String? = null,
                                   uploadUrl: String? = null, headers: List<ApiPair>? = null): Intent {
        val intent = Intent().setClassName(activity, "im.actor.core.modules.wallet.controller.authentication.WalletAuthenticationActivity")
        status?.let { intent.putExtra(PARAM_1, it.name) }
        orderId?.let { intent.putExtra(PARAM_2, it) }
        uploadUrl?.let { intent.putExtra(PARAM_3, it) }
        headers?.let { intent.putExtra(PARAM_4, HashMap(it.associate { pair -> pair.key to pair.value })) }
        return intent
    }
}
