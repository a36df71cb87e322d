/*
 * Settings screen for the current project peer, backed by the project module. Each switch first
 * takes its stored value, and only then gets its listener, so the initial state is not written
 * back. After that, each toggle passes the matching setter's result, built from the peer and the
 * new state, to execute. A text link opens the advanced features screen through ProjectIntents.
 */
package im.actor.core.modules.project.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectAdvancedSettingsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Admin-only task creation and moves, and the way to the task fields (special and custom).
 */
class ProjectAdvancedSettingsFragment : EntityFragment<ProjectModule, ProjectAdvancedSettingsFragmentBinding>(
    ActorSDKMessenger.messenger().projectModule, true
) {

    init {
        setTitle(R.string.project_settings_advanced)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProjectAdvancedSettingsFragmentBinding =
        ProjectAdvancedSettingsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.justAdminCanCreateTaskSW.isChecked = module.getJustAdminCanCreateTask(peer)
        binding.justAdminCanReorderTaskSW.isChecked = module.getJustAdminCanReorderTask(peer)
        // If these listeners were attached before isChecked was assigned, loading the stored value
        // would fire them and send an update.
        binding.justAdminCanCreateTaskSW.setOnCheckedChangeListener { _, checked -> execute(module.setJustAdminCanCreateTask(peer, checked)) }
        binding.justAdminCanReorderTaskSW.setOnCheckedChangeListener { _, checked -> execute(module.setJustAdminCanReorderTask(peer, checked)) }
        binding.advFeaturesTV.setOnClickListener {
            startActivity(ProjectIntents.openSettingsAdvancedFeatures(requireActivity()))
        }
    }
}
