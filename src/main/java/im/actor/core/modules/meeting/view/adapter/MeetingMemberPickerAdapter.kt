/*
 * Shows a pickable list for a meeting: guest entries first, then group members, with checked ids
 * kept in two selection lists. Members come from the messenger's loadMembers one page at a time.
 * Binding a row near the end of the members calls loadMore, which adds the page on the main thread
 * and reports progress through LoadingCallback. initLoad must run first to set the callback and
 * reset paging, while setGuestUsers replaces the guest rows on its own. selectAll loads every page
 * that is left before selecting, and each checkbox change reports the combined selection count
 * through onSelectionSizeChanged.
 */
package im.actor.core.modules.meeting.view.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.GroupMember
import im.actor.core.entity.Peer
import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.runtime.promise.Promise
import im.actor.runtime.Runtime
import im.actor.sdk.R
import im.actor.sdk.databinding.GroupMemberPickerAdapterBinding
import im.actor.sdk.databinding.MeetingGuestUserPickerAdapterItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import im.actor.sdk.util.Screen
import im.actor.sdk.view.avatar.AvatarView

/**
 * ownerId picks the one member row that shows the owner star, and onSelectionSizeChanged receives
 * the number of checked members plus checked guests.
 */
class MeetingMemberPickerAdapter(
        private val peer: Peer,
        private var ownerId: Int?,
        private var onSelectionSizeChanged: (Int) -> Unit
) : RecyclerView.Adapter<MeetingMemberPickerAdapter.ViewHolder<*>>() {
    /**
     * Members in arrival order; their adapter positions start right after the guest block.
     */
    private val users = ArrayList<GroupMember>()
    /**
     * Guests take adapter positions 0 to guestUsers.size - 1.
     */
    private var guestUsers = ArrayList<GuestUserModel>()
    private var callback: LoadingCallback? = null
    /**
     * How many members from the end of the loaded list a bound row may be before the next page is
     * requested.
     */
    private val LOAD_GAP = 10
    /**
     * Page size passed to loadMembers.
     */
    private val LIMIT = 20
    private var loadInProgress = false
    var loadedToEnd: Boolean = false
    /**
     * Paging cursor from the last page; null before the first request and again once the last page
     * has arrived, which is how loadedToEnd is set.
     */
    private var nextMembers: ByteArray? = null
    /**
     * A load-all callback saved when it could not chain right away, either because a page was
     * already loading or because the request failed; it runs after the next successful page.
     */
    private var pendingLoadAllCallBack: (() -> Unit)? = null
    /**
     * Checked member uids; guests are tracked separately by randomId below.
     */
    var selectionUsers: ArrayList<Int> = ArrayList()
    var selectionGuestUsers: ArrayList<Long> = ArrayList()


    override fun getItemCount(): Int = users.size + guestUsers.size

    /**
     * With 3 guests, position 2 is guestUsers[2] and position 3 is users[0].
     */
    private fun getItem(position: Int): Any = if (position < guestUsers.size) {
        guestUsers[position]
    } else {
        users[position - guestUsers.size]
    }

    /**
     * The ordinals returned here are the viewType values that onCreateViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is GroupMember -> {
                UserType.USER.ordinal
            }
            is GuestUserModel -> {
                UserType.GUEST.ordinal
            }
            else -> {
                throw Exception("Invalid User Type")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {

        return when (viewType) {
            UserType.USER.ordinal -> {
                val binding: GroupMemberPickerAdapterBinding = GroupMemberPickerAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                UserViewHolder(binding)
            }
            UserType.GUEST.ordinal -> {
                val binding: MeetingGuestUserPickerAdapterItemBinding = MeetingGuestUserPickerAdapterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                GuestUserViewHolder(binding)
            }
            else -> {
                throw (Exception("Invalid User Type"))
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder<*>, position: Int) {
        if (holder is UserViewHolder) {
            holder.bind(getItem(position) as GroupMember)
        } else if (holder is GuestUserViewHolder) {
            holder.bind(getItem(position) as GuestUserModel)
        }
        // Member-relative index compared with the member count. With 5 guests and 20 members
        // (itemCount 25), binding position 15 or later calls loadMore.
        if (position - guestUsers.size >= users.size - LOAD_GAP) {
            loadMore()
        }
    }

    enum class UserType {
        USER, GUEST
    }


    /**
     * With loadAll set, each page that still has a cursor calls loadMore(true) again, until the
     * cursor is null and loadAllCallBack runs.
     */
    private fun loadMore(loadAll: Boolean = false, loadAllCallBack: (() -> Unit)? = null) {
        // Drops calls while a page is in flight or after the last page, so fast scrolling cannot
        // start parallel requests; a load-all request made meanwhile is kept until that page arrives.
        if (loadInProgress && loadAll) {
            // Only the most recent load-all callback is kept; an earlier pending one is replaced.
            pendingLoadAllCallBack = loadAllCallBack
        }
        if (!loadInProgress && !loadedToEnd) {
            loadInProgress = true
            callback?.onLoading()
            ActorSDKMessenger.messenger().let {
                it.loadMembers(peer.peerId, LIMIT, nextMembers, null).then { v ->
                    // The page comes on the network's thread; the rows change on the main thread.
                    Runtime.postToMainThread {
                        callback?.onLoaded()
                        nextMembers = v.next
                        loadedToEnd = nextMembers == null
                        // Cleared before the chained call further down, or that call would be
                        // dropped by the in-progress guard.
                        loadInProgress = false
                        setUsers(v.members, clear = false, sort = false)
                        // The pending callback is cleared before it is invoked, so it runs once
                        // even if it starts another load.
                        pendingLoadAllCallBack?.let {
                            pendingLoadAllCallBack = null
                            it()
                        }
                        if (loadedToEnd) {
                            callback?.onLoadedToEnd()
                            if (loadAll && loadAllCallBack != null) {
                                loadAllCallBack()
                            }
                        } else {
                            if (loadAll) {
                                loadMore(true, loadAllCallBack)
                            }
                        }
                    }
                }.failure {
                    // Failure keeps nextMembers, so the next bind or call asks for the same page
                    // again.
                    Runtime.postToMainThread {
                        callback?.onLoaded()
                        loadInProgress = false
                        if (loadAll) {
                            pendingLoadAllCallBack = loadAllCallBack
                        }
                    }
                }
            }
        }
    }

    /**
     * Full replacement with administrators first, then by name.
     */
    private fun setUsers(members: Collection<GroupMember>) {
        setUsers(members, clear = true, sort = true)
    }

    /**
     * clear drops all current member rows first; sort orders administrators before others, then by
     * complete name.
     */
    private fun setUsers(members: Collection<GroupMember>, clear: Boolean, sort: Boolean) {

        if (clear) {
            val oldSize = users.size
            users.clear()
            notifyItemRangeRemoved(users.size, oldSize)
        }
        if (sort) {
            // An administrator against a non-administrator gives -1, so administrators come first;
            // two of the same kind are ordered by name.
            users.addAll(members.sortedWith { lhs: GroupMember, rhs: GroupMember ->
                if (lhs.isAdministrator && !rhs.isAdministrator) {
                    return@sortedWith -1
                }
                if (rhs.isAdministrator && !lhs.isAdministrator) {
                    return@sortedWith 1
                }
                // Names come from the users() value models, and String.compareTo is
                // case-sensitive, so capital letters sort before lowercase.
                val lhsn = users().get(lhs.uid).getCompleteName().get()
                val rhsn = users().get(rhs.uid).getCompleteName().get()
                lhsn.compareTo(rhsn)
            })
        } else {
            users.addAll(members)
        }
        if (clear) {
            notifyItemRangeInserted(guestUsers.size, members.size)
        } else {
            // itemCount already includes the new members: with 5 guests and 20 members plus 20 new
            // ones, itemCount is 45, so the insert starts at 25 and covers 20 rows.
            notifyItemRangeInserted(itemCount - members.size, members.size)
        }
    }

    /**
     * Replaces the whole guest block at the top, shifting member rows; the guest selections are
     * kept.
     */
    fun setGuestUsers(guestUsers: List<GuestUserModel>) {
        val sizeBeforeInsert: Int = this.guestUsers.size
        this.guestUsers.clear()
        notifyItemRangeRemoved(0, sizeBeforeInsert)
        this.guestUsers.addAll(guestUsers)

        notifyItemRangeInserted(0, guestUsers.size)
    }

    /**
     * Resets paging and clears member rows but keeps guests and both selection lists, then
     * requests the first page.
     */
    fun initLoad(callback: LoadingCallback) {
        this.callback = callback
        loadedToEnd = false
        loadInProgress = false
        nextMembers = null
        val oldSize = users.size
        users.clear()
        // Member rows start after the guests, so the removed range starts at guestUsers.size.
        notifyItemRangeRemoved(guestUsers.size, oldSize)
        loadMore()
    }

    /**
     * Base holder typed by the model each subclass binds.
     */
    abstract class ViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(model: T)
    }

    inner class UserViewHolder(
            private val binding: GroupMemberPickerAdapterBinding
    ) : ViewHolder<GroupMember>(binding.root) {
        /**
         * The flag drawables are made once per holder and mutated so their tint does not change
         * other users of the same drawable.
         */
        private var avatarView: AvatarView? = null
        private var owner: Drawable? = null
        private var administrator: Drawable? = null
        private var guest: Drawable? = null


        init {
            avatarView = binding.avatar
            avatarView?.init(Screen.dp(32f), 16f)
            val cb = binding.selected
            visible(cb)
            // A row tap toggles the checkbox, which goes through the listener that bind installs.
            itemView.setOnClickListener { cb.toggle() }

            owner = AppCompatResources.getDrawable(itemView.context, R.drawable.ic_star_circle)!!.mutate()
            DrawableCompat.setTint(owner!!, ContextCompat.getColor(itemView.context, R.color.md_grey_600))
            administrator = AppCompatResources.getDrawable(itemView.context, R.drawable.ic_star_circle)!!.mutate()
            DrawableCompat.setTint(administrator!!, ContextCompat.getColor(itemView.context, R.color.md_grey_400))
            guest = AppCompatResources.getDrawable(itemView.context, R.drawable.ic_lock)!!.mutate()
            DrawableCompat.setTint(guest!!, ContextCompat.getColor(itemView.context, R.color.md_grey_400))
        }

        override fun bind(model: GroupMember) {
            val cb = binding.selected
            // The old listener is detached before isChecked is restored, so rebinding a recycled
            // row cannot add or remove ids.
            cb.setOnCheckedChangeListener(null)
            cb.isChecked = selectionUsers.contains(model.uid)
            cb.setOnCheckedChangeListener { _, b ->
                if (b) {
                    // The contains checks keep ids unique and report a count only when it really
                    // changes.
                    if (!selectionUsers.contains(model.uid)) {
                        selectionUsers.add(model.uid)
                        onSelectionSizeChanged(selectionUsers.size + selectionGuestUsers.size)
                    }
                } else {
                    if (selectionUsers.contains(model.uid)) {
                        selectionUsers.remove(model.uid)
                        onSelectionSizeChanged(selectionUsers.size + selectionGuestUsers.size)
                    }
                }
            }
            val vm = users().get(model.getUid())

            // Unbinding first stops a recycled avatar from keeping the previous user.
            avatarView?.unbind()
            avatarView?.bind(vm)

            binding.name.text = vm?.completeName?.get()


            val adminFlag = binding.adminFlag
            // Flag priority is owner, then administrator, then guest; otherwise the flag is
            // hidden.
            if (ownerId != null && ownerId == model.uid) {
                adminFlag.setImageDrawable(owner)
                visible(adminFlag)
            } else if (model.isAdministrator) {
                adminFlag.setImageDrawable(administrator)
                visible(adminFlag)
            } else if(model.isGuest) {
                adminFlag.setImageDrawable(guest)
                visible(adminFlag)
            } else {
                gone(adminFlag)
            }
            if (vm != null) {
                // Position text comes from the network module for this peer and user, and is shown
                // only when it is not empty.
                val position = messenger().networkModule.getMemberPosition(peer, vm.id)
                val posFlag = binding.posFlag
                if (position != null && position.isNotEmpty()) {
                    posFlag.text = position
                    visible(posFlag)
                } else {
                    gone(posFlag)
                }
            }

        }
    }

    inner class GuestUserViewHolder(
            private val binding: MeetingGuestUserPickerAdapterItemBinding
    ) : ViewHolder<GuestUserModel>(binding.root) {

        init {
            binding.root.setOnClickListener {
                binding.guestUserItemCB.toggle()
            }
        }

        /**
         * Same detach, restore and reattach order as member rows, keyed by the guest's randomId.
         */
        override fun bind(model: GuestUserModel) {
            binding.guestUserItemCB.setOnCheckedChangeListener(null)
            binding.guestUserItemCB.isChecked = selectionGuestUsers.contains(model.randomId)
            binding.guestUserItemCB.setOnCheckedChangeListener { _, b ->
                if (b) {
                    if (!selectionGuestUsers.contains(model.randomId)) {
                        selectionGuestUsers.add(model.randomId)
                        onSelectionSizeChanged(selectionUsers.size + selectionGuestUsers.size)
                    }
                } else {
                    if (selectionGuestUsers.contains(model.randomId)) {
                        selectionGuestUsers.remove(model.randomId)
                        onSelectionSizeChanged(selectionUsers.size + selectionGuestUsers.size)
                    }
                }
            }
            binding.guestUserNameTV.text = model.name
        }

    }

    /**
     * Resolves only after the last page has loaded, then replaces both selections with every
     * loaded id instead of merging.
     */
    fun selectAll(): Promise<Unit> = Promise<Unit> { resolver ->
        if (!loadedToEnd) {
            // Load every remaining page first, then select again
            loadMore(true) {
                // The callback runs selectAll again, which either selects everything or starts
                // another load-all if pages are still missing.
                selectAll().pipeTo(resolver)
            }
        } else {
            selectionUsers.clear()
            selectionGuestUsers.clear()
            selectionUsers.addAll(users.map {
                it.uid
            })
            selectionGuestUsers.addAll(guestUsers.map {
                it.randomId
            })
            // Resolved before the count callback and the redraw that shows all boxes checked.
            resolver.result(null)
            onSelectionSizeChanged(selectionUsers.size + selectionGuestUsers.size)
            notifyDataSetChanged()
        }

    }

    /**
     * Reports zero directly; notifyDataSetChanged rebinds every row, and bind's detached listener
     * keeps unchecking from firing the callback.
     */
    fun unSelectAll() {
        selectionUsers.clear()
        selectionGuestUsers.clear()
        onSelectionSizeChanged(0)
        notifyDataSetChanged()
    }

    /**
     * onLoading comes before each request, onLoaded after each success or failure, and
     * onLoadedToEnd after the last page.
     */
    interface LoadingCallback {
        fun onLoading()

        fun onLoaded()

        fun onLoadedToEnd()
    }
}
