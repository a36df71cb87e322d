/*
 * Lets Room store List<Long> and List<String> columns as JSON text through Gson, with one pair of
 * converters for each element type.
 */
package im.actor.core.utils.loadhistory.storage

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

object LoadHistoryTypeConverters {

    @TypeConverter
    fun longListToString(value: List<Long>?): String {
        // A null list and an empty list both become an empty string, and a blank string reads back
        // as null, so an empty list comes back as null.
        return if (value != null && value.isNotEmpty()) {
            Gson().toJson(value)
        } else
            ""
    }

    @TypeConverter
    fun stringToLongList(value: String?): List<Long>? {
        return if (value != null && value.isNotBlank()) {
            // The TypeToken keeps the element type, so Gson parses numbers into Long values
            // instead of its default Double.
            val typeToken: Type = object : TypeToken<List<Long>?>() {}.type
            return Gson().fromJson<List<Long>>(value, typeToken)
        } else
            null
    }

    @TypeConverter
    fun stringListToString(value: List<String>?): String {
        return if (value != null && value.isNotEmpty()) {
            Gson().toJson(value)
        } else
            ""
    }

    @TypeConverter
    fun stringToStringList(value: String?): List<String>? {
        return if (value != null && value.isNotBlank()) {
            val typeToken: Type = object : TypeToken<List<String>?>() {}.type
            return Gson().fromJson<List<String>>(value, typeToken)
        } else
            null
    }
}
