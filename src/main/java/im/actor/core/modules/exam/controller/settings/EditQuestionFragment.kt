/*
 * Edits one question held in the module's temporary question list. It works on a separate Question
 * instance that reaches the module only through next(). The module's tempChoices list holds the
 * choices while editing. Choices are edited on another screen, so the choice list and the
 * correct-answer spinner are rebuilt on every resume. The document picker result sets the file id
 * and the type spinner shows or hides the choice section. next() checks the form, then writes the
 * question back with updateTempQuestion or addTempQuestion and closes.
 */
package im.actor.core.modules.exam.controller.settings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Question
import im.actor.core.modules.exam.util.ExamIntents
import im.actor.core.modules.exam.view.adapter.ChoicesAdapter
import im.actor.sdk.R
import im.actor.sdk.controllers.pickers.document.DocumentPickerActivity
import im.actor.sdk.databinding.ExamQuestionEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Adds or edits one question of the exam's editor list (PARAM_1: its id, none for a new one):
 * title, type (0 descriptive, 1 multiple choice), score, file, and the choices with the right one.
 */
class EditQuestionFragment : EntityFragment<ExamModule, ExamQuestionEditFragmentBinding>(ActorSDKMessenger.messenger().examModule, true) {

    /**
     * Null for a new question. It is also cleared when PARAM_1 names a question missing from the
     * temp list, so the delete item stays hidden and next() adds rather than updates.
     */
    private var questionId: String? = null
    /**
     * Filled from copy() of the stored question or built new. Edits here do not reach the temp
     * list until next() runs.
     */
    private lateinit var question: Question
    private lateinit var choiceAdapter: ChoicesAdapter

    /**
     * Registered as a property initialiser, so it exists before the fragment starts, as the
     * activity result API requires.
     */
    private val docPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // Only the first id of the RESULT array is kept, which matches the "single" mode the
            // picker is launched with.
            question.f_id = it.data?.getLongArrayExtra("RESULT")?.first()
            // The button shows the file's name, or the attach hint when no document content is
            // found for that id.
            question.f_id?.let { fileId ->
                binding.examQuestionAddFileBT.text = module.getDocumentContent(peer, fileId)?.name
                    ?: getString(R.string.exam_question_attach_file_hint)
            }
        }
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        questionId = requireActivity().intent.getStringExtra("PARAM_1")
        val existing = questionId?.let { module.getTempQuestion(it) }
        if (existing != null) {
            setTitle(R.string.exam_settings_edit_question)
            question = existing.copy()
        } else {
            setTitle(R.string.exam_settings_add_question)
            questionId = null
            // A new question gets a fresh id from generateId("q") and default field values.
            question = Question(module.generateId("q"), "", null, null, null, 1, 1.0, null)
        }
        // Choices are loaded from the question on a first creation. After recreation they are kept
        // unless the module reports them uninitialised.
        if (saveInstance == null || !module.isTempChoicesInitialized) module.initTempChoices(existing)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamQuestionEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.examQuestionTypesSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 1 (multiple choice) shows the choice section and any other position
                // hides it. The spinner order must follow q_type, because
                // setSelection(question.q_type) and next() use the position as the type.
                binding.examQuestionChoicesRootLL.visibility = if (position == 1) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.examQuestionCorrectSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking a row at once records that choice as the only correct id, so
                // updateChoiceItems can reselect it after the list changes.
                module.tempChoices.getOrNull(position)?.let { question.correct_ids = arrayListOf(it.id) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        binding.examQuestionChoicesRV.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.examQuestionChoicesRV.setCanDragHorizontally(false)
        // The flag separates removal from a tap: removal deletes the choice from the temp list and
        // rebuilds both views, while a tap opens the choice editor for that id.
        choiceAdapter = ChoicesAdapter(peer) { choice, remove ->
            if (remove) {
                module.deleteTempChoice(choice.id)
                updateChoiceItems()
            } else {
                startActivity(ExamIntents.openEditChoice(requireActivity(), choice.id))
            }
        }
        binding.examQuestionChoicesRV.setAdapter(choiceAdapter, false)
        binding.examQuestionAddChoiceIV.setOnClickListener {
            startActivity(ExamIntents.openEditChoice(requireActivity()))
        }
        binding.examQuestionAddFileBT.setOnClickListener {
            docPickerLauncher.launch(DocumentPickerActivity.createIntent(requireContext(), peer, "single"))
        }
        binding.examQuestionTitleET.setText(question.title)
        binding.examQuestionScoreET.setText(question.score.toString())
        binding.examQuestionTypesSP.setSelection(question.q_type)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume because choices may have been added or edited in the choice editor
        // activity.
        updateChoiceItems()
    }

    /**
     * The choices, and the same choices to pick the right one from.
     */
    private fun updateChoiceItems() {
        choiceAdapter.setItems(module.tempChoices)
        // A new adapter is built each time, which resets the spinner to its first row; the saved
        // correct id is reselected just below.
        binding.examQuestionCorrectSP.adapter = ArrayAdapter(requireContext(),
            androidx.appcompat.R.layout.support_simple_spinner_dropdown_item, module.tempChoices.map { it.title })
        // Gives -1 when no correct id is set or that choice was deleted, and the spinner then
        // stays on its first row.
        val correct = module.tempChoices.indexOfFirst { it.id == question.correct_ids?.firstOrNull() }
        if (correct >= 0) binding.examQuestionCorrectSP.setSelection(correct)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete is offered only for a question that already exists in the temp list.
        menu.findItem(R.id.delete).isVisible = questionId != null
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.next -> next()
            R.id.delete -> MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.exam_alert_delete_question)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    module.deleteTempQuestion(questionId!!)
                    finishActivity()
                }.show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun next() {
        question.title = binding.examQuestionTitleET.text.toString()
        question.q_type = binding.examQuestionTypesSP.selectedItemPosition
        // A score that is not a number, such as an empty field, becomes 0.0.
        question.score = binding.examQuestionScoreET.text.toString().toDoubleOrNull() ?: 0.0
        // The title is checked only after all three fields are copied into the working question.
        if (question.title.isBlank()) {
            toast(R.string.title_is_empty)
            return
        }
        if (question.q_type == 1) {
            if (module.tempChoices.isEmpty()) {
                toast(R.string.choices_is_empty)
                return
            }
            question.choices = ArrayList(module.tempChoices)
            // The right answer is the choice at the spinner's position. This lines up with
            // tempChoices because the spinner items are built from that list in the same order.
            question.correct_ids = arrayListOf(module.tempChoices[binding.examQuestionCorrectSP.selectedItemPosition].id)
        } else {
            // A descriptive question keeps no choices and no correct id, even if some were entered
            // before the type was switched.
            question.choices = null
            question.correct_ids = null
        }
        if (questionId != null) module.updateTempQuestion(question) else module.addTempQuestion(question)
        finishActivity()
    }
}
