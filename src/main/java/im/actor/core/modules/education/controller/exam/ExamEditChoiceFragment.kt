/*
 * Edits the shared list of temporary choices that the question editor keeps in the module. The
 * PARAM_3 extra picks the choice to rename, and an id that matches no choice means a new one is
 * added. On the next action, a non-blank title either replaces the title of that choice in place
 * or is appended as a new choice with an id from the exam module. The activity then closes, and
 * the question editor redraws its list when it resumes.
 */
package im.actor.core.modules.education.controller.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.entity.exam.EduExamChoice
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamChoiceEditFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone

/**
 * Adds a choice to the question being edited, or renames one (PARAM_3).
 */
class ExamEditChoiceFragment : EntityFragment<EducationModule, ExamChoiceEditFragmentBinding>(ActorSDKMessenger.messenger().educationModule, true) {

    private var choice: EduExamChoice? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ExamChoiceEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val id = requireActivity().intent.getStringExtra("PARAM_3")
        // An id that matches nothing in module.tempChoices leaves this null, so the screen adds
        // instead of renaming.
        choice = module.tempChoices.find { it.id == id }
        setTitle(if (choice == null) R.string.exam_settings_add_choice else R.string.exam_settings_edit_choice)
        binding.examChoiceTitleET.setText(choice?.title)
        binding.examChoiceAddFileBT.gone()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next) return super.onOptionsItemSelected(item)
        val title = binding.examChoiceTitleET.text.toString()
        if (title.isBlank()) {
            toast(R.string.title_is_empty)
            return true
        }
        // Renaming changes the object held in tempChoices directly, so the list itself needs no
        // update.
        choice?.let { it.title = title } ?: module.tempChoices.add(EduExamChoice(ActorSDKMessenger.messenger().examModule.generateId("c"), title))
        finishActivity()
        return true
    }
}
