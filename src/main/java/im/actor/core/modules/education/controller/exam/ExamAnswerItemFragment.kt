/*
 * Shows one question of an exam submission inside a pager, either as a list of choices or as a
 * text field, prefilled from any answer already saved in the submission. The hosting pager wires
 * the three public callbacks. Through them it learns which page is current on resume, when the
 * stored answer has been loaded, and when a save has completed. submitAnswer reloads the
 * submission and writes this page's choice or text into the answer for the question, creating that
 * answer if it is absent. It then sends the whole submission to the module before reporting back.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.exam.EduExamAnswer
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.view.adapter.exam.EduExamAnswerChoicesAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamAnswerItemFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import kotlinx.coroutines.launch

/**
 * One question of a submission to a course's exam (arguments PARAM_2 the submission, PARAM_3 the
 * question): a choice, or a text for a descriptive question, saved before the pager moves on.
 */
class ExamAnswerItemFragment : EntityFragment<EducationModule, ExamAnswerItemFragmentBinding>(ActorSDKMessenger.messenger().educationModule, false) {

    /**
     * Invoked with the flags passed to submitAnswer, and only after the update succeeds.
     */
    var submitCallback: ((isGoNext: Boolean, isFinish: Boolean) -> Unit)? = null
    var currentFragmentCallback: ((ExamAnswerItemFragment) -> Unit)? = null
    var choiceAnswerLoadedCallback: (() -> Unit)? = null
    private var question: EduExamQuestionModel? = null
    /**
     * The picked choice id, set by taps in the adapter or from the saved answer; only submitAnswer
     * reads it.
     */
    private var choiceId: String? = null
    /**
     * A getter, so each access asks the provider again, which returns the same view model for this
     * fragment.
     */
    private val viewModel get() = ViewModelProvider(this)[EducationViewModel::class.java]

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamAnswerItemFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = EduExamAnswerChoicesAdapter(peer) { choice, _ -> choiceId = choice.id }
        binding.examAnswerItemChoicesRV.layoutManager = LinearLayoutManager(requireContext())
        binding.examAnswerItemChoicesRV.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            val q = viewModel.getExamQuestion(peer, requireArguments().getLong("PARAM_3")) ?: return@launch
            question = q
            binding.examAnswerItemTitleTV.text = q.title
            // Type 1 hides the text field and keeps the choice list; every other type hides the
            // list.
            if (q.q_type == 1) binding.examAnswerItemTextET.gone() else binding.examAnswerItemChoicesRV.gone()
            adapter.setItems(q.choices)
            // Both the saved choice and the saved text are applied, but only the field visible for
            // this type shows.
            viewModel.getExamSubmission(peer, requireArguments().getLong("PARAM_2"))?.answers?.find { it.q_id == q.randomId }?.let {
                choiceId = it.c_id
                adapter.setSelectedId(it.c_id)
                binding.examAnswerItemTextET.setText(it.text)
            }
            // Runs even when no earlier answer exists, but not when the question failed to load.
            choiceAnswerLoadedCallback?.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        currentFragmentCallback?.invoke(this)
    }

    fun submitAnswer(goNext: Boolean, isFinish: Boolean) {
        // Nothing is saved until onViewCreated has loaded the question.
        val q = question ?: return
        // The text is read before the coroutine starts, while the binding is still current.
        val text = binding.examAnswerItemTextET.text.toString()
        lifecycleScope.launch {
            val model = viewModel.getExamSubmission(peer, requireArguments().getLong("PARAM_2")) ?: return@launch
            // The first answer to a question is appended to the submission's list, so the update
            // carries it.
            val answer = model.answers.find { it.q_id == q.randomId } ?: EduExamAnswer(q.randomId).also { model.answers.add(it) }
            // Only the field that matches the type is overwritten; the other keeps whatever the
            // answer already held.
            if (q.q_type == 1) answer.c_id = choiceId else answer.text = text
            execute(module.updateExamSubmission(peer, model, isFinish)).then {
                submitCallback?.invoke(goNext, isFinish)
            }.failure {
                toast(R.string.error_connection)
            }
        }
    }
}
