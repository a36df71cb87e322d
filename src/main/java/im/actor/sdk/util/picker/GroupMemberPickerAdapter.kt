/*
 * Shows a group's members as a paged, selectable list in a RecyclerView and reports how many user
 * ids are selected to a caller-supplied lambda. Pages come from the messenger's loadMembers call,
 * which takes an opaque cursor. initLoad resets paging and fetches the first page, and binding a
 * row near the end of the list fetches the next one. The loadInProgress and loadedToEnd flags keep
 * requests from overlapping or running past the end. Row holders share the selection list with the
 * adapter and edit it from their check boxes.
 */
package im.actor.sdk.util.picker

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.GroupMember
import im.actor.core.entity.Peer
import im.actor.core.util.StringUtil
import im.actor.runtime.Runtime
import im.actor.runtime.promise.Promise
import im.actor.runtime.promise.PromiseResolver
import im.actor.sdk.R
import im.actor.sdk.databinding.GroupMemberPickerAdapterBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class GroupMemberPickerAdapter(
    private val groupId: Int,
    private var ownerId: Int?,
    private val filterMine: Boolean = false,
    private var onSelectionSizeChanged: (Int) -> Unit
) : RecyclerView.Adapter<GroupMemberPickerAdapter.MemberPickerViewHolder>() {
    /**
     * With LOAD_GAP 10 and 30 members loaded, binding any position from 20 to 29 asks for the next
     * page of up to LIMIT members.
     */
    private val LOAD_GAP = 10
    private val LIMIT = 20
    private val members = ArrayList<GroupMember>()
    private var callback: LoadingCallback? = null
    private var loadInProgress = false
    var loadedToEnd = false
    /**
     * This is the cursor returned with the previous page. Null asks for the first page, and a null
     * cursor in a reply marks the end.
     */
    private var nextMembers: ByteArray? = null
    /**
     * The live selection list, not a copy.
     */
    var selection: ArrayList<Int> = ArrayList()
        set(value) {
            // The setter stores a copy, so the caller's list and the adapter's selection don't
            // affect each other afterwards.
            field = ArrayList(value)
        }

    private val item: (Int) -> GroupMember = { pos -> members[pos] }

    override fun getItemCount(): Int = members.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberPickerViewHolder {
        val binding = GroupMemberPickerAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MemberPickerViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MemberPickerViewHolder, position: Int) {
        holder.bind(item(position))
        // This can fire on many binds in a row, but loadMore returns at once while a load is
        // running or after the end, so only one request is in flight.
        if (position >= itemCount - LOAD_GAP) {
            loadMore()
        }
    }

    /**
     * With loadAll set, each finished page starts the next one until the cursor is null, and then
     * loadAllCallBack runs. A failure on any page stops the chain and passes the exception to
     * loadAllFailure.
     */
    private fun loadMore(loadAll: Boolean = false, loadAllCallBack: (() -> Unit)? = null, loadAllFailure: ((Exception) -> Unit)? = null) {
        if (loadInProgress || loadedToEnd) {
            return
        }
        // The flag is set before the request so that binds during the network call can't start a
        // second one.
        loadInProgress = true
        callback?.onLoading()
        // The page comes on the network's thread; the list changes on the main thread.
        ActorSDKMessenger.messenger().loadMembers(groupId, LIMIT, nextMembers, null).then { membersSlice -> Runtime.postToMainThread {
            callback?.onLoaded()
            nextMembers = membersSlice.next
            loadedToEnd = nextMembers == null
            loadInProgress = false
            setMembers(membersSlice.members, isReset = false, isSort = false)
            if (loadedToEnd) {
                callback?.onLoadedToEnd()
                if (loadAll) loadAllCallBack?.invoke()
            } else {
                // loadInProgress was already cleared above, so this chained call passes the guard.
                if (loadAll) loadMore(true, loadAllCallBack, loadAllFailure)
            }
        } }.failure { e -> Runtime.postToMainThread {
            // nextMembers is left unchanged on failure, so a later bind retries the same page.
            loadInProgress = false
            callback?.onLoaded()
            loadAllFailure?.invoke(e)
        } }
    }

    /**
     * Adds a page to the list and redraws every row, clearing the list first when isReset is set.
     * With isSort, the page is ordered with administrators first and then by complete name.
     * Without it, and with filterMine set, the current user's own entry is dropped.
     */
    private fun setMembers(
        members: Collection<GroupMember>,
        isReset: Boolean = true,
        isSort: Boolean = true
    ) {
        if (isReset) {
            this.members.clear()
        }
        if (isSort) {
            // The sort orders only the incoming page, not pages already held in members.
            this.members.addAll(members.sortedWith { a, b ->
                // admin first
                if (a.isAdministrator && !b.isAdministrator) {
                    return@sortedWith -1
                }
                if (b.isAdministrator && !a.isAdministrator) {
                    return@sortedWith 1
                }

                // by name
                return@sortedWith users()[a.uid].completeName.get()
                    .compareTo(users()[b.uid].completeName.get())

            })
        } else if (filterMine) {
            // filterMine takes effect only in this unsorted branch.
            this.members.addAll(members.filter { it.uid != myUid() })
        } else {
            this.members.addAll(members)
        }
        notifyDataSetChanged()
    }

    fun initLoad(callback: LoadingCallback?) {
        this.callback = callback
        loadedToEnd = false
        loadInProgress = false
        nextMembers = null
        // Reset the flags and the paging cursor so the following loadMore starts from the first
        // page and is not blocked by an earlier finished or running load.
        members.clear()
        notifyDataSetChanged()
        loadMore()
    }

    fun setSelection(selection: List<Int>?) {
        this.selection = if (selection != null) ArrayList(selection) else ArrayList()
    }

    /**
     * The promise resolves only after every page is loaded, so that members not yet fetched are
     * also selected. The selection then holds exactly the loaded uids.
     */
    fun selectAll(): Promise<Unit> = Promise<Unit> { promiseResolver ->
        if (!loadedToEnd) {
            loadMore(true, selectAllCallback(promiseResolver), promiseResolver::error)
        } else {
            selection.clear()
            selection.addAll(members.map { it.uid })
            promiseResolver.result(null)
            onSelectionSizeChanged(selection.size)
            notifyDataSetChanged()
        }
    }

    /**
     * This closure runs after the last page arrives and repeats the loaded-list branch of
     * selectAll.
     */
    private fun selectAllCallback(promiseResolver: PromiseResolver<Unit>): (() -> Unit)? {
        return {
            selection.clear()
            selection.addAll(members.map { it.uid })
            promiseResolver.result(null)
            onSelectionSizeChanged(selection.size)
            notifyDataSetChanged()
        }
    }

    fun unSelectAll() {
        selection.clear()
        onSelectionSizeChanged(selection.size)
        notifyDataSetChanged()
    }

    interface LoadingCallback {
        fun onLoading()
        fun onLoaded()
        fun onLoadedToEnd()
    }

    /**
     * The holder is an inner class so it can read the adapter's selection, ownerId, groupId and
     * size callback.
     */
    inner class MemberPickerViewHolder(
        private val groupMemberPickerAdapterBinding: GroupMemberPickerAdapterBinding
    ) : RecyclerView.ViewHolder(groupMemberPickerAdapterBinding.root) {

        private val owner: Drawable
        private val administrator: Drawable
        private val guest: Drawable

        init {
            groupMemberPickerAdapterBinding.avatar.init(Screen.dp(32f), 16f)
            val selected = groupMemberPickerAdapterBinding.selected
            selected.visible()
            // A click anywhere on the row toggles the check box, which triggers the listener
            // attached in bind.
            groupMemberPickerAdapterBinding.root.setOnClickListener {
                selected.toggle()
            }
            val context = groupMemberPickerAdapterBinding.root.context
            // mutate gives each holder its own drawable state, so tinting doesn't spread to other
            // users of the resource. Owner and administrator use the same icon and differ only in
            // tint.
            owner = AppCompatResources.getDrawable(context, R.drawable.ic_star_circle)!!.mutate()
            DrawableCompat.setTint(owner, ContextCompat.getColor(context, R.color.md_grey_600))
            administrator =
                AppCompatResources.getDrawable(context, R.drawable.ic_star_circle)!!.mutate()
            DrawableCompat.setTint(administrator, ContextCompat.getColor(context, R.color.md_grey_400))
            guest = AppCompatResources.getDrawable(context, R.drawable.ic_lock)!!.mutate()
            DrawableCompat.setTint(guest, ContextCompat.getColor(context, R.color.md_grey_400))
        }

        fun bind(data: GroupMember) {
            // selection
            val selected = groupMemberPickerAdapterBinding.selected
            // A recycled holder still carries the previous member's listener. Clearing it before
            // setting isChecked stops that listener from editing the selection for the wrong uid.
            selected.setOnCheckedChangeListener(null)
            selected.isChecked = selection.contains(data.uid)
            selected.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The contains checks keep duplicates out and report the size only when it
                    // actually changes.
                    if (!selection.contains(data.uid)) {
                        selection.add(data.uid)
                        onSelectionSizeChanged(selection.size)
                    }
                } else {
                    if (selection.contains(data.uid)) {
                        selection.remove(data.uid)
                        onSelectionSizeChanged(selection.size)
                    }
                }
            }

            //
            // Avatar
            //
            val user = users()[data.uid]
            groupMemberPickerAdapterBinding.avatar.unbind()
            groupMemberPickerAdapterBinding.avatar.bind(user)

            //
            // Title
            //
            groupMemberPickerAdapterBinding.name.text = user?.completeName?.get()

            //
            // Badge
            //
            val adminFlag = groupMemberPickerAdapterBinding.adminFlag
            // Only one badge is shown, with owner taking precedence over administrator and
            // administrator over guest. For example, an owner who is also an administrator gets
            // the darker owner tint.
            if (ownerId != null && ownerId == data.uid) {
                adminFlag.setImageDrawable(owner)
                adminFlag.visible()
            } else if (data.isAdministrator) {
                adminFlag.setImageDrawable(administrator)
                adminFlag.visible()
            } else if (data.isGuest) {
                adminFlag.setImageDrawable(guest)
                adminFlag.visible()
            } else {
                adminFlag.gone()
            }
            // Without a user record there is no id to look up a position with, so the position
            // label is not touched.
            user ?: return
            val peer = Peer.group(groupId)
            val pos = ActorSDKMessenger.messenger().networkModule.getMemberPosition(peer, user.id)
            val posFlag = groupMemberPickerAdapterBinding.posFlag
            // The position label shows only when the lookup returns a non-empty string.
            if (!StringUtil.isNullOrEmpty(pos)) {
                posFlag.text = pos
                posFlag.visible()
            } else {
                posFlag.gone()
            }
        }
    }
}
