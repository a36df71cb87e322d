/*
 * Holds one exam attempt: its status, start and end times, and answers and info kept as JSON text
 * whose element types the annotations name.
 */
package im.actor.core.modules.exam.entity

import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.common.JsonModel
import im.actor.core.modules.exam.storage.SubmissionModel

class Submission(val status: Int = 0, val start_time: Long,
                 var end_time: Long? = null,
                 @JsonModel(type = Array<Answer>::class) var answers: String? = null,
                 @JsonModel(type = Array<TagValue>::class) val info: String? = null,
                 val admin_passed: Boolean? = null) : EntityModel {
    companion object {

        const val DATA_TYPE = "submission"

        /**
         * Copies a stored SubmissionModel by position, so argument order must match the
         * constructor; the model's passed value becomes admin_passed.
         */
        fun create(model: SubmissionModel): Submission {
            return Submission(model.status, model.startTime, model.endTime, model.answers, model.info, model.passed)
        }
    }
}
