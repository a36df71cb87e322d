/*
 * Opens a survey group's main screen by passing the base entity activity the survey module, the
 * fragment class to host and the survey menu. The base class does the rest.
 */
package im.actor.core.modules.survey.controller

import android.os.Bundle
import im.actor.core.entity.GroupType
import im.actor.core.modules.common.controller.EntityActivity
import im.actor.core.modules.survey.SurveyModule
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The home of a survey group (Intents.openDialog for GroupType.SURVEY), hosting HomeFragment.
 */
class SurveyActivity : EntityActivity<SurveyModule>(GroupType.SURVEY) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize(ActorSDKMessenger.messenger().surveyModule, HomeFragment::class.java, true, R.menu.survey, true)
    }
}
