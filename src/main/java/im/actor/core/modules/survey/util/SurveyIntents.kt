/*
 * Builds Intents for survey navigation without starting them. Most methods go through route, which
 * targets RouterActivity and stores a SurveyConstants screen id under FRAGMENT_ID. openRoot and
 * openAnswer instead target RootActivity and AnswerActivity directly. Arguments travel in PARAM_1,
 * and for answer correction also in PARAM_2. The value type in PARAM_1 varies by screen (Boolean,
 * Long or String), so the receiving side must read each key with the type the sending method used.
 */
package im.actor.core.modules.survey.util

import android.app.Activity
import android.content.Intent
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.survey.controller.AnswerActivity
import im.actor.core.modules.survey.controller.RouterActivity
import im.actor.sdk.controllers.root.RootActivity

class SurveyIntents : EntityIntents() {
    companion object {
        /**
         * Shared by the router-bound methods. The Int id is the only routing information and is
         * added before any parameters.
         */
        private fun route(activity: Activity, fragmentId: Int): Intent {
            val intent = createIntent(activity, RouterActivity::class.java)
            intent.putExtra("FRAGMENT_ID", fragmentId)
            return intent
        }

        fun openRoot(activity: Activity): Intent {
            val intent = createIntent(activity, RootActivity::class.java)
            // Assigning flags replaces any that createIntent set. CLEAR_TOP finishes the
            // activities above an existing RootActivity in the task instead of stacking a new copy
            // on top.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

        fun openSettings(activity: Activity): Intent {
            return route(activity, SurveyConstants.FRAG_SETTINGS)
        }

        /**
         * isMine goes in PARAM_1 as a Boolean, and openSubmissions uses the same key and type.
         */
        fun openResults(activity: Activity, isMine: Boolean): Intent {
            val intent = route(activity, SurveyConstants.FRAG_RESULTS)
            intent.putExtra("PARAM_1", isMine)
            return intent
        }

        fun openSubmissions(activity: Activity, isMine: Boolean): Intent {
            val intent = route(activity, SurveyConstants.FRAG_SUBMISSIONS)
            intent.putExtra("PARAM_1", isMine)
            return intent
        }

        /**
         * Here PARAM_1 holds a Long submission id, so the same key carries different types
         * depending on FRAGMENT_ID.
         */
        fun openSubmission(activity: Activity, submissionId: Long): Intent {
            val intent = route(activity, SurveyConstants.FRAG_SUBMISSION)
            intent.putExtra("PARAM_1", submissionId)
            return intent
        }

        fun openQuestionResult(activity: Activity, qId: String): Intent {
            val intent = route(activity, SurveyConstants.FRAG_QUESTION_RESULT)
            intent.putExtra("PARAM_1", qId)
            return intent
        }

        fun openDescriptiveQuestionResult(activity: Activity, qId: String): Intent {
            val intent = route(activity, SurveyConstants.FRAG_DESCRIPTIVE_QUESTION_RESULT)
            intent.putExtra("PARAM_1", qId)
            return intent
        }

        fun openQuestions(activity: Activity): Intent {
            return route(activity, SurveyConstants.FRAG_QUESTIONS)
        }

        /**
         * If questionId keeps its default null, PARAM_1 is still put, holding a null String.
         * openEditChoice does the same with choiceId.
         */
        fun openEditQuestion(activity: Activity, questionId: String? = null): Intent {
            val intent = route(activity, SurveyConstants.FRAG_EDIT_QUESTION)
            intent.putExtra("PARAM_1", questionId)
            return intent
        }

        fun openEditChoice(activity: Activity, choiceId: String? = null): Intent {
            val intent = route(activity, SurveyConstants.FRAG_EDIT_CHOICE)
            intent.putExtra("PARAM_1", choiceId)
            return intent
        }

        /**
         * This targets FRAG_PAGE, not FRAG_FINISH_PAGE. The finish-page case is told apart only by
         * the Boolean in PARAM_1.
         */
        fun openPageSetting(activity: Activity, isFinishPage: Boolean): Intent {
            val intent = route(activity, SurveyConstants.FRAG_PAGE)
            intent.putExtra("PARAM_1", isFinishPage)
            return intent
        }

        fun openFinishPage(activity: Activity): Intent {
            return route(activity, SurveyConstants.FRAG_FINISH_PAGE)
        }

        fun openInfoPage(activity: Activity, submissionId: Long): Intent {
            val intent = route(activity, SurveyConstants.FRAG_INFORMATION)
            intent.putExtra("PARAM_1", submissionId)
            return intent
        }

        fun openInfoEditPage(activity: Activity): Intent {
            return route(activity, SurveyConstants.FRAG_EDIT_INFORMATION)
        }

        /**
         * Answering bypasses the router: the submission id goes straight onto an AnswerActivity
         * Intent, with no FRAGMENT_ID.
         */
        fun openAnswer(activity: Activity, submissionId: Long): Intent {
            val intent = createIntent(activity, AnswerActivity::class.java)
            intent.putExtra("PARAM_1", submissionId)
            return intent
        }

        fun openEntryInfoPage(activity: Activity, submissionId: Long): Intent {
            val intent = route(activity, SurveyConstants.FRAG_ENTRY_INFORMATION)
            intent.putExtra("PARAM_1", submissionId)
            return intent
        }

        /**
         * This is the only method that sets two arguments: the submission id in PARAM_1 as a Long
         * and the question id in PARAM_2 as a String.
         */
        fun openAnswerCorrection(
            activity: Activity,
            submissionId: Long,
            questionId: String
        ): Intent {
            val intent = route(activity, SurveyConstants.FRAG_ANSWER_CORRECTION)
            intent.putExtra("PARAM_1", submissionId)
            intent.putExtra("PARAM_2", questionId)
            return intent
        }

        fun openExport(activity: Activity): Intent {
            return route(activity, SurveyConstants.FRAG_EXPORT)
        }
    }

}
