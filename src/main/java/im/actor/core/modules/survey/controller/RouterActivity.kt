/*
 * Picks which survey screen to show from the integer extra on the launching intent, builds that
 * fragment and hands it to the base activity's showFragment. Two result ids share one fragment,
 * and an id with no match leaves the activity open without any fragment. It also implements
 * SurveyEvents, and its onBuild finishes the activity.
 */
package im.actor.core.modules.survey.controller

import android.os.Bundle
import im.actor.core.modules.survey.controller.settings.AnswerCorrectionFragment
import im.actor.core.modules.survey.controller.settings.EditChoiceFragment
import im.actor.core.modules.survey.controller.settings.EditInformationFragment
import im.actor.core.modules.survey.controller.settings.EditQuestionFragment
import im.actor.core.modules.survey.controller.settings.EntryInformationFragment
import im.actor.core.modules.survey.controller.settings.ExportFragment
import im.actor.core.modules.survey.controller.settings.PageFragment
import im.actor.core.modules.survey.controller.settings.QuestionResultFragment
import im.actor.core.modules.survey.controller.settings.QuestionsFragment
import im.actor.core.modules.survey.controller.settings.ResultsFragment
import im.actor.core.modules.survey.controller.settings.SettingsFragment
import im.actor.core.modules.survey.controller.settings.SubmissionFragment
import im.actor.core.modules.survey.controller.settings.SubmissionsFragment
import im.actor.core.modules.survey.util.SurveyConstants
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Hosts a single survey screen, chosen by the "FRAGMENT_ID" int extra (SurveyConstants).
 */
class RouterActivity : BaseFragmentActivity(), SurveyEvents {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the saved state brings back the fragment shown before, so a new one is
        // only built on a fresh start and no second copy is stacked.
        if (savedInstanceState != null) return
        // A missing extra reads as 0, which matches a branch only if one of the constants equals
        // 0.
        val fragment = when (intent.getIntExtra("FRAGMENT_ID", 0)) {
            SurveyConstants.FRAG_PAGE -> PageFragment()
            SurveyConstants.FRAG_INFORMATION -> InformationFragment()
            SurveyConstants.FRAG_SETTINGS -> SettingsFragment()
            SurveyConstants.FRAG_SUBMISSIONS -> SubmissionsFragment()
            SurveyConstants.FRAG_QUESTIONS -> QuestionsFragment()
            SurveyConstants.FRAG_FINISH_PAGE -> FinishPageFragment()
            SurveyConstants.FRAG_EDIT_QUESTION -> EditQuestionFragment()
            SurveyConstants.FRAG_EDIT_CHOICE -> EditChoiceFragment()
            SurveyConstants.FRAG_RESULTS -> ResultsFragment()
            SurveyConstants.FRAG_EDIT_INFORMATION -> EditInformationFragment()
            SurveyConstants.FRAG_SUBMISSION -> SubmissionFragment()
            SurveyConstants.FRAG_ENTRY_INFORMATION -> EntryInformationFragment()
            SurveyConstants.FRAG_ANSWER_CORRECTION -> AnswerCorrectionFragment()
            // Both result kinds open the same fragment; it reads the question's type itself and
            // lists plain texts for a descriptive one.
            SurveyConstants.FRAG_QUESTION_RESULT, SurveyConstants.FRAG_DESCRIPTIVE_QUESTION_RESULT -> QuestionResultFragment()
            SurveyConstants.FRAG_EXPORT -> ExportFragment()
            else -> null
        }
        // For an unmatched id nothing is shown and the activity is not closed.
        fragment?.let { showFragment(it, false) }
    }

    /**
     * Closes this router when the hosted screen reports through SurveyEvents that the build is
     * done.
     */
    override fun onBuild() {
        finish()
    }
}
