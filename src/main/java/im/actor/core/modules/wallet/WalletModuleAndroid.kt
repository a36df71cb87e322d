package im.actor.core.modules.wallet

import android.app.Activity
import im.actor.core.api.updates.UpdateWalletChanged
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.wallet.storage.WalletAccountModel
import im.actor.core.modules.wallet.storage.WalletStorage
import im.actor.core.network.parser.Update

class WalletModuleAndroid(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {
    private fun db():WalletStorage{
        return WalletStorage.getDatabase()
    }
    override fun isSupportedUpdate(update: Update?): Boolean {
        return update is UpdateWalletChanged
    }

    /**
     * Each UpdateWalletChanged replaces the whole account table. Clearing must come before the
     * insert, or the new rows would be wiped. Accounts missing from the update are dropped, and an
     * empty list leaves no accounts.
     */
    override fun handleUpdate(update: Update) {
        super.handleUpdate(update)
        db().walletAccountDao().delete()
        // The cast relies on isSupportedUpdate admitting only UpdateWalletChanged.
        db().walletAccountDao().insertOrUpdate((update as UpdateWalletChanged).accounts.map {
            WalletAccountModel(it.tenantName,it.tenantCode,it.username,it.accountNumber,it.currencyCode,it.status,it.balance,it.description,it.type)
        })
    }

    /**
     * This module does not take part in message processing, so the message callbacks below do
     * nothing.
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
     * Clears the whole wallet database whatever the peer is, including null.
     */
    override fun delete(peer: Peer?) {
        db().delete()
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        return arrayOf()
    }
}
