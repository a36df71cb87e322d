/*
 * Room row for both forum sections and subjects, told apart by type. The key is peerId, randomId
 * and type, so one randomId can appear once per type for each peer. With REPLACE inserts, writing
 * the same key again overwrites that row.
 */
package im.actor.core.modules.forum.storage

import androidx.room.Entity
import im.actor.core.modules.forum.entity.Section
import im.actor.core.modules.forum.entity.Subject
import im.actor.core.modules.forum.entity.avatar.AvatarInfo

@Entity(tableName = "item",
        primaryKeys = ["peerId", "randomId", "type"])
data class ItemModel(val peerId: Int,
                val randomId: Long,
                var title: String,
                var description: String?,
                var avatarInfo: AvatarInfo?,
                var sectionId: Long?,
                val type: String,
                var questionId: Long?,
                var answerId: Long?,
                var sort_key: Long,
                var ext: String?,
                var pending: Boolean = false) {
    companion object {
      /**
       * Copies every Subject field and sets type to "subject". ext is always null here.
       */
      fun create(peerId: Int, rid: Long, model: Subject, pending: Boolean = false): ItemModel{
            return ItemModel(peerId, rid, model.title, model.description, model.avatar_info, model.section_id, Subject.DATA_TYPE, model.question_id, model.answer_id, model.sort_key, null, pending)
        }
        fun create(peerId: Int, rid: Long, model: Section, pending: Boolean = false): ItemModel {
            // A section has no section, question or answer ids, so these columns are null and type
            // is "section".
            return ItemModel(peerId, rid, model.title, model.description, model.avatar_info, null, Section.DATA_TYPE, null, null, model.sort_key, null, pending)
        }
    }
}
