/*
 * Maps a project task to a Room row in the "tasks" table, keyed by peer and task id, and resolves
 * the row's tag ids against that peer's tag table. create flattens a Task into the row and turns
 * its id arrays into comma-separated text. getTags and getLiveTags split that text back apart and
 * keep only the peer's tags whose random id appears in it.
 */
package im.actor.core.modules.project.storage

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.room.ColumnInfo
import androidx.room.Entity
import im.actor.core.modules.project.entity.Task
import java.util.Arrays

/**
 * A task without a list (list id 0) stands in the orphan column, sorted by its own sort key; its
 * creation date is the date of its message.
 */
@Entity(
    tableName = "tasks",
    primaryKeys = arrayOf("peer_id", "id")
)
/**
 * The same random id under two peers gives two rows. isOrphan, orphanSortKey and createdAt take
 * their values from listId, sort_key and date once, when the object is built. Changing listId or
 * sort_key afterwards leaves them as they were.
 */
data class TaskModel(
    @ColumnInfo(name = "peer_id")
    val peerId: Int,
    @ColumnInfo(name = "id")
    val randomId: Long,
    @ColumnInfo(name = "task_date")
    val date: Long,
    @ColumnInfo(name = "outcoming_uid")
    val sender_user_id: Int,
    @ColumnInfo(name = "is_pending")
    val pending: Int,
    var title: String,
    @ColumnInfo(name = "desc")
    var description: String?,
    var status: Int,

    @ColumnInfo(name = "task_list_rid")
    var listId: Long,

    @ColumnInfo(name = "target_uid")
    var member_user_ids: String?,
    val _tag_ids: String?,
    @ColumnInfo(name = "task_sort_key")
    var sort_key: Long,
    var accepted: Boolean?,
    @ColumnInfo(name = "task_number")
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
    @ColumnInfo(name = "is_archived")
    var isArchived: Boolean = false,
    @ColumnInfo(name = "is_orphan")
    val isOrphan: Boolean = listId == 0L,
    @ColumnInfo(name = "orphan_sort_key")
    val orphanSortKey: Long = sort_key,
    @ColumnInfo(name = "created_at")
    val createdAt: Long = date
) {
    // Tag ids are stored as a ", "-separated string
    suspend fun getTags(): List<TagModel> {
        // Example: "12, 34" splits to ["12", "34"]. An empty string splits to [""], which the
        // blank filter drops, so no tag matches.
        val tagList = _tag_ids?.split(", ")?.filter { it.isNotBlank() }
            ?: emptyList()

        // The ids are tag random ids, while the dao's getTags matches titles, so the tags are
        // picked by id here.
        return ProjectStorage.getDatabase().tagDao().getAll(peerId).filter { tagList.contains(it.randomId.toString()) }
    }

    fun getLiveTags(): LiveData<List<TagModel>> {
        val tagList = _tag_ids?.split(", ")?.filter { it.isNotBlank() }
            ?: emptyList()

        // The id list is fixed when this is called, and each new emission of the peer's tags is
        // filtered against it. Tag edits show up, but a changed _tag_ids needs a fresh call.
        return ProjectStorage.getDatabase().tagDao().getAllLive(peerId).map { tags ->
            tags.filter { tagList.contains(it.randomId.toString()) }
        }
    }


    companion object {
        fun create(peerId: Int, rid: Long, date: Long, sender_user_id: Int, pending: Int, task: Task, isArchived: Boolean = false): TaskModel {

            val title = task._title
            val description = task._description
            // Only the status's int value is stored.
            val status = task._status.value

            val listId = task._list_id

            // Arrays.toString gives "[5, 7]", and stripping the brackets leaves "5, 7", the same
            // ", " separator that getTags splits on. A null array stays null, and an empty one
            // becomes "".
            val memberIds =
                task.member_user_ids?.let { Arrays.toString(it) }
                    ?.replace("[", "")
                    ?.replace("]", "")

            val tagIds = task._tag_ids?.let { Arrays.toString(it) }
                ?.replace("[", "")
                ?.replace("]", "")

            val sortKey = task._sort_key

            val accepted = task.admin_accepted

            val num = task.num
            
            val startDate = task._start_date
            val dueDate = task._due_date
            val weight = task._weight
            val budget = task._budget
            val estimatedTime = task._estimated_time
            val spentTime = task._spent_time
            val progress = task._progress
            val checklist = task._checklist
            val customFields = task._custom_fields

            // isOrphan, orphanSortKey and createdAt are not passed, so they fall back to defaults
            // drawn from listId, sortKey and date.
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
