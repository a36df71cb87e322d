/*
 * Room entity for one product row, keyed by peerId and randomId. The companion's create builds it
 * from a Product entity: scalar fields are copied over, while the discount, images and sort_keys
 * fields arrive as JSON text and are parsed with Gson into typed objects. The pending flag is
 * supplied by the caller.
 */
package im.actor.core.modules.shop.storage

import androidx.room.Entity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.modules.shop.entity.BannerImage
import im.actor.core.modules.shop.entity.Discount
import im.actor.core.modules.shop.entity.Product

import java.lang.reflect.Type

@Entity(tableName = "product", primaryKeys = ["peerId", "randomId"])
data class ProductModel(
    val peerId: Int,
    val randomId: Long,

    val categoryId: Long,
    val name: String,
    val desc: String?,
    val isVisible: Boolean,
    val isInShowcase: Boolean,
    val tags: ArrayList<Long>,
    val price: Long,
    val discount: Discount?,
    val weight: Long?,
    val timeToReady: Int?,
    val stockQty: Int?,
    val soldCount: Int?,
    val images: ArrayList<BannerImage>?,
    val avatarId: Long?,
    val sortKeys: HashMap<Long, Long> = HashMap(),
    var pending: Boolean = false,
) {
    companion object {
        fun create(peerId: Int, randomId: Long, product: Product, pending: Boolean): ProductModel {
            // The anonymous TypeToken subclass keeps the generic ArrayList<BannerImage> type,
            // which a class literal loses to erasure, so Gson builds BannerImage elements.
            val gson = Gson()
            val type = object : TypeToken<ArrayList<BannerImage>>() {}
            val listType: Type = type.type
            // For sort_keys, empty text or the literal string null gives an empty map without
            // parsing. Otherwise the JSON object's keys and values are read as Long, so {"5":10}
            // becomes the map 5 to 10.
            return ProductModel(
                peerId,
                randomId,

                product.category_id,
                product.name,
                product.desc,
                product.is_visible,
                product.is_in_showcase,
                product.tags,
                product.price,
                gson.fromJson(product.discount, Discount::class.java),
                product.weight,
                product.time_to_ready,
                product.stock_qty,
                product.sold_count,
                gson.fromJson(product.images, listType),
                product.avatar_id,
                if (product.sort_keys.isEmpty() || product.sort_keys == "null") HashMap<Long, Long>() else Gson().fromJson(
                    product.sort_keys,
                    object : TypeToken<HashMap<Long, Long>>() {}.type
                ),
                pending
            )
        }
    }
}
