/*
 * Serializes meeting entities into a tagged JSON envelope of the form {"dataType": tag, "data":
 * Gson tree} and reads them back. toJson and parse share the same five tag strings, and each maps
 * to one entity class.
 */
package im.actor.core.modules.meeting.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import im.actor.core.modules.meeting.entity.Agenda
import im.actor.core.modules.meeting.entity.Decision
import im.actor.core.modules.meeting.entity.GuestUser
import im.actor.core.modules.meeting.entity.Meeting
import im.actor.core.modules.meeting.entity.Tag

object JsonProcessor {

    private const val JSON_DATA_TYPE = "dataType"
    private const val JSON_DATA = "data"

    /**
     * The tag is chosen by runtime type. An object of any other class still gets its "data" tree,
     * but no "dataType" property.
     */
    fun toJson(src: Any): String {
        val dataObj = JsonObject()
        when {
            src is Agenda -> dataObj.addProperty(JSON_DATA_TYPE, "admin_agenda")
            src is Decision -> dataObj.addProperty(JSON_DATA_TYPE, "admin_approval")
            src is Meeting -> dataObj.addProperty(JSON_DATA_TYPE, "admin_meeting")
            src is Tag -> dataObj.addProperty(JSON_DATA_TYPE, "admin_tag")
            src is GuestUser -> dataObj.addProperty(JSON_DATA_TYPE, "admin_guest_user")
        }
        val srcTree = Gson().toJsonTree(src)
        dataObj.add(JSON_DATA, srcTree)
        return dataObj.toString()
    }

    /**
     * Any failure returns null rather than throwing: null or malformed input, a missing "dataType"
     * (as toJson produces for unlisted types), or a data tree Gson cannot map.
     */
    fun parse(json: String?): Any? {
        try {
            val dataObj = JsonParser.parseString(json).asJsonObject
            val jsonData = dataObj.get(JSON_DATA)
            val gson = Gson()
            return when (dataObj[JSON_DATA_TYPE].asString) {
                "admin_agenda" -> gson.fromJson(jsonData, Agenda::class.java)
                "admin_approval" -> gson.fromJson(jsonData, Decision::class.java)
                "admin_meeting" -> gson.fromJson(jsonData, Meeting::class.java)
                "admin_guest_user" -> gson.fromJson(jsonData, GuestUser::class.java)
                "admin_tag" -> gson.fromJson(jsonData, Tag::class.java)
                else -> null
            }
        } catch (ex: Exception) {
            return null
        }
    }
}
