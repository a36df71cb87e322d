/*
 * Describes one exam's setup: optional start and finish pages, a JSON info form, the question
 * list, and nullable settings for question order, submission and duration limits, a time window
 * and a minimum pass score.
 */
package im.actor.core.modules.exam.entity

import com.google.gson.JsonArray
import im.actor.core.modules.common.ExtModel
import im.actor.core.modules.common.JsonModel
import im.actor.core.modules.form.view.entity.FormElement

/**
 * info_schema stays an untyped JsonArray; the annotation records that its items are FormElement
 * objects.
 */
data class Schema(var start_page: Page?, var finish_page: Page?,
                  @JsonModel(type = Array<FormElement>::class) var info_schema: JsonArray?, var questions: ArrayList<Question>,
                  var is_info_first: Boolean = true, var submission_limit: Int? = 0, var deny_finish_result: Boolean? = false, var deny_submission_result: Boolean? = false,
                  var random_question_order: Boolean? = false, var duration_limit: Int? = 0, var start_time: Long? = null, var end_time: Long? = null, var min_pass_score: Double? = null) : ExtModel
