/*
 * Exam holds one exam's settings and is rebuilt from a stored ItemModel in two parts. The shared
 * item fields (title, description, avatar, section and sort key) come straight from the model,
 * while the exam-specific settings are parsed from the model's ext JSON string into Ext.
 * createExtJson does the reverse for the exam-specific part only. Because Ext mirrors those nine
 * fields, a field added to Exam must also be added to Ext, create and createExtJson, or it will
 * not survive a save and reload.
 */
package im.actor.core.modules.education.entity

import com.google.gson.Gson

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.common.JsonModel
import im.actor.core.modules.education.entity.avatar.AvatarInfo
import im.actor.core.modules.education.storage.ItemModel
import im.actor.core.util.JavaUtil

/**
 * start_page and finish_page are kept as raw strings, and the annotation names ExamPage as the
 * type they hold.
 */
data class Exam(
    val title: String,
    val description: String? = null,
    val avatar_info: AvatarInfo? = null,
    val section_id: Long? = null,
    val sort_key: Long = JavaUtil.getSortKey(0L),
    var is_info_first: Boolean = true,
    var submission_limit: Int? = 0,
    var deny_finish_result: Boolean? = false,
    var deny_submission_result: Boolean? = false,
    var duration_limit: Int? = 0,
    var start_time: Long? = null,
    var end_time: Long? = null,
    @JsonModel(type = ExamPage::class)
    var start_page: String? = null,
    @JsonModel(type = ExamPage::class)
    var finish_page: String? = null
) : EntityModel {

    companion object {
        const val DATA_TYPE = "exam"

        fun create(model: ItemModel): Exam {
            // Ext gives every parameter a default, so Kotlin generates a no-argument constructor
            // for it, which Gson uses. A key missing from the JSON therefore keeps its default;
            // for example, ext "{}" yields is_info_first = true and submission_limit = 0.
            val ext = Gson().fromJson( model.ext, Ext::class.java)
            // Arguments are positional, so their order must match the constructor's parameter
            // order exactly.
            return Exam(
                model.title,
                model.description,
                model.avatarInfo,
                model.sectionId,
                model.sort_key,
                ext.is_info_first,
                ext.submission_limit,
                ext.deny_finish_result,
                ext.deny_submission_result,
                ext.duration_limit,
                ext.start_time,
                ext.end_time,
                ext.start_page,
                ext.finish_page
            )
        }

        /**
         * Only the Ext fields are serialized; title, description, avatar, section and sort key are
         * not part of this JSON.
         */
        fun createExtJson(model: Exam): String {
            return Gson().toJson(Ext(
                model.is_info_first,
                model.submission_limit,
                model.deny_finish_result,
                model.deny_submission_result,
                model.duration_limit,
                model.start_time,
                model.end_time,
                model.start_page,
                model.finish_page
            ))
        }

    }

    /**
     * Gson uses these property names as the JSON keys, so renaming one changes the stored format.
     */
    data class Ext(
        var is_info_first: Boolean = true,
        var submission_limit: Int? = 0,
        var deny_finish_result: Boolean? = false,
        var deny_submission_result: Boolean? = false,
        var duration_limit: Int? = 0,
        var start_time: Long? = null,
        var end_time: Long? = null,
        var start_page: String? = null,
        var finish_page: String? = null
    )

    data class ExamPage(
        var desc: String,
        var f_id: Long?
    )

}
