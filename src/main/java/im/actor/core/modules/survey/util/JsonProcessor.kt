/*
 * Wraps objects in a JSON envelope that holds their Gson tree under "data", tagging Submission
 * instances with a dataType, and reads such envelopes back. parse restores only the submission
 * type.
 */
package im.actor.core.modules.survey.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.actor.core.modules.survey.entity.Submission

object JsonProcessor {

    private const val JSON_DATA = "data"
    private const val JSON_DATA_TYPE = "dataType"

    fun toJson(src: Any): String {
        val json = JsonObject()
        // Values that are not a Submission get no dataType, so parse returns null for them.
        if (src is Submission) {
            json.addProperty(JSON_DATA_TYPE, "submission")
        }
        json.add(JSON_DATA, Gson().toJsonTree(src))

        return json.toString()
    }

    /**
     * Any failure is caught and yields null, including null or malformed input, a root that is not
     * an object, or a missing dataType.
     */
    fun parse(json: String?): Any? {
        try {
            val jsonObject = JsonParser.parseString(json).asJsonObject
            val data = jsonObject.get(JSON_DATA)
            val builder = Gson()

            if (jsonObject.get(JSON_DATA_TYPE).asString == "submission") {
                return builder.fromJson(data, Submission::class.java)
            }

            return null
        } catch (e: Exception) {
            return null
        }

    }
}
