/*
 * Shows meeting members as one list: registered users, then guest users, then a trailing plus row
 * only when canEditMembers is true. getItemViewType maps each position to an ItemType ordinal, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder then casts the item from
 * getItem to that holder's type. Remove, add and avatar taps are forwarded to the
 * SelectableUserEvents listener. The adapter changes its own lists only through remove, which
 * applies the same users-then-guests offsets when it notifies.
 */
package im.actor.core.modules.meeting.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.meeting.storage.GuestUserModel
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterGuestMemberBinding
import im.actor.sdk.databinding.AdapterMemberBinding
import im.actor.sdk.databinding.AdapterMemberPlusBinding
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.visible
import android.view.View

/**
 * users and guestUsers are public mutable lists shared with the caller. Changes made outside
 * remove are not reported to RecyclerView by this adapter.
 */
class MeetingSelectableUsersAdapter(
    val users: MutableList<UserVM>,
    val guestUsers: MutableList<GuestUserModel>,
    private val listener: MeetingSelectableUsersAdapter.SelectableUserEvents,
    private val canEditMembers: Boolean,
    private val showNames: Boolean
) : RecyclerView.Adapter<MeetingSelectableUsersAdapter.ViewHolder<*>>() {

    enum class ItemType {
        USER,
        GUEST_USER,
        PLUS
    }

    /**
     * The plus row is bound with canEditMembers and only exists when that flag is true. A false
     * value would leave the row disabled and invisible, but it would still take space.
     */
    inner class PlusViewHolder(private val binding: AdapterMemberPlusBinding) : ViewHolder<Any>(binding.root) {

        /**
         * The generic entry point casts its argument to Boolean, so it must receive the flag,
         * never a member model.
         */
        override fun bind(model: Any) {
            bind(model as Boolean)
        }

        fun bind(model: Boolean) {
            with(binding.root) {
                isEnabled = model
                setOnClickListener {
                    listener.addMember()
                }
                if (model) {
                    visible()
                } else {
                    invisible()
                }
            }
        }
    }

    inner class UserViewHolder(private val binding: AdapterMemberBinding) : ViewHolder<UserVM>(binding.root) {
        init {
            binding.root.background = ActorStyle.tintDrawable(
                R.drawable.rounded_32dp_bg,
                ActorStyle.getBackgroundVariantColor(binding.root.context),
                binding.root.context
            )
            binding.avatar.init(Screen.dp(32f), 16f)

            // Without edit rights the remove button is gone. The name's margins are therefore
            // reset to 4dp and 8dp on its sides instead of leaving room for the button.
            if (!canEditMembers) {
                LayoutUtil.setMargin(
                    binding.name.layoutParams as ViewGroup.MarginLayoutParams,
                    Screen.dp(4f), 0, Screen.dp(8f), 0
                )
            }
        }

        override fun bind(model: UserVM) {
            // Holders are recycled, so the avatar is unbound first in case it is still bound to an
            // earlier user.
            binding.avatar.unbind()
            binding.avatar.bind(model)
            binding.avatar.setOnClickListener {
                listener.onAvatarClick(model)
            }
            binding.name.apply {
                if (showNames) {
                    text = model.completeName.get()
                    visible()
                } else {
                    gone()
                }
            }
            binding.remove.apply {
                if (this@MeetingSelectableUsersAdapter.canEditMembers) {
                    visible()
                } else {
                    gone()
                }
            }
            // The listener receives the UserVM itself, which the caller can pass back to
            // remove(Any) to drop the row.
            binding.remove.setOnClickListener {
                listener.onRemoveClick(model)
            }
        }
    }

    inner class GuestUserViewHolder(private val binding: AdapterGuestMemberBinding) :
        ViewHolder<GuestUserModel>(binding.root) {

        init {
            binding.root.background = ActorStyle.tintDrawable(
                R.drawable.rounded_32dp_bg,
                ActorStyle.getBackgroundVariantColor(binding.root.context),
                binding.root.context
            )
            if (!canEditMembers) {
                LayoutUtil.setMargin(
                    binding.guestUserNameTV.layoutParams as ViewGroup.MarginLayoutParams,
                    Screen.dp(4f), 0, Screen.dp(8f), 0
                )
            }
        }

        /**
         * Guests have no avatar, so only the name and the remove icon are bound. Name visibility
         * follows showNames, as it does for users.
         */
        override fun bind(model: GuestUserModel) {
            binding.guestUserNameTV.apply {
                if (showNames) {
                    text = model.name
                    visible()
                } else {
                    gone()
                }
            }
            binding.guestUserRemoveIV.apply {
                if (canEditMembers) {
                    visible()
                } else {
                    gone()
                }
            }
            binding.guestUserRemoveIV.setOnClickListener {
                listener.onRemoveClick(model)
            }
        }
    }

    // Registered users come first, followed by guest users
    private fun getItem(position: Int): Any {
        // For example, with 2 users and 1 guest, position 2 maps to guestUsers[0]. The plus row's
        // position must never reach this method; getItemViewType checks for it first, and
        // onBindViewHolder does not call getItem for a PlusViewHolder.
        if (position >= users.size) {
            return this.guestUsers[position - users.size]
        }
        return this.users[position]
    }

    /**
     * Dispatches on runtime type to the private overloads. Any other type, or a model that is not
     * in its list, leaves the adapter unchanged.
     */
    fun remove(model: Any) {
        when (model) {
            is UserVM -> remove(model)
            is GuestUserModel -> remove(model)
        }
    }

    private fun remove(userVM: UserVM) {
        val index = users.indexOf(userVM)
        if (index != -1) {
            this.users.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    private fun remove(guestUser: GuestUserModel) {
        val index = guestUsers.indexOf(guestUser)
        if (index != -1) {
            guestUsers.removeAt(index)
            // Guest rows sit after all users, so their positions are offset by users.size. With 2
            // users, removing guestUsers[0] notifies position 2.
            notifyItemRemoved(users.size + index)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The plus row is always last. With 2 users and 1 guest, itemCount is 4, so position 3 is
        // PLUS and positions 0 to 2 fall through to getItem.
        if (canEditMembers && position == itemCount - 1) {
            return ItemType.PLUS.ordinal
        }
        val user = getItem(position)
        if (user is UserVM) {
            return ItemType.USER.ordinal
        } else if (user is GuestUserModel) {
            return ItemType.GUEST_USER.ordinal
        }
        // Reached only if getItem returns something other than a UserVM or a GuestUserModel.
        throw Exception("Invalid User Type")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {
        // viewType values are the same ItemType ordinals that getItemViewType returns. The two
        // methods stay in step as long as both compare against ordinal.
        when (viewType) {
            ItemType.USER.ordinal -> {
                val binding = AdapterMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return UserViewHolder(binding)
            }

            ItemType.GUEST_USER.ordinal -> {
                val binding = AdapterGuestMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return GuestUserViewHolder(binding)
            }

            ItemType.PLUS.ordinal -> {
                val binding = AdapterMemberPlusBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return PlusViewHolder(binding)
            }

            else -> throw Exception("Invalid User Type")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder<*>, position: Int) {
        // Each holder type is matched to the item type getItemViewType chose for the same
        // position, so these casts line up with what getItem returns.
        if (holder is UserViewHolder) {
            holder.bind(getItem(position) as UserVM)
        } else if (holder is GuestUserViewHolder) {
            holder.bind(getItem(position) as GuestUserModel)
        } else if (holder is PlusViewHolder) {
            holder.bind(this.canEditMembers)
        }
    }

    /**
     * Counts members only and leaves out the plus row that getItemCount adds.
     */
    fun getUserCount(): Int {
        return users.size + guestUsers.size
    }

    override fun getItemCount(): Int {
        return if (canEditMembers) users.size + guestUsers.size + 1 else users.size + guestUsers.size
    }

    /**
     * onRemoveClick receives either a UserVM or a GuestUserModel, the same two types that
     * remove(Any) handles.
     */
    interface SelectableUserEvents {
        fun onRemoveClick(user: Any)
        fun addMember()
        fun onAvatarClick(user: UserVM)
    }

    /**
     * This shared generic base lets onCreateViewHolder return any of the three holders through one
     * declared type.
     */
    abstract class ViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(model: T)
    }
}
