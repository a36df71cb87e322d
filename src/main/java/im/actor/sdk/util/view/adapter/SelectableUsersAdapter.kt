/*
 * Positions below users.size show users. With canEditMembers, one more position shows the plus
 * chip. The holder for each kind wires its clicks to the SelectableUserEvents listener. users is
 * read on every bind, so callers that change it must send the usual notify calls.
 */
package im.actor.sdk.util.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.AdapterMemberBinding
import im.actor.sdk.databinding.AdapterMemberPlusBinding
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

/**
 * Chips of users, with their names when showNames is set; with canEditMembers each has a remove
 * mark and a last plus chip adds a member.
 */
class SelectableUsersAdapter(
    val users: MutableList<UserVM>,
    private val listener: SelectableUserEvents,
    private val canEditMembers: Boolean,
    private val showNames: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SelectableUserEvents {
        fun onRemoveClick(userVM: UserVM)
        fun addMember()
        fun onAvatarClick(userVM: UserVM)
    }

    /**
     * Three users with editing give four items, the last being the plus chip.
     */
    override fun getItemCount() = if (canEditMembers) users.size + 1 else users.size

    override fun getItemViewType(position: Int) = if (position < users.size) USER else PLUS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == PLUS) {
            val binding = AdapterMemberPlusBinding.inflate(inflater, parent, false)
            // The plus chip carries no data, so its click is set once here and it is never bound.
            binding.root.setOnClickListener { listener.addMember() }
            return object : RecyclerView.ViewHolder(binding.root) {}
        }
        val binding = AdapterMemberBinding.inflate(inflater, parent, false)
        // Each user chip gets the rounded background tinted with the theme's variant background
        // colour.
        binding.root.background = ActorStyle.tintDrawable(
            R.drawable.rounded_32dp_bg, ActorStyle.getBackgroundVariantColor(parent.context), parent.context
        )
        binding.avatar.init(Screen.dp(32f), 16f)
        return UserViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserViewHolder) holder.bind(users[position])
    }

    private inner class UserViewHolder(private val binding: AdapterMemberBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(user: UserVM) {
            // Holders are recycled, so the avatar drops its previous user before taking the new
            // one.
            binding.avatar.unbind()
            binding.avatar.bind(user)
            // Click handlers are set on every bind, so they capture the user now shown and not one
            // from an earlier use of the holder.
            binding.avatar.setOnClickListener { listener.onAvatarClick(user) }
            if (showNames) {
                binding.name.text = user.completeName.get()
                binding.name.visible()
            } else {
                binding.name.gone()
            }
            if (canEditMembers) binding.remove.visible() else binding.remove.gone()
            binding.remove.setOnClickListener { listener.onRemoveClick(user) }
        }
    }

    private companion object {
        const val USER = 0
        const val PLUS = 1
    }
}
