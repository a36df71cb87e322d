package im.actor.core.modules.finance

import android.app.Activity
import im.actor.core.api.ApiLongValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise

/**
 * Processor module for finance (ledger) groups. The ledger's currency and the decimals of its
 * chart percentages are kept in group ext entries.
 */
class FinanceModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        return groups().getValue(peer.peerId).groupType == GroupType.FINANCE
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf()

    /**
     * A ledger whose currency was never set counts in Currency.IRT.
     */
    fun getCurrency(peer: Peer): Currency =
        (getExt(peer, "meta-currency") as? ApiLongValue)?.let { Currency.parse(it.value.toInt()) } ?: Currency.IRT

    fun setCurrency(peer: Peer, currency: Currency): Promise<Void> =
        addExt(peer, "meta-currency", ApiLongValue(currency.value.toLong()))

    fun getChartPercentageDecimals(peer: Peer): Int =
        (getExt(peer, "meta-chart-percentage-decimals") as? ApiLongValue)?.value?.toInt() ?: 0

    fun setChartPercentageDecimals(peer: Peer, decimals: Int): Promise<Void> =
        addExt(peer, "meta-chart-percentage-decimals", ApiLongValue(decimals.toLong()))

    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun deleteMessage(peer: Peer?, rid: Long, rawJson: String?) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }
}
