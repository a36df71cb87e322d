/*
 * Builds the intents that open each exam screen inside RouterActivity. route stores one of the
 * FRAG_ constants under FRAGMENT_ID. It stores the screen's single parameter under PARAM_1: a
 * submission id, a question or choice id, or a boolean flag. Every intent carries PARAM_1, even
 * when the screen takes no parameter.
 */
package im.actor.core.modules.exam.util

import android.app.Activity
import android.content.Intent
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.exam.controller.RouterActivity

/**
 * The exam's screens, each shown by RouterActivity by its FRAGMENT_ID; the extras of the calling
 * screen (the group's chat_peer) go along.
 */
class ExamIntents : EntityIntents() {
    /**
     * These values travel in the intent as FRAGMENT_ID. Each must stay distinct from the others so
     * that one screen is never mistaken for another.
     */
    companion object {
        const val FRAG_ANSWER = 101
        const val FRAG_PAGE = 102
        const val FRAG_FINISH_PAGE = 103
        const val FRAG_SETTINGS = 201
        const val FRAG_SUBMISSIONS = 202
        const val FRAG_QUESTIONS = 203
        const val FRAG_EDIT_QUESTION = 205
        const val FRAG_EDIT_CHOICE = 206
        const val FRAG_SUBMISSION = 209
        const val FRAG_ENTRY_INFORMATION = 210
        const val FRAG_EXPORT = 213

        /**
         * param1 may only be a Long, a Boolean, a String or null. Any other type, such as an Int,
         * fails at the String cast.
         */
        private fun route(activity: Activity, fragmentId: Int, param1: Any? = null): Intent {
            val intent = createIntent(activity, RouterActivity::class.java).putExtra(FRAGMENT_ID, fragmentId)
            // putExtra is overloaded, so the runtime type picks the overload. For example,
            // openAnswer(activity, 42L) stores a long extra of 42. A null param1 falls to the else
            // branch and is stored as a null String.
            when (param1) {
                is Long -> intent.putExtra(PARAM_1, param1)
                is Boolean -> intent.putExtra(PARAM_1, param1)
                else -> intent.putExtra(PARAM_1, param1 as String?)
            }
            return intent
        }

        /**
         * The submission id arrives as a long extra, so the receiving screen must read it as a
         * long.
         */
        fun openAnswer(activity: Activity, submissionId: Long) = route(activity, FRAG_ANSWER, submissionId)

        fun openQuestions(activity: Activity) = route(activity, FRAG_QUESTIONS)

        /**
         * Leaving questionId null still writes PARAM_1, as a null String. The same holds for
         * openEditChoice.
         */
        fun openEditQuestion(activity: Activity, questionId: String? = null) = route(activity, FRAG_EDIT_QUESTION, questionId)

        fun openEditChoice(activity: Activity, choiceId: String? = null) = route(activity, FRAG_EDIT_CHOICE, choiceId)

        /**
         * This reuses the FRAG_PAGE screen with a boolean flag. openFinishPage instead opens
         * FRAG_FINISH_PAGE and passes no value.
         */
        fun openPageSetting(activity: Activity, isFinishPage: Boolean) = route(activity, FRAG_PAGE, isFinishPage)

        fun openFinishPage(activity: Activity) = route(activity, FRAG_FINISH_PAGE)

        /**
         * The participant's information of the submission (the exam's info form with its values).
         */
        fun openInfoPage(activity: Activity, submissionId: Long) = route(activity, FRAG_ENTRY_INFORMATION, submissionId)

        fun openSettings(activity: Activity) = route(activity, FRAG_SETTINGS)

        /**
         * isMine goes in as a boolean extra.
         */
        fun openSubmissions(activity: Activity, isMine: Boolean) = route(activity, FRAG_SUBMISSIONS, isMine)

        fun openSubmission(activity: Activity, submissionId: Long) = route(activity, FRAG_SUBMISSION, submissionId)

        fun openExport(activity: Activity) = route(activity, FRAG_EXPORT)
    }
}
