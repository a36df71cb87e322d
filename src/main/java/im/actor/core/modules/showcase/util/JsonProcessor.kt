/*
 * Wraps showcase entities in a tagged JSON envelope and reads them back. toJson stores a type tag
 * under dataType and the object's Gson tree under data, and parse reads the tag to choose the
 * class that Gson decodes data into.
 */
package im.actor.core.modules.showcase.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import im.actor.core.modules.showcase.entity.Category
import im.actor.core.modules.showcase.entity.CategoryItem
import im.actor.core.modules.showcase.entity.Row
import im.actor.core.modules.showcase.entity.RowItem
import im.actor.core.modules.showcase.entity.Showcase
import im.actor.core.modules.showcase.entity.Slide

/**
 * Converts Java objects to JSON representation.
 */
object JsonProcessor {

    private const val JSON_DATA: String = "data"
    private const val JSON_DATA_TYPE: String = "dataType"

    fun toJson(src: Any): String {
        val jsonObject = JsonObject()

        // Objects of any other type get no dataType, so parse later fails to read the tag and
        // returns null for them.
        when {
            src is Row -> jsonObject.addProperty(JSON_DATA_TYPE, "admin_row")
            src is RowItem -> jsonObject.addProperty(JSON_DATA_TYPE, "admin_row_item")
            src is Showcase -> jsonObject.addProperty(JSON_DATA_TYPE, "admin_showcase")
            src is Category -> jsonObject.addProperty(JSON_DATA_TYPE, "admin_cat")
            src is CategoryItem -> jsonObject.addProperty(JSON_DATA_TYPE, "admin_cat_item")
            src is Slide -> jsonObject.addProperty(JSON_DATA_TYPE, "admin_slide")
        }
        // For example, a Slide becomes {"dataType":"admin_slide","data":{...}}, where data holds
        // the Slide's Gson fields.
        jsonObject.add(JSON_DATA, Gson().toJsonTree(src))

        return jsonObject.toString()
    }

    /**
     * Parse object
     *
     * @return: Row, RowItem, Showcase, Category, CategoryItem, Slide or null
     */
    fun parse(json: String?): Any? {

        // Any exception, such as malformed text, a non-object root or a missing dataType, is
        // caught and turned into null, and an unknown tag gives null as well.
        return try {
            val jsonObject = JsonParser.parseString(json).asJsonObject
            val data = jsonObject[JSON_DATA]
            // A new Gson is made on every call, and each of the six tags matches one toJson
            // branch.
            val gson = Gson()

            when(jsonObject[JSON_DATA_TYPE].asString){
                "admin_row" -> {
                    gson.fromJson(data, Row::class.java)
                }
                "admin_row_item" -> {
                    gson.fromJson(data, RowItem::class.java)
                }
                "admin_showcase" -> {
                    gson.fromJson(data, Showcase::class.java)
                }
                "admin_cat" -> {
                    gson.fromJson(data, Category::class.java)
                }
                "admin_cat_item" -> {
                    gson.fromJson(data, CategoryItem::class.java)
                }
                "admin_slide" -> {
                    gson.fromJson(data, Slide::class.java)
                }
                else -> {
                    null
                }
            }
        }catch (ignored: Exception){
            null
        }
    }
}
