/*
 * Keeps the workgroup records of group chats in the local WorkgroupStorage database in step with
 * the chat messages that carry them. Only group peers whose group type is WORKGROUP are handled.
 * For each message with entity content, updateMessages compares its raw JSON with the row stored
 * under the same peer and rid. It then writes the task, transaction or time record and adds an
 * activity-stream entry. deleteMessage removes the rid from all three record tables, while send
 * and update pass new or changed content to the messages module.
 */
package im.actor.core.modules.workgroup

import android.app.Activity
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.AbsContent
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.entity.content.system.TaskContent
import im.actor.core.entity.content.system.TimeTrackContent
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.core.modules.workgroup.storage.WgStreamActModel
import im.actor.core.modules.workgroup.storage.WgTaskModel
import im.actor.core.modules.workgroup.storage.WgTimeTrackModel
import im.actor.core.modules.workgroup.storage.WgTransModel
import im.actor.core.modules.workgroup.storage.WorkgroupStorage
import im.actor.core.modules.workgroup.view.entity.WgTimeTrackVM
import im.actor.core.util.RandomUtils
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.android.AndroidContext
import im.actor.runtime.promise.Promise
import im.actor.sdk.R

/**
 * Processor module for workgroups: the tasks, transactions and time records that members send
 * into the group's chat are kept in WorkgroupStorage, with the activity stream of their changes.
 */
class WorkgroupModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * Looked up on each call from the shared database instance that getDatabase keeps.
     */
    private fun dao() = WorkgroupStorage.getDatabase().workgroupDao()

    override fun shouldHandleConductor(peer: Peer?): Boolean {
        // A null peer and non-group peers are never handled, so the group lookup below only sees
        // group ids.
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        return groups().getValue(peer.peerId).groupType == GroupType.WORKGROUP
    }

    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf()

    /**
     * Sends a record into the chat, as a reply to the quote when there is one.
     */
    fun send(peer: Peer, content: AbsContent, quote: MessageQuote?) {
        // A fresh random rid is drawn for each send; the remaining options are passed as null.
        context().messagesModule.sendContent(peer, content, RandomUtils.nextRid(), quote, null, null, null, null)
    }

    /**
     * Sends the content's raw JSON as the new body of message rid through updateJson.
     */
    fun update(peer: Peer, rid: Long, content: EntityContent<*>): Promise<Void> = updateJson(peer, content.rawJson, rid)

    /**
     * Suspends for the database read. The rows come sorted by startDate, earliest first, and are
     * mapped one to one to view models.
     */
    suspend fun getTimeTracks(peer: Peer): List<WgTimeTrackVM> =
        dao().getTimeTracks(peer.peerId).map { WgTimeTrackVM.create(it) }

    /**
     * A record that is new to the group is told in the stream by what it is; a changed one by its
     * record before and after; one that comes again unchanged (a page loaded again) not at all.
     */
    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        val res = AndroidContext.getContext().resources
        for (m in messages) {
            // Messages whose content is not an EntityContent are skipped.
            val content = m.content as? EntityContent<*> ?: continue
            val json = content.rawJson
            // Looks for this rid in all three record tables; null means the record is new to the
            // local store.
            val before = dao().getJson(peer.peerId, m.rid)
            // If the JSON is the same as the stored one, nothing is written and no stream entry is
            // added, so a page loaded again leaves the stream unchanged.
            if (before == json) continue
            // Each branch writes its row, replacing any earlier row for the same peer and rid, and
            // yields the text that describes a new record. Other entity types write nothing and
            // get no stream entry.
            val what = when (content) {
                is TaskContent -> {
                    // Only the first member id is stored; the JSON still holds them all.
                    dao().insert(WgTaskModel(peer.peerId, m.rid, m.senderId, content._title, content._description,
                        content._status.value, content._list_id, content.member_user_ids?.firstOrNull()?.toLong(), m.date, json))
                    res.getString(R.string.project_act_create_task, content._title)
                }
                is TransactionContent -> {
                    dao().insert(WgTransModel(peer.peerId, m.rid, m.senderId, content.type, content.amount, content.title,
                        content.category_id, content.source_id, content.transaction_date, m.date, json))
                    res.getString(R.string.wg_act_create_trans, content.title)
                }
                is TimeTrackContent -> {
                    dao().insert(WgTimeTrackModel(peer.peerId, m.rid, m.senderId, content.startDate, content.endDate,
                        content.miscellaneousDuration, content.description, m.date, json))
                    res.getString(R.string.wg_act_create_time_track)
                }
                else -> continue
            }
            // For a new record, the entry keeps what and has no before or after. For a changed
            // record, what is null, before is the stored JSON and after is the new JSON. For
            // example, a task seen first stores its create text; an edit of it later stores the
            // old and new JSON instead.
            dao().insert(WgStreamActModel(peer.peerId, m.senderId, if (before == null) what else null, before,
                if (before == null) null else json, m.rid, m.date))
        }
    }

    /**
     * The rid is deleted from all three tables, since any of them may hold it. rawJson is not
     * used, and no stream entry records the deletion.
     */
    override fun deleteMessage(peer: Peer, rid: Long, rawJson: String?) {
        dao().deleteTask(peer.peerId, rid)
        dao().deleteTrans(peer.peerId, rid)
        dao().deleteTimeTrack(peer.peerId, rid)
    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }
}
