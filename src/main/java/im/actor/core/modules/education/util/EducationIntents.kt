/*
 * Builds the intents of a course's screens. Most go through route, which opens RouterActivity with
 * a fragment number in FRAGMENT_ID and the screen's arguments in PARAM_1 to PARAM_3. Exam
 * settings, exam answers and lessons open their own activities instead. Every intent starts from
 * createIntent, so the calling screen's extras travel with the ones added here.
 */
package im.actor.core.modules.education.util

import android.app.Activity
import android.content.Intent
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.education.controller.EduExamSettingActivity
import im.actor.core.modules.education.controller.LessonActivity
import im.actor.core.modules.education.controller.RouterActivity
import im.actor.core.modules.education.controller.exam.ExamAnswerActivity
import im.actor.sdk.controllers.root.RootActivity

/**
 * The course's screens; the extras of the calling screen (the group's chat_peer) go along.
 */
class EducationIntents : EntityIntents() {
    companion object {

        /**
         * The fragment number is how the router tells screens apart, and each builder below uses a
         * different one, from 103 to 114.
         */
        private fun route(activity: Activity, fragmentId: Int) =
            createIntent(activity, RouterActivity::class.java).putExtra(FRAGMENT_ID, fragmentId)

        /**
         * CLEAR_TOP makes an existing root screen in the task come forward and closes the screens
         * above it, rather than stacking a new root on top.
         */
        fun openRoot(activity: Activity): Intent =
            createIntent(activity, RootActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        fun openExamHome(activity: Activity, examId: Long): Intent = route(activity, 103).putExtra(PARAM_1, examId)

        /**
         * The submissions to the exam, of the user (0: of everyone).
         */
        fun openExamSubmissions(activity: Activity, examId: Long, userId: Int): Intent =
            route(activity, 104).putExtra(PARAM_1, userId).putExtra(PARAM_2, examId)

        /**
         * The type travels as its ordinal, so the reader must map it back with the same order of
         * EducationItemType; reordering the enum changes what the number means.
         */
        fun openItemManagement(activity: Activity, itemId: Long, type: EducationConstants.EducationItemType): Intent =
            route(activity, 106).putExtra(PARAM_1, itemId).putExtra(PARAM_2, type.ordinal)

        fun openExamQuestions(activity: Activity, examId: Long): Intent = route(activity, 107).putExtra(PARAM_1, examId)

        /**
         * The question of the exam to edit (0: a new one).
         */
        fun openExamEditQuestion(activity: Activity, examId: Long, questionId: Long): Intent =
            route(activity, 108).putExtra(PARAM_1, examId).putExtra(PARAM_2, questionId)

        /**
         * Only PARAM_3 is set, and a null choiceId is put as a null string extra.
         */
        fun openExamEditChoice(activity: Activity, choiceId: String?): Intent = route(activity, 109).putExtra(PARAM_3, choiceId)

        fun openFinishPage(activity: Activity, examId: Long): Intent = route(activity, 110).putExtra(PARAM_1, examId)

        /**
         * PARAM_1 here holds a Boolean rather than an id, and the exam id moves to PARAM_2.
         */
        fun openPageSetting(activity: Activity, isFinish: Boolean, examId: Long): Intent =
            route(activity, 111).putExtra(PARAM_1, isFinish).putExtra(PARAM_2, examId)

        fun openExamSubmission(activity: Activity, submissionId: Long): Intent = route(activity, 112).putExtra(PARAM_1, submissionId)

        /**
         * Submission in PARAM_1 and question in PARAM_2.
         */
        fun openAnswerCorrection(activity: Activity, submissionId: Long, questionId: Long): Intent =
            route(activity, 113).putExtra(PARAM_1, submissionId).putExtra(PARAM_2, questionId)

        fun openProfileInfo(activity: Activity, userId: Int): Intent = route(activity, 114).putExtra(PARAM_1, userId)

        /**
         * Opens EduExamSettingActivity directly rather than a router fragment.
         */
        fun openExamSettings(activity: Activity, examId: Long): Intent =
            createIntent(activity, EduExamSettingActivity::class.java).putExtra(PARAM_1, examId)

        /**
         * Submission in PARAM_1 and exam in PARAM_2.
         */
        fun openExamAnswer(activity: Activity, submissionId: Long, examId: Long): Intent =
            createIntent(activity, ExamAnswerActivity::class.java).putExtra(PARAM_1, submissionId).putExtra(PARAM_2, examId)

        /**
         * The lesson's chat; with a user, the teacher's thread with that user.
         */
        fun openLesson(activity: Activity, lessonId: Long, userId: Int): Intent =
            createIntent(activity, LessonActivity::class.java).putExtra("parent_id", lessonId).putExtra("rec_user_id", userId)
    }
}
