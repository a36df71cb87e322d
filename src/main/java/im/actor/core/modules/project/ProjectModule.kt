/*
 * Keeps a local project database of task lists, tasks, tags and activity records in step with the
 * JSON and service messages of project groups, and reads and writes per-project settings stored as
 * group extensions. Incoming batches arrive through the processor overrides (act, updateMessages,
 * archive and unarchive, deleteMessage, delete). There each payload is parsed with JsonProcessor,
 * turned into a storage model and written in one insertOrUpdate call per table. Tasks that have a
 * due date and list the current user as a member are also mirrored as PROJECT_TASK events. In the
 * other direction, UI edits are serialized to JSON and handed to addJson or updateJson.
 * processFullAct turns a before/after JSON pair into display rows, and settings getters fall back
 * to defaults when no extension is stored.
 */
package im.actor.core.modules.project

import android.app.Activity
import im.actor.core.api.ApiBoolValue
import im.actor.core.api.ApiLongValue
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.JsonContent
import im.actor.core.entity.content.ServiceContent
import im.actor.core.entity.content.ServiceGroupAct
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.form.view.entity.ElementEditListStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.project.entity.ProjectStatus
import im.actor.core.modules.project.entity.Tag
import im.actor.core.modules.project.entity.Task
import im.actor.core.modules.project.entity.TaskList
import im.actor.core.modules.project.storage.ActModel
import im.actor.core.modules.project.storage.ProjectStorage
import im.actor.core.modules.project.storage.TagModel
import im.actor.core.modules.project.storage.TaskListModel
import im.actor.core.modules.project.storage.TaskModel
import im.actor.core.modules.project.util.JsonProcessor
import im.actor.core.modules.workspace.storage.EventType
import im.actor.core.util.JavaUtil
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.UserVM
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.android.AndroidContext
import im.actor.runtime.promise.Promise
import im.actor.sdk.controllers.conversation.messages.entity.Act
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import java.util.Date
import kotlin.Pair
import kotlinx.coroutines.launch

/**
 * Processor for project groups: storage models come from message payloads, and settings are read
 * and written through the group extension helpers inherited from ProcessorModule.
 */
class ProjectModule(
        context: ModuleContext
) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * Filter choices for one project, identified by projectPeerId. The lists are mutable so
     * callers can edit a filter in place. By default the lists are empty, both date ranges are
     * Pair(0L, 0L) and both flags are false.
     */
    data class ProjectFilter(val projectPeerId:Int,
                             val filteredTags: ArrayList<TagModel> = ArrayList(),
                             val filteredStatus : ArrayList<Int> = ArrayList(),
                             val filteredAssignees : ArrayList<Int> = ArrayList(),
                             var filterDueDate: Pair<Long, Long> = Pair(0L, 0L),
                             var filterCreateDate: Pair<Long, Long> = Pair(0L, 0L),
                             var filterNewChanges: Boolean = false,
                             var onlyShowExpiredTask: Boolean = false)



    /**
     * Fetched from the ProjectStorage companion on every call; every DAO access in this class goes
     * through here.
     */
    private fun db(): ProjectStorage {
        return ProjectStorage.Companion.getDatabase()
    }

    /**
     * In-memory editing buffers with no persistence. They are replaced wholesale through the
     * setters and handed out by reference through the getters.
     */
    private var tempItemList = ElementEditListStorage()
    private var tempTableItemList  = ElementEditListStorage()

    /**
     * A val holding a single list instance for the module's lifetime. It is never replaced, only
     * mutated by whoever holds the reference.
     */
    private val tempProjectsFilters = arrayListOf<ProjectFilter>()

    fun getTempItemList(): ElementEditListStorage {
        return tempItemList
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller are seen by every
     * other caller.
     */
    fun getTempProjectsFilters(): ArrayList<ProjectFilter> {
        return tempProjectsFilters
    }


    fun setTempTableItemList(tempTableItemList: ElementEditListStorage) {
        this.tempTableItemList = tempTableItemList
    }

    fun setTempItemList(tempItemList: ElementEditListStorage) {
        this.tempItemList = tempItemList
    }

    fun getTempTableItemList(): ElementEditListStorage {
        return tempTableItemList
    }

    /**
     * Accepts only group peers whose group type is PROJECT. The group's value is dereferenced with
     * !!, so the group is expected to be loaded in groups() before this check runs.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean {
        return peer != null
                && peer?.peerType == PeerType.GROUP
                && groups().getValue(peer!!.peerId)!!.groupType == GroupType.PROJECT
    }

    /**
     * Records service messages as activity rows. Messages whose content is not ServiceContent add
     * nothing.
     */
    override fun act(peer: Peer, messages: MutableList<Message>, isLoading: Boolean) {
        val models = mutableListOf<ActModel>()

        //insert to db!
        for (message in messages) {
            val content = message.content
            if (content is ServiceContent) {
                // A group act keeps its structured fields (who, before, after, where) and leaves
                // what null, so the row can be rendered from those fields later.
                if (content is ServiceGroupAct) {
                    models.add(
                            ActModel(
                                    peerId = peer.peerId,
                                    randomId = message.rid,
                                    who = content.who,
                                    what = null,
                                    before = content.before,
                                    after = content.after,
                                    where = content.where,
                                    date = message.date
                            )
                    )
                } else {
                    // other service messages are stored as formatted text
                    var serviceMessage = ActorSDKMessenger.messenger()
                            .formatter
                            .formatFullServiceMessage(message.senderId, content, GroupType.PROJECT)
                    // The formatted text is stored with who 0, where 0 and null before/after, so
                    // only the text describes the event.
                    serviceMessage = LayoutUtil.addLangMarker(serviceMessage)

                    models.add(
                            ActModel(
                                    peerId = peer.peerId,
                                    randomId = message.rid,
                                    who = 0,
                                    what = serviceMessage,
                                    before = null,
                                    after = null,
                                    where = 0L,
                                    date = message.date
                            )
                    )

                }
            }
        }

        // All rows go in one batched write, and the write is skipped entirely when the batch held
        // no service messages.
        if (models.isNotEmpty()) {
            db().actDao().insertOrUpdate(models)
        }

    }

    /**
     * Delegates with isArchived = true; only the existing JSON messages are used to rebuild the
     * rows.
     */
    override fun archiveMessages(peer: Peer, allArchivedRids: MutableList<Long>, existingArchivedJsonMessages: MutableList<Message>) {
        updateArchiveMessages(peer, existingArchivedJsonMessages, true)
    }

    /**
     * Mirror of archiveMessages, with isArchived = false.
     */
    override fun unarchiveMessages(peer: Peer, allUnarchivedRids: MutableList<Long>, existingUnarchivedJsonMessages: MutableList<Message>) {
        updateArchiveMessages(peer, existingUnarchivedJsonMessages, false)
    }

    /**
     * Rewrites task-list and task rows with the new archive flag and keeps the calendar events
     * consistent with it. Tag payloads and other parsed types fall through the when and change
     * nothing.
     */
    private fun updateArchiveMessages(peer: Peer, existingJsonMessages: MutableList<Message>, isArchived: Boolean) {
        val taskListModels = mutableListOf<TaskListModel>()
        val taskModels = mutableListOf<TaskModel>()
        for (message in existingJsonMessages) {
            // JsonContent and EntityContent both carry the raw JSON. Any other content type cannot
            // be a project entity and is skipped.
            var rawJson = ""
            val content = message.content
            if (content is JsonContent) {
                rawJson = content.rawJson
            } else if (content is EntityContent<*>) {
                rawJson = content.rawJson
            } else {
                continue
            }

            when (val model = JsonProcessor.parse(rawJson)) {
                is TaskList -> {
                    taskListModels.add(TaskListModel.create(peer.peerId, message.rid, model, isArchived = isArchived))
                }
                is Task -> {
                    // pending is forced to 0 here. That lets an unarchived task pass the pending
                    // check in addOrRemoveTaskToEventIfNeeded and get its event back when the
                    // current user is a member and a due date is set.
                    val taskModel = TaskModel.create(peer.peerId, message.rid, message.date, message.senderId, pending = 0, task = model, isArchived = isArchived)
                    taskModels.add(taskModel)
                    if (isArchived == true) {
                        // An archived task never keeps its event, whatever its members or due
                        // date.
                        removeEvent(peer.uniqueId, message.rid, EventType.PROJECT_TASK)
                    } else {
                        addOrRemoveTaskToEventIfNeeded(peer, taskModel)
                    }
                }
            }

        }
        // Task lists are written before tasks, each in a single batch, and only when non-empty.
        if (taskListModels.isNotEmpty()) {
            db().taskListDao().insertOrUpdate(taskListModels)
        }

        if (taskModels.isNotEmpty()) {
            db().taskDao().insertOrUpdate(taskModels)
        }
    }

    /**
     * Turns JSON messages into task-list, task and tag rows plus an activity row for each list or
     * task, then flushes each kind in one batch at the end. Tags produce no activity row.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        val taskListModels = mutableListOf<TaskListModel>()
        val taskModels = mutableListOf<TaskModel>()
        val tagModels = mutableListOf<TagModel>()

        var actModels = mutableListOf<ActModel>()

        for (message in messages) {
            var rawJson = ""

            val content = message.content
            if (content is JsonContent) {
                rawJson = content.rawJson
            } else if (content is EntityContent<*>) {
                rawJson = content.rawJson
            } else {
                continue
            }

            // True for a LOAD batch or a message already on the server. Anything else is treated
            // as a local, not yet confirmed copy: the task-list row gets !needUpdateDb in its
            // fourth argument, and the task row gets pending 1.
            val needUpdateDb = type == ChangeType.LOAD || message.isOnServer
            when (val model = JsonProcessor.parse(rawJson)) {
                is TaskList -> {
                    var taskListModel = TaskListModel.create(peer.peerId, message.rid, model, !needUpdateDb, message.isArchived)
                    taskListModels.add(
                            taskListModel
                    )
                    // The activity text comes from a localized resource with the list title,
                    // prefixed with the sender's name. where holds the message rid so the row
                    // points back to its entity.
                    var serviceMessage = ActorSDKMessenger.messenger().formatter.appendedSenderName(message.senderId, AndroidContext.getContext().getString(im.actor.sdk.R.string.project_act_create_list, taskListModel.title))
                    serviceMessage = LayoutUtil.addLangMarker(serviceMessage)

                    actModels.add(
                            ActModel(
                                    peerId = peer.peerId,
                                    randomId = message.rid,
                                    who = message.senderId,
                                    what = serviceMessage,
                                    before = null,
                                    after = null,
                                    where = message.rid,
                                    date = message.date
                            )
                    )
                }
                is Tag -> {
                    tagModels.add(TagModel.create(peer.peerId, message.rid, model))
                }
                is Task -> {
                    // On SENT, the stored task's date is updated immediately with a direct DAO
                    // call. The batched insertOrUpdate below then writes the same message.date
                    // again as part of the full row.
                    if (type === ChangeType.SENT) {
                        db().taskDao().updateTaskDate(peer.peerId, message.rid, message.date)
                    }
                    // Example: a SENT change whose message is not yet on the server gives
                    // needUpdateDb false, so pending is 1. addOrRemoveTaskToEventIfNeeded then
                    // returns early and leaves any event untouched.
                    var taskModel = TaskModel.create(peer.peerId, message.rid, message.date, message.senderId, if (needUpdateDb) 0 else 1, model, message.isArchived)
                    taskModels.add(taskModel)
                    var serviceMessage = ActorSDKMessenger.messenger().formatter.appendedSenderName(message.senderId, AndroidContext.getContext().getString(im.actor.sdk.R.string.project_act_create_task, taskModel.title))
                    serviceMessage = LayoutUtil.addLangMarker(serviceMessage)
                    actModels.add(
                            ActModel(
                                    peerId = peer.peerId,
                                    randomId = message.rid,
                                    who = message.senderId,
                                    what = serviceMessage,
                                    before = null,
                                    after = null,
                                    where = message.rid,
                                    date = message.date
                            )
                    )
                    // Runs per task, before the batch write, so event state follows each payload
                    // in message order.
                    addOrRemoveTaskToEventIfNeeded(peer, taskModel)
                }

            }
        }

        // Flushed in the order lists, tasks, tags, acts. Each write is skipped when its batch is
        // empty.
        if (taskListModels.isNotEmpty()) {
            db().taskListDao().insertOrUpdate(taskListModels)
        }

        if (taskModels.isNotEmpty()) {
            db().taskDao().insertOrUpdate(taskModels)
        }

        if (tagModels.isNotEmpty()) {
            db().tagDao().insertOrUpdate(tagModels)
        }

        if (actModels.isNotEmpty()) {
            db().actDao().insertOrUpdate(actModels)
        }

    }

    /**
     * No work is done here for generic change notifications; project rows are maintained only
     * through the specific overrides above.
     */
    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }

    /**
     * The payload is parsed only to decide which table owns the rid. Only tasks carry events, so
     * only the task branch removes one. A payload of any other type deletes nothing.
     */
    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String) {
        val model = JsonProcessor.parse(rawJson)
        if (model is Task) {
            db().taskDao().delete(peer.peerId, rid)
            removeEvent(peer.uniqueId, rid, EventType.PROJECT_TASK)
        } else if (model is TaskList) {
            db().taskListDao().delete(peer.peerId, rid)
        } else if (model is Tag) {
            db().tagDao().delete(peer.peerId, rid)
        }
    }

    /**
     * A null peer is ignored. Otherwise every project row for the peerId and every event of the
     * peer is removed.
     */
    override fun delete(peer: Peer?) {
        if (peer != null) {
            db().delete(peer.peerId)
            removePeerEvents(peer)
        }
    }

    /**
     * With an archive filter, the filtered query is tried first and the unfiltered list is
     * returned only if that query yields null. With no filter, all lists of the peer are returned.
     */
    suspend fun getAllTaskList(peer: Peer, isArchived: Boolean? = null): List<TaskListModel> {
        if (isArchived != null) {
            val archivedTaskList = db().taskListDao().getAll(peer.peerId, isArchived)
            if (archivedTaskList != null) {
                return archivedTaskList
            }
        }

        return db().taskListDao().getAll(peer.peerId)
    }

    suspend fun getTaskList(peer: Peer, random_id: Long): TaskListModel? {
        return db().taskListDao().get(peer.peerId, random_id)
    }

    /**
     * Blocking variant of getTaskList, used from processFullAct, which is not a suspend function.
     */
    fun getTaskListSync(peer: Peer, random_id: Long): TaskListModel? {
        return db().taskListDao().getSync(peer.peerId, random_id)
    }

    fun addTaskList(peer: Peer, model: TaskList) {
        addJson(peer, JsonProcessor.toJson(model))
    }

    /**
     * Same as the overload above, but passes an explicit random id to addJson.
     */
    fun addTaskList(peer: Peer, model: TaskList, rid: Long) {
        addJson(peer, JsonProcessor.toJson(model), rid)
    }

    /**
     * Sets isPending on the caller's own model object before serializing it. The update targets
     * the message with the model's randomId.
     */
    fun updateTaskList(peer: Peer, taskListModel: TaskListModel): Promise<Void> {
        taskListModel.isPending = true
        return updateJson(peer, JsonProcessor.toJson(TaskList.create(taskListModel)), taskListModel.randomId)
    }

    /**
     * Fire-and-forget on GlobalScope: the call returns before the write happens, and the caller
     * gets no completion or error signal.
     */
    fun updateTaskListPending(peer: Peer, randomId: Long, isPending: Boolean) {
        kotlinx.coroutines.GlobalScope.launch {
            db().taskListDao().updateTaskListPending(peer.peerId, randomId, isPending)
        }

    }

    suspend fun getTask(peer: Peer, randomId: Long): TaskModel? {
        return db().taskDao().get(peer.peerId, randomId)
    }

    suspend fun getTasksByTitleAndDesc(peer: Peer, query : String): List<TaskModel> {
        return db().taskDao().getByTitleAndDesc(peer.peerId, query)
    }

    suspend fun getTasksByTitleAndDescAndTaskNumber(peer: Peer, query : String): List<TaskModel> {
        return db().taskDao().getByTitleAndDescAndTaskNumber(peer.peerId, query)
    }

    suspend fun getTasksByList(peer: Peer, listId : Long): List<TaskModel> {
        return db().taskDao().getListTasks(peer.peerId, listId)
    }

    /**
     * Uses the addJson overload that also takes the task's list id. The rid overload below does
     * not pass the list id.
     */
    fun addTask(peer: Peer, model: Task) {
        addJson(model._list_id, peer, JsonProcessor.toJson(model))
    }

    fun addTask(peer: Peer, model: Task, rid: Long) {
        addJson(peer, JsonProcessor.toJson(model), rid)
    }

    /**
     * Task.create merges the stored model with its tags and the optional project title and schema.
     * The result replaces the message with the model's randomId.
     */
    fun updateTask(peer: Peer, model: TaskModel, tags: List<TagModel>?, projectTitle: String? = null, schema: String? = null): Promise<Void> {
        return updateJson(peer, JsonProcessor.toJson(Task.create(model, tags, projectTitle, schema)), model.randomId)
    }

    /**
     * Same fire-and-forget pattern as updateTaskListPending, applied to the task table.
     */
    fun updateTaskPending(peer: Peer, randomId: Long, isPending: Boolean) {
        kotlinx.coroutines.GlobalScope.launch {
            db().taskDao().updateTaskPending(peer.peerId, randomId, isPending)
        }

    }

    /**
     * Adds, updates or removes the PROJECT_TASK event for one task, keyed by the peer's uniqueId
     * and the task's randomId.
     */
    private fun addOrRemoveTaskToEventIfNeeded(peer: Peer, model: TaskModel) {
        // Ignore pending message
        if (model.pending == 1) {
            // Pending (unconfirmed) tasks leave any existing event as it is.
            return
        }

        val member_user_ids = model.member_user_ids
        if (!member_user_ids.isNullOrBlank()) {
            // Expects comma-separated numeric ids, so "12, 34" becomes [12, 34]. A non-numeric
            // entry makes toInt throw NumberFormatException.
            val ids = member_user_ids.split(",").map { it.trim().toInt() }
            val due_date = model.due_date

            // An event is kept only when the current user is a member and a due date is set. Title
            // and description are copied into the event.
            if (ids.contains(myUid()) && due_date != null) {
                addOrUpdateEvent(
                        peer.uniqueId,
                        model.randomId,
                        EventType.PROJECT_TASK,
                        model.title,
                        model.description,
                        model.due_date!!,
                        null
                )
                return
            }
        }

        // Reached when there are no members, the user is not among them, or there is no due date.
        // A task that loses its due date or drops the user therefore loses its event.
        removeEvent(peer.uniqueId, model.randomId, EventType.PROJECT_TASK)
    }

    /**
     * A null id short-circuits to null without touching the database.
     */
    suspend fun getTag(peer: Peer, randomId: Long?): TagModel? {
        if (randomId == null) {
            return null
        }

        return db().tagDao().get(peer.peerId, randomId)
    }


    /**
     * Blocking variant of getTag, used by processFullAct to resolve tag titles.
     */
    fun getTagSync(peer: Peer, randomId: Long?): TagModel? {
        if (randomId == null) {
            return null
        }

        return db().tagDao().getSync(peer.peerId, randomId)
    }

    suspend fun getTags(peer: Peer): List<TagModel> {
        return db().tagDao().getAll(peer.peerId)
    }

    /**
     * A stored TagModel is converted back to a Tag payload before being sent.
     */
    fun addTag(peer: Peer, model: TagModel) {
        addJson(peer, JsonProcessor.toJson(Tag.create(model)))
    }

    fun addTag(peer: Peer, model: Tag) {
        addJson(peer, JsonProcessor.toJson(model))
    }

    fun addTag(peer: Peer, model: Tag, rid: Long) {
        addJson(peer, JsonProcessor.toJson(model), rid)
    }

    /**
     * Replaces the tag message with the model's randomId.
     */
    fun updateTag(peer: Peer, model: TagModel): Promise<Void> {
        return updateJson(peer, JsonProcessor.toJson(Tag.create(model)), model.randomId)
    }

    /**
     * Builds activity rows by comparing two JSON snapshots. A null or empty beforeJson gives an
     * empty list, and so does a before type other than Task or TaskList. Each Act holds a key, the
     * entity title, a before text and an after text.
     */
    fun processFullAct(peer: Peer, beforeJson: String?, afterJson: String?, senderId: Int, isFull: Boolean): ArrayList<Act> {
        val actVms = arrayListOf<Act>()
        if (StringUtil.isNullOrEmpty(beforeJson)) {
            return actVms
        }

        when (val beforeObj = JsonProcessor.parse(beforeJson!!)) {
            is Task -> {
                // A non-null afterJson means an edit; a null one means a deletion, handled in the
                // else branch.
                if (afterJson != null) {
                    try {
                        // Fails with ClassCastException if the after snapshot is not a Task. The
                        // catch below then returns an empty list.
                        val afterObj = JsonProcessor.parse(afterJson) as Task
                        // diff maps each changed key to its after value; the value is read only by
                        // the "list" case. An empty diff is reported as a single "new_task" row.
                        val diff = afterObj.diff(beforeObj)
                        if (diff.isEmpty()) {
                            actVms.add(Act("new_task", afterObj._title,""
                                ,afterObj._title))
                        } else {
                            for ((key, value) in diff) {
                                when (key) {
                                    "accepted" -> {
                                        // The acceptance flag is rendered as "1" or "0", with null
                                        // treated as "0".
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            if (beforeObj.admin_accepted == true)"1" else "0",
                                            if (afterObj.admin_accepted == true)"1" else "0",
                                        ))
                                    }
                                    "estimated_time" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(beforeObj._estimated_time),
                                            getOrNothing(afterObj._estimated_time)
                                        ))
                                    }
                                    "start_date" -> {
                                        // Dates are formatted with the shared formatter, and a
                                        // missing date becomes an empty string.
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            if (beforeObj._start_date != null) ActorSDKMessenger.messenger()
                                                .formatter
                                                .formatDateAndTimeFull(beforeObj._start_date!!
                                                ) else "",
                                            if (afterObj._start_date != null) ActorSDKMessenger.messenger()
                                                .formatter
                                                .formatDateAndTimeFull(afterObj._start_date!!
                                                ) else ""
                                        ))
                                    }
                                    "budget" -> {
                                        // Budgets go through formatPrice and then formatNumber
                                        // inside getOrNothing.
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(LayoutUtil.formatPrice(beforeObj._budget)),
                                            getOrNothing(LayoutUtil.formatPrice(afterObj._budget))
                                        ))
                                    }
                                    "progress" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(beforeObj._progress),
                                            getOrNothing(afterObj._progress)
                                        ))
                                    }
                                    "status" -> {
                                        // A null status goes through toString on a null receiver
                                        // and yields the text "null".
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            beforeObj._status?.value.toString(),
                                            afterObj._status?.value.toString(),
                                        ))
                                    }
                                    "weight" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(beforeObj._weight),
                                            getOrNothing(afterObj._weight)
                                        ))
                                    }
                                    "desc" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(beforeObj._description),
                                            getOrNothing(afterObj._description)
                                        ))
                                    }
                                    "list" -> {
                                        // The before title comes from the old list id, the after
                                        // title from the diff value cast to Long. An unknown list
                                        // id gives "".
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(getTaskListSync(peer, beforeObj._list_id)?.title),
                                            getOrNothing(getTaskListSync(peer, value as Long)?.title)
                                        ))
                                    }
                                    "tags" -> {
                                        // Tag titles are joined with "/". A tag id with no stored
                                        // row makes !! throw, and the outer catch then stops
                                        // processing and returns the rows gathered so far.
                                        val beforeList = arrayListOf<String>()
                                        beforeObj._tag_ids?.forEach {
                                            beforeList.add(getTagSync(peer, it)!!.title)
                                        }

                                        val afterList = arrayListOf<String>()
                                        afterObj._tag_ids?.forEach {
                                            afterList.add(getTagSync(peer, it)!!.title)
                                        }
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            StringUtil.joinString("/", beforeList),
                                            StringUtil.joinString("/", afterList)
                                        ))
                                    }
                                    "title" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            beforeObj._title,
                                            afterObj._title
                                        ))
                                    }
                                    "checklist" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(beforeObj._checklist),
                                            getOrNothing(afterObj._checklist)
                                        ))
                                    }
                                    "sort_key" -> {
                                        // Sort changes carry no readable values: the before slot
                                        // holds the title and the after slot a localized sort
                                        // label.
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            afterObj._title,
                                            AndroidContext.getContext().getString(im.actor.sdk.R.string.project_act_sort)
                                        ))
                                    }
                                    "due_date" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            if (beforeObj._due_date != null) ActorSDKMessenger.messenger()
                                                .formatter
                                                .formatDateAndTimeFull(beforeObj._due_date!!
                                                ) else "",
                                            if (afterObj._due_date != null) ActorSDKMessenger.messenger()
                                                .formatter
                                                .formatDateAndTimeFull(afterObj._due_date!!
                                                ) else ""
                                        ))
                                    }
                                    "members" -> {

                                        // Each member id is resolved to the user's complete name
                                        // through the users collection, and names are joined with
                                        // "/".
                                        val beforeList = arrayListOf<String>()
                                        beforeObj.member_user_ids?.forEach {
                                            val userName = ActorSDKMessenger.users().get(it) as UserVM
                                            beforeList.add(userName.completeName.get())
                                        }

                                        val afterList = arrayListOf<String>()
                                        afterObj.member_user_ids?.forEach {
                                            val userName = ActorSDKMessenger.users().get(it) as UserVM
                                            afterList.add(userName.completeName.get())
                                        }
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            StringUtil.joinString("/", beforeList),
                                            StringUtil.joinString("/", afterList)
                                        ))
                                    }
                                    "custom_fields" -> {
                                        // Custom-field changes are reported with empty before and
                                        // after texts.
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            "",
                                            ""
                                        ))
                                    }
                                    "spent_time" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            getOrNothing(beforeObj._spent_time),
                                            getOrNothing(afterObj._spent_time)
                                        ))
                                    }
                                    else -> {
                                        // Keys with no dedicated case get an empty before text and
                                        // the key name itself as the after text.
                                        actVms.add(Act(
                                            key,
                                            afterObj._title,
                                            "",
                                            key
                                        ))
                                    }
                                }

                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else { //delete
                    try {
                        // beforeJson is parsed again here. The row uses the title as the before
                        // text and "" as the after text.
                        val beforeObj = JsonProcessor.parse(beforeJson) as Task
                        actVms.add(Act(
                            "delete_task",
                            beforeObj._title,
                            beforeObj._title,
                            ""
                        ))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            is TaskList -> {
                // Task lists follow the same pattern. A deletion is also labeled "delete_task",
                // and only title changes carry real before and after values.
                try {
                    if (afterJson == null) {
                        val beforeObj = JsonProcessor.parse(beforeJson) as TaskList
                        actVms.add(Act(
                            "delete_task",
                            beforeObj.title,
                            beforeObj.title,
                            ""
                        ))
                    } else {
                        val afterObj = JsonProcessor.parse(afterJson) as TaskList
                        val diff = afterObj.diff(beforeObj)
                        if (diff.isEmpty()) {
                            actVms.add(Act("new_task", afterObj.title,""
                                ,afterObj.title))
                        } else {
                            for ((key, value) in diff) {
                                when (key) {
                                    "title" -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj.title,
                                            beforeObj.title,
                                            afterObj.title
                                        ))
                                    }
                                    else -> {
                                        actVms.add(Act(
                                            key,
                                            afterObj.title,
                                            "",
                                            key
                                        ))
                                    }
                                }

                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any parse or cast failure is printed, and the rows collected up to that
                    // point are returned.
                    e.printStackTrace()
                }
            }
        }

        return actVms
    }

    /**
     * Turns a value into display text: null becomes "", anything else is stringified and passed
     * through LayoutUtil.formatNumber.
     */
    private fun getOrNothing(value: Any?): String {
        return if (value != null) LayoutUtil.formatNumber(value.toString()) else ""
    }

    /**
     * Project groups contribute no shortcuts.
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> {
        //TODO: return an empty shortcut array or add custom shortcuts associated with this type of metadata
        return arrayOf()
    }

    /**
     * Compares with the current status first, so an unchanged status resolves immediately with no
     * extension write. The status is stored as its value widened to Long.
     */
    fun setStatus(peer: Peer, status: ProjectStatus): Promise<Void> {
        return if (getStatus(peer) != status) {
            addExt(peer, META_STATUS, ApiLongValue(status.value.toLong()))
        } else {
            Promise.success(null)
        }
    }

    /**
     * With no stored extension the project counts as NotStarted.
     */
    fun getStatus(peer: Peer): ProjectStatus {
        val value = getExt(peer, META_STATUS) as ApiLongValue?
        return if (value != null) ProjectStatus.Companion.parse(value.value.toInt()) else ProjectStatus.NotStarted
    }

    fun setStartDate(peer: Peer, date: Long): Promise<Void>{
        return if (getStartDate(peer) != date) {
            addExt(peer, META_START_DATE, ApiLongValue(date))
        } else {
            Promise.success(null)
        }
    }

    /**
     * With no stored value this returns the current time, so the result differs between calls. In
     * that case setStartDate almost always sees a difference and writes.
     */
    fun getStartDate(peer: Peer): Long {
        val value = getExt(peer, META_START_DATE) as ApiLongValue?
        return if (value != null) value.value else Date().time
    }

    fun setDueDate(peer: Peer, date: Long): Promise<Void>{
        return if (getDueDate(peer) != date) {
            addExt(peer, META_DUE_DATE, ApiLongValue(date))
        } else {
            Promise.success(null)
        }
    }

    /**
     * Same fallback to the current time as getStartDate.
     */
    fun getDueDate(peer: Peer): Long {
        val value = getExt(peer, META_DUE_DATE) as ApiLongValue?
        return if (value != null) value.value else Date().time
    }

    /**
     * Stored as a local preference, not a group extension, so it is per device. For peer 42 the
     * key is "project_settings_simple_card_42_android". The default is false.
     */
    fun getShowSimpleCard(peer: Peer): Boolean{
        return ActorSDKMessenger.messenger().preferences.getBool(SHOW_SIMPLE_CARD.replace("#peerId", peer.peerId.toString()), false)
    }

    fun setShowSimpleCard(peer: Peer, showSimple: Boolean) {
        ActorSDKMessenger.messenger().preferences.putBool(SHOW_SIMPLE_CARD.replace("#peerId", peer.peerId.toString()), showSimple)
    }

    /**
     * Unlike the other setters, this always writes. The fields are joined with ",", and an empty
     * list stores an empty string.
     */
    fun setSpecialFields(peer: Peer, fields: List<String>): Promise<Void>{
        val tmp = StringUtil.joinString(",", fields)
        return addExt(peer, META_SPECIAL_FIELDS, ApiStringValue(tmp))
    }

    /**
     * When nothing is stored, three fields are shown by default.
     */
    fun getSpecialFields(peer: Peer): List<String> {
        val value = getExt(peer, META_SPECIAL_FIELDS) as ApiStringValue?
        return if (value != null) StringUtil.split(value.text, ",").toList() else listOf("dueDate", "checklist", "taskListShow")
    }

    fun setMembersCanReorderTask(peer: Peer, canReorder: Boolean): Promise<Void> {
        return if (getMembersCanReorderTask(peer) != canReorder) {
            addExt(peer, META_PROJECT_MEMBER_CAN_REORDER_TASK, ApiBoolValue(canReorder))
        } else {
            Promise.success(null)
        }
    }

    /**
     * Member and admin-only reordering share one stored boolean, with admin-only as its negation.
     * A write happens only when the members flag equals adminCanReorder, i.e. when the admin-only
     * state would change. Example: members flag true by default, request adminCanReorder = true,
     * so false is stored.
     */
    fun setJustAdminCanReorderTask(peer: Peer, adminCanReorder: Boolean): Promise<Void> {
        return if (getMembersCanReorderTask(peer) == adminCanReorder) {
            addExt(peer, META_PROJECT_MEMBER_CAN_REORDER_TASK, ApiBoolValue(!adminCanReorder))
        } else {
            Promise.success(null)
        }
    }

    /**
     * A missing or non-boolean extension means members may reorder.
     */
    fun getMembersCanReorderTask(peer: Peer): Boolean {
        val value = getExt(peer, META_PROJECT_MEMBER_CAN_REORDER_TASK)
        return (value as? ApiBoolValue)?.value() ?: true
    }

    /**
     * Exact negation of getMembersCanReorderTask, so both read the same stored value.
     */
    fun getJustAdminCanReorderTask(peer: Peer): Boolean {
        val value = getExt(peer, META_PROJECT_MEMBER_CAN_REORDER_TASK)
        return !((value as? ApiBoolValue)?.value() ?: true)
    }

    fun setGuestCanSendMessage(peer: Peer, canSendMessage: Boolean): Promise<Void> {
        return if (getGuestCanSendMessage(peer) != canSendMessage) {
            addExt(peer, META_PROJECT_GUEST_CAN_SENT_MESSAGE, ApiBoolValue(canSendMessage))
        } else {
            Promise.success(null)
        }
    }

    /**
     * Unlike the member flags, guests default to not sending messages.
     */
    fun getGuestCanSendMessage(peer: Peer): Boolean {
        val value = getExt(peer, META_PROJECT_GUEST_CAN_SENT_MESSAGE)
        return (value as? ApiBoolValue)?.value() ?: false
    }

    fun setMembersCanCreateTask(peer: Peer, canCreateTask: Boolean): Promise<Void> {
        return if (getMembersCanCreateTask(peer) != canCreateTask) {
            addExt(peer, META_PROJECT_MEMBER_CAN_CREATE_TASK, ApiBoolValue(canCreateTask))
        } else {
            Promise.success(null)
        }
    }

    /**
     * Same shared-flag scheme as setJustAdminCanReorderTask, applied to task creation.
     */
    fun setJustAdminCanCreateTask(peer: Peer, adminCanCreateTask: Boolean): Promise<Void> {
        return if (getMembersCanCreateTask(peer) == adminCanCreateTask) {
            addExt(peer, META_PROJECT_MEMBER_CAN_CREATE_TASK, ApiBoolValue(!adminCanCreateTask))
        } else {
            Promise.success(null)
        }
    }

    /**
     * Missing means members may create tasks, and getJustAdminCanCreateTask returns the negation.
     */
    fun getMembersCanCreateTask(peer: Peer): Boolean {
        val value = getExt(peer, META_PROJECT_MEMBER_CAN_CREATE_TASK)
        return (value as? ApiBoolValue)?.value() ?: true
    }

    fun getJustAdminCanCreateTask(peer: Peer): Boolean {
        val value = getExt(peer, META_PROJECT_MEMBER_CAN_CREATE_TASK)
        return !((value as? ApiBoolValue)?.value() ?: true)
    }

    fun setMembersCanChangeTaskList(peer: Peer, canChangeTaskList: Boolean): Promise<Void> {
        return if (getMembersCanChangeTaskList(peer) != canChangeTaskList) {
            addExt(peer, META_PROJECT_MEMBER_CAN_CHANGE_TASK_LIST, ApiBoolValue(canChangeTaskList))
        } else {
            Promise.success(null)
        }
    }

    /**
     * Missing means members may change task lists.
     */
    fun getMembersCanChangeTaskList(peer: Peer): Boolean {
        val value = getExt(peer, META_PROJECT_MEMBER_CAN_CHANGE_TASK_LIST)
        return (value as? ApiBoolValue)?.value() ?: true
    }

    fun setMembersCanChangeStatus(peer: Peer, canChangeStatus: Boolean): Promise<Void> {
        return if (getMembersCanChangeStatus(peer) != canChangeStatus) {
            addExt(peer, META_PROJECT_MEMBER_CAN_CHANGE_STATUS, ApiBoolValue(canChangeStatus))
        } else {
            Promise.success(null)
        }
    }

    /**
     * Missing means members may change status.
     */
    fun getMembersCanChangeStatus(peer: Peer): Boolean {
        val value = getExt(peer, META_PROJECT_MEMBER_CAN_CHANGE_STATUS)
        return (value as? ApiBoolValue)?.value() ?: true
    }

    /**
     * Passing null removes the extension instead of storing an empty value. Nothing is sent when
     * JavaUtil.equalsE reports the value unchanged.
     */
    fun setProjectProgressSetting(peer: Peer, value: String?): Promise<Void> {
        return if (!JavaUtil.equalsE(getProjectProgressSetting(peer), value)) {
            if (value == null) removeExt(peer, META_PROJECT_PROGRESS_SETTING) else addExt(peer, META_PROJECT_PROGRESS_SETTING, ApiStringValue(value))
        } else {
            Promise.success(null)
        }
    }

    fun getProjectProgressSetting(peer: Peer): String? {
        val value = getExt(peer, META_PROJECT_PROGRESS_SETTING)
        // A stored extension that is not an ApiStringValue makes this cast throw.
        return value?.let { (it as ApiStringValue).text }
    }

    /**
     * Same null-removes, unchanged-skips pattern as setProjectProgressSetting, for the
     * custom-field schema string.
     */
    fun setCustomFields(peer: Peer, schema: String?): Promise<Void> {
        return if (!JavaUtil.equalsE(getCustomFields(peer), schema)) {
            if (schema == null) removeExt(peer, META_CUSTOM_FIELDS) else addExt(peer, META_CUSTOM_FIELDS, ApiStringValue(schema))
        } else {
            Promise.success(null)
        }
    }

    fun getCustomFields(peer: Peer): String? {
        val value = getExt(peer, META_CUSTOM_FIELDS)
        return value?.let { (it as ApiStringValue).text }
    }

    /**
     * Extension keys under which project settings are stored on the group. All readers and writers
     * of a setting must use the same key.
     */
    companion object {
        private const val META_STATUS = "meta-status"
        private const val META_START_DATE = "meta-start-date"
        private const val META_DUE_DATE = "meta-due-date"
        private const val META_SPECIAL_FIELDS = "meta-special-fields"
        private const val META_PROJECT_MEMBER_CAN_REORDER_TASK = "meta-project-member-can-reorder-task"
        private const val META_PROJECT_MEMBER_CAN_CREATE_TASK = "meta-project-member-can-create-task"
        private const val META_PROJECT_MEMBER_CAN_CHANGE_TASK_LIST = "meta-project-member-can-change-task-list"
        private const val META_PROJECT_MEMBER_CAN_CHANGE_STATUS = "meta-project-member-can-change-status"
        private const val META_PROJECT_PROGRESS_SETTING = "meta-project-progress-setting"
        private const val META_CUSTOM_FIELDS = "meta-custom-fields"
        private const val META_PROJECT_GUEST_CAN_SENT_MESSAGE = "meta-project-guest-can-send-message"

        /**
         * Preference key template; #peerId is replaced with the numeric peer id before use.
         */
        private const val SHOW_SIMPLE_CARD = "project_settings_simple_card_#peerId_android"

    }
}
