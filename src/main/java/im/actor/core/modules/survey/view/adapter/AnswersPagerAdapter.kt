/*
 * Pages one AnswerItemFragment per question for a single submission. Page ids are numbers derived
 * from question ids. Each page reports navigation through submitCallback and registers itself as
 * current. The host then drives submission through submitAnswer, which goes to that current page.
 * While a submit is pending, the host's next and previous buttons stay disabled until the page
 * reports that its choice answer has loaded.
 */
package im.actor.core.modules.survey.view.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import im.actor.core.entity.Peer
import im.actor.core.modules.survey.controller.AnswerFragment
import im.actor.core.modules.survey.controller.AnswerItemFragment
import im.actor.core.modules.survey.entity.Question

class AnswersPagerAdapter(
    val fragment: AnswerFragment,
    private val questions: ArrayList<Question>,
    private val submissionId: Long
) : FragmentStateAdapter(fragment) {

    var current: AnswerItemFragment? = null
    /**
     * The peer is read from the host activity's "chat_peer" extra, and 0 is used when the extra is
     * absent.
     */
    val peer = Peer.fromUniqueId(fragment.requireActivity().intent.getLongExtra("chat_peer", 0L))

    override fun getItemCount() = questions.size

    /**
     * The lookup is a substring test of each question id against the decimal form of itemId, not
     * an exact comparison.
     */
    override fun containsItem(itemId: Long): Boolean {
        return questions.any {
            it.id.contains(itemId.toString())
        }
    }

    /**
     * A question id such as "q12" gives the page id 12. Ids without a numeric tail after "q" throw
     * NumberFormatException.
     */
    override fun getItemId(position: Int) = questions[position].id.removePrefix("q").toLong()

    override fun createFragment(position: Int): Fragment {
        return fragment.run {
            var currentPosition=position
            val item = AnswerItemFragment()
            // The host's binding is used only while its view is bound; otherwise the button
            // updates below are skipped.
            val binding = if (isViewBounded) {
                binding
            } else {
                null
            }
            item.setSubmitCallback { isGoForward, isFinished ->
                binding?.surveyAnswerNextQuestionBT?.isEnabled = false
                binding?.surveyAnswerPreviousQuestionBT?.isEnabled = false
                // A finished submit is always forwarded. Otherwise it is forwarded only if the
                // move stays in range: for example, with 3 pages, going forward from position 2 or
                // back from position 0 forwards nothing.
                if (isFinished) {
                    submitCallback?.invoke(currentPosition, isGoForward, true)
                } else {
                    if (isGoForward) {
                        if (currentPosition + 1 < itemCount) {
                            submitCallback?.invoke(currentPosition, isGoForward, false)
                        }
                    } else {
                        if (currentPosition - 1 >= 0) {
                            submitCallback?.invoke(currentPosition, isGoForward, false)
                        }
                    }
                }
            }
            item.setCurrentFragmentCallback {
                setCurrentFragment(it)
            }
            item.setChoiceAnswerLoadedCallback {
                binding?.surveyAnswerNextQuestionBT?.isEnabled = true
                binding?.surveyAnswerPreviousQuestionBT?.isEnabled = true
            }
            item.setAnswerChangeListener { _, _ -> }
            // The page reads its submission and question from these argument keys.
            item.arguments = Bundle().apply {
                putLong("PARAM_2", submissionId)
                putString("PARAM_3", questions[position].id)
            }
            item
        }
    }

    private fun removeQuestion(question: Question, position: Int) {
        // Every question with the same id is removed, and position is not used.
        questions.removeAll { it.id == question.id }
    }

    /**
     * Duplicate ids are ignored. Sorting compares id strings, so "q10" sorts before "q2".
     */
    private fun addQuestion(question: Question, position: Int) {
        if (questions.any {
                it.id == question.id
            })
            return
        questions.add(question)
        if (questions.size > 1) {
            questions.sortWith(compareBy { it.id })
        }
    }

    /**
     * The arguments are the page position, whether the move is forward, and whether the survey is
     * finished.
     */
    var submitCallback: ((Int, Boolean, Boolean) -> Unit)? = null
    var questionsChangedByAnswer: ((Int) -> Unit)? = null

    private fun setCurrentFragment(item: AnswerItemFragment) {
        current = item
    }

    /**
     * Nothing happens until some page has registered itself as current.
     */
    fun submitAnswer(goNext: Boolean, isFinish: Boolean = false, timeIsOver: Boolean = false) {
        current?.submitAnswer(goNext, isFinish, timeIsOver)
    }


}
