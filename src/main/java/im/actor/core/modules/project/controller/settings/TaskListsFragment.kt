/*
 * Settings screen that shows the peer's task lists in a list the user can drag to reorder. A view
 * model's LiveData feeds the adapter with the entries in reversed order. Tapping a row opens the
 * add/edit screen with that list's randomId, and the button opens it with no id. When an item is
 * dropped in a new place, its sortKey is recomputed from its neighbours and sent through
 * updateTaskList. Dragging is blocked for pending items and while connecting.
 */
package im.actor.core.modules.project.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.woxthebox.draglistview.DragListView

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.project.ProjectModule
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.adapter.TaskListAdapter
import im.actor.core.modules.project.view.viewmodel.ProjectViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentTaskListBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.Screen

import java.util.Date

class TaskListsFragment :
    EntityFragment<ProjectModule, FragmentTaskListBinding>(ActorSDKMessenger.messenger().projectModule, true) {

    init {
        // Set in init, before any view exists.
        setTitle(R.string.project_settings_lists)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentTaskListBinding {

        return FragmentTaskListBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        val adapter = TaskListAdapter(context) { entry ->
            val activity = activity
            // Clicks that arrive after the fragment has detached from its activity are ignored.
            if (activity != null) {
                activity.startActivity(ProjectIntents.openSettingsAddTaskList(activity, entry.randomId))
            }
        }

        val viewModel = ViewModelProvider(this).get(ProjectViewModel::class.java)
        // Throws if peer is null. Each emission replaces all adapter items, in the reverse of the
        // emitted order.
        viewModel.getTaskListsLive(peer!!).observe(viewLifecycleOwner) { entries: List<TaskListModel> ->
            adapter.setItemList(
                entries.reversed()
            )
        }

        // 80dp bottom padding with clipping off gives the last row extra room to scroll.
        binding.collection.recyclerView.setPadding(0, 0, 0, Screen.dp(80f))
        binding.collection.recyclerView.clipToPadding = false
        changeElevationDuringScroll(binding.collection.recyclerView)

        val layoutManager = LinearLayoutManager(binding.collection.context, RecyclerView.VERTICAL, false)
        binding.collection.setLayoutManager(layoutManager)
        binding.collection.setDragListListener(object : DragListView.DragListListener {
            override fun onItemDragStarted(position: Int) {
            }

            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
            }

            // The item now at toPosition is treated as the moved one, and its new neighbours set
            // its key.
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                if (fromPosition != toPosition) {
                    val item = adapter.getItem(toPosition) ?: return

                    // Worked example: neighbours with keys 100 and 300 give 200. With no left
                    // neighbour and a right neighbour of 300, the result is 150. With no right
                    // neighbour, the current time in milliseconds is used as the upper bound.
                    var left: TaskListModel? = null
                    if (toPosition > 0) {
                        left = adapter.getItem(toPosition - 1)
                    }

                    var right: TaskListModel? = null
                    if (toPosition < adapter.itemCount - 1) {
                        right = adapter.getItem(toPosition + 1)
                    }

                    // New key lies midway between the neighbours' keys
                    val newKey: Long = ((left?.sortKey ?: 0L) + (right?.sortKey ?: Date().time)) / 2

                    // An unchanged key sends no update. Integer division can reproduce the old key
                    // when the neighbours' keys are close, for example 100 and 101 give 100.
                    if (item.sortKey != newKey) {
                        item.sortKey = newKey
                        // The result is not awaited; the list refreshes only when the LiveData
                        // emits again.
                        module.updateTaskList(peer, item)
                    }
                }
            }
        })
        binding.collection.setDragListCallback(object : DragListView.DragListCallback {
            override fun canDragItemAtPosition(dragPosition: Int): Boolean {
                val item = adapter.getItem(dragPosition)
                // A null item can still be dragged unless a connection is in progress.
                return (item == null || !item.isPending) && !GlobalUtils.isConnecting()
            }

            override fun canDropItemAtPosition(dropPoition: Int): Boolean {
                return true
            }
        })

        binding.collection.setDragEnabled(true)
        binding.collection.setCanDragHorizontally(false)
        binding.collection.setAdapter(adapter, true)

        binding.fabButton.setOnClickListener {
            // A null id opens the screen in add mode.
            startActivity(ProjectIntents.openSettingsAddTaskList(
                requireActivity(), null))
        }
    }
}
