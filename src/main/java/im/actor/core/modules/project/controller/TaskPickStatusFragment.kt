/*
 * Shows a bottom sheet of task statuses, with the current one preselected from the fragment
 * arguments, and reports the user's choice back to the parent fragment. Picking a row, or changing
 * the acceptance checkbox, calls bindStatus on the parent when it is a TaskEditFragment or
 * TaskReadOnlyFragment, then dismisses the sheet. The acceptance option appears only when the
 * group allows editing admins and the preselected status is done or canceled. Without arguments,
 * nothing is bound.
 */
package im.actor.core.modules.project.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.view.adapter.StatusAdapter
import im.actor.core.modules.project.view.entity.TaskStatusVM
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BottomSheetFragment
import im.actor.sdk.databinding.TaskPickStatusFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class TaskPickStatusFragment : BottomSheetFragment<TaskPickStatusFragmentBinding>() {

    /**
     * Argument keys. IS_ACCEPTED may be absent, which is kept distinct from false.
     */
    companion object {
        const val SELECTED_STATUS_ID = "selected_status_id"
        const val PEER_ID = "peer_id"
        const val IS_ACCEPTED = "is_accepted"
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): TaskPickStatusFragmentBinding {
        return TaskPickStatusFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            val position = args.getInt(SELECTED_STATUS_ID, 0)
            val peerId = args.getInt(PEER_ID)
            // Null when the key is missing, so parents receive null rather than false.
            val acceptedStatus = if (args.containsKey(IS_ACCEPTED)) {
                args.getBoolean(IS_ACCEPTED)
            } else null

            val statuses = resources.getStringArray(
                R.array.project_task_status_options
            )
            val statusList = ArrayList<TaskStatusVM>()

            // Formatter maps each array index to a status, so the order of the string array
            // decides which status each row stands for.
            statuses.forEachIndexed { index, name ->
                val status = Formatter.getTaskStatusFromIndex(index)
                statusList.add(
                    TaskStatusVM(
                        status,
                        name,
                        Formatter.getTaskStatusIcon(status)
                    )
                )
            }

            // Any other parent type receives nothing, but the sheet still dismisses.
            val adapter = StatusAdapter(requireActivity(), statusList, position, {
                when (val fragment = parentFragment) {
                    is TaskEditFragment -> {
                        fragment.bindStatus(it, acceptedStatus)
                    }
                    is TaskReadOnlyFragment -> {
                        fragment.bindStatus(it, acceptedStatus, true)
                    }
                }
                dismiss()
            })

            binding.projectTaskStatusRV.adapter = adapter

            // Acceptance toggle is only offered to admins for finished or canceled tasks
            val isCan = ActorSDKMessenger.groups()[peerId].isCanEditAdmins.get()
            if (isCan &&
                (position == TaskStatus.DONE.value || position == TaskStatus.CANCELED.value)
            ) {
                // A missing acceptance value shows as unchecked. This runs before the listener
                // below is attached, so it cannot trigger a dismiss.
                binding.projectTaskStatusAcceptedCB.isChecked = acceptedStatus ?: false
                binding.projectTaskStatusAcceptContainerCL.visible()
            } else {
                binding.projectTaskStatusAcceptContainerCL.gone()
            }

            // Tapping anywhere in the row toggles the checkbox, which fires the listener below.
            binding.projectTaskStatusAcceptContainerCL.setOnClickListener {
                binding.projectTaskStatusAcceptedCB.toggle()
            }

            // Sends the originally selected status, unchanged, with the new acceptance flag.
            binding.projectTaskStatusAcceptedCB.setOnCheckedChangeListener { _, isChecked ->
                when (val fragment = parentFragment) {
                    is TaskEditFragment -> {
                        fragment.bindStatus(position, isChecked)
                    }
                    is TaskReadOnlyFragment -> {
                        fragment.bindStatus(position, isChecked, true)
                    }
                }
                dismiss()
            }
        }
    }
}
