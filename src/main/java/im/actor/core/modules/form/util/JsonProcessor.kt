package im.actor.core.modules.form.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.actor.core.modules.form.entity.Category
import im.actor.core.modules.form.entity.DivisionDisplayModel
import im.actor.core.modules.form.entity.displaycondition.DisplayCondition

/**
 * Wraps a form record as {"dataType": type, "data": record} and reads it back; also (de)serializes
 * the display conditions and the division levels a field stores as JSON text.
 */
object JsonProcessor {

    private const val JSON_DATA_TYPE = "dataType"
    private const val JSON_DATA = "data"

    fun toJson(src: Any): String {
        val json = JsonObject()
        if (src is Category) {
            json.addProperty(JSON_DATA_TYPE, Category.DATA_TYPE)
        }
        json.add(JSON_DATA, Gson().toJsonTree(src))
        return json.toString()
    }

    /**
     * Null for JSON that is not a form record.
     */
    fun parse(json: String?): Any? {
        return try {
            val jsonObject = JsonParser.parseString(json).asJsonObject
            when (jsonObject.get(JSON_DATA_TYPE).asString) {
                Category.DATA_TYPE -> Gson().fromJson(jsonObject.get(JSON_DATA), Category::class.java)
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Null for null, blank or unreadable text.
     */
    fun getDisplayConditionsFromJson(json: String?): DisplayCondition? {
        if (json.isNullOrBlank()) return null
        return try {
            Gson().fromJson(json, DisplayCondition::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun getDisplayConditionsJson(displayCondition: DisplayCondition): String =
        Gson().toJson(displayCondition)

    /**
     * Unreadable text gives the default levels.
     */
    fun getDivisionsFromDisplay(display: String): DivisionDisplayModel {
        return try {
            Gson().fromJson(display, DivisionDisplayModel::class.java) ?: DivisionDisplayModel()
        } catch (e: Exception) {
            DivisionDisplayModel()
        }
    }

    fun getDisplayFromDivisions(divisions: DivisionDisplayModel): String = Gson().toJson(divisions)
}
