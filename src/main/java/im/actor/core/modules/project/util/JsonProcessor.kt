/*
 * Serialises a Task, TaskList or Tag inside an envelope whose "dataType" field names the record
 * type, and turns such an envelope back into the matching object. Both methods use the DATA_TYPE
 * constants of the three classes, so a record written by toJson is read back as the same class.
 */
package im.actor.core.modules.project.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.actor.core.modules.project.entity.Tag
import im.actor.core.modules.project.entity.Task
import im.actor.core.modules.project.entity.TaskList

/**
 * Wraps a record of a project as {"dataType": type, "data": record}, and reads it back.
 */
object JsonProcessor {

    private const val JSON_DATA_TYPE = "dataType"
    private const val JSON_DATA = "data"

    fun toJson(src: Any): String {
        val json = JsonObject()
        // Other types get no dataType field, so parse later returns null for them.
        when (src) {
            is Task -> json.addProperty(JSON_DATA_TYPE, Task.DATA_TYPE)
            is TaskList -> json.addProperty(JSON_DATA_TYPE, TaskList.DATA_TYPE)
            is Tag -> json.addProperty(JSON_DATA_TYPE, Tag.DATA_TYPE)
        }
        json.add(JSON_DATA, Gson().toJsonTree(src))
        return json.toString()
    }

    /**
     * Null for JSON that is not a project record.
     */
    fun parse(json: String?): Any? {
        // Any failure gives null: null or malformed input, input that is not an object, or a
        // missing dataType field.
        return try {
            val jsonObject = JsonParser.parseString(json).asJsonObject
            val data = jsonObject.get(JSON_DATA)
            when (jsonObject.get(JSON_DATA_TYPE).asString) {
                Task.DATA_TYPE -> Gson().fromJson(data, Task::class.java)
                TaskList.DATA_TYPE -> Gson().fromJson(data, TaskList::class.java)
                Tag.DATA_TYPE -> Gson().fromJson(data, Tag::class.java)
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }
}
