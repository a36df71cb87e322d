package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.entity.Peer
import im.actor.core.modules.project.view.adapter.TaskListPickAdapter
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.sdk.controllers.activity.BottomSheetFragment
import im.actor.sdk.databinding.ExportPickListsFragmentBinding

/**
 * Bottom sheet for picking which task lists of a project to export, returning the choice to its
 * parent picker. The selection starts from the "selectedListIds" argument, or from saved state
 * after recreation. It is then held by the adapter, which is rebuilt whenever the observed task
 * lists change. Done hands the selected list models to the parent, which must be a
 * ProjectExportPickerFragment.
 */
class ProjectExportPickListsFragment : BottomSheetFragment<ExportPickListsFragmentBinding>() {
    private lateinit var selectedLists: LongArray
    private var taskListPickAdapter: TaskListPickAdapter? = null
    private lateinit var viewModel: ProjectViewModel
    private lateinit var peer: Peer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ProjectViewModel::class.java)

        // Both "peerId" and "selectedListIds" are required arguments; a missing id array makes the
        // !! throw during creation.
        peer = Peer.fromUniqueId(requireArguments().getLong("peerId"))
        selectedLists = if (savedInstanceState != null && savedInstanceState.containsKey("selectedListIds")) {
            savedInstanceState.getLongArray("selectedListIds")!!
        } else {
            requireArguments().getLongArray("selectedListIds")!!
        }
    }

    /**
     * Saves the selection only once an adapter exists; before the lists load no key is written, so
     * restoration falls back to the original arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val taskListPickAdapter: TaskListPickAdapter? = taskListPickAdapter
        taskListPickAdapter?.let {
            outState.putLongArray("selectedListIds", it.selectedLists.toLongArray())
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ExportPickListsFragmentBinding {
        return ExportPickListsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null emissions are ignored, leaving the previous adapter and selection in place.
        viewModel.getTaskListsLive(peer).observe(viewLifecycleOwner) {
            if(it != null) {
                // Keep the current selection when the lists are reloaded
                taskListPickAdapter = TaskListPickAdapter(
                    requireActivity(),
                    it,
                    if(taskListPickAdapter != null) taskListPickAdapter!!.selectedLists else selectedLists.toMutableSet()
                )
                binding.projectListRV.adapter = taskListPickAdapter
            }
        }
        binding.projectListCancelBT.setOnClickListener {
            dismiss()
        }
        binding.projectListDoneBT.setOnClickListener {
            (this@ProjectExportPickListsFragment.parentFragment as ProjectExportPickerFragment).also {
                it.bindSelectedList(taskListPickAdapter?.getSelectedTaskListModels())
                dismiss()
            }
        }
    }
}
