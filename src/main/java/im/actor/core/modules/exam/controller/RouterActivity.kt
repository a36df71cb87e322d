/*
 * Picks one exam screen from the FRAGMENT_ID integer extra and shows it in this activity. The
 * screens cover answering, the start and finish pages, settings, the question and choice editors,
 * the submission list and a single submission, entry information, and export. An id that matches
 * no branch leaves the activity empty. As ExamEvents, the activity closes itself when onBuild is
 * called.
 */
package im.actor.core.modules.exam.controller

import android.os.Bundle
import im.actor.core.modules.exam.controller.settings.EditChoiceFragment
import im.actor.core.modules.exam.controller.settings.EditQuestionFragment
import im.actor.core.modules.exam.controller.settings.EntryInformationFragment
import im.actor.core.modules.exam.controller.settings.ExportFragment
import im.actor.core.modules.exam.controller.settings.PageFragment
import im.actor.core.modules.exam.controller.settings.QuestionsFragment
import im.actor.core.modules.exam.controller.settings.SettingsFragment
import im.actor.core.modules.exam.controller.settings.SubmissionFragment
import im.actor.core.modules.exam.controller.settings.SubmissionsFragment
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * Hosts one exam screen, chosen by the FRAGMENT_ID extra (ExamIntents); once the questions are
 * built, it closes.
 */
class RouterActivity : BaseFragmentActivity(), ExamEvents {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment already shown, so showing
        // one again here would add a duplicate.
        if (savedInstanceState != null) return
        // A missing extra reads as 0, and any value outside the listed ExamIntents constants shows
        // nothing.
        when (intent.getIntExtra(EntityIntents.FRAGMENT_ID, 0)) {
            ExamIntents.FRAG_ANSWER -> showFragment(AnswerFragment(), false)
            ExamIntents.FRAG_PAGE -> showFragment(PageFragment(), false)
            ExamIntents.FRAG_FINISH_PAGE -> showFragment(FinishPageFragment(), false)
            ExamIntents.FRAG_SETTINGS -> showFragment(SettingsFragment(), false)
            ExamIntents.FRAG_SUBMISSIONS -> showFragment(SubmissionsFragment(), false)
            ExamIntents.FRAG_QUESTIONS -> showFragment(QuestionsFragment(), false)
            ExamIntents.FRAG_EDIT_QUESTION -> showFragment(EditQuestionFragment(), false)
            ExamIntents.FRAG_EDIT_CHOICE -> showFragment(EditChoiceFragment(), false)
            ExamIntents.FRAG_SUBMISSION -> showFragment(SubmissionFragment(), false)
            ExamIntents.FRAG_ENTRY_INFORMATION -> showFragment(EntryInformationFragment(), false)
            ExamIntents.FRAG_EXPORT -> showFragment(ExportFragment(), false)
        }
    }

    /**
     * Called by the question editor once the questions are saved, which closes this host screen.
     */
    override fun onBuild() {
        finish()
    }
}
