/*
 * Feeds project tasks to a drag-and-drop list and shows only the tasks that pass the current
 * project filters. setItemList keeps the full list in allTasks and hands the library just the
 * filtered subset. After projectFilters or unreadSet change, reFilterTasks applies them again to
 * the same tasks. Each row is a TaskItem that can be dragged on long press and opens its task on
 * click.
 */
package im.actor.core.modules.project.view.adapter

import android.app.Activity
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.project.ProjectModule.ProjectFilter
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.ProjectIntents
import im.actor.core.modules.project.view.TaskItem
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

class ItemAdapter(
    private val peer: Peer,
    private val activity: Activity,
    projectFilters: ProjectFilter = ProjectFilter(peer.peerId),
    unreadSet: Set<Long> = emptySet(),
    isOrphanList: Boolean
) : DragItemAdapter<TaskModel, ItemAdapter.ItemViewHolder>() {
    val isOrphanList: Boolean
    var projectFilters: ProjectFilter
    var unreadSet: Set<Long>
    /**
     * Unfiltered copy of the last list passed to setItemList; the library's mItemList holds only
     * the filtered subset.
     */
    private var allTasks: List<TaskModel> = ArrayList()

    init {
        this.isOrphanList = isOrphanList
        this.projectFilters = projectFilters
        this.unreadSet = unreadSet
    }

    private fun filterList(items: List<TaskModel>): List<TaskModel> {
        val filteredTasks = items

        // A date pair of (0, 0) means no range; when every filter is unset the list is returned as
        // is and the conversation engine is never looked up.
        val isNoFiltered = ((projectFilters.filteredTags.isNullOrEmpty()
                && projectFilters.filteredStatus.isNullOrEmpty()
                && projectFilters.filteredAssignees.isNullOrEmpty()
                && projectFilters.filterDueDate == Pair(0L, 0L)
                && projectFilters.filterCreateDate == Pair(0L, 0L)
                && !projectFilters.filterNewChanges
                && !projectFilters.onlyShowExpiredTask))

        if (isNoFiltered) {
            return items
        }

        val messages = ActorSDKMessenger.messenger().moduleContext.messagesModule
            .getConversationEngine(peer)

        val expiredMilisec = System.currentTimeMillis()

        // filter Tag
        return filteredTasks.filter {
            val t1 = if (projectFilters.filteredTags.isNullOrEmpty()) {
                true
            } else {
                val item = it
                val tags = item._tag_ids

                if (tags.isNullOrBlank()) {
                    false
                } else {
                    // Tag ids are stored as one string joined by comma and space and compared as
                    // strings, so "12, 34" matches filter tags with randomIds 34 and 56 through
                    // 34.
                    val t = tags.split(", ")
                    val ft = projectFilters.filteredTags!!.map { tm -> tm.randomId.toString() }
                    val match = t.intersect(ft)
                    match.isNotEmpty()
                }
            }
            // filter status
            val t2 = if (projectFilters.filteredStatus.isNullOrEmpty()) true else {

                val item = it
                val status = item.status

                projectFilters.filteredStatus!!.contains(status)
            }

            //filter assign (member_user_ids )
            val t3 = if (projectFilters.filteredAssignees.isNullOrEmpty()) {
                true
            } else {
                // A null member list fails the assignee filter, as does a task whose ids share no
                // entry with the selected users.
                val memberUids: List<String> = it.member_user_ids?.split(", ") ?: listOf()

                if (memberUids.isNotEmpty()) {
                    val fa = projectFilters.filteredAssignees!!.map { uid -> uid.toString() }
                    val match = memberUids intersect fa
                    match.isNotEmpty()
                } else {
                    false
                }
            }

            // filter unread
            val t4 = if (projectFilters.filterNewChanges) {
                val item = it
                // Every task's randomId must resolve to a message in this conversation, or the !!
                // throws; a task passes if that message is unseen or its id is in unreadSet.
                val isSeen = isSeen(messages.getValue(item.randomId)!!)
                if (!isSeen) {
                    true
                } else {
                    unreadSet.contains(item.randomId)
                }


            } else true


            // filter expired task
            val t5 = if (projectFilters.onlyShowExpiredTask) {
                val item = it
                // Tasks without a due date never count as expired.
                item.due_date != null && item.due_date!! < expiredMilisec
            } else true

            // filter dueDate
            val t6 = if (projectFilters.filterDueDate.first != 0L && it.due_date != null) {
                val item = it
                item.due_date!! > projectFilters.filterDueDate.first

            } else true

            val t7 = if (projectFilters.filterDueDate.second != 0L && it.due_date != null) {
                val item = it
                // Reusing t6 means a task that failed the lower bound is not tested against the
                // upper one.
                if (t6) {
                    item.due_date!! < projectFilters.filterDueDate.second
                } else {
                    false
                }

            } else true

            // Creation-date bounds work the same way: exclusive on both sides, with 0 turning a
            // side off.
            val t8 = if (projectFilters.filterCreateDate.first != 0L) {
                val item = it
                item.date > projectFilters.filterCreateDate.first
            } else true

            val t9 = if (projectFilters.filterCreateDate.second != 0L) {
                val item = it
                if (t8) {
                    item.date < projectFilters.filterCreateDate.second
                } else {
                    false
                }
            } else true

            t1 && t2 && t3 && t4 && t5 && t6 && t7 && t8 && t9
        }

    }

    private fun isSeen(message: Message): Boolean {
        // The user's own messages always count as seen.
        return message.senderId == ActorSDKMessenger.myUid() || message.isSeenByMe
    }

    fun reFilterTasks() {
        // filter allTask and setTasks
        setItemList(allTasks)
    }

    override  fun setItemList(itemList: List<TaskModel>?) {

        val list = itemList ?: ArrayList<TaskModel>()

        allTasks = list

        super.setItemList(filterList(list))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = TaskItem(parent.context)
        return ItemViewHolder(itemView)

    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val text = getItem(position)
        holder.bind(text)

    }

    override fun getUniqueItemId(position: Int): Long {
        // randomId serves as the row's unique id, so tasks in one list need distinct randomIds.
        return mItemList[position].randomId
    }

    fun getItem(position: Int): TaskModel {
        return mItemList[position]
    }

    /**
     * item_layout is the drag handle, and the true flag starts a drag on long press.
     */
    inner class ItemViewHolder(private val container: TaskItem) :
        ViewHolder(container, R.id.item_layout, true) {
        fun bind(model: TaskModel) {
            container.bind(peer, model)

            container.binding.itemLayout.setOnClickListener { view ->
                activity.startActivity(
                    ProjectIntents.openTask(activity, model.randomId)
                )
            }
        }
    }
}
