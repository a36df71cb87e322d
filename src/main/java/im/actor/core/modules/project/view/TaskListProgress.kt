/*
 * Draws a horizontal bar with one colored segment per task status, each segment's width weighted
 * by how many of the bound tasks have that status. The segments are created once in init and
 * stored by status value. bind replaces the task list and recomputes the weight of every segment.
 */
package im.actor.core.modules.project.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.common.util.EntityUtils
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.Formatter
import im.actor.sdk.ActorStyle
import im.actor.sdk.util.Screen

class TaskListProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /*
    * one step view per task status, its width weighted by the
    * percentage of all the tasks in that status
    * */
    private val stepsCount = TaskStatus.values().size
    /**
     * Indexed by TaskStatus.value, so each status value must be a distinct index from zero up to
     * the status count minus one.
     */
    private val steps = arrayOfNulls<View>(stepsCount)
    private var items: List<TaskModel> = emptyList()

    init {
        setBackgroundColor(ActorStyle.getBackgroundColor(context))

        // generate steps view
        for (status in TaskStatus.values()) {
            steps[status.value] = createStep(context, this, status)
        }
    }

    private fun createStep(
        context: Context,
        progress: TaskListProgress,
        status: TaskStatus
    ): FrameLayout {
        val frameLayout = FrameLayout(context)
        // This fixed 50dp width applies only until the first bind swaps in weighted params.
        frameLayout.layoutParams = LayoutParams(Screen.dp(50f), ViewGroup.LayoutParams.MATCH_PARENT)
        frameLayout.setBackgroundResource(Formatter.getTaskStatusColor(status))
        progress.addView(frameLayout)
        return frameLayout
    }

    private fun updateSteps() {
        //calculate percent for each items
        val size = items.size
        for (status in TaskStatus.values()) {
            val stepPercent = EntityUtils.percent(size, calcStep(status))
            val weight = stepPercent.toFloat()
            // Zero width plus a weight makes LinearLayout split the bar's width in proportion to
            // the segments' weights.
            val params = LayoutParams(0, LayoutParams.MATCH_PARENT)
            params.weight = weight
            steps[status.value]?.layoutParams = params
        }
    }

    private fun calcStep(status: TaskStatus): Int {
        // Tasks store their status as its int value, so the match compares against status.value.
        val collect = items.filter { it.status == status.value }
        return collect.size
    }

    fun bind(tasks: List<TaskModel>) {
        this.items = tasks
        updateSteps()
    }
}
