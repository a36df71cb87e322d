/*
 * Holds a shop's settings: banner images, location, terms acceptance, disable flags, delivery
 * options and prices. It implements EntityModel, and create fills it from a stored ShopInfoModel.
 */
package im.actor.core.modules.shop.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.shop.storage.ShopInfoModel

/**
 * Every parameter has a default, so an empty ShopInfo can be built: nullable fields start as null
 * and flags start as false.
 */
class ShopInfo(var banner_images: ArrayList<BannerImage>? = null,
               var province: Int? = null,
               var city: Int? = null,
               var is_term_accepted: Boolean = false,
               var is_shop_disabled: Boolean = false,
               var is_order_disabled: Boolean = false,
               var is_chat_disabled: Boolean = false,
               var is_in_store_delivery_enabled: Boolean = false,
               var is_courier_enabled: Boolean = false,
               var is_courier_pay_after_enabled: Boolean = false,
               var is_post_enabled: Boolean = false,
               var is_post_pay_after_enabled: Boolean = false,
               var courier_price: Long? = null,
               var post_price_services: ArrayList<PostPriceService>? = null) : EntityModel {
    companion object {
        const val DATA_TYPE: String = "shopping_info"

        fun create(model: ShopInfoModel): ShopInfo {
            // The arguments are positional. If the constructor order changes, this call must
            // change too, or same-typed values such as the Boolean flags would silently swap.
            return ShopInfo(model.bannerImages, model.province, model.city, model.isTermAccepted, model.isShopDisabled,
                    model.isOrderDisabled, model.isChatDisabled, model.isInStoreDeliveryEnabled, model.isCourierEnabled,
                    model.isCourierPayAfterEnabled, model.isPostEnabled, model.isPostPayAfterEnabled, model.courierPrice,
                    model.postPriceServices)
        }
    }
}
