/*
 * Shows five project permission switches, covering member task creation, reordering, list changes,
 * status changes and guest messaging. Each switch reads its value from the project module for the
 * current peer. Listeners are attached only after every value is set, so binding causes no writes.
 */
package im.actor.core.modules.project.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectGeneralSettingsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * What the members and guests of the project may do; each switch is saved as it changes.
 */
class ProjectGeneralSettingsFragment : EntityFragment<ProjectModule, ProjectGeneralSettingsFragmentBinding>(
    ActorSDKMessenger.messenger().projectModule, true
) {

    init {
        setTitle(R.string.project_settings_general)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProjectGeneralSettingsFragmentBinding =
        ProjectGeneralSettingsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These assignments must stay ahead of the listeners below, or each would trigger a save
        // of the value just loaded.
        binding.memberCanCreateTaskSW.isChecked = module.getMembersCanCreateTask(peer)
        binding.memberCanReorderTaskSW.isChecked = module.getMembersCanReorderTask(peer)
        binding.memberCanChangeTaskListSW.isChecked = module.getMembersCanChangeTaskList(peer)
        binding.memberCanChangeStatusSW.isChecked = module.getMembersCanChangeStatus(peer)
        binding.guestCanSendMessageSW.isChecked = module.getGuestCanSendMessage(peer)

        // A toggle sends one update, built by the same flag's setter from the peer and the new
        // checked state, and passes it to execute. Nothing is batched: flipping three switches
        // sends three updates.
        binding.memberCanCreateTaskSW.setOnCheckedChangeListener { _, checked -> execute(module.setMembersCanCreateTask(peer, checked)) }
        binding.memberCanReorderTaskSW.setOnCheckedChangeListener { _, checked -> execute(module.setMembersCanReorderTask(peer, checked)) }
        binding.memberCanChangeTaskListSW.setOnCheckedChangeListener { _, checked -> execute(module.setMembersCanChangeTaskList(peer, checked)) }
        binding.memberCanChangeStatusSW.setOnCheckedChangeListener { _, checked -> execute(module.setMembersCanChangeStatus(peer, checked)) }
        binding.guestCanSendMessageSW.setOnCheckedChangeListener { _, checked -> execute(module.setGuestCanSendMessage(peer, checked)) }
    }
}
