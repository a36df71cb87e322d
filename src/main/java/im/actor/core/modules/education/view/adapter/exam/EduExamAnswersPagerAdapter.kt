/*
 * Builds one ExamAnswerItemFragment per question for a ViewPager2 inside ExamAnswerFragment and
 * relays each page's submit requests to the adapter's own submitCallback. A submit disables the
 * host's next and previous buttons while the host view is bound. They are enabled again 100 ms
 * after a page reports that its choice answer has loaded. Pages register themselves through
 * currentFragmentCallback, and submitAnswer forwards to whichever page registered last.
 */
package im.actor.core.modules.education.view.adapter.exam

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import im.actor.core.modules.education.controller.exam.ExamAnswerFragment
import im.actor.core.modules.education.controller.exam.ExamAnswerItemFragment
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EduExamAnswersPagerAdapter(
    val fragment: ExamAnswerFragment,
    private val questions: List<EduExamQuestionModel>,
    private val submissionId: Long
) : FragmentStateAdapter(
    fragment
) {

    override fun getItemCount(): Int = questions.size

    override fun createFragment(position: Int): Fragment {
        return ExamAnswerItemFragment().apply {
            // Finish requests are always forwarded. Moves are forwarded only when the target page
            // exists, so with 5 questions a next from position 4 or a previous from position 0 is
            // dropped.
            submitCallback = { isGoNext, isFinish ->

                if (fragment.isViewBounded) {
                    fragment.binding.eduExamAnswerNextQuestionBT.isEnabled = false
                    fragment.binding.eduExamAnswerPreviousQuestionBT.isEnabled = false
                }

                if (isFinish) {
                    this@EduExamAnswersPagerAdapter.submitCallback?.invoke(position, isGoNext, true)
                } else when {
                    isGoNext && (position + 1) < itemCount -> {
                        this@EduExamAnswersPagerAdapter.submitCallback?.invoke(position, isGoNext, false)
                    }
                    !isGoNext && (position - 1) >= 0 -> {
                        this@EduExamAnswersPagerAdapter.submitCallback?.invoke(position, isGoNext, false)
                    }
                }
            }
            currentFragmentCallback = {
                setCurrentFragment(it)
            }
            choiceAnswerLoadedCallback = {
               viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    if (fragment.isViewBounded) {
                        fragment.binding.eduExamAnswerNextQuestionBT.apply {
                            postDelayed({
                                fragment.binding.eduExamAnswerNextQuestionBT.isEnabled = true
                                fragment.binding.eduExamAnswerPreviousQuestionBT.isEnabled = true
                            }, 100)
                        }
                    }
                }
            }
            // These argument keys carry the submission id and the question's randomId to the page.
            val bundle = Bundle()
            bundle.putLong("PARAM_2", submissionId)
            bundle.putLong("PARAM_3", questions[position].randomId)
            arguments = bundle
        }
    }

      var submitCallback: ((position: Int, isGoNext: Boolean, isFinish: Boolean) -> Unit)? = null

    var current: ExamAnswerItemFragment? = null

    /**
     * Does nothing until a page has registered itself as current.
     */
    fun submitAnswer(goNext: Boolean, isFinish: Boolean = false) {
        current?.submitAnswer(goNext, isFinish)
    }

    private fun setCurrentFragment(item: ExamAnswerItemFragment) {
        current = item
    }
}
