/*
 * Drives a paged, filterable list of form entries for one peer, along with a live count of the
 * entries that match the current filter. initialLoad must run first, because it loads the sender
 * ids and creates the single filter event that every later filter call changes in place. Each
 * filter change relaunches getEntries. That call cancels the previous collecting coroutine, swaps
 * the count source on the mediator and builds a new Pager over FormEntriesDataSource. The NEW
 * filter is applied in memory on top of the keyword and sender query, by looking up each entry's
 * message in the peer's conversation engine.
 */
package im.actor.core.modules.form.view.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import androidx.paging.filter

import im.actor.core.entity.Peer
import im.actor.core.modules.form.storage.AbstractEntry
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.storage.FormStorage
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

/**
 * Until initialLoad sets the filter event, getEntries and every filter method do nothing, and
 * getAllFilteredEntries returns an empty list.
 */
class FormViewModel(application: Application) : AndroidViewModel(application) {
    private val entryDao = FormStorage.getDatabase().entryDao()

    private val _filterEntryEvent = MutableLiveData<FilterEntryEvent>()
    private val _allSenderIds = MutableLiveData<List<Int>>()
    private var _entryCount = MediatorLiveData<Int>()
    val allSenderIds: LiveData<List<Int>> get() = _allSenderIds
    val entryCount: LiveData<Int> get() = _entryCount


    /**
     * Holds the latest PagingData emitted by the active pager, and starts empty so collectors get
     * a value before initialLoad.
     */
    private var _pagingDataFlow = MutableStateFlow(PagingData.empty<EntryModel>())
    /**
     * Job of the coroutine currently collecting a pager flow; getEntries cancels it before
     * starting another collection.
     */
    private var entriesJob: Job? = null
    /**
     * Count LiveData currently attached to _entryCount, kept so the next getEntriesCount can
     * detach it.
     */
    private var currentCountSource: LiveData<*>? = null
    /**
     * The getter calls cachedIn on every read, so each access returns a separately cached flow
     * bound to viewModelScope.
     */
    val pagingDataFlow: Flow<PagingData<EntryModel>>
        get() = _pagingDataFlow.cachedIn(viewModelScope)
    /**
     * The first load asks for 50 rows and each later append asks for 100; these sizes arrive as
     * LoadParams.loadSize in FormEntriesDataSource.load.
     */
    private val pagedListConfig = PagingConfig(
        initialLoadSize = 50,
        pageSize = 100,
        enablePlaceholders = false,
        prefetchDistance = 10
    )

    /**
     * The filter event must be set before getEntries runs, because getEntries returns at once when
     * the event is null. Calling this again replaces the event with a fresh ALL filter, which
     * drops any query or sender selection.
     */
    fun initialLoad(peer: Peer) {
        viewModelScope.launch {
            _allSenderIds.value = entryDao.getAllSenders(peer.peerId)
            _filterEntryEvent.value = FilterEntryEvent(
                peer = peer, filterType = FormFilterType.ALL
            ) // default filter is all
            getEntries()
        }
    }

    fun refresh(){
        viewModelScope.launch {
            getEntries()
        }
    }

    suspend fun userEntryOrDraftSize(peer: Peer, uid: Int) : Int = entryDao.getEntryDraftSize(peer.peerId, uid)


    /**
     * The collect below keeps running while the pager emits, so this coroutine stays alive until
     * the next getEntries cancels it through entriesJob.
     */
    private suspend fun getEntries() {
        _filterEntryEvent.value?.let {
            entriesJob?.cancel()
            // coroutineContext[Job] is the job of the viewModelScope.launch that called this
            // method, so cancelling it stops this collect.
            entriesJob = coroutineContext[Job]
            getEntriesCount(it.peer, it.query, it.senderIds, it.filterType)
            // The factory reads the event's fields each time Paging creates a source, for example
            // after invalidation, and the filter methods change that event in place.
            val pager = Pager(
                config = pagedListConfig,
                pagingSourceFactory = { FormEntriesDataSource(it.peer, it.query, it.senderIds) }
            )
            val list = pager.flow
            // For NEW, entries are filtered in memory after loading, so a page of 100 rows may
            // yield fewer than 100 visible items.
            list.collect { pagingData ->
                _pagingDataFlow.value = if (it.filterType == FormFilterType.NEW) {
                    // Apply filter to the paging data
                    pagingData.filter { item ->
                        filterNewMatch(item.randomId, it.peer)
                    }
                } else {
                    // If no filter is applied, just emit the paging data as is
                    pagingData
                }
            }
        }
    }

    /**
     * Picks the DAO query by which filters are set: keyword with senders, keyword only, senders
     * only, or none. An empty sender list counts as none. filterType is not consulted, so NEW is
     * not applied to this list.
     */
    suspend fun getAllFilteredEntries(): List<EntryModel>{
        _filterEntryEvent.value?.let {
            val query = it.query
            val senderIds = it.senderIds
            return if (query != null && !senderIds.isNullOrEmpty()){
                entryDao.getEntriesWithKeywordSenderIds(it.peer.peerId, query, senderIds)
            } else if (query != null){
                entryDao.getEntriesWithKeyword(it.peer.peerId, query)
            } else if (!senderIds.isNullOrEmpty()){
                entryDao.getEntriesWithSenderIds(it.peer.peerId, senderIds)
            }else {
                entryDao.getEntries(it.peer.peerId)
            }
        }
        return listOf()
    }

    /**
     * Uses the same branch order as getAllFilteredEntries but returns LiveData. With no filter
     * event it returns a LiveData that holds no value.
     */
    private fun getAllFilteredEntriesLive(): LiveData<List<EntryModel>>{
        _filterEntryEvent.value?.let {
            val query = it.query
            val senderIds = it.senderIds
            return if (query != null && !senderIds.isNullOrEmpty()){
                entryDao.getEntriesWithKeywordSenderIdsLive(it.peer.peerId, query, senderIds)
            } else if (query != null){
                entryDao.getEntriesWithKeywordLive(it.peer.peerId, query)
            } else if (!senderIds.isNullOrEmpty()){
                entryDao.getEntriesWithSenderIdsLive(it.peer.peerId, senderIds)
            }else {
                entryDao.getEntriesLive(it.peer.peerId)
            }
        }
        return MutableLiveData<List<EntryModel>>()
    }

    /**
     * Only the NEW branch counts in memory, over the full filtered list, because unseen state
     * comes from the conversation engine rather than the DAO. The other branches observe a DAO
     * count query, chosen in the same order as the paging source.
     */
    private fun getEntriesCount(peer: Peer, searchKeyword: String? = null, senderIds: List<Int>? = emptyList(), filterType: FormFilterType){
        // Detaching first keeps at most one count source feeding _entryCount.
        currentCountSource?.let { _entryCount.removeSource(it) }
        if (filterType == FormFilterType.NEW){
            val countSource = getAllFilteredEntriesLive()
            currentCountSource = countSource
            // Each call removes the previous source from _entryCount before adding a new one.
            // updateCountValue discards emissions whose filter no longer matches the current
            // event.
            _entryCount.addSource(countSource) { newData ->
                val count =
                    if (filterType == FormFilterType.NEW) newData.count { filterNewMatch(it.randomId, peer)
                } else newData.size
                // For example, 12 filtered entries of which 3 pass filterNewMatch give a count of
                // 3.
                updateCountValue(count, searchKeyword, senderIds, filterType)
            }
        } else {
            if (searchKeyword != null && !senderIds.isNullOrEmpty()){
                val countSource = entryDao.getEntriesWithKeywordSenderIdsCount(peer.peerId, senderIds, searchKeyword)
                currentCountSource = countSource
                _entryCount.addSource(countSource) { newData ->
                    updateCountValue(newData, searchKeyword, senderIds, filterType)
                }
            }
            else if (searchKeyword != null){
                val countSource = entryDao.getEntriesWithKeywordCount(peer.peerId, searchKeyword)
                currentCountSource = countSource
                _entryCount.addSource(countSource) { newData ->
                    updateCountValue(newData, searchKeyword, senderIds, filterType)
                }
            } else if (!senderIds.isNullOrEmpty()) {
                val countSource = entryDao.getEntriesWithSenderIdsCount(peer.peerId, senderIds)
                currentCountSource = countSource
                _entryCount.addSource(countSource) { newData ->
                    updateCountValue(newData, searchKeyword, senderIds, filterType)
                }
            } else {
                val countSource = entryDao.getEntriesCount(peer.peerId)
                currentCountSource = countSource
                _entryCount.addSource(countSource) { newData ->
                    updateCountValue(newData, searchKeyword, senderIds, filterType)
                }
            }
        }
    }

    /**
     * The arguments are the filter values the source was created with, while the event is compared
     * as it is now; senderIds uses list equality. Example: a source added for query "a" that emits
     * after the query became "ab" compares "a" with "ab", and its value is dropped.
     */
    private fun updateCountValue(
        newData: Int,
        searchKeyword: String?,
        senderIds: List<Int>?,
        filterType: FormFilterType
    ) {
        // Update the value in _entryCount only if the currently observed countSource
        // corresponds to the latest filterEntryEvent
        if (_filterEntryEvent.value != null && 
            _filterEntryEvent.value!!.filterType == filterType && 
            _filterEntryEvent.value!!.senderIds == senderIds &&
            _filterEntryEvent.value!!.query == searchKeyword) {
            _entryCount.value = newData
        }
    }

    /**
     * Passes myUid, so results are limited to that uid's entries and drafts matching the keyword,
     * regardless of the filter event.
     */
    fun getEntriesAndDraftsWithKeyword(peer: Peer, searchKeyword: String): LiveData<List<AbstractEntry>> {
        return entryDao.getUserEntriesAndDraftsWithKeyword(peer.peerId, myUid(), searchKeyword)
    }

    fun getEntriesAndDrafts(peer: Peer): LiveData<List<AbstractEntry>> {
        return entryDao.getUserEntriesAndDrafts(peer.peerId, myUid())
    }

    /**
     * The LiveData may emit null when no entry with this id exists for the peer.
     */
    fun getEntry(peer: Peer, id: Long): LiveData<EntryModel?> {
        return entryDao.getLive(peer.peerId, id)
    }

    /**
     * Returns whether the entry's message was sent by someone else and is not yet seen by me
     */
    private fun filterNewMatch(randomId: Long, peer: Peer): Boolean {
        // Finds the message whose random id matches the entry through the peer's conversation
        // engine.
        val message = messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(randomId)
        // An entry whose message is not found there never counts as new.
        return if (message != null){
            return (message.senderId != myUid() && !message.isSeenByMe)
        } else {
            false
        }
    }

    /**
     * Lists are compared by content, so selecting the same ids again only signals
     * _notChangeFilter. An empty list removes the sender restriction in every query branch.
     */
    fun filterBySenderId(senderIds: List<Int>) {
        _filterEntryEvent.value?.let {
            if (it.senderIds != senderIds){
                it.senderIds = senderIds
                viewModelScope.launch {
                    getEntries()
                }
            } else setNotChangeFilter()
        }
    }

    fun filterByNew() {
        _filterEntryEvent.value?.let {
            if (it.filterType != FormFilterType.NEW) {
                // The event object is changed in place. getEntries reads the new value from it,
                // and count emissions built with the old value stop matching it.
                it.filterType = FormFilterType.NEW
                viewModelScope.launch {
                    getEntries()
                }
            } else setNotChangeFilter()
        }
    }

    fun filterByAll() {
        _filterEntryEvent.value?.let {
            if (it.filterType != FormFilterType.ALL) {
                it.filterType = FormFilterType.ALL
                viewModelScope.launch {
                    getEntries()
                }
            } else setNotChangeFilter()
        }
    }

    /**
     * Even an empty string is passed on as a keyword, since the query branches only test query for
     * null.
     */
    fun filterByQuery(query: String) {
        _filterEntryEvent.value?.let {
            if (it.query != query) {
                it.query = query
                viewModelScope.launch {
                    getEntries()
                }
            } else setNotChangeFilter()
        }
    }

    /**
     * Returns the same object as allSenderIds, typed as mutable.
     */
    fun getAllSenderIds(): MutableLiveData<List<Int>> {
        return _allSenderIds
    }


    /**
     * Returns the same object as entryCount, typed as a MediatorLiveData.
     */
    fun getEntryCount(): MediatorLiveData<Int>{
        return _entryCount
    }


    /**
     * Set to true whenever a filter call would leave the filter unchanged. The shown code never
     * sets it back to false, and LiveData delivers the repeated true to observers on each set.
     */
    private val _notChangeFilter = MutableLiveData<Boolean>()

    fun getNotChangeFilter(): MutableLiveData<Boolean>{
        return _notChangeFilter
    }

    private fun setNotChangeFilter(){
        _notChangeFilter.value = true
    }



    /**
     * Keys are row offsets, not page numbers: a key is the offset of the first row to fetch.
     */
    inner class FormEntriesDataSource(
        val peer: Peer,
        private val searchKeyword: String? = null,
        private val senderIds: List<Int>? = emptyList()
    ) : PagingSource<Long, EntryModel>() {
        override fun getRefreshKey(state: PagingState<Long, EntryModel>): Long? {
            // Paging only runs forward, so a refresh restarts from the first row.
            return null
        }

        /**
         * Example: the first load has a null key, so it reads from offset 0 with loadSize 50, and
         * 50 rows give nextKey 50. The next load asks for 100 rows from offset 50, and 30 rows
         * give nextKey 80. An empty page after that ends paging.
         */
        override suspend fun load(params: LoadParams<Long>): LoadResult<Long, EntryModel> {
            try {
                // Start refresh at offset 0 if undefined.
                val nextPageNumber: Long = params.key ?: 0L
                // The branch order matches getAllFilteredEntries and getEntriesCount, so the list
                // and its count use the same filter.
                val result = if (searchKeyword != null && !senderIds.isNullOrEmpty()){
                    entryDao.getPagedEntriesWithKeywordSenderIds(
                        peerId = peer.peerId,
                        senderIds = senderIds,
                        searchQuery = searchKeyword,
                        limit = params.loadSize,
                        offset = nextPageNumber
                    )
                } else if (searchKeyword != null){
                    entryDao.getPagedEntriesWithKeyword(
                        peerId = peer.peerId,
                        searchQuery = searchKeyword,
                        limit = params.loadSize,
                        offset = nextPageNumber
                    )
                } else if (!senderIds.isNullOrEmpty()){
                    entryDao.getPagedEntriesWithSenderIds(
                        peerId = peer.peerId,
                        senderIds = senderIds,
                        limit = params.loadSize,
                        offset = nextPageNumber
                    )
                } else entryDao.getPagedEntries(
                    peerId = peer.peerId,
                    limit = params.loadSize,
                    offset = nextPageNumber
                )


                val nextKey = nextPageNumber + result.count()

                // Paging only runs forward, because prevKey is always null. For the same reason
                // getRefreshKey restarts from offset 0. An empty page gives a null
                // nextKey, which ends appending.
                return LoadResult.Page(
                    data = result,
                    prevKey = null,
                    // Make sure we don't try to load more items than present
                    nextKey = if (nextKey != 0L && !result.isNullOrEmpty()) nextKey
                    else null
                )
            } catch (e: Exception) {
                // Returning Error lets Paging report the failure in its load state instead of
                // throwing into the collector.
                e.printStackTrace()
                return LoadResult.Error(e)
            }
        }
    }

}
