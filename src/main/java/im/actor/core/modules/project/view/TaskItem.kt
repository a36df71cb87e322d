/*
 * Shows one task as a card and is rebound for each task it displays. bind hides the optional parts
 * every time, then shows each of them only when the project does not use simple cards and the task
 * has that value. Tags load asynchronously, and boundModel keeps a late result from landing on a
 * card that has since been rebound. The init block routes touches on the tag chips to the card
 * layout.
 */
package im.actor.core.modules.project.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.Formatter
import im.actor.core.modules.project.view.adapter.TaskItemTagAdapter
import im.actor.sdk.databinding.ProjectTaskItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A task's card on the board and in search: title and status, and unless the project shows simple
 * cards, its tags, due date, progress and checklist progress.
 */
class TaskItem(context: Context) : FrameLayout(context) {

    val binding: ProjectTaskItemBinding = ProjectTaskItemBinding.inflate(LayoutInflater.from(context), this, true)

    private var boundModel: TaskModel? = null

    init {
        // A finger on the tag chips touches the card, which opens the task (or drags it on a
        // long press): the chips and their list would take the touch.
        binding.tagContainer.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Intercepts every event so the tag list never handles it itself.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = true
            // Each intercepted event is sent to the card layout, which reacts as if the card had
            // been touched directly.
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) { binding.itemLayout.onTouchEvent(e) }
        })
    }

    fun bind(peer: Peer, model: TaskModel) {
        binding.title.text = model.title
        binding.status.setImageResource(Formatter.getTaskStatusIcon(TaskStatus.parse(model.status), model.accepted))
        // These views are hidden on every bind because a reused card could still show them for the
        // task it displayed before.
        binding.badgeCount.gone()
        binding.projectTaskAttachIV.gone()
        binding.projectTaskMV.gone()
        binding.projectTaskMemberFlex.gone()

        // A simple card shows only the title and status, so every optional part below checks this
        // flag first.
        val simple = ActorSDKMessenger.messenger().projectModule.getShowSimpleCard(peer)
        if (!simple && !model.description.isNullOrBlank()) binding.descIcon.visible() else binding.descIcon.gone()

        val dueDate = model.due_date
        if (!simple && dueDate != null) {
            binding.projectTaskDateTV.text = ActorSDKMessenger.messenger().formatter.formatDateFull(dueDate)
            binding.projectTaskDateLL.visible()
        } else binding.projectTaskDateLL.gone()

        val progress = model.progress
        if (!simple && progress != null) {
            binding.projectTaskProgressSB.progress = progress
            // The text is "%" followed by the number, passed through formatNumber; for example
            // progress 40 gives "%40".
            binding.projectTaskProgressPercentTV.text = LayoutUtil.formatNumber("%$progress")
            binding.projectTaskProgressLL.visible()
        } else binding.projectTaskProgressLL.gone()

        if (!simple && !model.checklist.isNullOrEmpty()) {
            // Shows the percent of checked items, 0 to 100, from the checklist JSON.
            binding.projectTaskChecklistTV.text = LayoutUtil.formatNumber("%${Formatter.getChecklistProgress(model.checklist)}")
            binding.projectTaskChecklistLL.visible()
        } else binding.projectTaskChecklistLL.gone()

        // Hidden first so that a reused card does not show the previous task's tags while the new
        // ones load.
        binding.tagContainer.gone()
        boundModel = model
        if (!simple && !model._tag_ids.isNullOrBlank()) {
            GlobalScope.launch(Dispatchers.Main) {
                val tags = model.getTags()
                // The card may be bound to another task before getTags returns, and this identity
                // check drops that stale result.
                if (boundModel !== model) return@launch
                if (tags.isNotEmpty()) {
                    binding.tagContainer.layoutManager = FlexboxLayoutManager(context)
                    binding.tagContainer.adapter = TaskItemTagAdapter(tags.toMutableList())
                    binding.tagContainer.visible()
                }
            }
        }
    }
}
