/*
 * Gives screens read access to the stored showcases, their rows and the items of each row, always
 * scoped to one peer. Every method turns the peer's id into a Long and passes it to the matching
 * DAO, together with a showcase, row or item id. Methods that return LiveData let a screen observe
 * the data and get new values when it changes. The suspend methods are one-shot reads and must be
 * called from a coroutine. Rows are found by their showcase's randomId and items by their row's
 * id.
 */
package im.actor.core.modules.showcase.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import im.actor.core.entity.Peer
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.modules.showcase.storage.ShowcaseStorage
import im.actor.core.modules.showcase.util.ShowcaseConstants

/**
 * Reads the showcases, rows and row items stored for a showcase peer.
 */
class ShowcaseViewModel : ViewModel() {

    /**
     * The storage is read once, when the view model is built, and every DAO used below comes from
     * it.
     */
    private val db: ShowcaseStorage = ShowcaseStorage.database

    /** Names of the known grid types; rows with another grid type are not shown. */
    val bannerGridNames: List<String> = ShowcaseConstants.Companion.BannerGridType.values().map { it.name }

    fun getRootShowcasesLive(peer: Peer): LiveData<List<ShowcaseModel>> = db.showcaseDao().getRootListLive(peer.peerId.toLong())

    suspend fun getRootShowcase(peer: Peer): ShowcaseModel? = db.showcaseDao().getRoot(peer.peerId.toLong())

    /**
     * Returns null when the DAO finds no showcase for this peer and parentId.
     */
    suspend fun getShowcaseByParent(peer: Peer, parentId: Long): ShowcaseModel? =
            db.showcaseDao().getByParent(peer.peerId.toLong(), parentId)

    suspend fun getShowcaseParent(peer: Peer, parentId: Long): ShowcaseModel? =
            db.showcaseDao().getShowcaseParent(peer.peerId.toLong(), parentId)

    /**
     * A showcase counts as empty when it has no rows. Rows are looked up by the showcase's
     * randomId, so that is the id that getRows and getRowsLive expect as showcaseId.
     */
    suspend fun isShowcaseEmpty(peer: Peer, showcase: ShowcaseModel): Boolean =
            db.rowDao().getList(peer.peerId.toLong(), showcase.randomId).isEmpty()

    fun getRowsLive(peer: Peer, showcaseId: Long): LiveData<List<RowModel>> = db.rowDao().getListLive(peer.peerId.toLong(), showcaseId)

    suspend fun getRows(peer: Peer, showcaseId: Long): List<RowModel> = db.rowDao().getList(peer.peerId.toLong(), showcaseId)

    /**
     * The !! turns a missing row into a NullPointerException instead of a null result, so callers
     * must pass a rowId that exists for this peer.
     */
    suspend fun getRow(peer: Peer, rowId: Long): RowModel = db.rowDao().get(peer.peerId.toLong(), rowId)!!

    /**
     * The cast changes only the declared type of the DAO's LiveData; no conversion happens.
     */
    @Suppress("UNCHECKED_CAST")
    fun getRowLive(peer: Peer, rowId: Long): LiveData<RowModel> =
            db.rowDao().getLive(peer.peerId.toLong(), rowId) as LiveData<RowModel>

    fun getEnabledRowsLive(peer: Peer, showcaseId: Long): LiveData<List<RowModel>> =
            db.rowDao().getEnabledListLive(peer.peerId.toLong(), showcaseId)

    fun getRowRemainingCount(peer: Peer, randomIds: LongArray): LiveData<Int> =
            db.rowDao().getRemainingCount(peer.peerId.toLong(), randomIds)

    suspend fun getRowItems(peer: Peer, rowId: Long): List<RowItemModel> = db.rowItemDao().getListByRow(peer.peerId.toLong(), rowId)

    fun getRowItemsLive(peer: Peer, rowId: Long): LiveData<List<RowItemModel>> =
            db.rowItemDao().getListByRowLive(peer.peerId.toLong(), rowId)

    /**
     * num is passed to the DAO as the largest number of items to return.
     */
    fun getRowItemsLiveLimited(peer: Peer, rowId: Long, num: Int): LiveData<List<RowItemModel>> =
            db.rowItemDao().getLimitedByRow(peer.peerId.toLong(), rowId, num)

    @Suppress("UNCHECKED_CAST")
    fun getRowItemById(peer: Peer, randomId: Long): LiveData<RowItemModel> =
            db.rowItemDao().getLive(peer.peerId.toLong(), randomId) as LiveData<RowItemModel>

    suspend fun getRowItemsHavingInternalShowcase(peer: Peer, rowId: Long): List<RowItemModel> =
            db.rowItemDao().getHavingInternalShowcase(peer.peerId.toLong(), rowId)

    fun getRowItemRemainingCount(peer: Peer, randomIds: LongArray): LiveData<Int> =
            db.rowItemDao().getRemainingCount(peer.peerId.toLong(), randomIds)
}
