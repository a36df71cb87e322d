/*
 * Lets the user add a new exam answer choice or edit one held in the module's temporary choice
 * store, with an optional attached document. onCreate reads a choice id from the hosting
 * activity's intent. A non-blank id loads that temp choice and closes the screen if none exists; a
 * blank or missing id builds a new Choice with a generated id. onViewCreated fills the title field
 * and file button from the choice, and the document picker result replaces its file id. The Next
 * action writes the title back and adds or updates the temp choice, while Delete asks for
 * confirmation and then removes it.
 */
package im.actor.core.modules.exam.controller.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.exam.ExamModule
import im.actor.core.modules.exam.entity.Choice
import im.actor.sdk.R
import im.actor.sdk.controllers.pickers.document.DocumentPickerActivity
import im.actor.sdk.databinding.ExamChoiceEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.showSafe

class EditChoiceFragment : EntityFragment<ExamModule, ExamChoiceEditFragmentBinding>(
    ActorSDKMessenger.messenger().examModule,
    true
) {

    private var choiceId: String? = null
    /**
     * Assigned in onCreate and left unassigned only when the id names no temp choice; in that case
     * the activity is finished and init returns early.
     */
    private lateinit var choice: Choice

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // A blank or missing extra means add mode. The same check later picks the title, the
        // delete item's visibility, and add versus update in next().
        choiceId = requireActivity().intent.getStringExtra("PARAM_1")

        if (!choiceId.isNullOrBlank()) {
            setTitle(R.string.exam_settings_edit_choice)

            val temp: Choice? = module.getTempChoice(choiceId!!)
            if (temp != null) {
                choice = temp
            } else {
                finishActivity()
            }
        } else {
            setTitle(R.string.exam_settings_add_choice)
            
            // A fresh choice starts with an empty title and null for the two remaining fields. The
            // "c" argument is passed to generateId as given.
            choice = Choice(module.generateId("c"), "", null, null)
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ExamChoiceEditFragmentBinding {
        return ExamChoiceEditFragmentBinding.inflate(layoutInflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Skips binding when onCreate finished the activity without assigning choice.
        if (!::choice.isInitialized) return
        binding.examChoiceTitleET.setText(choice.title)

        choice.f_id?.let {
            // Shows the name of the attached document, or the attach hint when no document content
            // is found for the stored id.
            binding.examChoiceAddFileBT.text = module.getDocumentContent(peer, it)?.name
                ?: getString(R.string.exam_question_attach_file_hint)
        }


        // Request code 1 here must match the check in onActivityResult.
        binding.examChoiceAddFileBT.setOnClickListener { _ ->
            this@EditChoiceFragment.startActivityForResult(
                DocumentPickerActivity.createIntent(
                    requireContext(),
                    this@EditChoiceFragment.peer,
                    "single"
                ),
                1
            )
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode == Activity.RESULT_OK && requestCode == 1 ) {
            true -> {
                // Takes the first id from the RESULT array. If the extra is absent, f_id becomes
                // null and the button text stays as it was.
                choice.f_id = data?.getLongArrayExtra("RESULT")?.first()
                choice.f_id?.let {
                    binding.examChoiceAddFileBT.text = module.getDocumentContent(peer, it)?.name
                        ?: getString(R.string.exam_question_attach_file_hint)
                }
            }
            false -> { }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)

        // deleting is only offered when editing an existing choice
        val deleteMenuItem: MenuItem = menu.findItem(R.id.delete)
        deleteMenuItem.isVisible = !choiceId.isNullOrBlank()

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Next and Delete consume the event and return true; every other item goes to the
        // superclass.
        when (item.itemId == R.id.next) {
            true -> {
                next()
                return true
            }

            false -> {
                when (item.itemId == R.id.delete) {
                    true -> {
                        delete()
                        return true
                    }

                    false -> return super.onOptionsItemSelected(item)
                }
            }
        }
    }

    private fun next() {
        // The title is written to the choice before the blank check. A blank title only shows a
        // toast and keeps the screen open without saving.
        choice.title = binding.examChoiceTitleET.text.toString()

        when (choice.title.isNullOrBlank()) {
            true -> toast(R.string.title_is_empty)

            false -> {
                // Add mode inserts the choice and edit mode updates the existing entry; the screen
                // closes only after either succeeds.
                when (choiceId.isNullOrBlank()) {
                    true -> module.addTempChoice(choice)
                    false -> module.updateTempChoice(choice)
                }

                finishActivity()
            }
        }
    }

    private fun delete() {
        // Removal and finishing happen only on the positive button. choiceId is non-blank here
        // because the delete item is shown only in edit mode.
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.exam_alert_delete_question))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete
            ) { _, _ ->
                module.deleteTempChoice(choiceId!!)
                finishActivity()
            }.showSafe()
    }
}
