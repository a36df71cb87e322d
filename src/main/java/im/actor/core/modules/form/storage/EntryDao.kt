/*
 * Reads and writes the entry table one peer at a time, and for the user's own list it merges in
 * rows from the draft table. Room re-runs a LiveData query whenever a table it reads changes,
 * while a suspend query returns a single snapshot, so most lookups come in both forms. Keyword
 * lookups match the entry_fts rowid against entry.id. Queries that mix entries and drafts map to
 * AbstractEntry and the others map to EntryModel.
 */
package im.actor.core.modules.form.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface EntryDao {

    /**
     * Removes at most one row, because (peer_id, random_id) is a unique index.
     */
    @Query("DELETE FROM entry WHERE peer_id = :peerId AND random_id = :randomId")
    fun delete(peerId: Int, randomId: Long)

    /**
     * The user's entries and the drafts kept on this device, in the columns of AbstractEntry (a
     * draft has no sender). UNION also drops rows that are identical in every column.
     */
    @Query("""
        SELECT peer_id, random_id, sender_id, data, date, is_pending
        FROM entry
        WHERE 
            peer_id = :peerId 
            AND 
            sender_id = :uid
        UNION
        SELECT peer_id, id, NULL, data, date, NULL
        FROM draft
        WHERE 
            peer_id = :peerId
        ORDER BY date DESC, random_id DESC
    """)
    /**
     * In the ORDER BY, random_id is the first SELECT's column name, so a draft's id is sorted
     * together with entry random ids and breaks ties between rows of equal date, newest first.
     * Draft rows carry NULL for sender and pending.
     */
    fun getUserEntriesAndDrafts(peerId: Int, uid: Int): LiveData<List<AbstractEntry>>

    @Transaction
    @Query("""
        UPDATE entry
        SET is_pending = :isPending 
        WHERE peer_id = :peerId AND random_id = :randomId
    """)
    /**
     * Changes only is_pending, and changes nothing when the pair isn't stored.
     */
    fun updatePending(peerId: Int, randomId: Long, isPending: Boolean)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(entryModels: List<EntryModel>)

    /**
     * Emits null while no row has this pair, and emits again whenever the entry table changes.
     */
    @Query("SELECT * FROM entry WHERE peer_id = :peerId AND random_id = :randomId")
    fun getLive(peerId: Int, randomId: Long): LiveData<EntryModel?>

    @Query("SELECT * FROM entry WHERE peer_id = :peerId AND random_id = :randomId")
    suspend fun get(peerId: Int, randomId: Long): EntryModel?

    @Query("SELECT COUNT(*) FROM entry WHERE peer_id = :peerId")
    fun getEntriesCount(peerId: Int): LiveData<Int>

    @Query("SELECT * FROM entry WHERE peer_id = :peerId")
    fun getEntriesLive(peerId: Int): LiveData<List<EntryModel>>

    @Query("SELECT * FROM entry WHERE peer_id = :peerId")
    suspend fun getEntries(peerId: Int): List<EntryModel>

    @Query("""
        SELECT COUNT(*) FROM 
        (SELECT peer_id, random_id, sender_id, data, date, is_pending
        FROM entry
        WHERE 
            peer_id = :peerId 
            AND 
            sender_id = :uid
        UNION
        SELECT peer_id, id, NULL, data, date, NULL
        FROM draft
        WHERE 
            peer_id = :peerId)
    """)
    /**
     * Entry rows always carry a non-null sender and draft rows a NULL one, so the UNION never
     * merges an entry with a draft. The count therefore equals the sum that getEntryDraftSize
     * returns.
     */
    fun getUserEntriesCount(peerId: Int, uid:Int): LiveData<Int>

    /**
     * Counts only drafts whose date is -1 and whose JSON text has "senderId": followed by uid and
     * then a comma or a closing brace. For uid 12 it matches "senderId":12, but not
     * "senderId":123, and it misses a value written with spaces or quotes.
     */
    @Query("""
        SELECT COUNT(*)
        FROM draft
        WHERE 
            peer_id = :peerId
            AND 
            date = -1
            AND
            (data LIKE '%"senderId":' || :uid || ',%'
                OR data LIKE '%"senderId":' || :uid || '}%')
    """)
    fun getEntryDraftSizeLive(peerId: Int, uid:Int): LiveData<Int>

    /**
     * The user's entries and the drafts kept on this device.
     */
    @Query("""
        SELECT (SELECT COUNT(*) FROM entry WHERE peer_id = :peerId AND sender_id = :uid)
            + (SELECT COUNT(*) FROM draft WHERE peer_id = :peerId)
    """)
    /**
     * Adds two counts, and unlike getEntryDraftSizeLive it counts every draft of the peer,
     * whatever its date or data.
     */
    suspend fun getEntryDraftSize(peerId: Int, uid:Int): Int

    @Query("SELECT COUNT(*) FROM entry WHERE peer_id = :peerId")
    fun getListCount(peerId: Int): LiveData<Int>

    @Query("SELECT DISTINCT sender_id FROM entry WHERE peer_id = :peerId")
    suspend fun getAllSenders(peerId: Int): List<Int>

    @Query("SELECT * FROM entry WHERE peer_id = :peerId ORDER BY date DESC")
    suspend fun getList(peerId: Int): List<EntryModel>

    @Query("SELECT * FROM entry WHERE peer_id = :peerId AND date > :start ORDER BY date DESC")
    suspend fun getListAfter(peerId: Int, start: Long): List<EntryModel>

    @Query("SELECT * FROM entry WHERE peer_id = :peerId AND date < :end ORDER BY date DESC")
    suspend fun getListBefore(peerId: Int, end: Long): List<EntryModel>

    /**
     * BETWEEN includes both ends. With start 100 and end 200, rows dated 100 and 200 are returned,
     * while getListAfter(100) and getListBefore(200) leave them out.
     */
    @Query("SELECT * FROM entry WHERE peer_id = :peerId AND date BETWEEN :start AND :end ORDER BY date DESC")
    suspend fun getListBetween(peerId: Int, start: Long, end: Long): List<EntryModel>

    @Query("DELETE FROM entry WHERE peer_id = :peerId")
    fun deleteByPeer(peerId: Int)
    
    // Search queries
    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND id IN (
            SELECT rowid FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
        )
        ORDER BY date DESC
    """)
    fun getEntriesWithKeywordLive(peerId: Int, searchQuery: String): LiveData<List<EntryModel>>

    /**
     * Returns an entry that either comes from a listed sender or matches the keyword. An empty
     * senderIds list matches no sender, which leaves only the keyword matches.
     */
    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND (sender_id IN (:senderIds) 
          OR EXISTS (
            SELECT 1 FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
              AND entry_fts.rowid = entry.id
          )
        )
        ORDER BY date DESC
    """)
    fun getEntriesWithKeywordSenderIdsLive(peerId: Int, searchQuery: String, senderIds: List<Int>): LiveData<List<EntryModel>>

    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND id IN (
            SELECT rowid FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
        )
        ORDER BY date DESC
    """)
    suspend fun getEntriesWithKeyword(peerId: Int, searchQuery: String): List<EntryModel>

    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND (sender_id IN (:senderIds) 
          OR EXISTS (
            SELECT 1 FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
              AND entry_fts.rowid = entry.id
          )
        )
        ORDER BY date DESC
    """)
    suspend fun getEntriesWithKeywordSenderIds(peerId: Int, searchQuery: String, senderIds: List<Int>): List<EntryModel>

    @Query("""
        SELECT COUNT(*) FROM entry 
        WHERE peer_id = :peerId
        AND id IN (
            SELECT rowid FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
        )
    """)
    fun getEntriesWithKeywordCount(peerId: Int, searchQuery: String): LiveData<Int>

    @Query("""
        SELECT COUNT(*) FROM entry
        WHERE peer_id = :peerId
        AND (sender_id IN (:senderIds) 
          OR EXISTS (
            SELECT 1 FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
              AND entry_fts.rowid = entry.id
          )
        )
    """)
    fun getEntriesWithKeywordSenderIdsCount(peerId: Int, senderIds: List<Int>, searchQuery: String): LiveData<Int>

    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND sender_id IN (:senderIds)
    """)
    fun getEntriesWithSenderIdsLive(peerId: Int, senderIds: List<Int>): LiveData<List<EntryModel>>

    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND sender_id IN (:senderIds)
    """)
    suspend fun getEntriesWithSenderIds(peerId: Int, senderIds: List<Int>): List<EntryModel>

    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND sender_id IN (:senderIds)
        LIMIT :limit OFFSET :offset
    """)
    /**
     * offset counts the rows skipped. For example, limit 20 with offset 40 returns rows 41 to 60.
     */
    suspend fun getPagedEntriesWithSenderIds(peerId: Int, senderIds: List<Int>, limit: Int, offset: Long) : List<EntryModel>

    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        LIMIT :limit OFFSET :offset
    """)
    suspend fun getPagedEntries(peerId: Int, limit: Int, offset: Long): List<EntryModel>

    @Query("""
        SELECT COUNT(*) FROM entry
        WHERE peer_id = :peerId
        AND sender_id IN (:senderIds)
    """)
    fun getEntriesWithSenderIdsCount(peerId: Int, senderIds: List<Int>): LiveData<Int>

    /**
     * Unlike the unpaged sender-and-keyword queries, this one needs both a listed sender and a
     * keyword match. Pages are cut after the rows are sorted by date.
     */
    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND sender_id IN (:senderIds)
        AND id IN (
            SELECT rowid FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
        )
        ORDER BY date DESC
        LIMIT :limit OFFSET :offset
    """)
    suspend fun getPagedEntriesWithKeywordSenderIds(peerId:Int, senderIds: List<Int>, searchQuery: String, limit:Int, offset: Long): List<EntryModel>

    @Query("""
        SELECT * FROM entry
        WHERE peer_id = :peerId
        AND id IN (
            SELECT rowid FROM entry_fts
            WHERE entry_fts MATCH :searchQuery
        )
        ORDER BY date DESC
        LIMIT :limit OFFSET :offset
    """)
    suspend fun getPagedEntriesWithKeyword(peerId:Int, searchQuery: String, limit:Int, offset: Long): List<EntryModel>

    /**
     * The user's entries and drafts whose values hold the keyword.
     */
    @Query("""
        SELECT peer_id, random_id, sender_id, data, date, is_pending
        FROM entry
        WHERE 
            sender_id = :uid
            AND
            peer_id = :peerId
            AND
            data LIKE '%' || :searchQuery || '%'
        UNION
        SELECT peer_id, id, NULL, data, date, NULL
        FROM draft
        WHERE peer_id = :peerId AND data LIKE '%' || :searchQuery || '%'
        ORDER BY date DESC, random_id DESC
    """)
    /**
     * LIKE matches the keyword anywhere in the raw data text, ignoring ASCII case. A % or _ inside
     * searchQuery acts as a wildcard.
     */
    fun getUserEntriesAndDraftsWithKeyword(peerId: Int, uid: Int, searchQuery: String): LiveData<List<AbstractEntry>>
}
