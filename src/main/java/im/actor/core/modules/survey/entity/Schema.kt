/*
 * Describes a survey's setup: optional start and finish pages, an info form schema kept as raw
 * JSON, the question list, and flags and limits for submissions, duration and result display.
 */
package im.actor.core.modules.survey.entity

import com.google.gson.JsonArray
import im.actor.core.modules.common.ExtModel
import im.actor.core.modules.common.JsonModel
import im.actor.core.modules.form.view.entity.FormElement
import java.util.ArrayList

/**
 * When the constructor is called without them, is_info_first defaults to true, the limits default
 * to 0 and disabled defaults to false.
 */
data class Schema(
        var start_page: Page?,
        var finish_page: Page?,
        @JsonModel(type = Array<FormElement>::class)
        var info_schema: JsonArray?,
        var questions: ArrayList<Question>,
        var is_info_first: Boolean = true,
        var submission_limit: Int? = 0,
        var deny_finish_result: Boolean? = false,
        var deny_submission_result: Boolean? = false,
        var duration_limit: Int? = 0,
        var disabled: Boolean = false
) : ExtModel
