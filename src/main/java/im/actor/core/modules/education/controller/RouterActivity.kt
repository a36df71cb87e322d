/*
 * Shows one fragment chosen by an integer code in the intent's FRAGMENT_ID extra. The layout is
 * built in code: a RelativeLayout holds two full-size FrameLayouts, the content container and an
 * overlay container. The code is matched against a fixed table, and the chosen fragment replaces
 * whatever sits in the content container. A missing extra or an unlisted code leaves the content
 * empty.
 */
package im.actor.core.modules.education.controller

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import im.actor.core.modules.education.controller.exam.ExamAnswerCorrectionFragment
import im.actor.core.modules.education.controller.exam.ExamEditChoiceFragment
import im.actor.core.modules.education.controller.exam.ExamEditQuestionFragment
import im.actor.core.modules.education.controller.exam.ExamFinishPageFragment
import im.actor.core.modules.education.controller.exam.ExamHomeFragment
import im.actor.core.modules.education.controller.exam.ExamPageFragment
import im.actor.core.modules.education.controller.exam.ExamQuestionsFragment
import im.actor.core.modules.education.controller.exam.ExamSubmissionFragment
import im.actor.core.modules.education.controller.exam.ExamSubmissionsFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = RelativeLayout(this)
        val fragmentContainer = FrameLayout(this).apply {
            id = R.id.content
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val overlayContainer = FrameLayout(this).apply {
            id = R.id.overlay
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        container.addView(fragmentContainer)
        // The overlay frame is added second, so it draws above the content frame and anything
        // placed in it covers the routed screen.
        container.addView(overlayContainer)
        setContentView(container)

        // Pick the fragment to show from the id passed by the caller
        when (intent.getIntExtra("FRAGMENT_ID", 0)) {
            103 -> showFragment(ExamHomeFragment(), false)
            104 -> showFragment(ExamSubmissionsFragment(), false)
            106 -> showFragment(ItemManagementFragment(), false)
            107 -> showFragment(ExamQuestionsFragment(), false)
            108 -> showFragment(ExamEditQuestionFragment(), false)
            109 -> showFragment(ExamEditChoiceFragment(), false)
            110 -> showFragment(ExamFinishPageFragment(), false)
            111 -> showFragment(ExamPageFragment(), false)
            112 -> showFragment(ExamSubmissionFragment(), false)
            113 -> showFragment(ExamAnswerCorrectionFragment(), false)
            114 -> showFragment(EducationProfileInfoFragment(), false)
            115 -> showFragment(LessonsFragment(), false)
            116 -> showFragment(LessonsFragment(), false)
        }
    }

    /**
     * The replace call removes any fragment already in the content container. With addToBackStack
     * true, the transaction is recorded so Back restores the previous fragment; otherwise the old
     * fragment is gone for good. The commit is scheduled rather than applied immediately.
     */
    override fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .apply {
                if (addToBackStack)
                    addToBackStack(null)
            }
            .commit()
    }
}
