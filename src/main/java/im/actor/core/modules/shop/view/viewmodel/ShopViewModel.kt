/*
 * Gives shop screens read access to the ShopStorage database, and every call forwards to a DAO
 * with the peer's peerId. The LiveData methods return observable queries that a screen keeps
 * watching. getShopInfo is a one-shot suspend read and has to be called from a coroutine.
 */
package im.actor.core.modules.shop.view.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import im.actor.core.entity.Peer
import im.actor.core.modules.shop.storage.CategoryModel
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.storage.ShopInfoModel
import im.actor.core.modules.shop.storage.ShopStorage
import im.actor.core.modules.shop.storage.TagModel

/**
 * The shop screens' reads of ShopStorage, scoped by the shop group's peerId.
 */
class ShopViewModel : ViewModel() {

    /**
     * One database instance is fetched when the view model is built and reused for all queries.
     */
    private val db = ShopStorage.getDatabase()

    fun getShopInfoLive(peer: Peer): LiveData<ShopInfoModel> = db.shopInfoDao().getShopInfoLive(peer.peerId)

    /**
     * Null until the shop's info message has arrived.
     */
    suspend fun getShopInfo(peer: Peer): ShopInfoModel? = db.shopInfoDao().getShopInfo(peer.peerId)

    fun getCategoriesLive(peer: Peer): LiveData<List<CategoryModel>> = db.categoryDao().getCategoriesLive(peer.peerId)

    fun getAllTagsLive(peer: Peer): LiveData<List<TagModel>> = db.tagDao().getAllLive(peer.peerId)

    fun getProductsLive(peer: Peer): LiveData<List<ProductModel>> = db.productDao().getProductsLive(peer.peerId)

    /**
     * randomId picks a single product within the peer's shop.
     */
    fun getProductLive(peer: Peer, randomId: Long): LiveData<ProductModel> = db.productDao().getProductLive(peer.peerId, randomId)

    /**
     * limit caps how many products the query returns.
     */
    fun getTopSellingProductsLive(peer: Peer, limit: Int): LiveData<List<ProductModel>> =
        db.productDao().getTopSellingProductsLive(peer.peerId, limit)
}
