/*
 * Room type converters that store the brand config price map as a Gson JSON string and parse it
 * back.
 */
package im.actor.core.modules.config.storage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object BrandConfigsConverter {

    // Converter for Map<String, Long>
    @TypeConverter
    fun mapToString(map: Map<String, Long>?): String {
        // A null map is written as the text "null".
        return Gson().toJson(map)
    }

    @TypeConverter
    fun stringToMap(json: String?): Map<String, Long> {
        // The anonymous TypeToken keeps the generic type, so Gson reads the values back as Long.
        return Gson().fromJson(json, object : TypeToken<Map<String, Long>>() {}.type)
    }


}
