/*
 * Loads a group's members page by page, with an optional search query, into one MemberState object
 * that is changed in place and published through LiveData. loadMore appends the next page using
 * the nextMembers cursor, and reloadMember starts again from the first page and replaces the list.
 * The inProgress flag stops requests from overlapping. A reload requested during a load is
 * recorded in reloadPending and run by runPendingReload once that load succeeds or fails.
 * setGroupId must come before initLoad, or group id 0 is queried.
 */
package im.actor.core.modules.common.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EntityPickMemberForMembersViewModel : ViewModel() {
    /**
     * Set only by a successful first page or by a reload, so after a failed first load initLoad
     * can try again.
     */
    private var isInitiallyLoaded: Boolean = false

    /**
     * Cursor returned by the previous response; null sends a first-page request and, after a
     * response, means there are no more pages.
     */
    private var nextMembers: ByteArray? = null

    private var reloadPending: Boolean = false

    private val _memberState: MutableLiveData<MemberState> = MutableLiveData()
    val memberState: MutableLiveData<MemberState>
        get() = _memberState

    private val _query = MutableLiveData<String>()
    private var groupId: Int = 0

    companion object {
        private const val LIMIT = 20
    }

    init {
        _memberState.value = MemberState()
    }

    fun setGroupId(groupId: Int) {
        this.groupId = groupId
    }

    /**
     * Reassigns the same object to the LiveData so observers see changes made in place.
     */
    private fun setMember() {
        memberState.value?.let { _memberState.value = it }
    }

    fun initLoad() {
        if (!isInitiallyLoaded) {
            loadMore()
        }
    }

    fun loadMore() {
        val current = memberState.value
        // Skips the call while a request is running or after the last page, so repeated scroll
        // triggers can't fetch the same page twice.
        if (current == null || current.inProgress || current.isLoadEnd) {
            return
        }
        current.inProgress = true
        setMember()
        ActorSDKMessenger.messenger().loadMembers(groupId, LIMIT, nextMembers, _query.value)
            ?.then { value ->
                if (!isInitiallyLoaded) {
                    isInitiallyLoaded = true
                }

                nextMembers = value.next
                // For example, a response with next == null sets isLoadEnd, and every later
                // loadMore returns early.
                current.isLoadEnd = nextMembers == null
                current.inProgress = false
                current.members.addAll(value.members)
                setMember()
                runPendingReload()
            }
            ?.failure { exception ->
                current.inProgress = false
                setMember()
                runPendingReload()
            }
    }

    private fun runPendingReload() {
        if (reloadPending) {
            reloadPending = false
            reloadMember()
        }
    }

    private fun reloadMember() {
        val current = memberState.value
        // While a load is running, the reload is only recorded and runs after that load ends.
        if (current == null || current.inProgress) {
            if (current != null) reloadPending = true
            return
        }
        // Marks the state as loaded so a later initLoad doesn't append a page onto the reloaded
        // list.
        isInitiallyLoaded = true
        nextMembers = null
        current.inProgress = true
        setMember()

        ActorSDKMessenger.messenger().loadMembers(groupId, LIMIT, nextMembers, _query.value)
            ?.then { value ->
                nextMembers = value.next
                current.isLoadEnd = nextMembers == null
                current.inProgress = false
                // Replaces the list rather than appending, since the reload restarted from the
                // first page.
                current.members = value.members
                setMember()
                runPendingReload()
            }
            ?.failure { exception ->
                current.inProgress = false
                setMember()
                runPendingReload()
            }

    }

    fun setQuery(query: String?) {
        viewModelScope.launch {
            // Every call reloads 500 ms later with the query it was given. A call made while
            // a load is still in progress reloads once that load ends. A blank query becomes null, which means no filter.
            delay(500)
            _query.value = if (query.isNullOrBlank()) null else query
            reloadMember()
        }
    }
}
