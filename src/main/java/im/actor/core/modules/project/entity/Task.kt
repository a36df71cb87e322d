/*
 * Represents a project task as plain fields, built by create from a stored TaskModel plus its tags
 * and compared against another Task by diff. create flattens the tag list into id, title and color
 * arrays and parses the member string into user ids. diff returns only the fields whose values
 * differ, so an unchanged task yields an empty map.
 */
package im.actor.core.modules.project.entity

import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.common.JsonModel
import im.actor.core.modules.exam.entity.TagValue
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.view.entity.ChecklistVM
import im.actor.core.util.JavaUtil
import im.actor.runtime.collections.ArrayUtils

/**
 * The tag id, title and color arrays are filled from the same tag list in the same order, so index
 * i refers to one tag in each.
 */
class Task(
        var _title: String,
        var _description: String?,
        var _status: TaskStatus,
        var _list_id: Long,
        var member_user_ids: IntArray?,
        var _tag_ids: LongArray?,
        var _sort_key: Long,
        var admin_accepted: Boolean? = null,
        var num: Int? = null,
        var _start_date: Long? = null,
        var _due_date: Long? = null,
        var _weight: Double? = null,
        var _budget: Long? = null,
        var _estimated_time: Int? = null,
        var _spent_time: Int? = null,
        var _progress: Int? = null,
        @field:JsonModel(type = Array<ChecklistVM>::class) var _checklist: String? = null,
        @field:JsonModel(type = Array<TagValue>::class) var _custom_fields: String? = null,
        var _project_title: String? = null,
        var _tag_titles: Array<String>? = null,
        var _tag_colors: Array<String>? = null,
        var _schema_custom_field: String? = null) : EntityModel {

    companion object {
        const val DATA_TYPE = "task"

        /**
         * tags decides three arrays: tag_ids is null for a null or empty list, while titles and
         * colors are null only for a null list and are empty for an empty one.
         */
        fun create(task: TaskModel, tags: List<TagModel>?, projectTitle: String? = null, schema: String? = null) : Task{
            val tag_ids = if (tags != null && tags.isNotEmpty()){
                tags.map { it.randomId }.toLongArray()
            }else{ null }
            val tag_titles = tags?.map { it.title }?.toTypedArray()
            // A tag without a color gets an empty string, so the colors array keeps one entry per
            // tag.
            val tag_colors = tags?.map { tag -> tag.color ?: "" }?.toTypedArray()
            // members are stored as a ", "-separated list of user ids
            val member_user_ids = if (!task.member_user_ids.isNullOrEmpty()){
                val members = ArrayList<Int>()
                // For "3, 15" this yields [3, 15]; a piece that is not an integer, such as one
                // from "3,15", makes toInt throw NumberFormatException.
                task.member_user_ids?.split(", ")!!.forEach {
                    members.add(it.toInt())
                }
                ArrayUtils.toIntArray(members)
            }else{ null }
            return Task(task.title, task.description, TaskStatus.parse(task.status), task.listId, member_user_ids, tag_ids, task.sort_key,
                    task.accepted, task.num, task.start_date, task.due_date, task.weight, task.budget, task.estimated_time, task.spent_time,
                    task.progress, task.checklist, task.custom_fields, projectTitle, tag_titles, tag_colors, schema)
        }
    }

    /**
     * Treats this task as the newer state and records its value for each field that differs from
     * model. For example, InProgress in model and Completed here gives {"status": Completed},
     * holding the TaskStatus constant itself.
     */
    fun diff(model: Task): HashMap<String, Any?>{
        val map = HashMap<String, Any?>()
        if (model._status != _status)
            map.put("status", _status)
        if (!JavaUtil.equalsE(model._title, _title))
            map.put("title", _title)
        if (!JavaUtil.equalsE(model._description, _description))
            map.put("desc", _description)
        // Several keys differ from the field names: desc, list, tags, members and accepted.
        if (model._list_id != _list_id)
            map.put("list", _list_id)
        if (!ArrayUtils.equalsLongArrayNullEmptyIgnore(model._tag_ids, _tag_ids))
            map.put("tags", _tag_ids)
        if (!ArrayUtils.equalsIntArrayNullEmptyIgnore(model.member_user_ids, member_user_ids))
            map.put("members", member_user_ids)
        if (model.admin_accepted != admin_accepted)
            map.put("accepted", admin_accepted)
        if (!JavaUtil.equalsE(model.num, num))
            map.put("num", num)
        if (!JavaUtil.equalsE(model._start_date, _start_date))
            map.put("start_date", _start_date)
        if (!JavaUtil.equalsE(model._due_date, _due_date))
            map.put("due_date", _due_date)
        if (!JavaUtil.equalsE(model._weight, _weight))
            map.put("weight", _weight)
        if (!JavaUtil.equalsE(model._budget, _budget))
            map.put("budget", _budget)
        if (!JavaUtil.equalsE(model._estimated_time, _estimated_time))
            map.put("estimated_time", _estimated_time)
        if (!JavaUtil.equalsE(model._spent_time, _spent_time))
            map.put("spent_time", _spent_time)
        if (!JavaUtil.equalsE(model._progress, _progress))
            map.put("progress", _progress)
        // Checklist and custom fields are compared as raw strings, so any textual difference
        // counts as a change.
        if (!JavaUtil.equalsE(model._checklist, _checklist))
            map.put("checklist", _checklist)
        if (!JavaUtil.equalsE(model._custom_fields, _custom_fields))
            map.put("custom_fields", _custom_fields)
        if (!JavaUtil.equalsE(model._sort_key, _sort_key))
            // _project_title, _tag_titles, _tag_colors and _schema_custom_field are not compared,
            // so they never appear in the result.
            map.put("sort_key", _sort_key)
        return map
    }
}
