package im.actor.core.modules.project.controller

import android.view.View
import android.widget.AdapterView
import im.actor.sdk.R

class TaskListSpinnerListener(
    private val fragment: TaskEditFragment
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val clickedItem = fragment.taskLists!![position]
        val title = fragment.getString(R.string.project_task_new_in_list, clickedItem.title)
        fragment.setTitle(title)

        fragment.listId = clickedItem.randomId
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
