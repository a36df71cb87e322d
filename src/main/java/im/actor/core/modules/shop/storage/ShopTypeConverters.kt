/*
 * Lets Room keep lists, a map and a Discount in single text columns by turning them into JSON with
 * Gson and back. Each type has a writer and a reader. The writer serializes whatever it gets, so
 * null becomes the text "null". The reader turns both SQL NULL and "null" into an empty
 * collection, or into null for Discount. Room picks a converter by its Java parameter and return
 * types, so every entity field of one of these types passes through it.
 */
package im.actor.core.modules.shop.storage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.shop.entity.BannerImage
import im.actor.core.modules.shop.entity.Discount
import im.actor.core.modules.shop.entity.PostPriceService

object ShopTypeConverters {
    @JvmStatic
    @TypeConverter
    fun bannerImagesArrayToString(bannerImages: ArrayList<BannerImage>?): String {
        return Gson().toJson(bannerImages)
    }

    @JvmStatic
    @TypeConverter
    fun bannerImagesStringToArray(bannerImagesJson: String?): ArrayList<BannerImage> {
        // Example: a null banner list is stored as "null" and read back as an empty ArrayList, so
        // the field is non-null after a round trip.
        return if (bannerImagesJson == null || bannerImagesJson == "null") {
            arrayListOf()
        } else {
            // The anonymous TypeToken subclass keeps the generic element type. Gson needs it to
            // build BannerImage objects rather than untyped maps.
            val type = object : TypeToken<ArrayList<BannerImage>>() {}.type
            return Gson().fromJson(bannerImagesJson, type)
        }
    }

    @JvmStatic
    @TypeConverter
    fun postPriceServicesArrayToString(postPriceServices: ArrayList<PostPriceService>?): String {
        return Gson().toJson(postPriceServices)
    }

    @JvmStatic
    @TypeConverter
    fun postPriceServicesStringToArray(postPriceServicesJson: String?): ArrayList<PostPriceService> {
        return if (postPriceServicesJson == null || postPriceServicesJson == "null") {
            arrayListOf()
        } else {
            val type = object : TypeToken<ArrayList<PostPriceService>>() {}.type
            return Gson().fromJson(postPriceServicesJson, type)
        }
    }

    @JvmStatic
    @TypeConverter
    fun tagsArrayToString(tags: ArrayList<Long>?): String {
        return Gson().toJson(tags)
    }

    @JvmStatic
    @TypeConverter
    fun tagsStringToArray(tagsJson: String?): ArrayList<Long> {
        // The declared Long element type makes Gson parse the numbers as Long. For example,
        // "[3,7]" becomes 3L and 7L.
        return if (tagsJson == null || tagsJson == "null") {
            arrayListOf()
        } else {
            val type = object : TypeToken<ArrayList<Long>>() {}.type
            return Gson().fromJson(tagsJson, type)
        }
    }

    @JvmStatic
    @TypeConverter
    fun discountModelToString(discountModel: Discount?): String {
        return Gson().toJson(discountModel)
    }

    @JvmStatic
    @TypeConverter
    fun discountStringToModel(discountJson: String?): Discount? {
        // Unlike the collection readers, this one gives null rather than an empty default, so
        // callers must handle a missing discount.
        return if (discountJson == null || discountJson == "null") {
            null
        } else {
            val type = object : TypeToken<Discount>() {}.type
            return Gson().fromJson(discountJson, type)
        }
    }

    @JvmStatic
    @TypeConverter
    fun sortKeysToString(sortKeys: HashMap<Long, Long>?): String {
        return Gson().toJson(sortKeys)
    }

    @JvmStatic
    @TypeConverter
    fun sortKeysStringToModel(sortKeysJson: String?): HashMap<Long, Long> {
        return if (sortKeysJson == null || sortKeysJson == "null") {
            hashMapOf()
        } else {
            // JSON object keys are strings, so a map {5L=2L} is written as {"5":2}. The type token
            // lets Gson parse "5" back into a Long key.
            val type = object : TypeToken<HashMap<Long, Long>>() {}.type
            return Gson().fromJson(sortKeysJson, type)
        }
    }
}
