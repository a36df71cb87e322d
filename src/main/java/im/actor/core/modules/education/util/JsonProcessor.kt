/*
 * Converts a course's records to and from the JSON envelope stored in messages, keyed by the data
 * type names in types. toJson and parse are inverses for any registered class. parse is the
 * lenient side and turns anything unreadable into null.
 */
package im.actor.core.modules.education.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.entity.Form
import im.actor.core.modules.education.entity.Lesson
import im.actor.core.modules.education.entity.ProfileInfo
import im.actor.core.modules.education.entity.Section
import im.actor.core.modules.education.entity.Survey
import im.actor.core.modules.education.entity.exam.EduExamQuestion
import im.actor.core.modules.education.entity.exam.EduExamSubmission

/**
 * Wraps a record of a course as {"dataType": type, "data": record}, and reads it back.
 */
object JsonProcessor {

    /**
     * Each entry ties a class's DATA_TYPE to the class. A record type missing here can be neither
     * written nor read.
     */
    private val types = mapOf(
        Section.DATA_TYPE to Section::class.java,
        Lesson.DATA_TYPE to Lesson::class.java,
        Exam.DATA_TYPE to Exam::class.java,
        Survey.DATA_TYPE to Survey::class.java,
        Form.DATA_TYPE to Form::class.java,
        EduExamQuestion.DATA_TYPE to EduExamQuestion::class.java,
        EduExamSubmission.DATA_TYPE to EduExamSubmission::class.java,
        ProfileInfo.DATA_TYPE to ProfileInfo::class.java
    )

    fun toJson(src: Any): String = JsonObject().apply {
        // Matches the exact runtime class, so a subclass or an unregistered class makes first
        // throw NoSuchElementException.
        addProperty("dataType", types.entries.first { it.value == src.javaClass }.key)
        add("data", Gson().toJsonTree(src))
    }.toString()

    /**
     * Null for JSON that is not a record of a course.
     */
    fun parse(json: String?): Any? = try {
        val obj = JsonParser.parseString(json).asJsonObject
        // An unknown dataType yields null through the safe call rather than an exception.
        types[obj.get("dataType").asString]?.let { Gson().fromJson(obj.get("data"), it) }
    } catch (e: Exception) {
        // Any failure lands here: null or malformed JSON, a missing dataType, or data that Gson
        // cannot map.
        null
    }
}
