/*
 * Wraps a Transaction, Source or Tag in a JSON envelope that holds a dataType name and the
 * object's Gson tree under data. It also turns such text back into the matching object.
 */
package im.actor.core.modules.finance.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.actor.core.modules.finance.entity.Source
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.entity.Transaction

object JsonProcessor {

    private const val JSON_DATA = "data"

    private const val JSON_DATA_TYPE = "dataType"

    fun toJson(src: Any): String {

        val jsonObject = JsonObject()

        // An object of any other class gets no dataType, so parse cannot read it back and returns
        // null for it.
        if (src is Transaction) {
            jsonObject.addProperty(JSON_DATA_TYPE, "transaction")
        } else if (src is Source) {
            jsonObject.addProperty(JSON_DATA_TYPE, "admin_source")
        } else if (src is Tag) {
            jsonObject.addProperty(JSON_DATA_TYPE, "admin_tag")
        }

        jsonObject.add(JSON_DATA, Gson().toJsonTree(src))

        return jsonObject.toString()
    }

    /**
     * Malformed JSON, a missing dataType or an unknown name all end in null, and any exception is
     * printed rather than thrown.
     */
    fun parse(json: String): Any? {

        try {
            val jsonObject = JsonParser.parseString(json).asJsonObject
            val data = jsonObject.get(JSON_DATA)
            val gson = Gson()
            when (jsonObject.get(JSON_DATA_TYPE).asString) {
                "transaction" -> return gson.fromJson(data, Transaction::class.java)
                "admin_source" -> return gson.fromJson(data, Source::class.java)
                "admin_tag" -> return gson.fromJson(data, Tag::class.java)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
