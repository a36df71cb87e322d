/*
 * Shows one exam question inside the answering pager and writes the participant's answer back into
 * the stored submission. onViewCreated loads the question named by the PARAM_3 argument and shows
 * either the choice list or the text field. It then restores any saved answer from the submission
 * named by PARAM_2 and fires choiceAnswerLoadedCallback. The host learns which page is current
 * through currentFragmentCallback on each resume. It saves by calling submitAnswer and hears back
 * through submitCallback. choiceId is shared by the adapter's tap handler, the restore step and
 * submitAnswer.
 */
package im.actor.core.modules.exam.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Answer
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.view.adapter.AnswerChoicesAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamAnswerItemFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import kotlinx.coroutines.launch

/**
 * One question of a submission: a choice, or a text for a descriptive question. The answer is
 * saved into the submission before the pager moves on (or finishes the submission).
 */
class AnswerItemFragment : EntityFragment<ExamModule, ExamAnswerItemFragmentBinding>(ActorSDKMessenger.messenger().examModule, false) {

    /**
     * Invoked only after updateSubmission succeeds, and it passes back the two flags given to
     * submitAnswer unchanged.
     */
    private var submitCallback: ((goNext: Boolean, isFinish: Boolean) -> Unit)? = null
    private var currentFragmentCallback: ((AnswerItemFragment) -> Unit)? = null
    /**
     * Fired once the restore step has finished, whether or not a saved answer was found.
     */
    private var choiceAnswerLoadedCallback: (() -> Unit)? = null
    /**
     * Stays null when the question id is not found, and submitAnswer then returns without saving.
     */
    private var question: Question? = null
    /**
     * Id of the picked choice, set by a tap in the adapter or by the restored answer; it is
     * written into the answer only for type 1 questions.
     */
    private var choiceId: String? = null

    fun setSubmitCallback(callback: (goNext: Boolean, isFinish: Boolean) -> Unit) {
        submitCallback = callback
    }

    fun setCurrentFragmentCallback(callback: (AnswerItemFragment) -> Unit) {
        currentFragmentCallback = callback
    }

    fun setChoiceAnswerLoadedCallback(callback: () -> Unit) {
        choiceAnswerLoadedCallback = callback
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamAnswerItemFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the question is missing, the view keeps its default contents and no callback fires.
        val q = module.getQuestion(peer, requireArguments().getString("PARAM_3")!!) ?: return
        question = q
        binding.examAnswerItemTitleTV.text = q.title
        binding.examAnswerItemFV.setDocument(peer, q.f_id, false)
        // The adapter is built for every question type so that the restore step can call
        // setSelectedId without checking the type.
        val adapter = AnswerChoicesAdapter(peer) { choice, _ -> choiceId = choice.id }
        if (q.q_type == 1) {
            binding.examAnswerItemTextET.gone()
            binding.examAnswerItemChoicesRV.layoutManager = LinearLayoutManager(requireContext())
            binding.examAnswerItemChoicesRV.adapter = adapter
            adapter.setItems(q.choices)
        } else {
            binding.examAnswerItemChoicesRV.gone()
        }
        // Runs on the view's lifecycle scope, so the restore is cancelled if the view is destroyed
        // before the submission loads.
        viewLifecycleOwner.lifecycleScope.launch {
            module.getSubmission(peer, requireArguments().getLong("PARAM_2")).answersList.find { it.q_id == q.id }?.let {
                choiceId = it.c_id
                adapter.setSelectedId(it.c_id)
                // The choice and the text are both restored whatever the type; the hidden widget
                // simply holds an unused value.
                binding.examAnswerItemTextET.setText(it.text)
            }
            choiceAnswerLoadedCallback?.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // Tells the host that this page is the one now shown, so later submitAnswer calls reach
        // the visible question.
        currentFragmentCallback?.invoke(this)
    }

    fun submitAnswer(goNext: Boolean, isFinish: Boolean) {
        val q = question ?: return
        // The text is read before the coroutine starts, so the value saved is the one on screen at
        // the moment of the call.
        val text = binding.examAnswerItemTextET.text.toString()
        lifecycleScope.launch {
            val model = module.getSubmission(peer, requireArguments().getLong("PARAM_2"))
            val answers = model.answersList
            // Appends a new Answer only when this question has none, so saving the same question
            // twice updates one entry instead of adding a duplicate.
            val answer = answers.find { it.q_id == q.id } ?: Answer(q.id).also { answers.add(it) }
            // Only the field for the question's type is written; the other field keeps whatever it
            // held.
            if (q.q_type == 1) answer.c_id = choiceId else answer.text = text
            model.answersList = answers
            // isFinish goes to updateSubmission, so the save on the last page also finishes the
            // submission. On failure a connection toast appears and submitCallback is not called.
            execute(module.updateSubmission(peer, model, isFinish)).then {
                submitCallback?.invoke(goNext, isFinish)
            }.failure {
                toast(R.string.error_connection)
            }
        }
    }
}
