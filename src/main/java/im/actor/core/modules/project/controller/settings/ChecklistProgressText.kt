/*
 * Turns a task's JSON checklist into a completion label: Gson parses it into ChecklistVM items,
 * checked items are counted, and their share becomes "%" plus the formatted whole number.
 */
package im.actor.core.modules.project.controller.settings

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.view.entity.ChecklistVM
import im.actor.sdk.util.LayoutUtil

internal suspend fun checklistProgressText(taskList : TaskListModel, task: TaskModel): String? {
    val type = object : TypeToken<List<ChecklistVM>>() {}
    var checkList:MutableList<ChecklistVM?>? = Gson().fromJson(task.checklist,type.type)
    // When Gson gives back null, as it does for a null checklist, the list is treated as empty and
    // the function returns null.
    if (checkList == null){
        checkList = arrayListOf()
    }
    if (checkList.isEmpty()){
        return null
    }else{
        var checkedCount = 0
        checkList.forEach {
            if(it!!.checked){
                checkedCount++
            }
        }
        // The percentage is truncated. For example, 2 of 3 checked gives 66.67, which becomes 66.
        val progress = ((checkedCount.toDouble()/checkList.size.toDouble())*100).toInt()
        return "%"+ LayoutUtil.formatNumber(progress)
    }

}
