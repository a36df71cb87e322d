/*
 * Turns forum sections and subjects into group messages and back into stored rows. An item is
 * wrapped as a JSON object whose dataType names its kind and whose data holds the entity as Gson
 * writes it, then sent with addJson or updateJson. When group messages arrive, the envelope is
 * read back into an ItemModel keyed by the group id and the message's rid. The same rid is what
 * later edits and deletions use to find the row.
 */
package im.actor.core.modules.forum

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import im.actor.core.entity.GroupType
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.core.entity.content.JsonContent
import im.actor.core.modules.ModuleContext
import im.actor.core.modules.common.EntityModel
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.storage.EntityStorage
import im.actor.core.modules.forum.entity.Section
import im.actor.core.modules.forum.entity.Subject
import im.actor.core.modules.forum.storage.ForumStorage
import im.actor.core.modules.forum.storage.ItemModel
import im.actor.core.modules.groups.entity.Shortcut
import im.actor.runtime.actors.messages.Void
import im.actor.runtime.promise.Promise

/**
 * Processor module for forum groups: their sections and subjects are JSON messages of the group
 * ({"dataType": "section" | "subject"}), mirrored into ForumStorage. A subject is discussed in the
 * thread of its message.
 */
class ForumModule(context: ModuleContext) : ProcessorModule<EntityStorage>(context, EntityStorage::class.java) {

    /**
     * A getter, so the DAO is fetched from ForumStorage on every use rather than held.
     */
    private val items get() = ForumStorage.getDatabase().itemDao()

    /**
     * Only group peers whose stored group type is FORUM are handled; a null or private peer is
     * refused before any group lookup.
     */
    override fun shouldHandleConductor(peer: Peer?): Boolean {
        if (peer == null || peer.peerType != PeerType.GROUP) return false
        return groups().getValue(peer.peerId).groupType == GroupType.FORUM
    }

    /**
     * Forum groups offer no shortcuts, so the group's info screen lists none for them.
     */
    override fun getGroupShortcuts(activity: Activity, peer: Peer): Array<Shortcut> = arrayOf()

    /**
     * Adds a section or a subject to the forum.
     */
    fun addItem(peer: Peer, item: EntityModel) {
        addJson(peer, toJson(item))
    }

    /**
     * Rebuilds the entity from the stored row: a row whose type is Subject.DATA_TYPE becomes a
     * Subject, any other a Section. The new JSON then replaces the message with the row's
     * randomId, which is its message rid.
     */
    fun updateItem(peer: Peer, model: ItemModel): Promise<Void> =
        updateJson(peer, toJson(if (model.type == Subject.DATA_TYPE) Subject.create(model) else Section.create(model)), model.randomId)

    private fun toJson(item: EntityModel): String = JsonObject().apply {
        // The kind is chosen by runtime class, so any EntityModel that is not a Subject is
        // labelled a section.
        addProperty("dataType", if (item is Subject) Subject.DATA_TYPE else Section.DATA_TYPE)
        add("data", Gson().toJsonTree(item))
    }.toString()

    override fun updateMessages(peer: Peer, messages: MutableList<Message>, type: ChangeType) {
        for (message in messages) {
            // Messages whose content is not JSON are skipped.
            val content = message.content as? JsonContent ?: continue
            val json = JsonParser.parseString(content.rawJson).asJsonObject
            // A missing or unknown dataType skips the message instead of storing a row.
            val model = when (json.get("dataType")?.asString) {
                Section.DATA_TYPE -> ItemModel.create(peer.peerId, message.rid, Gson().fromJson(json.get("data"), Section::class.java))
                Subject.DATA_TYPE -> ItemModel.create(peer.peerId, message.rid, Gson().fromJson(json.get("data"), Subject::class.java))
                else -> continue
            }
            // Each message is written on its own as insert-or-update, so a message seen again
            // overwrites its row rather than adding a second one.
            items.insertOrUpdate(listOf(model))
        }
    }

    override fun deleteMessage(peer: Peer?, rid: Long, rawJson: String?) {
        // A null peer is ignored; otherwise the row with that rid in that group is removed.
        peer ?: return
        items.delete(peer.peerId, rid)
    }

    override fun delete(peer: Peer) {
        // Drops the forum's stored data for the whole group.
        ForumStorage.getDatabase().delete(peer.peerId)
    }

    override fun act(peer: Peer?, messages: MutableList<Message>, isLoading: Boolean) {
    }

    override fun changes(peer: Peer?, changeType: ChangeType?, messages: MutableList<Message>) {
    }
}
