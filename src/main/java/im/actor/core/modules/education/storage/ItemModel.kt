/*
 * Room entity for the shared item table, one row per course element of a peer. The companion's
 * create overloads map each entity kind (exam, survey, lesson, form, section) onto the same
 * columns and stamp the type string that ItemDao queries filter on. Only exams fill ext; the
 * others store null there.
 */
package im.actor.core.modules.education.storage

import androidx.room.ColumnInfo
import androidx.room.Entity

import im.actor.core.modules.education.entity.Exam
import im.actor.core.modules.education.entity.Form
import im.actor.core.modules.education.entity.Lesson
import im.actor.core.modules.education.entity.Section
import im.actor.core.modules.education.entity.Survey
import im.actor.core.modules.education.entity.avatar.AvatarInfo

/**
 * The key is (peerId, randomId), so the same randomId may exist in different peers, and an exam
 * and a lesson cannot share a randomId within one peer.
 */
@Entity(tableName = "item", primaryKeys = ["peerId", "randomId"])
data class ItemModel (
    @ColumnInfo(name = "peerId") val peerId: Int,
    @ColumnInfo(name = "randomId") val randomId: Long,
    @ColumnInfo(name = "title") var title: String,
    @ColumnInfo(name = "description") var description: String?,
    @ColumnInfo(name = "avatarInfo") var avatarInfo: AvatarInfo?,
    @ColumnInfo(name = "sectionId") var sectionId: Long?,
    @ColumnInfo(name = "type") val type: String,
    @ColumnInfo(name = "sort_key") var sort_key: Long,
    @ColumnInfo(name = "ext") var ext: String?,
    @ColumnInfo(name = "pending") var pending: Boolean = false
){
    /**
     * Each overload sets type from the model class, not from caller input, so the stored type
     * always matches the factory used.
     */
    companion object {
        /**
         * ext holds exam-specific data serialized by Exam.createExtJson; it is the only overload
         * that fills it.
         */
        fun create(peerId: Int, rid: Long, model: Exam, pending: Boolean = false) = ItemModel(
            peerId = peerId,
            randomId = rid,
            title = model.title,
            description = model.description,
            avatarInfo = model.avatar_info,
            sectionId = model.section_id,
            type = "exam",
            sort_key = model.sort_key,
            ext = Exam.createExtJson(model),
            pending = pending
        )

        /**
         * Surveys carry no ext data.
         */
        fun create(peerId: Int, rid: Long, model: Survey, pending: Boolean = false) = ItemModel(
            peerId = peerId,
            randomId = rid,
            title = model.title,
            description = model.description,
            avatarInfo = model.avatar_info,
            sectionId = model.section_id,
            type = "survey",
            sort_key = model.sort_key,
            ext = null,
            pending = pending
        )

        /**
         * A lesson stays root-level when its section_id is null and appears in getItemsRootLive.
         */
        fun create(peerId: Int, rid: Long, model: Lesson, pending: Boolean = false) = ItemModel(
            peerId = peerId,
            randomId = rid,
            title = model.title,
            description = model.description,
            avatarInfo = model.avatar_info,
            sectionId = model.section_id,
            type = "lesson",
            sort_key = model.sort_key,
            ext = null,
            pending = pending
        )

        /**
         * Forms follow the same column mapping as surveys and lessons.
         */
        fun create(peerId: Int, rid: Long, model: Form, pending: Boolean = false) = ItemModel(
            peerId = peerId,
            randomId = rid,
            title = model.title,
            description = model.description,
            avatarInfo = model.avatar_info,
            sectionId = model.section_id,
            type = "form",
            sort_key = model.sort_key,
            ext = null,
            pending = pending
        )

        /**
         * Sections always get a null sectionId, so they are never nested and always show up in
         * getItemsRootLive; type "section" matches getSections' default.
         */
        fun create(peerId: Int, rid: Long, model: Section, pending: Boolean = false) = ItemModel(
            peerId = peerId,
            randomId = rid,
            title = model.title,
            description = model.description,
            avatarInfo = model.avatar_info,
            sectionId = null,
            type = "section",
            sort_key = model.sort_key,
            ext = null,
            pending = pending
        )
    }
}
