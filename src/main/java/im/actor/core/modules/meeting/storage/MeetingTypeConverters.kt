/*
 * Gson turns meeting lists and locations into JSON text so Room can store each one in a single
 * column. Every writer turns a null input into the text null. When reading, the list readers map
 * that text, or a null column, to an empty list, and the location reader maps it to null.
 */
package im.actor.core.modules.meeting.storage

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object MeetingTypeConverters {
    @TypeConverter
    @JvmStatic
    fun listOfIntToString(ids: List<Int>?): String {
        return Gson().toJson(ids)
    }

    @TypeConverter
    @JvmStatic
    fun stringToListOfInt(idsJson: String?): List<Int> {
        return idsJson?.let {
            if (it == "null") {
                ArrayList()
            } else {
                // The TypeToken keeps the element type, so Gson builds Integers rather than
                // Doubles.
                val typeToken = object : TypeToken<List<Int?>?>() {}.type
                Gson().fromJson<List<Int>>(it, typeToken)!!
            }
        } ?: ArrayList()
    }

    @TypeConverter
    @JvmStatic
    fun listOfLongToString(ids: List<Long>?): String {
        return Gson().toJson(ids)
    }

    @TypeConverter
    @JvmStatic
    fun stringToListOfILong(idsJson: String?): List<Long> {
        return idsJson?.let {
            if (it == "null") {
                ArrayList()
            } else {
                // For the same reason, this token makes Gson build Longs rather than Doubles.
                val typeToken = object : TypeToken<List<Long?>?>() {}.type
                Gson().fromJson<List<Long>>(it, typeToken)!!
            }
        } ?: ArrayList()
    }

    @TypeConverter
    @JvmStatic
    fun locationToString(location: LocationModel?): String {
        return Gson().toJson(location)
    }

    @TypeConverter
    @JvmStatic
    fun stringToLocation(location: String?): LocationModel? {
        // An empty column also reads as having no location.
        return if (location.isNullOrEmpty() || location == "null") null else {
            val typeToken = object : TypeToken<LocationModel?>() {}.type
            Gson().fromJson(location, typeToken)
        }
    }

}
