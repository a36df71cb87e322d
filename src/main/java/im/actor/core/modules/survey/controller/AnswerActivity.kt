/*
 * Adds AnswerFragment only on first creation; after a recreation, the fragment restored by the
 * system stays and no second one is added.
 */
package im.actor.core.modules.survey.controller

import android.os.Bundle
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Hosts AnswerFragment for the submission in PARAM_1 (SurveyIntents.openAnswer).
 */
class AnswerActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(AnswerFragment(), false)
        }
    }
}
