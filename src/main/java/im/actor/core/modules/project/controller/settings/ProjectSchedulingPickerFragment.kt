/*
 * Bottom sheet for editing a group project's start and due dates. Each date button keeps its
 * current millis in its view tag. Tapping a button sets a one-shot callback and opens
 * DatePickerFragment as a child, and results come back through this fragment's own onDatePicked
 * and onDismissed. Those methods hand the result to that callback and clear it, which rewrites the
 * button's text and tag. The next button sends both tags to the project module in sequence and
 * then closes the sheet.
 */
package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.entity.Peer
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.core.modules.workspace.controller.DatePickerFragment
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.R
import im.actor.sdk.databinding.ProjectSchedulingPickerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.view.FullBottomSheetFragment

class ProjectSchedulingPickerFragment : FullBottomSheetFragment<ProjectSchedulingPickerFragmentBinding>(),
    OnDatePickerJobDone {

    private lateinit var groupVM: GroupVM
    private lateinit var peer: Peer
    /**
     * Handler for whichever date button opened the picker. It is set just before the picker is
     * shown and cleared after one result, so a result with no pending handler is dropped.
     */
    private var currentDatePickerCallback: OnDatePickerJobDone? = null

    companion object {
        @JvmStatic
        fun create(groupId: Int): ProjectSchedulingPickerFragment {
            val fragment = ProjectSchedulingPickerFragment()
            val args = Bundle()

            // This key must match the one read in onCreate.
            args.putInt("groupId", groupId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so peer is ready for prepareUi. requireArguments throws if
        // the fragment was not built through create.
        groupVM = messenger().getGroup(requireArguments().getInt("groupId"))
        peer = Peer.group(groupVM.id)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ProjectSchedulingPickerFragmentBinding =
        ProjectSchedulingPickerFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.projectSchedulingPickerNextBtnIV.setOnClickListener {
            next()
        }

        prepareUi()
    }

    private fun prepareUi() {
        binding.projectSchedulingPickerTitleTV.typeface = Fonts.bold()

        val startDate = messenger().projectModule.getStartDate(peer)
        val dueDate = messenger().projectModule.getDueDate(peer)

        binding.projectSchedulingPickerStartDateBT.text =
            messenger().formatter.formatDateAndTimeFull(startDate)
        // The tag must stay a Long, because the click handler and next() cast it back with as
        // Long.
        binding.projectSchedulingPickerStartDateBT.tag = startDate
        binding.projectSchedulingPickerStartDateBT.setOnClickListener {
            // Replaces any earlier pending handler, so only the button tapped last receives the
            // next result.
            currentDatePickerCallback = object: OnDatePickerJobDone {
                override fun onDatePicked(dateInMillis: Long) {
                    binding.projectSchedulingPickerStartDateBT.text =
                        messenger().formatter.formatDateAndTimeFull(dateInMillis)
                    binding.projectSchedulingPickerStartDateBT.tag = dateInMillis
                }

                override fun onDismissed() {

                }
            }
            // The picker opens at the date now held in the tag, so reopening it shows the last
            // value picked.
            DatePickerFragment.create(binding.projectSchedulingPickerStartDateBT.tag as Long, true)
                .show(childFragmentManager, "DatePickerFragment")
        }

        binding.projectSchedulingPickerDueDateBT.text =
            messenger().formatter.formatDateAndTimeFull(dueDate)
        binding.projectSchedulingPickerDueDateBT.tag = dueDate
        binding.projectSchedulingPickerDueDateBT.setOnClickListener {
            currentDatePickerCallback = object: OnDatePickerJobDone {
                override fun onDatePicked(dateInMillis: Long) {
                    binding.projectSchedulingPickerDueDateBT.text =
                        messenger().formatter.formatDateAndTimeFull(dateInMillis)
                    binding.projectSchedulingPickerDueDateBT.tag = dateInMillis
                }

                override fun onDismissed() {

                }
            }
            // Same flow as the start button, but it reads and writes the due date button's tag.
            DatePickerFragment.create(binding.projectSchedulingPickerDueDateBT.tag as Long, true)
                .show(childFragmentManager, "DatePickerFragment")
        }
    }

    private fun next() {
        // While connecting, nothing is sent and the sheet stays open.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        // The due date is sent only after the start date call succeeds. If the start date fails,
        // the due date is skipped and the sheet still closes. Every path ends in dismiss with no
        // error shown.
        execute(
            messenger().projectModule.setStartDate(peer, binding.projectSchedulingPickerStartDateBT.tag as Long)
        ).then {
            execute(
                messenger().projectModule.setDueDate(peer, binding.projectSchedulingPickerDueDateBT.tag as Long)
            ).then {
                dismiss()
            }.failure {
                dismiss()
            }
        }.failure {
            dismiss()
        }
    }

    override fun onDatePicked(dateInMillis: Long) {
        // Clearing after forwarding keeps a later result from reaching a stale button handler.
        currentDatePickerCallback?.onDatePicked(dateInMillis)
        currentDatePickerCallback = null
    }

    override fun onDismissed() {
        // A dismissal also uses up the pending handler, so the next tap must install a new one.
        currentDatePickerCallback?.onDismissed()
        currentDatePickerCallback = null
    }
}
