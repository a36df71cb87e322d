/*
 * Forum subject value that may point at a section, a question and an answer by id. create rebuilds
 * it from an ItemModel row, and ItemModel.create(…, Subject) turns it back into a row.
 */
package im.actor.core.modules.forum.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.forum.entity.avatar.AvatarInfo
import im.actor.core.modules.forum.storage.ItemModel
import im.actor.core.util.JavaUtil

class Subject(val title: String,
              val description: String? = null,
              val avatar_info: AvatarInfo? = null,
              val section_id: Long? = null,
              val question_id: Long? = null,
              val answer_id: Long? = null,
              val sort_key: Long = JavaUtil.getSortKey(0L)) : EntityModel {

    companion object {
        const val DATA_TYPE = "subject"

        fun create(model: ItemModel): Subject {
            // Ids and avatar are copied as stored. They are null for rows written from a Section,
            // since that path stores no ids.
            return Subject(model.title, model.description, model.avatarInfo, model.sectionId, model.questionId, model.answerId, model.sort_key)
        }
    }

}
