/*
 * Pages through an exam's questions, creating one answer fragment per question with the submission
 * id and the question id as arguments. A page's submit request first disables the host's next and
 * previous buttons. It is then forwarded to submitCallback only when finishing or when the target
 * page exists. The buttons are re-enabled 100 ms after the page reports that its choice answer has
 * loaded. The page that reports itself as current is stored so submitAnswer can delegate to it.
 */
package im.actor.core.modules.exam.view.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import im.actor.core.modules.exam.controller.AnswerFragment
import im.actor.core.modules.exam.controller.AnswerItemFragment
import im.actor.core.modules.exam.entity.Question
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnswersPagerAdapter(
    val fragment: AnswerFragment,
    private val questions: ArrayList<Question>,
    private val submissionId: Long,
) : FragmentStateAdapter(fragment) {
    /**
     * Holds whichever created page last invoked its current-fragment callback; submitAnswer does
     * nothing while it is null.
     */
    var current: AnswerItemFragment? = null
    var submitCallback: ((position: Int, goNext: Boolean, isFinish: Boolean) -> Unit)? = null

    override fun getItemCount(): Int = questions.size

    override fun createFragment(position: Int): Fragment {
        val fragment = AnswerItemFragment()
        // Example with 5 questions: goNext from position 4 checks 5 < 5, so nothing is forwarded
        // after the buttons have been disabled; going back from position 0 is likewise not
        // forwarded.
        fragment.setSubmitCallback { goNext, isFinish ->

            // Navigation buttons stay disabled until the answer has been loaded
            if (this@AnswersPagerAdapter.fragment.isViewBounded) {
                this@AnswersPagerAdapter.fragment.binding.examAnswerNextQuestionBT.isEnabled = false
                this@AnswersPagerAdapter.fragment.binding.examAnswerPreviousQuestionBT.isEnabled = false
            }

            when {
                isFinish -> {
                    submitCallback?.invoke(position, goNext, true)
                }

                goNext -> {
                    if (position + 1 < itemCount) {
                        submitCallback?.invoke(position, goNext, false)
                    }
                }

                else -> {
                    if (position - 1 >= 0) {
                        submitCallback?.invoke(position, goNext, false)
                    }

                }
            }
        }

        fragment.setCurrentFragmentCallback { setCurrentFragment(_fragment = it) }

        // Re-enabling runs on the main dispatcher, only while the host's view is bound, and is
        // posted with a 100 ms delay on the next button's view.
        fragment.setChoiceAnswerLoadedCallback {
            fragment.lifecycleScope.launch(
                Dispatchers.Main
            ) {
                if (this@AnswersPagerAdapter.fragment.isViewBounded) {
                    this@AnswersPagerAdapter.fragment.binding.examAnswerNextQuestionBT.apply {
                        postDelayed({
                            this@AnswersPagerAdapter.fragment.binding.examAnswerNextQuestionBT.isEnabled = true
                            this@AnswersPagerAdapter.fragment.binding.examAnswerPreviousQuestionBT.isEnabled = true
                        }, 100)
                    }
                }
            }
        }

        // The answer fragment reads these keys back; position indexes questions directly, so it
        // must stay below itemCount.
        val bundle = Bundle().apply {
            putLong("PARAM_2", submissionId)
            putString("PARAM_3", questions[position].id)
        }
        fragment.arguments = bundle
        return fragment
    }

    fun submitAnswer(goNext: Boolean, isFinish: Boolean = false) {
        current?.submitAnswer(goNext, isFinish)
    }

    private fun setCurrentFragment(_fragment: AnswerItemFragment) {
        current = _fragment
    }

}
