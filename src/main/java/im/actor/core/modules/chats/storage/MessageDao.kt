/*
 * Declares the Room queries over the messages table, each scoped to one peer by peerUniqueId. Most
 * reads come as overloads that differ only in the row filter: no filter, a parentId filter that a
 * null argument switches off, or a senderId/receiverId filter tied to justForcePublic. Windowed
 * loading pairs getForward, which reads rows strictly after a given sortDate, with getBackward,
 * which reads rows up to and including the sortDate of an anchor rid. getBySortDate reads the rows
 * that share one sortDate. Writes replace rows by key, delete by rid or by peer, and set readDate,
 * which getFirstUnread compares with each row's date.
 */
package im.actor.core.modules.chats.storage

import androidx.lifecycle.LiveData
import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import im.actor.core.entity.ContentType
import im.actor.sdk.util.ActorSDKMessenger

import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    /**
     * A row passes the first group in one of two ways. Either its senderId equals receiverUserId
     * and its receiverId equals justForcePublic, which Room binds as 1 or 0. Or the parentId
     * argument itself equals that 1 or 0, and then every row of the peer passes. A null
     * receiverUserId or parentId makes its comparison NULL, so that branch never matches. Example:
     * parentId 1 with justForcePublic true admits all rows, while parentId 7 leaves only the
     * sender branch. Every overload taking these four arguments repeats this filter.
     */
    @Query(
        "SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes) ORDER BY sortDate DESC"
    )
    fun getAllByContentTypePaged(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        contentTypes: List<ContentType>
    ): PagingSource<Int, ChatItemModel.MessageModel>

    /**
     * Uses the filter of the paged overload above but excludes hiddenContentTypes instead of
     * including a list. Room re-runs the query and emits a new list whenever the messages table
     * changes.
     */
    @Query(
        "SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC"
    )
    fun getAllFlow(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>
    ): Flow<List<ChatItemModel.MessageModel>>

    /**
     * Only this paged overload also limits messageState to at most 1, so rows at state 2 that the
     * peer-only getAllFlow emits are left out here.
     */
    @Query(
        "SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes) AND messageState <= 1 ORDER BY sortDate DESC"
    )
    fun getAllByContentTypePaged(
        peerUniqueId: Long,
        contentTypes: List<ContentType>
    ): PagingSource<Int, ChatItemModel.MessageModel>

    /**
     * A null parentId switches the parentId test off and pages every row of the peer with a listed
     * type; a non-null one keeps only rows with exactly that parentId.
     */
    @Query(
        "SELECT * FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes) ORDER BY sortDate DESC"
    )
    fun getAllByContentTypePaged(
        peerUniqueId: Long,
        parentId: Long?,
        contentTypes: List<ContentType>
    ): PagingSource<Int, ChatItemModel.MessageModel>

    /**
     * Rows with messageState above 2 are left out of this stream, while the parentId overload
     * below applies no state limit at all.
     */
    @Query("SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND messageState <= 2 ORDER BY sortDate DESC")
    fun getAllFlow(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>
    ): Flow<List<ChatItemModel.MessageModel>>

    @Query("SELECT * FROM messages WHERE (parentId = :parentId  OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC")
    fun getAllFlow(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>
    ): Flow<List<ChatItemModel.MessageModel>>

    @Query("SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId ORDER BY sortDate DESC")
    fun getAllFlow(peerUniqueId: Long): Flow<List<ChatItemModel.MessageModel>>

    /**
     * ORDER BY only matters if several rows share this rid within the peer; the LiveData carries
     * the first row, and Room refreshes it on table changes.
     */
    @Query("SELECT * FROM messages WHERE rid = :rid AND peerUniqueId = :peerUniqueId ORDER BY sortDate DESC")
    fun getLive(peerUniqueId: Long, rid: Long): LiveData<ChatItemModel.MessageModel>

    /**
     * Not suspending and not observable, so Room runs it on the calling thread. ChatStorage's
     * builder does not allow main-thread queries, so a call from the main thread throws.
     */
    @Query("SELECT * FROM messages WHERE rid = :rid AND peerUniqueId = :peerUniqueId ORDER BY sortDate DESC")
    fun getSynced(peerUniqueId: Long, rid: Long): ChatItemModel.MessageModel

    /**
     * key is a sortDate, not an rid: the query returns up to limit rows strictly newer than it,
     * oldest first. Example: rows at 90, 110, 120 and 130, with key 110 and limit 2, give 120 and
     * then 130. Other rows sharing the key's exact sortDate are not returned; getBySortDate reads
     * those.
     */
    @Query(
        "SELECT * FROM messages " +
                "WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND messageState <= 2 " +
                "AND sortDate > :key " +
                "ORDER BY sortDate ASC LIMIT :limit"
    )
    suspend fun getForward(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>

    /**
     * Same forward window under the parentId rule; unlike the peer-and-types overload above, no
     * messageState limit applies.
     */
    @Query(
        "SELECT * FROM messages WHERE (parentId = :parentId  OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND sortDate > :key ORDER BY sortDate ASC LIMIT :limit"
    )
    suspend fun getForward(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>

    @Query(
        "SELECT * FROM messages" +
                " WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) " +
                "AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND sortDate > :key" +
                " ORDER BY sortDate ASC LIMIT :limit"
    )
    suspend fun getForward(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>

    @Query("SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId AND sortDate > :key ORDER BY sortDate ASC LIMIT :limit")
    suspend fun getForward(
        peerUniqueId: Long,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>


    /**
     * Finds the oldest row of the peer that someone else sent, whose date is later than its own
     * readDate and whose messageState is exactly 2. When a call omits myUid, it defaults to the
     * current user's id, read from the messenger at that call, so the user's own messages never
     * count. Example: after updateReadDate sets 500, rows from another sender dated 480, 520 and
     * 560, in the same sortDate order, give the 520 row.
     */
    @Query(
        "SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic)" +
                " AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND senderId != :myUid" +
                " AND date > readDate AND messageState = 2 ORDER BY sortDate ASC LIMIT 1"
    )
    suspend fun getFirstUnread(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>,
        myUid: Int = ActorSDKMessenger.messenger().myUid()
    ): ChatItemModel.MessageModel

    /**
     * Same unread search under the parentId rule; a null parentId searches the whole peer.
     */
    @Query(
        "SELECT * FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN" +
                " (:hiddenContentTypes) AND senderId != :myUid AND date > readDate" +
                " AND messageState = 2 ORDER BY sortDate ASC LIMIT 1"
    )
    suspend fun getFirstUnread(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>,
        myUid: Int = ActorSDKMessenger.messenger().myUid()
    ): ChatItemModel.MessageModel

    /**
     * One-shot counterpart of the paged overload with the same arguments; with no LIMIT, it loads
     * every matching row at once.
     */
    @Query("SELECT * FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes) ORDER BY sortDate DESC")
    suspend fun getAllByContentType(
        peerUniqueId: Long,
        parentId: Long?,
        contentTypes: List<ContentType>
    ): List<ChatItemModel.MessageModel>

    @Query("SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes) ORDER BY sortDate DESC")
    suspend fun getAllByContentType(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        contentTypes: List<ContentType>
    ): List<ChatItemModel.MessageModel>

    /**
     * Also keeps only rows with messageState at most 1, like the paged overload that takes the
     * same two arguments.
     */
    @Query(
        "SELECT * FROM messages " +
                "WHERE peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes) AND" +
                " messageState <= 1 ORDER BY sortDate DESC"
    )
    suspend fun getAllByContentType(
        peerUniqueId: Long,
        contentTypes: List<ContentType>
    ): List<ChatItemModel.MessageModel>


    /**
     * Unlike getAllFlow with the same arguments, this applies no messageState limit, so rows above
     * state 2 are returned too.
     */
    @Query(
        "SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC"
    )
    suspend fun getAll(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>
    ): List<ChatItemModel.MessageModel>

    @Query("SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId ORDER BY sortDate DESC")
    suspend fun getAll(peerUniqueId: Long): List<ChatItemModel.MessageModel>

    @Query("SELECT * FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC")
    suspend fun getAll(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>
    ): List<ChatItemModel.MessageModel>

    @Query("SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC")
    suspend fun getAll(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>
    ): List<ChatItemModel.MessageModel>

    /**
     * key is an rid. The subquery looks up that row's sortDate within the peer, and the outer
     * query returns up to limit rows at or before it, newest first, including the anchor itself.
     * If no row has that rid, the subquery yields NULL and the result is empty. Example: an anchor
     * at 120, rows at 90, 110, 120 and 130, and limit 2 give 120 and then 110.
     */
    @Query(
        "SELECT * FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) " +
                "AND sortDate <= (SELECT sortDate FROM messages WHERE rid = :key AND peerUniqueId = :peerUniqueId) ORDER BY sortDate DESC LIMIT :limit"
    )
    suspend fun getBackward(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>

    /**
     * Only this backward overload limits messageState to at most 2, matching the getForward and
     * getAllFlow overloads that take the same arguments.
     */
    @Query(
        "SELECT * FROM messages " +
                "WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND " +
                "messageState <= 2 AND sortDate <= (SELECT sortDate FROM messages " +
                "WHERE rid = :key AND peerUniqueId = :peerUniqueId) ORDER BY sortDate DESC LIMIT :limit"
    )
    suspend fun getBackward(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>

    @Query(
        "SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) " +
                "AND sortDate <= (SELECT sortDate FROM messages WHERE rid = :key AND peerUniqueId = :peerUniqueId) ORDER BY sortDate DESC LIMIT :limit"
    )
    suspend fun getBackward(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>

    @Query(
        "SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId " +
                "AND sortDate <= (SELECT sortDate FROM messages WHERE rid = :key AND peerUniqueId = :peerUniqueId) ORDER BY sortDate DESC LIMIT :limit"
    )
    suspend fun getBackward(
        peerUniqueId: Long,
        key: Long,
        limit: Int
    ): List<ChatItemModel.MessageModel>

    /**
     * rid is matched only within the peer, so the same rid stored under another peer is never
     * returned.
     */
    @Query("SELECT * FROM messages WHERE rid = :rid AND peerUniqueId = :peerUniqueId ORDER BY sortDate DESC")
    suspend fun get(peerUniqueId: Long, rid: Long): ChatItemModel.MessageModel

    /**
     * parentId is a non-null Long compared with =, so a row whose parentId is NULL is never
     * returned.
     */
    @Query("SELECT * FROM messages WHERE rid = :rid AND peerUniqueId = :peerUniqueId AND parentId = :parentId ORDER BY sortDate DESC")
    suspend fun get(peerUniqueId: Long, rid: Long, parentId: Long): ChatItemModel.MessageModel

    /**
     * The deletes and insertOrUpdate are not suspending, so they run on the calling thread and,
     * under ChatStorage's builder, must be called off the main thread.
     */
    @Query("DELETE FROM messages WHERE rid = :rid AND peerUniqueId = :peerUniqueId")
    fun delete(peerUniqueId: Long, rid: Long)

    @Query("DELETE FROM messages WHERE rid in (:rids) AND peerUniqueId = :peerUniqueId")
    fun delete(peerUniqueId: Long, rids: List<Long>)

    @Query("DELETE FROM messages WHERE peerUniqueId = :peerUniqueId")
    fun deleteByPeer(peerUniqueId: Long)

    /**
     * Every stored message of the peer, newest first, for a caller off the main thread.
     */
    @Query("SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId ORDER BY sortDate DESC")
    fun getAllSynced(peerUniqueId: Long): List<ChatItemModel.MessageModel>

    /**
     * The peer is read up to readDate: getFirstUnread looks for the messages after it.
     */
    @Query("UPDATE messages SET readDate = :readDate WHERE peerUniqueId = :peerUniqueId")
    fun updateReadDate(peerUniqueId: Long, readDate: Long)


    /**
     * REPLACE deletes any row whose primary or unique key collides with an incoming one and then
     * inserts the new row, so every column, readDate included, takes the incoming value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(messages: List<ChatItemModel.MessageModel>)

    /**
     * Selects only the six columns that ChatSearchResultItem maps by name. LIKE with % on both
     * sides is a substring match, case-insensitive for ASCII by default in SQLite. A % or _ inside
     * query acts as a wildcard, an empty query matches every row with non-null textData, and a
     * NULL textData never matches.
     */
    @Query(
        "SELECT rid, senderId, parentId, contentType, sortDate, textData FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND textData LIKE '%' || :query || '%' ORDER BY sortDate DESC"
    )
    fun getSearchPagingSource(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>,
        query: String
    ): PagingSource<Int, ChatSearchResultItem>

    @Query(
        "SELECT rid, senderId, parentId, contentType, sortDate, textData FROM messages WHERE (parentId = :parentId  OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND textData LIKE '%' || :query || '%' ORDER BY sortDate DESC"
    )
    fun getSearchPagingSource(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>,
        query: String
    ): PagingSource<Int, ChatSearchResultItem>

    @Query(
        "SELECT rid, senderId, parentId, contentType, sortDate, textData FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND textData LIKE '%' || :query || '%' ORDER BY sortDate DESC"
    )
    fun getSearchPagingSource(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>,
        query: String
    ): PagingSource<Int, ChatSearchResultItem>

    /**
     * Counts the rows that the getSearchPagingSource overload with the same arguments would page.
     * Both use the same WHERE clause, so the total stays in step only while the two filters are
     * edited together.
     */
    @Query(
        "SELECT COUNT(rid) FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND textData LIKE '%' || :query || '%'"
    )
    suspend fun getSearchResultCount(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>,
        query: String
    ): Int

    @Query(
        "SELECT COUNT(rid) FROM messages WHERE (parentId = :parentId  OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND textData LIKE '%' || :query || '%'"
    )
    suspend fun getSearchResultCount(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>,
        query: String
    ): Int

    @Query(
        "SELECT COUNT(rid) FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND textData LIKE '%' || :query || '%'"
    )
    suspend fun getSearchResultCount(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>,
        query: String
    ): Int

    /**
     * Returns every row of the peer at exactly this sortDate, including ties that getForward's
     * strict comparison skips at a window edge.
     */
    @Query(
        "SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId AND sortDate = :sortDate"
    )
    suspend fun getBySortDate(peerUniqueId: Long, sortDate: Long): List<ChatItemModel.MessageModel>

    @Query(
        "SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND sortDate = :sortDate"
    )
    suspend fun getBySortDate(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>,
        sortDate: Long
    ): List<ChatItemModel.MessageModel>

    @Query(
        "SELECT * FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND sortDate = :sortDate"
    )
    suspend fun getBySortDate(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>,
        sortDate: Long
    ): List<ChatItemModel.MessageModel>

    @Query(
        "SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) AND sortDate = :sortDate"
    )
    suspend fun getBySortDate(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>,
        sortDate: Long
    ): List<ChatItemModel.MessageModel>

    /**
     * LIMIT 1 after ORDER BY sortDate DESC yields the newest matching row, and the flow re-emits
     * it as the table changes.
     */
    @Query("SELECT * FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC LIMIT 1")
    fun getLastMessageFlow(
        peerUniqueId: Long,
        parentId: Long?,
        hiddenContentTypes: List<ContentType>
    ): Flow<ChatItemModel.MessageModel>

    @Query(
        "SELECT * FROM messages WHERE ((senderId = :receiverUserId AND receiverId = :justForcePublic) OR :parentId = :justForcePublic) AND peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC LIMIT 1"
    )
    fun getLastMessageFlow(
        peerUniqueId: Long,
        parentId: Long?,
        receiverUserId: Int?,
        justForcePublic: Boolean,
        hiddenContentTypes: List<ContentType>
    ): Flow<ChatItemModel.MessageModel>

    @Query("SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType NOT IN (:hiddenContentTypes) ORDER BY sortDate DESC LIMIT 1")
    fun getLastMessageFlow(
        peerUniqueId: Long,
        hiddenContentTypes: List<ContentType>
    ): Flow<ChatItemModel.MessageModel>

    @Query("SELECT * FROM messages WHERE peerUniqueId = :peerUniqueId ORDER BY sortDate DESC LIMIT 1")
    fun getLastMessageFlow(peerUniqueId: Long): Flow<ChatItemModel.MessageModel>

    /**
     * COUNT(rid) counts only rows whose rid is not NULL; as a Flow, it re-emits the count whenever
     * the messages table changes.
     */
    @Query(
        "SELECT COUNT(rid) FROM messages WHERE (parentId = :parentId OR :parentId IS NULL) AND peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes)"
    )
    fun getCountByContentType(
        peerUniqueId: Long,
        parentId: Long?,
        contentTypes: List<ContentType>
    ): Flow<Int>

    @Query(
        "SELECT COUNT(rid) FROM messages WHERE peerUniqueId = :peerUniqueId AND contentType IN (:contentTypes)"
    )
    fun getCountByContentType(
        peerUniqueId: Long,
        contentTypes: List<ContentType>
    ): Flow<Int>

    /**
     * Pages only the rows of the peer that share this rid.
     */
    @Query("SELECT * FROM messages WHERE rid = :rid AND peerUniqueId = :peerUniqueId ORDER BY sortDate DESC")
    fun getPaged(peerUniqueId: Long, rid: Long): PagingSource<Int, ChatItemModel.MessageModel>
}
