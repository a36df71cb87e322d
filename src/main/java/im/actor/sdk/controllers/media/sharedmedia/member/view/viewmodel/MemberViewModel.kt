/*
 * Loads group members in pages, or blocked members in one call, and publishes them through a
 * single MemberState object. That object is mutated in place and re-posted on each change.
 * setPeerIdAndShowBlock must be called first, because it sets the peer and starts the first load.
 * loadMore appends pages until no cursor remains. setQuery debounces input and then restarts from
 * the first page. memberRoleChanged and deleteMember edit the loaded list and return the index
 * they touched.
 */
package im.actor.sdk.controllers.media.sharedmedia.member.view.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import im.actor.core.entity.GroupMember
import im.actor.sdk.util.ActorSDKMessenger.messenger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MemberViewModel: ViewModel() {
    /**
     * Always holds the same MemberState instance. setMember re-assigns it to notify observers.
     */
    private val _memberState = MutableLiveData<MemberState>()
    private val _query = MutableLiveData<String>()
    private var currentQueryJob: Job? = null
    private var peerId = 0
    /**
     * Paging cursor returned by the previous slice. Null means the next request starts from the
     * first page.
     */
    private var nextMembers: ByteArray? = null
    /**
     * Becomes true once a load returns no further cursor, or after any blocked-members load. After
     * that, loadMore does nothing until reloadMember runs.
     */
    private var loadFinished = false
    private var isInitiallyLoaded = false
    private var showBlocked = false

    init {
        _memberState.value = MemberState()
    }

    fun setPeerIdAndShowBlock(peerId: Int, showBlocked: Boolean) {
        this.peerId = peerId
        this.showBlocked = showBlocked
        loadMore()
    }

    /**
     * Drops the cursor and replaces the list instead of appending to it. If a request is already
     * in progress, the call is ignored.
     */
    fun reloadMember(isFirstInit: Boolean = false) {
        _memberState.value?.let { state ->
            if (!state.inProgress) {
                isInitiallyLoaded = true
                nextMembers = null
                // Marks loading and emits it so the UI can show progress before the request
                // returns.
                state.inProgress = true
                setMember()

                if (showBlocked) {
                    // Blocked members come back in a single unpaged call, so the load is marked
                    // finished right away.
                    messenger().loadBlockMembers(peerId, _query.value).then { users ->
                        if (!isInitiallyLoaded) {
                            isInitiallyLoaded = true
                        }
                        nextMembers = null
                        loadFinished = true
                        state.members = ArrayList()
                        // Each entry is built from the user's uid alone. The other GroupMember
                        // fields are fixed at 0 and false.
                        state.members.addAll(users.map { user -> GroupMember(user.uid, 0, 0, false, false) })
                        state.inProgress = false
                        setMember()
                    }.failure {
                        state.inProgress = false
                        setMember()
                    }
                } else {
                    messenger().loadMembers(peerId, LIMIT, nextMembers, _query.value).then { slice ->
                        nextMembers = slice.next
                        // For example, a slice with 20 members and a non-null next leaves
                        // loadFinished false, so loadMore can fetch the next page.
                        loadFinished = nextMembers == null
                        state.members = ArrayList(slice.members)
                        state.inProgress = false
                        // isFirstInit reaches observers only here. Every other emission resets it
                        // to false through setMember's default.
                        setMember(isFirstInit)
                    }.failure {
                        // On failure the list stays unchanged; only the progress flag is cleared.
                        state.inProgress = false
                        setMember()
                    }
                }
            }
        }
    }

    fun loadMore() {
        _memberState.value?.let { state ->
            if (!state.inProgress && !loadFinished) {
                state.inProgress = true
                setMember()

                if (showBlocked) {
                    messenger().loadBlockMembers(peerId, _query.value).then { users ->
                        if (!isInitiallyLoaded) {
                            isInitiallyLoaded = true
                        }
                        nextMembers = null
                        loadFinished = true
                        // Unlike reloadMember, this appends to the existing list instead of
                        // clearing it; a new list, as the adapter passes over the one it shows.
                        state.members = ArrayList(state.members + users.map { user -> GroupMember(user.uid, 0, 0, false, false) })
                        state.inProgress = false
                        setMember()
                    }.failure {
                        state.inProgress = false
                        setMember()
                    }
                } else {
                    // Sends the stored cursor. The first call sends null and gets up to LIMIT
                    // members; each later call appends, so two full pages give 40.
                    messenger().loadMembers(peerId, LIMIT, nextMembers, _query.value).then { slice ->
                        if (!isInitiallyLoaded) {
                            isInitiallyLoaded = true
                        }
                        nextMembers = slice.next
                        loadFinished = nextMembers == null
                        // Builds a fresh list instead of adding in place. Observers therefore
                        // receive a different list object than the one they currently show.
                        state.members = ArrayList(state.members + slice.members)
                        state.inProgress = false
                        setMember()
                    }.failure {
                        state.inProgress = false
                        setMember()
                    }
                }
            }
        }
    }

    fun setQuery(query: String?) {
        // Cancelling the pending job means only the last query typed within 500 ms reaches
        // reloadMember.
        currentQueryJob?.cancel()
        currentQueryJob = viewModelScope.launch {
            delay(500)
            // A null or blank query is stored as null.
            _query.value = if (query.isNullOrBlank()) null else query
            reloadMember(true)
        }
    }

    /**
     * Changes the member in place and returns its index, or -1 when the uid is not loaded or the
     * state is null.
     */
    fun memberRoleChanged(uid: Int, isAdmin: Boolean, isGuest: Boolean): Int {
        _memberState.value?.let { state ->
            // Find the index of the member
            val idx = state.members.indexOfFirst { m -> m.uid == uid }

            if (idx != -1) {
                // Change its role
                state.members[idx].isAdministrator = isAdmin;
                state.members[idx].isGuest = isGuest;

                setMember()
                return idx
            }
        }

        return -1
    }

    /**
     * Removes the member in place and returns its former index, or -1 if the uid is absent.
     */
    fun deleteMember(uid: Int): Int {
        _memberState.value?.let { state ->
            // Find the index of the member
            val idx = state.members.indexOfFirst { m -> m.uid == uid }

            if (idx != -1) {
                // Remove the item
                state.members.removeAt(idx)

                setMember()
                return idx
            }
        }

        return -1
    }

    val memberState: MutableLiveData<MemberState>
        get() = _memberState

    /**
     * Re-assigning the same state object is what triggers observers. The flag is cleared unless
     * the caller passes true.
     */
    private fun setMember(isFirstInit: Boolean = false) {
        _memberState.value?.let { state ->
            state.isFirstInit = isFirstInit
            _memberState.value = state
        }
    }

    companion object {
        /**
         * Page size requested from loadMembers.
         */
        private const val LIMIT = 20
    }
}
