package im.actor.core.modules.project.storage

import androidx.lifecycle.LiveData
import im.actor.core.modules.project.entity.Task
import java.util.Arrays

data class TaskModel(
    val peerId: Int,
    val randomId: Long,
    val date: Long,
    val sender_user_id: Int,
    val pending: Int,
    var title: String,
    var description: String?,
    var status: Int,

    var listId: Long,

    var member_user_ids: String?,
    val _tag_ids: String?,
    var sort_key: Long,
    var accepted: Boolean?,
    val num: Int?,
    
    var start_date: Long? = null,
    var due_date: Long? = null,
    var weight: Double? = null,
    var budget: Long? = null,
    var estimated_time: Int? = null,
    var spent_time: Int? = null,
    var progress: Int? = null,
    var checklist: String? = null,
    var custom_fields: String? = null,
    var isArchived: Boolean = false
) {
    // Tag ids are stored as a ", "-separated string
    suspend fun getTags(): List<TagModel> {
        // Splitting "" yields [""], so blank entries are dropped, leaving an empty list for a task
        // with no tags.
        val tagList = _tag_ids?.split(", ")?.filter { it.isNotBlank() }
            ?: emptyList()

        return ProjectStorage.database.tagDao().getTags(peerId, tagList)
    }

    fun getLiveTags(): LiveData<List<TagModel>> {
        // This must split the same way as getTags so the live and one-shot queries look up the
        // same tag ids.
        val tagList = _tag_ids?.split(", ")?.filter { it.isNotBlank() }
            ?: emptyList()

        return ProjectStorage.database.tagDao().getLiveTags(peerId, tagList)
    }


    companion object {
        /**
         * Copies every field of the Task; the caller supplies peerId, rid, date, sender_user_id,
         * pending and isArchived.
         */
        fun create(peerId: Int, rid: Long, date: Long, sender_user_id: Int, pending: Int, task: Task, isArchived: Boolean = false): TaskModel {

            val title = task.get_title()
            val description = task.get_description()
            val status = task.get_status().value

            val listId = task.get_list_id()

            // Member ids use the same bracket-stripped ", " format as tag ids, for example "3, 7".
            val memberIds =
                task.getMember_user_ids()?.let { Arrays.toString(it) }
                    ?.replace("[", "")
                    ?.replace("]", "")

            // Arrays.toString gives "[4, 9]" and stripping the brackets leaves "4, 9", the ",
            // "-separated form that getTags and getLiveTags split on. An empty array becomes "",
            // and a null array stays null.
            val tagIds = task.get_tag_ids()?.let { Arrays.toString(it) }
                ?.replace("[", "")
                ?.replace("]", "")

            val sortKey = task.get_sort_key()

            val accepted = task.getAdmin_accepted()

            val num = task.getNum()
            
            val startDate = task.get_start_date()
            val dueDate = task.get_due_date()
            val weight = task.get_weight()
            val budget = task.get_budget()
            val estimatedTime = task.get_estimated_time()
            val spentTime = task.get_spent_time()
            val progress = task.get_progress()
            val checklist = task.get_checklist()
            val customFields = task.get_custom_fields()

            return TaskModel(
                peerId = peerId,
                randomId = rid,
                date = date,
                sender_user_id = sender_user_id,
                pending = pending,
                title = title,
                description = description,
                status = status,
                listId = listId,
                member_user_ids = memberIds,
                _tag_ids = tagIds,
                sort_key = sortKey,
                accepted = accepted,
                num = num,
                start_date = startDate,
                due_date = dueDate,
                weight = weight,
                budget = budget,
                estimated_time = estimatedTime,
                spent_time = spentTime,
                progress = progress,
                checklist = checklist,
                custom_fields = customFields,
                isArchived = isArchived
            )
        }
    }

}
