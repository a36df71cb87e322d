/*
 * Room type converters that store Media objects and string lists as JSON text columns through
 * Gson.
 */
package im.actor.core.modules.showcase.storage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import im.actor.core.modules.showcase.entity.Media

class Converters {

    val gson = Gson()

    @TypeConverter
    fun toMedia(value: String?) = value?.let {
        gson.fromJson(it, Media::class.java)
    }

    @TypeConverter
    fun fromMedia(media: Media?) = media?.let {
        gson.toJson(it)
    }

    @TypeConverter
    fun stringListToString(list: ArrayList<String>?): String {
        // Null and empty lists both become an empty string, which stringToStringList reads back as
        // null, so an empty list does not survive a round trip.
        return if (!list.isNullOrEmpty()) Gson().toJson(list) else ""
    }

    @TypeConverter
    fun stringToStringList(json: String?): ArrayList<String>? {
        // The TypeToken keeps the generic element type that a plain class literal would lose.
        return if (json.isNullOrBlank()) null else Gson().fromJson(
            json,
            object : TypeToken<ArrayList<String>>() {}.type
        )
    }
}
