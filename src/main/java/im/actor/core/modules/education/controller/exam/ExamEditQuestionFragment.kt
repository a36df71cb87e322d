/*
 * Edits one exam question, using module.tempChoices as the working list of choices that it shares
 * with the choice editor it opens. onViewCreated resets that list and defaults the type to
 * multiple choice; for an existing question it loads the question and copies its choices in.
 * onResume and every delete rebuild both the choice list and the spinner of correct answers from
 * tempChoices. save checks the form and the connection, then copies the fields into a new or
 * existing question. It keeps the choices and one correct id only for type 1, and hands the
 * question to the module to add or update before closing.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.exam.EduExamQuestion
import im.actor.core.modules.education.util.EducationIntents
import im.actor.core.modules.education.view.adapter.exam.EduExamChoicesAdapter
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamQuestionEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.gone
import kotlinx.coroutines.launch

/**
 * Adds a question to a course's exam (PARAM_1), or edits one (PARAM_2): title, type (0
 * descriptive, 1 multiple choice), score, and the choices with the right one.
 */
class ExamEditQuestionFragment : EntityFragment<EducationModule, ExamQuestionEditFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    private var examId = 0L
    /**
     * 0 means a new question: it selects the add title, hides delete and skips loading.
     */
    private var questionId = 0L
    /**
     * Built from the loaded model; when it is non-null, save updates rather than adds.
     */
    private var question: EduExamQuestion? = null
    /**
     * The id of the choice last picked in the correct spinner; it takes precedence over the stored
     * correct id whenever the spinner is rebuilt.
     */
    private var correctId: Any? = null
    private lateinit var choiceAdapter: EduExamChoicesAdapter

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamQuestionEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        examId = requireActivity().intent.getLongExtra("PARAM_1", 0L)
        questionId = requireActivity().intent.getLongExtra("PARAM_2", 0L)
        setTitle(if (questionId == 0L) R.string.exam_settings_add_question else R.string.exam_settings_edit_question)
        binding.examQuestionAddFileBT.gone()
        binding.examQuestionTypesSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 1 is multiple choice, the only type that shows the choices section.
                binding.examQuestionChoicesRootLL.visibility = if (position == 1) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.examQuestionCorrectSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner positions follow the order of tempChoices, because both are rebuilt
                // together in updateChoiceItems.
                correctId = module.tempChoices.getOrNull(position)?.id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.examQuestionChoicesRV.setLayoutManager(LinearLayoutManager(requireContext()))
        choiceAdapter = EduExamChoicesAdapter(peer) { choice, delete ->
            if (delete) {
                // If the removed choice was the correct one, the rebuild finds no row for its id
                // and sets no selection.
                module.tempChoices.remove(choice)
                updateChoiceItems()
            } else {
                startActivity(EducationIntents.openExamEditChoice(requireActivity(), choice.id))
            }
        }
        binding.examQuestionChoicesRV.setAdapter(choiceAdapter, false)
        binding.examQuestionAddChoiceIV.setOnClickListener {
            startActivity(EducationIntents.openExamEditChoice(requireActivity(), null))
        }
        // Reset before any load so that choices from an earlier question do not carry over; the
        // choice editor reads and writes this same list.
        module.tempChoices = ArrayList()
        // New questions default to multiple choice; a loaded question overrides this below.
        binding.examQuestionTypesSP.setSelection(1)
        if (questionId != 0L) viewLifecycleOwner.lifecycleScope.launch {
            val model = ViewModelProvider(this@ExamEditQuestionFragment)[EducationViewModel::class.java].getExamQuestion(peer, questionId)
                ?: return@launch
            question = EduExamQuestion.create(model)
            binding.examQuestionTitleET.setText(model.title)
            binding.examQuestionScoreET.setText(model.score.toString())
            binding.examQuestionTypesSP.setSelection(model.q_type)
            // A new list, so additions and removals do not touch the model's own list, although
            // the choice objects themselves are shared.
            module.tempChoices = ArrayList(model.choices.orEmpty())
            updateChoiceItems()
        }
    }

    override fun onResume() {
        super.onResume()
        // Picks up choices added or renamed in the choice editor, which finishes back to this
        // screen.
        updateChoiceItems()
    }

    private fun updateChoiceItems() {
        choiceAdapter.setItems(module.tempChoices)
        binding.examQuestionCorrectSP.adapter = ArrayAdapter(requireContext(),
            androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, module.tempChoices.map { it.title })
        // Example: with choices a, b and c, a stored correct id of b and no pick yet, row 1 is
        // selected; once the user picks c, correctId wins on the next rebuild.
        val selectedId = correctId ?: question?.correct_ids?.firstOrNull()
        val correct = module.tempChoices.indexOfFirst { it.id == selectedId }
        // When nothing matches, as with an empty list, the spinner's selection is left alone.
        if (correct >= 0) binding.examQuestionCorrectSP.setSelection(correct)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        menu.findItem(R.id.delete).isVisible = questionId != 0L
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.next -> save()
            R.id.delete -> {
                // Deletes by the question's id and closes at once, without waiting for a result.
                module.deleteItem(peer, longArrayOf(questionId))
                finishActivity()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun save() {
        val title = binding.examQuestionTitleET.text.toString()
        val type = binding.examQuestionTypesSP.selectedItemPosition
        if (title.isBlank()) {
            toast(R.string.title_is_empty)
            return
        }
        // A multiple choice question needs at least one choice.
        if (type == 1 && module.tempChoices.isEmpty()) {
            toast(R.string.choices_is_empty)
            return
        }
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        // The title, type and score given here are all overwritten just below; examId is what a
        // new question keeps from this call.
        val q = question ?: EduExamQuestion(examId, title, q_type = type, score = 0.0)
        q.title = title
        q.q_type = type
        // An empty or non-numeric score is saved as 0.
        q.score = binding.examQuestionScoreET.text.toString().toDoubleOrNull() ?: 0.0
        q.choices = if (type == 1) ArrayList(module.tempChoices) else null
        // The correct answer is the choice at the spinner's position, so the spinner and
        // tempChoices must be in the same order.
        q.correct_ids = if (type == 1) arrayListOf(module.tempChoices[binding.examQuestionCorrectSP.selectedItemPosition].id) else null
        // An update goes by questionId, the id read from the intent.
        if (question == null) module.addExamQuestion(peer, q) else module.updateExamQuestion(peer, questionId, q)
        finishActivity()
    }
}
