/*
 * Lists an exam's questions from a live query, each row showing the title and the formatted score.
 * The empty label is kept in step with the list. Tapping a row opens the question editor with that
 * question's id, while the add button opens it with 0, which the editor treats as a new question.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.storage.exam.EduExamQuestionModel
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.view.adapter.RowsAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.EducationListFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.visible

/**
 * The questions of a course's exam (PARAM_1), to edit, and to add to.
 */
class ExamQuestionsFragment : EntityFragment<EducationModule, EducationListFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    init {
        setTitle(R.string.exam_settings_questions)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        EducationListFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val examId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        // The three lambdas give each row its title, its subtitle and its tap action.
        val adapter = RowsAdapter<EduExamQuestionModel>({ it.title },
            { getString(R.string.exam_question_score_from_hint, LayoutUtil.formatNumber(it.score)) },
            { startActivity(EducationIntents.openExamEditQuestion(requireActivity(), examId, it.randomId)) })
        binding.eduListRV.adapter = adapter
        // Each emission replaces the whole list, so questions saved in the editor appear as soon
        // as the data changes.
        ViewModelProvider(this)[EducationViewModel::class.java].getExamQuestionsLive(peer, examId).observe(viewLifecycleOwner) {
            adapter.items = it
            // The empty label shows only while the list has no questions.
            binding.eduListEmptyTV.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        binding.eduListAddFAB.visible()
        binding.eduListAddFAB.setOnClickListener {
            // Id 0 tells the editor to add a question to this exam.
            startActivity(EducationIntents.openExamEditQuestion(requireActivity(), examId, 0L))
        }
    }
}
