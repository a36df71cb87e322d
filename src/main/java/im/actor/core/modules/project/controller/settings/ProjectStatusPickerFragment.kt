/*
 * Bottom sheet for choosing a group project's status. On view creation it reads the current status
 * from the project module and checks the matching radio button. When the next button is pressed,
 * it maps the checked button back to a ProjectStatus, sends it with setStatus and closes only once
 * that call succeeds. peer is set in onCreate, and both prepareUi and next depend on it.
 */
package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.project.entity.ProjectStatus
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectStatusPickerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.view.FullBottomSheetFragment

class ProjectStatusPickerFragment : FullBottomSheetFragment<ProjectStatusPickerFragmentBinding>() {

    private lateinit var groupVM: GroupVM
    private lateinit var peer: Peer

    companion object {
        @JvmStatic
        fun create(groupId: Int): ProjectStatusPickerFragment {
            val fragment = ProjectStatusPickerFragment()
            val args = Bundle()

            // This key must match the one read in onCreate.
            args.putInt("groupId", groupId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolves the group before the view exists, so peer is set by the time prepareUi and next
        // run.
        groupVM = messenger().getGroup(requireArguments().getInt("groupId"))
        peer = Peer.group(groupVM.id)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ProjectStatusPickerFragmentBinding =
        ProjectStatusPickerFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.statusPickerNextBtn.setOnClickListener {
            next()
        }

        prepareUi()
    }

    private fun prepareUi() {
        binding.statusPickerTitleTV.typeface = Fonts.bold()

        val status = messenger().projectModule.getStatus(peer)

        // Any status other than these four leaves the radio group as the layout set it.
        when (status) {
            ProjectStatus.NotStarted -> {
                binding.statusPickerStatusRG.check(R.id.statusPickerNotStartedRB)
            }
            ProjectStatus.InProgress -> {
                binding.statusPickerStatusRG.check(R.id.statusPickerInProgressRB)
            }
            ProjectStatus.Completed -> {
                binding.statusPickerStatusRG.check(R.id.statusPickerCompletedRB)
            }
            ProjectStatus.Canceled -> {
                binding.statusPickerStatusRG.check(R.id.statusPickerCanceledRB)
            }
            else -> {
            }
        }
    }

    private fun next() {
        // This default is used when no button is checked. For example, checkedRadioButtonId
        // returns -1, no branch matches, and NotStarted is sent.
        var status = ProjectStatus.NotStarted

        when (binding.statusPickerStatusRG.checkedRadioButtonId) {
            R.id.statusPickerNotStartedRB -> {
                status = ProjectStatus.NotStarted
            }
            R.id.statusPickerInProgressRB -> {
                status = ProjectStatus.InProgress
            }
            R.id.statusPickerCompletedRB -> {
                status = ProjectStatus.Completed
            }
            R.id.statusPickerCanceledRB -> {
                status = ProjectStatus.Canceled
            }
        }

        // There is no failure branch, so on failure the sheet stays open with no message, and
        // pressing next again resends the status.
        execute(
            messenger().projectModule.setStatus(peer, status))
        .then {
            dismiss()
        }
    }
}
