/*
 * Room entity for a task list in a peer, keyed by peer and rid, with pending and archive flags
 * that both default to false; create builds one from a TaskList.
 */
package im.actor.core.modules.project.storage

import androidx.room.ColumnInfo
import androidx.room.Entity

import im.actor.core.modules.project.entity.TaskList

@Entity(
    tableName = "task_lists",
    primaryKeys = arrayOf("peer_id", "rid")
)
data class TaskListModel(

    @ColumnInfo(name = "peer_id")
    val peerId: Int,

    @ColumnInfo(name = "rid")
    val randomId: Long,

    var title: String,

    @ColumnInfo(name = "sort_key")
    var sortKey: Long,

    @ColumnInfo(name = "is_pending")
    var isPending: Boolean = false,

    @ColumnInfo(name = "is_archived")
    var isArchived: Boolean = false

) {
    companion object {
        /**
         * Title and sort key come from the TaskList, the key and both flags from the arguments, so
         * omitted flags give a list that is neither pending nor archived.
         */
        fun create(peerId: Int, rid: Long, model: TaskList, isPending: Boolean = false, isArchived: Boolean = false): TaskListModel {
            return TaskListModel(peerId = peerId, randomId = rid, title = model.title, sortKey = model.sort_key, isPending = isPending, isArchived = isArchived)
        }

    }
}
