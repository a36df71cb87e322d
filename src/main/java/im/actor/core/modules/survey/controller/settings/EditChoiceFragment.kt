/*
 * Edits one choice held in the survey module's temporary choice list. If the id in the intent
 * matches a held choice, that choice is loaded; otherwise a fresh choice with a generated id is
 * made. Next copies the title back and either adds the choice to that list or updates it there.
 * The delete item removes it after a confirmation. A picked document is kept as the choice's file
 * id.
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
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.survey.SurveyModule
import im.actor.core.modules.survey.entity.Choice
import im.actor.sdk.R
import im.actor.sdk.controllers.pickers.document.DocumentPickerActivity
import im.actor.sdk.databinding.SurveyChoiceEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.showSafe

/**
 * Adds a choice to the question being edited, or edits or deletes the one in PARAM_1.
 */
class EditChoiceFragment : EntityFragment<SurveyModule, SurveyChoiceEditFragmentBinding>(
    ActorSDKMessenger.messenger().surveyModule, true
) {

    /**
     * Null means a new choice is being added. It also decides the title, whether the delete item
     * shows, and whether saving adds or updates.
     */
    private var choiceId: String? = null
    /**
     * Set in onCreate, before the views or a picker result can read it.
     */
    private lateinit var choice: Choice

    /**
     * Registered as a field initializer because an activity-result launcher must be registered
     * before the fragment is started.
     */
    private val docPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // Only the first of the returned ids is kept, since the picker is opened in "single"
            // mode.
            choice.f_id = it.data?.getLongArrayExtra("RESULT")?.first()
            // The button shows the document's name, or the attach hint when the module has no
            // content for that id.
            choice.f_id?.let { fileId ->
                binding.surveyChoiceAddFileBT.text = module.getDocumentContent(peer, fileId)?.name
                    ?: getString(R.string.survey_question_attach_file_hint)
            }
        }
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        choiceId = requireActivity().intent.getStringExtra("PARAM_1")
        // An id the module no longer holds is treated as adding: choiceId is cleared so that
        // saving adds rather than updates.
        val existing = choiceId?.let { module.getTempChoice(it) }
        if (existing != null) {
            choice = existing
        } else {
            choiceId = null
            // A new choice starts with an empty title and no file.
            choice = Choice(module.generateId("c"), "", null, null)
        }
        setTitle(if (choiceId == null) R.string.survey_add_choice else R.string.survey_edit_choice)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SurveyChoiceEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.surveyChoiceTitleET.setText(choice.title)
        choice.f_id?.let {
            binding.surveyChoiceAddFileBT.text = module.getDocumentContent(peer, it)?.name
                ?: getString(R.string.survey_question_attach_file_hint)
        }
        binding.surveyChoiceAddFileBT.setOnClickListener {
            docPickerLauncher.launch(DocumentPickerActivity.createIntent(requireContext(), peer, "single"))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next_delete, menu)
        // Delete is hidden while adding, because the new choice is not in the list yet.
        menu.findItem(R.id.delete)?.isVisible = choiceId != null
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.next -> {
                choice.title = binding.surveyChoiceTitleET.text.toString()
                // A blank title, such as one made only of spaces, is refused and the screen stays
                // open.
                if (choice.title.isBlank()) {
                    toast(R.string.title_is_empty)
                } else {
                    if (choiceId == null) module.addTempChoice(choice) else module.updateTempChoice(choice)
                    finishActivity()
                }
                return true
            }
            R.id.delete -> {
                // Deleting waits for confirmation; cancel leaves the choice in the list.
                MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(R.string.survey_alert_delete_choice)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_delete) { _, _ ->
                        module.deleteTempChoice(choice.id)
                        finishActivity()
                    }.showSafe()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
