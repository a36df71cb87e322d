/*
 * Holds one survey submission as an entity model, with answers and info kept as JSON strings.
 * create builds one from a stored SubmissionModel row, renaming startTime to start_time and passed
 * to admin_passed.
 */
package im.actor.core.modules.survey.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.common.JsonModel
import im.actor.core.modules.exam.entity.TagValue
import im.actor.core.modules.survey.storage.SubmissionModel

class Submission(
    val status: Int = 0,
    val start_time: Long,
    var end_time: Long? = null,
    @JsonModel(type = Array<Answer>::class)
    var answers: String? = null,
    @JsonModel(type = Array<TagValue>::class)
    val info: String? = null,
    val admin_passed: Boolean? = null
) : EntityModel {
    companion object {
        const val DATA_TYPE = "submission"

        /**
         * peerId, randomId, senderId and isPending are dropped, since this class has no fields for
         * them; SubmissionModel.create does the reverse mapping and takes them as arguments.
         */
        fun create(model: SubmissionModel): Submission {
            return Submission(
                status = model.status,
                start_time = model.startTime,
                end_time = model.endTime,
                answers = model.answers,
                info = model.info,
                admin_passed = model.passed
            )
        }
    }
}
