/*
 * Room type converters that store list and avatar fields as Gson JSON text and read them back.
 * Lists round-trip as JSON arrays; avatar info keeps SQL NULL for null.
 */
package im.actor.core.modules.education.storage

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.modules.education.entity.avatar.AvatarInfo
import im.actor.core.modules.education.entity.exam.EduExamAnswer
import im.actor.core.modules.education.entity.exam.EduExamChoice

import java.util.ArrayList

object EducationTypeConverters {
    @TypeConverter
    @JvmStatic
    fun answersArrayToString(answers: ArrayList<EduExamAnswer>?): String{
        // Gson writes a null list as the text "null", not SQL NULL.
        return (Gson()).toJson(answers)
    }

    @TypeConverter
    @JvmStatic
    fun answersStringToArray(answersJson: String?): ArrayList<EduExamAnswer>{
        // Both SQL NULL and the text "null" read back as an empty list, so a null answers list
        // saved to the database loads as an empty one.
        if(answersJson == null || answersJson == "null" ) return arrayListOf()
        // The anonymous TypeToken keeps the element type, so Gson builds EduExamAnswer objects
        // rather than maps.
        return (Gson()).fromJson(answersJson, object: TypeToken<ArrayList<EduExamAnswer>>() {}.type)
    }

    @TypeConverter
    @JvmStatic
    fun choicesArrayToString(choices: ArrayList<EduExamChoice>?): String{
        return (Gson()).toJson(choices)
    }

    @TypeConverter
    @JvmStatic
    fun choicesStringToArray(choicesJson: String?): ArrayList<EduExamChoice>{
        if(choicesJson == null || choicesJson == "null" ) return arrayListOf()
        return (Gson()).fromJson(choicesJson, object: TypeToken<ArrayList<EduExamChoice>>() {}.type)
    }

    @TypeConverter
    @JvmStatic
    fun arrayOfStringToString(ids: ArrayList<String>?): String{
        return (Gson()).toJson(ids)
    }

    @TypeConverter
    @JvmStatic
    fun stringToArrayOfString(idsJson: String?): ArrayList<String>{
        if(idsJson == null || idsJson == "null" ) return arrayListOf()
        return (Gson()).fromJson(idsJson, object: TypeToken<ArrayList<String>>() {}.type)
    }

    @TypeConverter
    @JvmStatic
    fun stringToAvatarInfo(avatarInfoJson: String?): AvatarInfo?{
        // Unlike the list converters, null maps to SQL NULL in both directions, so a missing
        // avatar stays null.
        return if(avatarInfoJson != null) (Gson()).fromJson(avatarInfoJson, AvatarInfo::class.java) else null
    }

    @TypeConverter
    @JvmStatic
    fun avatarInfoToString(avatarInfo: AvatarInfo?): String? {
        return if (avatarInfo != null) (Gson()).toJson(avatarInfo) else null
    }
}
