package im.actor.core.modules.form.util

import android.content.Context
import im.actor.runtime.json.JSONArray
import im.actor.runtime.json.JSONObject
import im.actor.sdk.R
import im.actor.sdk.util.getColorCompat

object Formatter {

    /**
     * Puts each data item's "value" into the schema field with the same tag and returns the merged
     * array as JSON text. Null or unreadable data leaves the schema as it is.
     */
    fun mergeJson(schema: String?, data: String?): String {
        val fields = try {
            JSONArray(schema ?: "[]")
        } catch (e: Exception) {
            JSONArray()
        }
        try {
            val values = JSONArray(data ?: return fields.toString())
            for (i in 0 until values.length()) {
                val item = values.getJSONObject(i)
                val field = findFieldByTag(fields, item.optString("tag")) ?: continue
                if (item.has("value")) {
                    field.put("value", item.get("value"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fields.toString()
    }

    fun findFieldByTag(fields: JSONArray, tag: String?): JSONObject? =
        findFieldByTagWithIndex(fields, tag).takeIf { it.second >= 0 }?.first

    /**
     * Gives the field with the tag and its index; when none has it, an empty object and -1.
     */
    fun findFieldByTagWithIndex(fields: JSONArray, tag: String?): Pair<JSONObject, Int> {
        for (i in 0 until fields.length()) {
            val field = fields.getJSONObject(i)
            if (field.optString("tag") == tag) {
                return Pair(field, i)
            }
        }
        return Pair(JSONObject(), -1)
    }

    /**
     * Puts a "," between each group of three digits of the whole part, so "-1234567.5" gives
     * "-1,234,567.5"; with dropFraction the part after the point is left out.
     */
    @JvmStatic
    fun getSeparatedString(value: String?, dropFraction: Boolean): String {
        if (value.isNullOrEmpty()) return ""
        val sign = if (value.startsWith("-")) "-" else ""
        val parts = value.removePrefix("-").split(".", limit = 2)
        val whole = parts[0].reversed().chunked(3).joinToString(",").reversed()
        return if (parts.size > 1 && !dropFraction) "$sign$whole.${parts[1]}" else sign + whole
    }

    fun getElementNameByType(context: Context?, type: Int): String =
        context?.resources?.getStringArray(R.array.form_element_names)?.getOrNull(type) ?: ""

    fun getElementHintByType(context: Context, type: Int): String =
        context.resources.getStringArray(R.array.form_element_hints).getOrNull(type) ?: ""

    fun getForAdminColor(context: Context): Int = getColorCompat(context, R.color.note_blue)

    fun getReadOnlyColor(context: Context): Int = getColorCompat(context, R.color.surface_variant)

    fun getReadOnlyForNonAdminsColor(context: Context): Int = getColorCompat(context, R.color.note_yellow)
}
