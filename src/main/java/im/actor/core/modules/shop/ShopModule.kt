/*
 * Keeps a local database copy of a shop group's catalogue. Outgoing changes are serialized by
 * JsonProcessor and handed to addJson or updateJson. Incoming message batches are parsed back in
 * updateMessages and upserted into ShopStorage with the peer id and the message rid. Deleting a
 * message removes the matching row, and delete clears everything stored for the peer.
 * shouldHandleConductor limits this module to groups whose type is SHOP.
 */
package im.actor.core.modules.shop

import android.app.Activity
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.shop.entity.Category
import im.actor.core.modules.shop.entity.Product
import im.actor.core.modules.shop.entity.ShopInfo
import im.actor.core.modules.shop.entity.Tag
import im.actor.core.modules.shop.storage.CategoryModel
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.storage.ShopInfoModel
import im.actor.core.modules.shop.storage.ShopStorage
import im.actor.core.modules.shop.storage.TagModel
import im.actor.core.modules.shop.util.JsonProcessor
import im.actor.core.modules.shop.util.ShopIntents
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Processor module for shop groups. The shop's info (terms, switches, banners), its categories,
 * tags and products are JSON messages of the group, mirrored into ShopStorage.
 */
class ShopModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * This is a getter, so each access asks ShopStorage for the database instead of holding a
     * reference.
     */
    private val db: ShopStorage
        get() = ShopStorage.getDatabase()

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        // The group's type, read from groups() on each check, decides the routing, not the peer
        // type alone.
        return groups().getValue(peer.peerId).groupType == GroupType.SHOP
    }

    /**
     * Each shortcut builds its intent now, when the array is created.
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf(
        Shortcut("SHOP_TERMS", 0, R.string.shop_settings_terms, ShopIntents.openTermsAndConditions(activity), "GROUP_INFO", true),
        Shortcut("SHOP_GENERAL_SETTING", 3, R.string.shop_settings_general_setting, ShopIntents.openGeneralSetting(activity, peer), "GROUP_INFO", true),
        Shortcut("SHOP_CATEGORIES", 1, R.string.shop_product_categories, ShopIntents.openSettingsCategories(activity), "GROUP_INFO", true),
        Shortcut("SHOP_MANAGE_PRODUCTS", 2, R.string.shop_settings_manage_products, ShopIntents.openSettingsManageProducts(activity), "GROUP_INFO", true),
        Shortcut("SHOP_DELIVERY", 4, R.string.shop_delivery, ShopIntents.openSettingsDelivery(activity), "GROUP_INFO", true)
    )

    /**
     * The shop's info is one message: the first acceptance sends it, later ones update it.
     */
    fun acceptTerm(peer: Peer) {
        // The lookup reads the database on the IO dispatcher. Because it runs in GlobalScope, it
        // is not cancelled with any screen.
        GlobalScope.launch(Dispatchers.IO) {
            val info = db.shopInfoDao().getShopInfo(peer.peerId)
            if (info == null) {
                addJson(peer, JsonProcessor.toJson(ShopInfo(is_term_accepted = true)))
            } else {
                // Only the flag changes; the rest of the stored info goes back unchanged under the
                // same randomId.
                info.isTermAccepted = true
                updateShopInfo(peer, info)
            }
        }
    }

    fun updateShopInfo(peer: Peer, model: ShopInfoModel): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(ShopInfo.create(model)), model.randomId)

    fun addProductCategory(peer: Peer, category: Category) {
        addJson(peer, JsonProcessor.toJson(category))
    }

    fun updateProductCategory(peer: Peer, model: CategoryModel): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(Category.create(model)), model.randomId)

    fun addTag(peer: Peer, model: TagModel) {
        // Unlike categories and products, a tag passes its own randomId to addJson.
        addJson(peer, JsonProcessor.toJson(Tag.create(model)), model.randomId)
    }

    fun addProduct(peer: Peer, product: Product) {
        addJson(peer, JsonProcessor.toJson(product))
    }

    fun updateProduct(peer: Peer, model: ProductModel): Promise<Void> =
        updateJson(peer, JsonProcessor.toJson(Product.create(model)), model.randomId)

    /**
     * Rows are pending until the server holds their message; a loaded page is on the server.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        val products = ArrayList<ProductModel>()
        val categories = ArrayList<CategoryModel>()
        val tags = ArrayList<TagModel>()
        val infos = ArrayList<ShopInfoModel>()
        for (message in messages) {
            // Messages without JSON or entity content are skipped.
            val rawJson = when (val content = message.content) {
                is JsonContent -> content.rawJson
                is EntityContent<*> -> content.rawJson
                else -> continue
            }
            // Example: in a live update, a message not yet on the server is pending. The same
            // message in a LOAD batch, or once isOnServer is true, is not.
            val pending = !(type == ChangeType.LOAD || message.isOnServer)
            // Parsed objects of any other type match no branch and are dropped.
            when (val model = JsonProcessor.parse(rawJson)) {
                is Product -> products.add(ProductModel.create(peer.peerId, message.rid, model, pending))
                is Category -> categories.add(CategoryModel.create(peer.peerId, message.rid, model, pending))
                is Tag -> tags.add(TagModel.create(peer.peerId, message.rid, model, pending))
                is ShopInfo -> infos.add(ShopInfoModel.create(peer.peerId, message.rid, model, pending))
            }
        }
        // Each type is written as one batch, and an empty batch skips its DAO call.
        if (products.isNotEmpty()) db.productDao().insertOrUpdate(products)
        if (categories.isNotEmpty()) db.categoryDao().insertOrUpdate(categories)
        if (tags.isNotEmpty()) db.tagDao().insertOrUpdate(tags)
        if (infos.isNotEmpty()) db.shopInfoDao().insertOrUpdate(infos)
    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String?) {
        // A null rawJson, or JSON of another type, deletes nothing. Shop info is removed by peer
        // rather than by rid.
        when (rawJson?.let { JsonProcessor.parse(it) }) {
            is Product -> db.productDao().delete(peer.peerId, rid)
            is Category -> db.categoryDao().delete(peer.peerId, rid)
            is Tag -> db.tagDao().delete(peer.peerId, rid)
            is ShopInfo -> db.shopInfoDao().deleteByPeer(peer.peerId)
        }
    }

    override fun delete(peer: Peer?) {
        // A null peer is ignored.
        if (peer != null) db.delete(peer.peerId)
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }
}
