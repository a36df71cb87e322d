/*
 * Wraps shop entities in a tagged JSON envelope and reads them back: toJson writes a dataType tag
 * plus the Gson tree under data, and parse uses that tag to pick the class to rebuild.
 */
package im.actor.core.modules.shop.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.actor.core.modules.shop.entity.Category
import im.actor.core.modules.shop.entity.Product
import im.actor.core.modules.shop.entity.ShopInfo
import im.actor.core.modules.shop.entity.Tag

object JsonProcessor {

    private const val JSON_DATA_TYPE = "dataType"
    private const val JSON_DATA = "data"

    fun toJson(src: Any): String {
        val jo = JsonObject()
        // A Tag becomes {"dataType":"shop_tag","data":{...}}; a type not listed here gets no
        // dataType, so parse later returns null for it.
        when (src) {
            is Category -> {
                jo.addProperty(JSON_DATA_TYPE, "shop_cat")
            }
            is Product -> {
                jo.addProperty(JSON_DATA_TYPE, "shop_prd")
            }
            is Tag -> {
                jo.addProperty(JSON_DATA_TYPE, "shop_tag")
            }
            is ShopInfo -> {
                jo.addProperty(JSON_DATA_TYPE, "shopping_info")
            }
        }
        jo.add("data", Gson().toJsonTree(src))
        return jo.toString()
    }

    fun parse(json: String?): Any? {
        var result: Any? = null
        // Malformed text, a non-object root or a missing dataType throws and is swallowed, and an
        // unknown tag matches no branch; in both cases result stays null.
        try {
            val je = JsonParser.parseString(json)
            val jo = je.getAsJsonObject()
            val data = jo.get(JSON_DATA)

            val gson = Gson()
            when (jo.get(JSON_DATA_TYPE).asString) {
                "shop_cat" -> result = gson.fromJson(data, Category::class.java)
                "shop_prd" -> result = gson.fromJson(data, Product::class.java)
                "shop_tag" -> result = gson.fromJson(data, Tag::class.java)
                "shopping_info" -> result = gson.fromJson(data, ShopInfo::class.java)
            }
        } catch (e: Exception) {

        }

        return result
    }
}
