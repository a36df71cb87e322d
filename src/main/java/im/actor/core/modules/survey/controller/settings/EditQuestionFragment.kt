/*
 * Lets the user create or edit one survey question on a working copy, then writes it back into the
 * survey module's temporary question list. onCreate reads the question reference from the hosting
 * activity's intent, copies the matching temporary question or builds a new one, and has the
 * module set up its temporary choices. initUi binds that copy to the views. Choices are edited in
 * separate activities and reloaded from the module on every resume. next() copies the view values
 * into the question, validates them and then updates or adds it, while a submissions count from
 * the view model decides whether choice changes must be confirmed first.
 */
package im.actor.core.modules.survey.controller.settings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.woxthebox.draglistview.DragListView

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.core.modules.survey.view.adapter.ChoicesAdapter
import im.actor.core.modules.survey.view.viewmodel.SurveyViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.pickers.document.DocumentPickerActivity
import im.actor.sdk.databinding.SurveyQuestionEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class EditQuestionFragment :
    EntityFragment<SurveyModule, SurveyQuestionEditFragmentBinding>(
        ActorSDKMessenger.messenger().surveyModule,
        true
    ) {
    private lateinit var choiceAdapter: ChoicesAdapter
    /**
     * Null or blank means a new question is being added. Otherwise it names an existing temporary
     * question and makes the delete menu item visible.
     */
    private var questionId: String? = null
    /**
     * Assigned on every path through onCreate, so initUi can read it safely after the view is
     * created.
     */
    private lateinit var question: Question
    /**
     * Stays false until the submissions LiveData emits, so confirmation is skipped before the
     * first value arrives.
     */
    private var hasSubmissions: Boolean = false

    /**
     * Only the first id in the "RESULT" array becomes the question's file. The button shows that
     * document's name, or the attach hint when no name is found.
     */
    private val docPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            val docIds = it.data?.getLongArrayExtra("RESULT")
            question.f_id = docIds?.first()
            question.f_id?.let { fileId ->
                binding.surveyQuestionAddFileBT.text = module.getDocumentContent(peer, fileId)?.name
                    ?: getString(R.string.survey_question_attach_file_hint)
            }
        }
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        questionId = requireActivity().intent.getStringExtra("PARAM_1")

        if (!questionId.isNullOrBlank()) {
            setTitle(R.string.survey_settings_edit_question)
            // Edits go to a copy, and the module's question is replaced only when next() calls
            // updateTempQuestion.
            val existQuestion = module.getTempQuestionByReference(questionId!!)
            if (existQuestion != null)
                question = existQuestion.copy()
            else {
                // A placeholder is still assigned when the reference is unknown, so the lateinit
                // field is set before the activity finishes.
                question = Question(module.generateId(), "")
                finishActivity()
            }
        } else {
            setTitle(R.string.survey_settings_add_question)

            question = Question(module.generateId(), "")
        }
        // Receives null or the raw reference, so a new question starts from the module's own
        // initial choice state.
        module.initTempChoice(questionId)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SurveyQuestionEditFragmentBinding {
        return SurveyQuestionEditFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProvider(this)[SurveyViewModel::class.java]
        viewModel.getSubmissionsCount(peer).observe(viewLifecycleOwner) {
            // A count of 0 gives false and choice changes run at once. A count of 3, or null,
            // gives true and a confirmation dialog appears first.
            hasSubmissions = (it == null || it != 0)
        }

        initUi()
    }

    private fun initUi() {
        binding.surveyQuestionTypesSP.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 1 is the choice-based type, the same value next() checks before
                // requiring at least one choice.
                if (position == 1)
                    binding.surveyQuestionChoicesRootLL.visibility = View.VISIBLE
                else
                    binding.surveyQuestionChoicesRootLL.visibility = View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        binding.surveyQuestionChoicesRV.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.surveyQuestionChoicesRV.setCanDragHorizontally(false)
        // With forDelete true, the choice is removed from the module and the list is rebuilt.
        // Otherwise the choice editor opens for that choice id.
        choiceAdapter = ChoicesAdapter(peer) { choice, forDelete ->
            if (forDelete) {
                showWarningDialogIfNeeded {
                    module.deleteTempChoice(choice.id)
                    updateChoiceItems()
                }
            } else {
                startActivity(SurveyIntents.openEditChoice(requireActivity(), choice.id))
            }
        }

        binding.surveyQuestionChoicesRV.setAdapter(choiceAdapter, false)
        binding.surveyQuestionChoicesRV.setDragListListener(object : DragListView.DragListListener {
            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
            }

            override fun onItemDragStarted(position: Int) {
            }

            // After each drag the list is rebuilt from the module's temporary choices.
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                updateChoiceItems()
            }
        })

        binding.surveyQuestionTitleET.setText(question.title)
        // q_type is used directly as the spinner index, so the type values must match the
        // spinner's item order.
        binding.surveyQuestionTypesSP.setSelection(question.q_type)

        binding.surveyQuestionAddChoiceIV.setOnClickListener {
            showWarningDialogIfNeeded {
                startActivity(SurveyIntents.openEditChoice(requireActivity()))
            }
        }

        question.f_id?.let { it ->
            binding.surveyQuestionAddFileBT.text = module.getDocumentContent(peer, it)?.name
                ?: getString(R.string.survey_question_attach_file_hint)
        }

        binding.surveyQuestionAddFileBT.setOnClickListener {
            val intent = DocumentPickerActivity.createIntent(requireContext(), peer, "single")
            docPickerLauncher.launch(intent)
        }

        binding.surveyQuestionConditionsBT.setOnClickListener {
        }

        binding.surveyQuestionRequiredCB.isChecked = question.isRequired
    }

    /**
     * With no submissions, onAccept runs immediately. Otherwise it runs only on Yes, and No just
     * closes the dialog.
     */
    private fun showWarningDialogIfNeeded(onAccept: () -> Unit) {
        if (hasSubmissions) {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.survey_warning_new_choice)
                .setNegativeButton(R.string.dialog_no, null)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    onAccept.invoke()
                }.show()
        } else {
            onAccept.invoke()
        }
    }

    /**
     * Hides the choices container when the module has no temporary choices, and always gives the
     * adapter the module's current list.
     */
    fun updateChoiceItems() {
        val list = arrayListOf(getString(R.string.survey_select_right_answer))
        if (module.getTempChoices().isEmpty()) {
            binding.surveyQuestionChoicesContainerLL.visibility = View.GONE
        } else {
            list.addAll(module.getTempChoices().map { item -> item.title })
            binding.surveyQuestionChoicesContainerLL.visibility = View.VISIBLE
        }
        choiceAdapter.setItems(module.getTempChoices())
    }

    override fun onResume() {
        super.onResume()
        // Picks up choices added or edited in the choice editor activity, which only writes to the
        // module.
        updateChoiceItems()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete is offered only for an existing question, because delete() removes it by
        // questionId.
        menu.findItem(R.id.delete).isVisible = !questionId.isNullOrBlank()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }

        if (item.itemId == R.id.delete) {
            delete()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * View values are copied into the question before validation. A failed check shows a toast and
     * keeps the screen open without writing anything to the module. For example, type 1 with an
     * empty choice list stops at the second check.
     */
    private fun next() {
        question.title = binding.surveyQuestionTitleET.text.toString()

        question.q_type = binding.surveyQuestionTypesSP.selectedItemPosition

        question.isRequired = binding.surveyQuestionRequiredCB.isChecked
        question.choices = module.getTempChoices()
        if (question.title.isNullOrBlank()) {
            toast(getString(R.string.title_is_empty))
            return
        }

        if (question.q_type == 1) {
            if (question.choices.isNullOrEmpty()) {
                toast(getString(R.string.choices_is_empty))
                return
            }
        }

        // The same questionId test as the delete menu decides between replacing an existing
        // question and appending a new one.
        if (!questionId.isNullOrBlank())
            module.updateTempQuestion(question)
        else
            module.addTempQuestion(question)

        finishActivity()
    }

    private fun delete() {
        // The question is removed and the screen closed only after the user confirms. Cancel
        // leaves everything unchanged.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.survey_alert_delete_question))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                module.deleteTempQuestion(questionId)
                finishActivity()
            }.show()
    }
}
