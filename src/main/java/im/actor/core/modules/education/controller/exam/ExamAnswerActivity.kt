package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Hosts the answering of a course's exam (PARAM_1 the submission, PARAM_2 the exam).
 */
class ExamAnswerActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) showFragment(ExamAnswerFragment(), false)
    }
}
