/*
 * A shop product holding the fields of a stored ProductModel. Nested values (discount, banner
 * images, sort keys) are kept as JSON text. Their @JsonModel annotation records the type that text
 * stands for.
 */
package im.actor.core.modules.shop.entity

import com.google.gson.Gson
import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.common.JsonModel
import im.actor.core.modules.shop.storage.ProductModel
import java.util.ArrayList
import java.util.HashMap

class Product(
        val category_id : Long,
        val name : String,
        val desc : String?,
        val is_visible : Boolean,
        val is_in_showcase : Boolean,
        val tags : ArrayList<Long>,
        val price : Long,
        @JsonModel(type = Discount::class)
        val discount : String? = null,
        val weight : Long?,
        val time_to_ready : Int?,
        val stock_qty : Int?,
        val sold_count : Int?,
        @JsonModel(type = Array<BannerImage>::class)
        val images : String? = null,
        val avatar_id : Long?,
        @JsonModel(type = HashMap::class)
        val sort_keys : String,
) :EntityModel{


    companion object {
        const val DATA_TYPE = "shop_prd"

        /**
         * Plain fields are copied as they are. discount, images and sortKeys are turned into JSON
         * with a new Gson each. Gson writes a null value as the text "null", so those fields then
         * hold that text and not Kotlin null.
         */
        fun create(model: ProductModel): Product {
            return Product(
                model.categoryId,
                model.name,
                model.desc,
                model.isVisible,
                model.isInShowcase,
                model.tags,
                model.price,
                Gson().toJson(model.discount),
                model.weight,
                model.timeToReady,
                model.stockQty,
                model.soldCount,
                Gson().toJson(model.images),
                model.avatarId,
                Gson().toJson(model.sortKeys)
            )
        }

    }

}
