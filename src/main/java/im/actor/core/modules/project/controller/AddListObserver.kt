/*
 * Keeps one board column's adapter in step with its LiveData task list and refreshes the fragment
 * after each change. onChanged replaces the adapter's items and updates that column's counter and
 * progress. It then asks the view model for the peer's task count and passes that count to the
 * card recommender dialog.
 */
package im.actor.core.modules.project.controller

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.view.adapter.ItemAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddListObserver(
    val realIndex: Int, val listAdapter: ItemAdapter,
    val fragment: HomeFragment
) : Observer<List<TaskModel>> {
    override fun onChanged(taskList: List<TaskModel>) {
        listAdapter.itemList = taskList
        // A column is updated only when the board has columns and the index lies inside them. With
        // 3 columns, index 3 is skipped, and with 0 columns nothing is updated.
        if (fragment.binding.boardView.columnCount != 0 && realIndex < fragment.binding.boardView.columnCount) {
            fragment.updateTaskCounterAndBindProgress(realIndex, listAdapter.itemList)
        }
        // Count the tasks in the background, then update the UI on the main thread
        fragment.lifecycleScope.launch {
            val size = fragment.projectViewModel.getTaskCount(fragment.peer)
            fragment.lifecycleScope.launch(Dispatchers.Main, block = {
                fragment.showSimpleCardRecommenderDialog(size)
            })
        }
    }
}
