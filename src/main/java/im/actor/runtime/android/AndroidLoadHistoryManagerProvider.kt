/*
 * Stores file-download progress and message-history loading state in the local database that
 * LoadHistoryStorage provides. A file's download status is built from its stored history row plus
 * its downloaded parts, and clearing a file deletes both. Message load histories are stored and
 * looked up by peer plus filter attributes, and saving one reads it back through that same lookup.
 * After a page of messages loads, handleMessageGaps records sort-date gaps next to messages the
 * conversation engine does not hold yet, and removes gaps the page has covered. Gap handling only
 * runs for peers that support lazy loading.
 */
package im.actor.runtime.android

import im.actor.core.api.ApiListLoadMode
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.file.entity.FileDownloadedPart
import im.actor.core.modules.file.entity.FileDownloadingHistory
import im.actor.core.modules.file.entity.FileDownloadingStatus
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory
import im.actor.core.modules.messaging.history.entity.LoadFilterModel
import im.actor.core.utils.loadhistory.entity.file.FileDownloadHistoryModel
import im.actor.core.utils.loadhistory.entity.file.FileDownloadedPartModel
import im.actor.core.utils.loadhistory.entity.message.MessageGapModel
import im.actor.core.utils.loadhistory.entity.message.MessageLoadHistoryModel
import im.actor.core.utils.loadhistory.storage.LoadHistoryStorage
import im.actor.runtime.LoadHistoryManagerRuntime
import im.actor.runtime.promise.Promise
import im.actor.sdk.util.ActorSDKMessenger

open class AndroidLoadHistoryManagerProvider : LoadHistoryManagerRuntime {

    /**
     * Returns null when no history row exists for fileId or its share model is null; otherwise
     * pairs that history with every stored part for the same fileId, converted in the order the
     * DAO returns them, and an empty part list is kept as-is.
     */
    override fun getFileDownloadStatus(fileId: Long): FileDownloadingStatus? {

        val storedFileDownloadHistory =
            db().fileDownloadHistoryDao.get(fileId)

        return storedFileDownloadHistory?.getShareModel()?.let { sharedFileDownloadHistory ->

            val storedFileDownloadedParts =
                db().fileDownloadedPartDao.get(fileId)

            val sharedFileDownloadedParts =
                mutableListOf<FileDownloadedPart>()

            for (storedPart in storedFileDownloadedParts) {
                sharedFileDownloadedParts.add(storedPart.getShareModel())
            }

            FileDownloadingStatus(
                sharedFileDownloadHistory,
                sharedFileDownloadedParts
            )
        }
    }

    /**
     * Uses insertOrUpdate, so saving the same file again updates its stored history rather than
     * adding a second row.
     */
    override fun saveFileDownloadHistory(fileDownloadingHistory: FileDownloadingHistory) {

        db().fileDownloadHistoryDao
            .insertOrUpdate(FileDownloadHistoryModel.create(fileDownloadingHistory))
    }

    override fun saveFileDownloadedPart(fileDownloadedPart: FileDownloadedPart) {

        db().fileDownloadedPartDao
            .insertOrUpdate(FileDownloadedPartModel.create(fileDownloadedPart))
    }

    /**
     * Both tables are keyed by fileId, so after this call getFileDownloadStatus returns null for
     * the file.
     */
    override fun clearFileDownloadHistory(fileId: Long) {

        db().fileDownloadHistoryDao.delete(fileId)

        db().fileDownloadedPartDao.delete(fileId)
    }

    /**
     * The returned promise comes from getMessageLoadHistory, so it resolves with the row read back
     * from storage through the attribute lookup, not with the argument object itself.
     */
    override fun saveMessageLoadHistory(messageLoadHistory: MessageLoadHistory): Promise<MessageLoadHistory> {

        db().messageLoadHistoryDao
            .insertOrUpdate(MessageLoadHistoryModel.create(messageLoadHistory))

        // Copies exactly the fields that getMessageLoadHistory passes to getByAttributes, so the
        // just-saved row is the one matched.
        val loadFilter = LoadFilterModel(
            messageLoadHistory.loadMode,
            messageLoadHistory.gapSortKey,
            messageLoadHistory.justArchive,
            messageLoadHistory.parentIds,
            messageLoadHistory.dataTypes,
            messageLoadHistory.notDataTypes,
            messageLoadHistory.loadChildren,
            messageLoadHistory.randomIds
        )

        return getMessageLoadHistory(
            messageLoadHistory.peerUniqueId,
            loadFilter
        )
    }

    /**
     * Resolves with null when no stored row matches. Each list filter is sorted before the lookup,
     * so filters holding the same ids in a different order pass identical lists; a null list stays
     * null and is passed differently from an empty one.
     */
    override fun getMessageLoadHistory(peerUniqueId: Long, loadFilterModel: LoadFilterModel): Promise<MessageLoadHistory> {

        return Promise<MessageLoadHistory> { promiseResolver ->

            // load history by attributes
            val storedMessageLoadHistory =
                db().messageLoadHistoryDao.getByAttributes(
                    peerUniqueId,
                    loadFilterModel.loadMode!!,
                    loadFilterModel.gapSortKey,
                    loadFilterModel.isJustArchive,
                    if (loadFilterModel.parentIds == null) null else loadFilterModel.parentIds!!.sorted(),
                    if (loadFilterModel.dataTypes == null) null else loadFilterModel.dataTypes!!.sorted(),
                    if (loadFilterModel.notDataTypes == null) null else loadFilterModel.notDataTypes!!.sorted(),
                    loadFilterModel.isLoadChildren,
                    if (loadFilterModel.randomIds == null) null else loadFilterModel.randomIds!!.sorted()
                )

            promiseResolver.result(
                storedMessageLoadHistory?.toShareModel()
            )
        }
    }

    override fun deleteAllMessageLoadHistories(peerUniqueId: Long) {

        // delete all message load histories and gaps by peer's unique id

        db().messageLoadHistoryDao.deleteByPeerId(peerUniqueId)
        db().messageGapDao.deleteByPeer(peerUniqueId)
    }

    /**
     * With parentIds, each listed parent and all its descendants form a sub-chat keyed by that
     * parent's id, and gaps are computed per sub-chat. Then every loaded message is checked again
     * for the main chat (sub-chat 0) with partial mode forced on. Without parentIds, one pass runs
     * over the main chat. Gaps are removed inside calculateGaps as they are found; new gaps are
     * written together at the end.
     */
    override fun handleMessageGaps(
        loadHistory: MessageLoadHistory,
        loadedMessages: MutableList<Message>
    ) {

        val peer = Peer.fromUniqueId(loadHistory.peerUniqueId)

        if (!ActorSDKMessenger.messenger().supportLazyLoading(peer)) {
            // do nothing if peer not support lazy loading
            return
        }

        // calculate message gaps and save them on local database for given history

        val insertedMessageGaps = mutableListOf<MessageGapModel>()

        if (!loadHistory.parentIds.isNullOrEmpty()) {

            // A copy, because populateGaps removes messages it claims, while the full
            // loadedMessages list is still needed for the main-chat pass.
            val remainingMessages = ArrayList(loadedMessages)

            // handle each parent's children messages
            val childParentMessages = hashMapOf<Long, ArrayList<Message>>()

            // fill parent -> children map
            for (parentLevel in loadHistory.parentIds!!) {
                // Root and starting parent are the same id. A message claimed under an earlier
                // parent is removed from the pool, so it is never assigned to a later one.
                populateGaps(
                    remainingMessages,
                    childParentMessages,
                    parentLevel,
                    parentLevel
                )
            }

            // calculate parent's children messages gaps
            for (entry in childParentMessages.entries) {
                // Example: parentIds [10], messages A(parent 10, rid 20), B(parent 20), C(no
                // parent) gives {10: [A, B]}; C is only seen in the main-chat pass.
                insertedMessageGaps.addAll(
                    calculateGaps(
                        peer,
                        entry.key,
                        loadHistory,
                        loadHistory.isPartialLoadingIgnoreParentIds,
                        entry.value
                    )
                )
            }

            // calculate gaps of all loaded messages on the main chat
            insertedMessageGaps.addAll(
                calculateGaps(
                    peer,
                    0L,
                    loadHistory,
                    true,
                    loadedMessages
                )
            )

        } else {
            // Here the history's own partial-loading flag decides between per-message gaps and
            // range handling.
            insertedMessageGaps.addAll(
                calculateGaps(
                    peer,
                    0L,
                    loadHistory,
                    loadHistory.isPartialLoadingIgnoreParentIds,
                    loadedMessages
                )
            )
        }

        // Skips the database write when no new gaps were found.
        if (insertedMessageGaps.isNotEmpty()) {
            db().messageGapDao.insertOrUpdate(insertedMessageGaps)
        }
    }

    /**
     * Depth-first walk: moves each message whose parentId equals parentId out of the pool into
     * rootId's list, then recurses with each moved message's rid as the new parent. Replies at any
     * depth end up under the same root, and recursion depth follows the reply chain.
     */
    private fun populateGaps(
        loadedMessages: ArrayList<Message>,
        childParentMessages: HashMap<Long, ArrayList<Message>>,
        rootId: Long,
        parentId: Long
    ) {

        // Because of this early return, a parent reached after the pool is empty gets no map entry
        // and therefore no calculateGaps call.
        if (loadedMessages.isEmpty()) {
            return
        }

        val childMessages = mutableListOf<Message>()

        val iterator = loadedMessages.iterator()
        while (iterator.hasNext()) {
            val loadedMessage = iterator.next()
            if (loadedMessage.parentId != null && loadedMessage.parentId == parentId) {
                childMessages.add(loadedMessage)
                iterator.remove()
            }
        }

        // The first call for a root creates its list, even when empty; deeper calls append
        // descendants to it.
        if (childParentMessages.containsKey(rootId)) {
            val parentMessages = childParentMessages[rootId]!!
            parentMessages.addAll(childMessages)
        } else {
            childParentMessages[rootId] = ArrayList(childMessages)
        }

        // The rids are copied into a list first, so later recursion cannot change the list being
        // looped over.
        for (rid in childMessages.map { it.rid }) {
            populateGaps(loadedMessages, childParentMessages, rootId, rid)
        }
    }

    /**
     * Returns only the gaps to add. Gaps that this load covers are deleted directly in the
     * database while the result is built.
     */
    private fun calculateGaps(
        peer: Peer,
        subChatId: Long,
        loadHistory: MessageLoadHistory,
        isPartialLoading: Boolean,
        loadedMessages: MutableList<Message>
    ): MutableList<MessageGapModel> {

        // An empty page means nothing lies in the gap being filled, so that gap (gapSortKey) is
        // deleted for this sub-chat and nothing new is added.
        if (loadedMessages.isEmpty()) {

            // remove existed gap if needed and return an empty list to not save gaps

            if (loadHistory.gapSortKey != null) {
                db().messageGapDao.remove(
                    peer.uniqueId, subChatId, loadHistory.gapSortKey!!
                )
            }

            return mutableListOf()
        }

        // engine to check if message is added to ui or not
        val engine = ActorSDKMessenger.messenger()
            .moduleContext
            .messagesModule
            .getConversationEngine(peer)

        // gaps container
        val gaps = mutableListOf<MessageGapModel>()

        // Partial mode: every message the engine does not hold (getValue is null) gets gaps on
        // both sides, e.g. sortDate 1000 gives gap keys 999 and 1001. No existing gaps are removed
        // in this mode.
        if (isPartialLoading) {

            // add gap just before and after each message if needed
            for (message in loadedMessages) {
                if (engine.getValue(message.rid) == null) {
                    gaps.add(
                        MessageGapModel(
                            peer.uniqueId,
                            subChatId,
                            message.sortDate - 1
                        )
                    )
                    gaps.add(
                        MessageGapModel(
                            peer.uniqueId,
                            subChatId,
                            message.sortDate + 1
                        )
                    )
                }
            }
        } else {

            // Sorted ascending, so first is the oldest and last is the newest by sortDate,
            // whatever order the page arrived in.
            val sortedLoadedMessages = loadedMessages.sortedBy { it.sortDate }
            val firstMessage = sortedLoadedMessages.first()
            val lastMessage = sortedLoadedMessages.last()

            var fromSortDate: Long? = null
            var toSortDate: Long? = null

            // make gaps
            when (loadHistory.loadMode) {
                // Example: gapSortKey 5000 and messages with sortDates 3000 to 4800. If the load
                // is not complete and the engine lacks the 3000 message, gap 2999 is added. Gap
                // 5000 is deleted and the range 3000 to 5000 is cleared. Without a gapSortKey the
                // range ends at the newest message.
                ApiListLoadMode.BACKWARD -> {

                    // if first message not added on ui, add gap just before it
                    if (!loadHistory.isLoadCompleted &&
                        engine.getValue(firstMessage.rid) == null
                    ) {
                        gaps.add(
                            MessageGapModel(
                                peer.uniqueId,
                                subChatId,
                                firstMessage.sortDate - 1
                            )
                        )
                    }

                    fromSortDate = firstMessage.sortDate

                    if (loadHistory.gapSortKey != null) {
                        // if load history specifies gap, remove this gap
                        db().messageGapDao.remove(
                            loadHistory.peerUniqueId, subChatId, loadHistory.gapSortKey!!
                        )
                        toSortDate = loadHistory.gapSortKey
                    } else {
                        toSortDate = lastMessage.sortDate
                    }
                }
                // Mirrors BACKWARD: gapSortKey 1000 and messages 1200 to 2000 may add gap 2001
                // after the newest message, delete gap 1000 and clear 1000 to 2000.
                ApiListLoadMode.FORWARD -> {

                    // if last message not added on ui, add gap just after it
                    if (!loadHistory.isLoadCompleted &&
                        engine.getValue(lastMessage.rid) == null
                    ) {
                        gaps.add(
                            MessageGapModel(
                                peer.uniqueId,
                                subChatId,
                                lastMessage.sortDate + 1
                            )
                        )
                    }

                    toSortDate = lastMessage.sortDate

                    if (loadHistory.gapSortKey != null) {
                        // if load history specifies gap, remove this gap
                        db().messageGapDao.remove(
                            loadHistory.peerUniqueId, subChatId, loadHistory.gapSortKey!!
                        )
                        fromSortDate = loadHistory.gapSortKey
                    } else {
                        fromSortDate = firstMessage.sortDate
                    }
                }
                // Ignores isLoadCompleted and gapSortKey. It adds a boundary gap at each end the
                // engine lacks and clears only the span the page itself covers.
                ApiListLoadMode.BOTH -> {

                    // if first message not added on ui, add gap just before it
                    if (engine.getValue(firstMessage.rid) == null) {
                        gaps.add(
                            MessageGapModel(
                                peer.uniqueId,
                                subChatId,
                                firstMessage.sortDate - 1
                            )
                        )
                    }

                    // if last message not added on ui, add gap just after it
                    if (engine.getValue(lastMessage.rid) == null) {
                        gaps.add(
                            MessageGapModel(
                                peer.uniqueId,
                                subChatId,
                                lastMessage.sortDate + 1
                            )
                        )
                    }

                    fromSortDate = firstMessage.sortDate
                    toSortDate = lastMessage.sortDate
                }
                else -> {
                }
            }

            // Both bounds are set only in the three named modes; any other load mode neither adds
            // nor removes gaps here. New boundary gaps at first minus 1 and last plus 1 lie
            // outside this range and are inserted later by handleMessageGaps.
            if (fromSortDate != null && toSortDate != null) {
                db().messageGapDao
                    .removeBetween(
                        loadHistory.peerUniqueId,
                        subChatId,
                        fromSortDate,
                        toSortDate
                    )
            }
        }

        return gaps
    }

    /**
     * Every database access in the class goes through this call to
     * LoadHistoryStorage.getDatabase().
     */
    private fun db() = LoadHistoryStorage.getDatabase()
}
