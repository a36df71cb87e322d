/*
 * Keeps finance (ledger) groups in step with their messages. The add and update methods serialise
 * Transaction, Source and Tag entities through JsonProcessor and hand them to addJson or
 * updateJson. updateMessages parses each incoming message back into a model and writes batches of
 * rows into FinanceStorage. deleteMessage removes the matching row, and delete passes the group's
 * id to FinanceStorage. The conductor only runs for groups whose type is FINANCE. Settings live
 * apart from the messages, in ext entries read and written by the currency and chart-decimals
 * accessors.
 */
package im.actor.core.modules.finance

import android.app.Activity
import android.content.Context
import im.actor.core.api.ApiLongValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.finance.entity.Source
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.entity.Transaction
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.storage.FinanceStorage
import im.actor.core.modules.finance.storage.SourceModel
import im.actor.core.modules.finance.storage.TagModel
import im.actor.core.modules.finance.storage.TransactionModel
import im.actor.core.modules.finance.util.FinanceIntents
import im.actor.core.modules.finance.util.JsonProcessor
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.util.JavaUtil
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import im.actor.sdk.R

/**
 * Processor module for finance (ledger) groups. Transactions, sources, tags and categories (tags
 * of a CAT type) are JSON messages of the group, mirrored into FinanceStorage; the ledger's
 * currency and the decimals of its chart percentages are kept in group ext entries.
 */
class FinanceModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * A getter, so FinanceStorage.getDatabase() is called on every access rather than held in a
     * field.
     */
    private val db: FinanceStorage
        get() = FinanceStorage.getDatabase()

    /**
     * A null peer or a non-group peer returns false before any group lookup. Only groups of type
     * FINANCE reach the finance handling.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean {
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        return groups().getValue(peer.peerId).groupType == GroupType.FINANCE
    }

    /**
     * The ids run 0 to 4 in display order, and every shortcut is placed under "GROUP_INFO". The
     * last argument is true for all of them except export.
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf(
        Shortcut("FINANCE_SETTINGS", 0, R.string.finance_settings, FinanceIntents.openSettings(activity), "GROUP_INFO", true),
        Shortcut("FINANCE_CATEGORIES", 1, R.string.finance_settings_categories, FinanceIntents.openSettingsCategories(activity), "GROUP_INFO", true),
        Shortcut("FINANCE_TAGS", 2, R.string.finance_settings_tags, FinanceIntents.openSettingsTags(activity), "GROUP_INFO", true),
        Shortcut("FINANCE_SOURCES", 3, R.string.finance_settings_sources, FinanceIntents.openSettingsSources(activity), "GROUP_INFO", true),
        Shortcut("FINANCE_EXPORT", 4, R.string.settings_export, FinanceIntents.openSettingsExport(activity), "GROUP_INFO", false)
    )

    /**
     * A ledger whose currency was never set counts in Currency.IRT.
     */
    fun getCurrency(peer: Peer): Currency =
        (getExt(peer, "meta-currency") as? ApiLongValue)?.let { Currency.parse(it.value.toInt()) } ?: Currency.IRT

    /**
     * Stored as an ApiLongValue of currency.value. getCurrency reads it back with toInt and
     * Currency.parse, so the stored number has to round-trip through Int.
     */
    fun setCurrency(peer: Peer, currency: Currency): Promise<Void> =
        addExt(peer, "meta-currency", ApiLongValue(currency.value.toLong()))

    /**
     * A missing entry, or one that is not an ApiLongValue, gives 0 decimals. ReportAdapter passes
     * this count to PercentFormatter for the chart labels.
     */
    fun getChartPercentageDecimals(peer: Peer): Int =
        (getExt(peer, "meta-chart-percentage-decimals") as? ApiLongValue)?.value?.toInt() ?: 0

    /**
     * Stored the same way as the currency, as a long, with the value written as given.
     */
    fun setChartPercentageDecimals(peer: Peer, decimals: Int): Promise<Void> =
        addExt(peer, "meta-chart-percentage-decimals", ApiLongValue(decimals.toLong()))

    /**
     * The built-in categories of a new ledger, one of each type, under ids below 1000
     * (CategoryModel.isDefault).
     */
    fun createDefaults(context: Context, peer: Peer) {
        // CAT_IN is added under id 1 and CAT_OUT under id 2. Both share the "other" title and sort
        // key 0, so only their type and id tell them apart.
        addJson(peer, JsonProcessor.toJson(Tag(context.getString(R.string.other), null, Tag.Type.CAT_IN, JavaUtil.getSortKey(0))), 1L)
        addJson(peer, JsonProcessor.toJson(Tag(context.getString(R.string.other), null, Tag.Type.CAT_OUT, JavaUtil.getSortKey(0))), 2L)
    }

    fun addTransaction(peer: Peer, transaction: Transaction) {
        // New items are added without an id, unlike the defaults in createDefaults.
        addJson(peer, JsonProcessor.toJson(transaction))
    }

    /**
     * The entity is rebuilt from the stored row with Transaction.create and serialised again. The
     * row's randomId picks which message updateJson changes.
     */
    fun updateTransaction(peer: Peer, model: TransactionModel): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(Transaction.create(model)), model.randomId)

    fun addSource(peer: Peer, source: Source) {
        addJson(peer, JsonProcessor.toJson(source))
    }

    fun updateSource(peer: Peer, model: SourceModel): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(Source.create(model)), model.randomId)

    fun addTag(peer: Peer, tag: Tag) {
        addJson(peer, JsonProcessor.toJson(tag))
    }

    fun updateTag(peer: Peer, model: TagModel): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(Tag.create(model)), model.randomId)

    fun addCategory(peer: Peer, category: Tag) {
        addJson(peer, JsonProcessor.toJson(category))
    }

    /**
     * Categories serialise as Tag just like tags do. Their non-TAG type is what later sends them
     * to the category table in updateMessages.
     */
    fun updateCategory(peer: Peer, model: CategoryModel): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(Tag.create(model)), model.randomId)

    /**
     * A suspend call that reads straight from the tag DAO, so it runs on the caller's coroutine.
     */
    suspend fun getTagByPeer(peer: Peer): List<TagModel> = db.tagDao().getAll(peer.peerId)

    /**
     * Rows are pending until the server holds their message; a loaded page is on the server.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        // Rows are collected per kind and written in one batch per DAO after the loop.
        val transactions = ArrayList<TransactionModel>()
        val sources = ArrayList<SourceModel>()
        val tags = ArrayList<TagModel>()
        val categories = ArrayList<CategoryModel>()
        for (message in messages) {
            val content = message.content
            // Only JsonContent and EntityContent carry raw JSON. Any other message is skipped by
            // continue.
            val rawJson = when (content) {
                is JsonContent -> content.rawJson
                is EntityContent<*> -> content.rawJson
                else -> continue
            }
            // A page load, or a message the server already holds, gives pending = false. For
            // example, a locally sent message not yet on the server is stored as pending. When the
            // same rid later arrives with isOnServer, it is stored again as not pending.
            val pending = !(type == ChangeType.LOAD || message.isOnServer)
            // A parse result that is none of the three entity types matches no branch and is
            // dropped. A Tag of type TAG becomes a tag row; any other Tag type becomes a category
            // row.
            when (val model = JsonProcessor.parse(rawJson)) {
                is Transaction -> transactions.add(TransactionModel.create(peer.peerId, message.rid, message.date, message.senderId, model, pending))
                is Source -> sources.add(SourceModel.create(peer.peerId, message.rid, model, pending))
                is Tag -> if (model.type == Tag.Type.TAG) {
                    tags.add(TagModel.create(peer.peerId, message.rid, model, pending))
                } else {
                    categories.add(CategoryModel.create(peer.peerId, message.rid, model, pending))
                }
            }
        }
        // Empty kinds make no DAO call. Rows go through insertOrUpdate, so a message delivered
        // twice goes through the same call again.
        if (transactions.isNotEmpty()) db.transactionDao().insertOrUpdate(transactions)
        if (sources.isNotEmpty()) db.sourceDao().insertOrUpdate(sources)
        if (tags.isNotEmpty()) db.tagDao().insertOrUpdate(tags)
        if (categories.isNotEmpty()) db.categoryDao().insertOrUpdate(categories)
    }

    /**
     * Empty: this module does all of its storage work in updateMessages and deleteMessage.
     */
    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    /**
     * The JSON is parsed only to choose the table, using the same split as updateMessages. A null
     * rawJson gives a null model and deletes nothing.
     */
    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String?) {
        when (val model = rawJson?.let { JsonProcessor.parse(it) }) {
            is Transaction -> db.transactionDao().delete(peer.peerId, rid)
            is Source -> db.sourceDao().delete(peer.peerId, rid)
            is Tag -> if (model.type == Tag.Type.TAG) {
                db.tagDao().delete(peer.peerId, rid)
            } else {
                db.categoryDao().delete(peer.peerId, rid)
            }
        }
    }

    /**
     * A null peer is ignored; otherwise the group's id is passed to FinanceStorage.delete.
     */
    override fun delete(peer: Peer?) {
        if (peer != null) db.delete(peer.peerId)
    }

    /**
     * Empty, like act.
     */
    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }
}
