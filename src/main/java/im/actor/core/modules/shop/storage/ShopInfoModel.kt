/*
 * Stores one shop's settings as a Room row, keyed by the pair of peerId and randomId, with each
 * ShopInfo field in its own column. The create factory copies every ShopInfo field across and adds
 * the pending flag, so callers build rows from a ShopInfo and don't set columns one by one. The
 * two list fields have no SQLite column type. They are stored as JSON text through the converters
 * registered on ShopStorage.
 */
package im.actor.core.modules.shop.storage

import androidx.room.Entity
import im.actor.core.modules.shop.entity.BannerImage
import im.actor.core.modules.shop.entity.PostPriceService
import im.actor.core.modules.shop.entity.ShopInfo

/**
 * The primary key is composite, so one peer can hold several shop-info rows as long as their
 * randomId values differ.
 */
@Entity(tableName = "shopInfo", primaryKeys = ["peerId", "randomId"])
data class ShopInfoModel(
    val peerId: Int,
    val randomId: Long,
    var bannerImages: ArrayList<BannerImage>? = null,
    var province: Int? = null,
    var city: Int? = null,
    var isTermAccepted: Boolean = false,
    var isShopDisabled: Boolean = false,
    var isOrderDisabled: Boolean = false,
    var isChatDisabled: Boolean = false,
    var isInStoreDeliveryEnabled: Boolean = false,
    var isCourierEnabled: Boolean = false,
    var isCourierPayAfterEnabled: Boolean = false,
    var isPostEnabled: Boolean = false,
    var isPostPayAfterEnabled: Boolean = false,
    var courierPrice: Long? = null,
    var postPriceServices: ArrayList<PostPriceService>? = null,
    var isPending: Boolean = false
) {
    companion object {
        /**
         * rid becomes randomId, and pending defaults to false. If the ShopInfo has null lists,
         * they are written as the text "null" and read back as empty lists, not null.
         */
        fun create(
            peerId: Int,
            rid: Long,
            model: ShopInfo,
            pending: Boolean = false,
        ): ShopInfoModel = ShopInfoModel(
            peerId = peerId,
            randomId = rid,
            bannerImages = model.banner_images,
            province = model.province,
            city = model.city,
            isTermAccepted = model.is_term_accepted,
            isShopDisabled = model.is_shop_disabled,
            isOrderDisabled = model.is_order_disabled,
            isChatDisabled = model.is_chat_disabled,
            isInStoreDeliveryEnabled = model.is_in_store_delivery_enabled,
            isCourierEnabled = model.is_courier_enabled,
            isCourierPayAfterEnabled = model.is_courier_pay_after_enabled,
            isPostEnabled = model.is_post_enabled,
            isPostPayAfterEnabled = model.is_post_pay_after_enabled,
            courierPrice = model.courier_price,
            postPriceServices = model.post_price_services,
            isPending = pending
        )
    }
}
