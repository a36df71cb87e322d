/*
 * Serves one chat's finance data from the shared FinanceStorage database to the UI, either as
 * one-off suspend reads or as LiveData streams, always keyed by the peer's peerId. Plain
 * transaction rows are made "rich" by fetching their category, source and tags through the getters
 * below. The live rich list merges four streams into a MediatorLiveData. Each change cancels that
 * mediator's pending rebuild, which is kept in a weak map, and launches a fresh one in
 * viewModelScope.
 */
package im.actor.core.modules.finance.view.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope

import im.actor.core.entity.Peer
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.storage.CategoryDao
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.storage.FinanceStorage
import im.actor.core.modules.finance.storage.RichTransactionModel
import im.actor.core.modules.finance.storage.SourceDao
import im.actor.core.modules.finance.storage.SourceModel
import im.actor.core.modules.finance.storage.SourceWithBalanceModel
import im.actor.core.modules.finance.storage.TagDao
import im.actor.core.modules.finance.storage.TagModel
import im.actor.core.modules.finance.storage.TransactionDao
import im.actor.core.modules.finance.storage.TransactionModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.WeakHashMap

class FinanceViewModel(application: Application) : AndroidViewModel(application) {
    private val transactionDao: TransactionDao =
        FinanceStorage.getDatabase().transactionDao()
    private val sourceDao: SourceDao = FinanceStorage.getDatabase().sourceDao()
    private val tagDao: TagDao = FinanceStorage.getDatabase().tagDao()
    private val categoryDao: CategoryDao = FinanceStorage.getDatabase().categoryDao()
    /**
     * Holds the in-flight rebuild for each live rich list, so a new change can cancel the old one.
     * Weak keys let an abandoned mediator be collected together with its entry.
     */
    private val richTransactionJobs = WeakHashMap<MediatorLiveData<List<RichTransactionModel>>, Job>()

    /**
     * Returns null only for a null input. A missing category or source id stays null, and an empty
     * tagIds list skips the query and yields an empty list. A row with a category, a source and
     * three tags costs three queries, because the tags are fetched in one batch.
     */
    suspend fun convertTransactionsToRich(transaction: TransactionModel?): RichTransactionModel? {
        transaction ?: return null
        // The peer is always rebuilt as a group from the stored peerId, so lookups use the same id
        // the row was saved under.
        val peer = Peer.group(transaction.peerId)
        return RichTransactionModel(transaction,
            transaction.categoryId?.let { categoryId -> getCategory(peer, categoryId) },
            transaction.sourceId?.let { sourceId -> getSource(peer, sourceId) },
            transaction.tagIds.takeIf { it.isNotEmpty() }?.let { ids -> getTagsByIds(peer, ids) }
                ?: emptyList()
        )
    }

    suspend fun getTransaction(peer: Peer, randomId: Long): TransactionModel? {
        return transactionDao.get(peer.peerId, randomId)
    }

    suspend fun getRichTransaction(peer: Peer, randomId: Long): RichTransactionModel? {
        return convertTransactionsToRich(getTransaction(peer, randomId))
    }

    suspend fun getAllTransactions(peer: Peer): List<TransactionModel> {
        return transactionDao.getAll(peer.peerId)
    }

    suspend fun getAllRichTransactions(peer: Peer): List<RichTransactionModel> {
        // Rows are enriched one at a time, so N transactions cost up to 3N further queries.
        return getAllTransactions(peer).mapNotNull { convertTransactionsToRich(it) }
    }

    fun getAllTransactionsLive(peer: Peer): LiveData<List<TransactionModel>> {
        return transactionDao.getAllLive(peer.peerId)
    }

    /**
     * Category, source and tag streams act only as triggers. Their emitted values are ignored,
     * since each rebuild refetches by id. The result emits nothing until observed, because a
     * mediator only watches its sources while active.
     */
    fun getAllRichTransactionsLive(peer: Peer): LiveData<List<RichTransactionModel>> {
        val allTransactions = getAllTransactionsLive(peer)
        val allCategory = getAllCategoryLive(peer)
        val allSources = getAllSourcesLive(peer)
        val allTags = getAllTagsLive(peer)
        val result = MediatorLiveData<List<RichTransactionModel>>().apply {
            addSource(allTransactions) {
                updateRichTransactions(this@FinanceViewModel, allTransactions, this)
            }
            addSource(allCategory) {
                updateRichTransactions(this@FinanceViewModel, allTransactions, this)
            }
            addSource(allSources) {
                updateRichTransactions(this@FinanceViewModel, allTransactions, this)
            }
            addSource(allTags) {
                updateRichTransactions(this@FinanceViewModel, allTransactions, this)
            }
        }

        return result;
    }

    // Rebuilds the rich list from the current transactions whenever any source changes
    private fun updateRichTransactions(
        financeViewModel: FinanceViewModel,
        allTransactions: LiveData<List<TransactionModel>>,
        mediatorLiveData: MediatorLiveData<List<RichTransactionModel>>
    ) {
        // Cancelling first means a burst of changes, such as tags and categories updating
        // together, leaves only the last rebuild to post.
        richTransactionJobs[mediatorLiveData]?.cancel()
        richTransactionJobs[mediatorLiveData] = financeViewModel.viewModelScope.launch {
            // Reads the transaction stream's value when the job runs. If that stream has not
            // emitted yet, the value is null and nothing is posted. postValue delivers the list on
            // the main thread.
            allTransactions.value?.map { convertTransactionsToRich(it)!! }
                ?.let { mediatorLiveData.postValue(it) }
        }
    }

    suspend fun getCategory(peer: Peer, randomId: Long): CategoryModel? {
        return categoryDao.get(peer.peerId, randomId)
    }

    fun getAllCategoryLive(peer: Peer): LiveData<List<CategoryModel>> {
        return categoryDao.getAllLive(peer.peerId)
    }

    /**
     * Limits the peer's categories to those of the given Tag.Type, such as only income or only
     * expense kinds.
     */
    suspend fun getAllCategoryWithType(peer: Peer, type: Tag.Type): List<CategoryModel> {
        return categoryDao.getAllWithType(peer.peerId, type)
    }

    suspend fun getSource(peer: Peer, randomId: Long): SourceModel? {
        return sourceDao.get(peer.peerId, randomId)
    }

    suspend fun getAllSources(peer: Peer): List<SourceModel> {
        return sourceDao.getAll(peer.peerId)
    }

    fun getAllSourcesLive(peer: Peer): LiveData<List<SourceModel>> {
        return sourceDao.getAllLive(peer.peerId)
    }

    fun getAllSourcesWithBalanceLive(peer: Peer): LiveData<List<SourceWithBalanceModel>> {
        return sourceDao.getAllWithBalanceLive(peer.peerId)
    }

    suspend fun getTag(peer: Peer, randomId: Long): TagModel? {
        return tagDao.get(peer.peerId, randomId)
    }

    suspend fun getAllTags(peer: Peer): List<TagModel> {
        return tagDao.getAll(peer.peerId)
    }

    fun getAllTagsLive(peer: Peer): LiveData<List<TagModel>> {
        return tagDao.getAllLive(peer.peerId)
    }

    /**
     * Fetches all of a transaction's tags in one query rather than one call per id.
     */
    suspend fun getTagsByIds(peer: Peer, ids: List<Long>): List<TagModel> {
        return tagDao.getByIds(peer.peerId, ids)
    }
}
