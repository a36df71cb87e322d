/*
 * Shows a group's members in a RecyclerView, one row per GroupMember, with avatar, name, online
 * status, verified badge, role icon and position label. ListAdapter diffs each submitted list with
 * DiffCallback, and each MemberViewHolder fills its row from the member's user model, subscribing
 * through one ActorBinder that all rows share. The adapter keeps the owner uid itself: it is read
 * once at construction and replaced only through changeOwnerId, which redraws the old and new
 * owner rows. Both click listeners must be set before any row is tapped, and dispose releases the
 * subscriptions made by every row.
 */
package im.actor.sdk.controllers.group.view

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.GroupMember
import im.actor.core.entity.Peer
import im.actor.core.util.StringUtil
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.ActorBinder
import im.actor.sdk.databinding.FragmentGroupItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen

class MembersRVAdapter(private val peer: Peer, private val groupVM: GroupVM) :
    ListAdapter<GroupMember, MembersRVAdapter.MemberViewHolder>(DiffCallback()) {

    /**
     * These are lateinit, so a tap or long press before setClickListener or setLongClickListener
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var clickListener: (GroupMember) -> Unit
    private lateinit var longClickListener: (GroupMember) -> Boolean

    /**
     * Shared by all holders, so one unbindAll in dispose covers every row.
     */
    private val binder = ActorBinder()
    /**
     * Snapshot of the group's owner at construction; later owner changes reach the rows only
     * through changeOwnerId.
     */
    private var ownerId: Int? = groupVM.ownerId.get()

    inner class MemberViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
        // Kept per holder so a recycled row can drop the previous member's subscriptions before it
        // binds a new member.
        private var onlineBinding: ActorBinder.Binding? = null
        private var adminFlagBinding: Array<ActorBinder.Binding?> = arrayOf()
        val binding: FragmentGroupItemBinding = FragmentGroupItemBinding.bind(itemView)
        private val owner: Drawable
        private val administrator: Drawable
        private val guest: Drawable

        // The three role drawables are tinted once per holder rather than on every bind.
        init {
            val ctx = itemView.context
            binding.avatar.init(Screen.dp(42f), 18f)

            owner = ActorStyle.tintDrawable(
                R.drawable.ic_star_circle,
                ActorStyle.getPrimaryColor(ctx),
                ctx
            )
            administrator = ActorStyle.tintDrawableColorRes(
                R.drawable.ic_star_circle,
                R.color.md_grey_400,
                ctx
            )
            guest =
                ActorStyle.tintDrawableColorRes(R.drawable.ic_lock, R.color.md_grey_400, ctx)

            binding.online.typeface = Fonts.light()
        }
        fun bind(data: GroupMember) {
            val vm = ActorSDKMessenger.users()[data.uid]
            ActorSDK.sharedActor().messenger.onUserVisible(data.uid)
            // Releasing the old subscription first stops the previous member's online status from
            // writing into this recycled row.
            onlineBinding?.unbind()
            onlineBinding = null
            onlineBinding = binder.bindOnline(binding.online, vm)
            binding.avatar.unbind()
            binding.avatar.bind(vm)
            binding.name.text = vm?.completeName?.get()
            val icon = ActorStyle.tintDrawable(
                R.drawable.ic_verified,
                ActorStyle.getPrimaryColor(itemView.context), itemView.context
            )
            // The verified badge goes on the leading side of the name
            if (LayoutUtil.isRTL()) {
                binding.name.setCompoundDrawablesWithIntrinsicBounds(
                    if (vm?.isVerified?.get() ?: false) icon else null,
                    null,
                    null,
                    null
                )
            } else {
                binding.name.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    if (vm?.isVerified?.get() ?: false) icon else null,
                    null
                )
            }

            // The role icon subscriptions from the previous bind are released here for the same
            // reason.
            for (b in adminFlagBinding) {
                b?.unbind()
            }
            adminFlagBinding = binder.bindDisposable(
                groupVM.isCanViewAdmins,
                groupVM.isCanEditAdmins
            ) { canViewAdmin, canEditAdmin ->
                val isAllowedViewAdmins = canViewAdmin || canEditAdmin
                // Owner wins over administrator, and the guest lock shows even when admins are
                // hidden. Example: ownerId 7, member uid 7 who is also an administrator,
                // canViewAdmin false and canEditAdmin true, so the owner star is shown.
                if (ownerId != null && (ownerId == data.uid) && isAllowedViewAdmins) {
                    binding.adminFlag.setImageDrawable(owner)
                    binding.adminFlag.visibility = View.VISIBLE
                } else if (data.isAdministrator && isAllowedViewAdmins) {
                    binding.adminFlag.setImageDrawable(administrator)
                    binding.adminFlag.visibility = View.VISIBLE
                } else if (data.isGuest) {
                    binding.adminFlag.setImageDrawable(guest)
                    binding.adminFlag.visibility = View.VISIBLE
                } else {
                    binding.adminFlag.visibility = View.GONE
                }
            }
            // The position label is looked up per peer and user, and a null or empty result hides
            // the label.
            val memberPosition = ActorSDKMessenger.messenger().networkModule.getMemberPosition(peer, vm.id)
            if(!StringUtil.isNullOrEmpty(memberPosition)) {
                binding.posFlag.text = memberPosition
                binding.posFlag.visibility = View.VISIBLE
            } else {
                binding.posFlag.visibility = View.GONE
            }

            // Listeners are set again on every bind so they capture this member and not one from
            // an earlier use of the recycled view.
            itemView.setOnClickListener {
                clickListener(data)
            }

            itemView.setOnLongClickListener {
                longClickListener(data)
            }
        }
    }

    /**
     * Items match by uid alone. Contents also compare invite date, inviter and the two role flags,
     * so a row is redrawn only when one of these differs.
     */
    class DiffCallback : DiffUtil.ItemCallback<GroupMember>() {
        override fun areItemsTheSame(oldItem: GroupMember, newItem: GroupMember): Boolean {
            return oldItem.uid == newItem.uid
        }

        override fun areContentsTheSame(
            oldItem: GroupMember,
            newItem: GroupMember,
        ): Boolean {
            return oldItem.uid == newItem.uid
                    && oldItem.inviteDate == newItem.inviteDate
                    && oldItem.inviterUid == newItem.inviterUid
                    && oldItem.isAdministrator == newItem.isAdministrator
                    && oldItem.isGuest == newItem.isGuest
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.fragment_group_item, parent, false)
        return MemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * A position of -1 is ignored, so a caller can pass a not-found index straight in.
     */
    fun memberRoleChanged(position: Int){
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    fun changeOwnerId(newOwnerId: Int){
        // The old owner's index must be found before ownerId is overwritten, or the previous
        // owner's row would keep its star. Example: owner 3 at index 0 and new owner 9 at index 4,
        // so rows 0 and 4 are both redrawn.
        val owner = currentList.indexOfFirst { it.uid == ownerId }
        val admin = currentList.indexOfFirst { it.uid == newOwnerId }
        ownerId = newOwnerId
        if (owner != -1) {
            notifyItemChanged(owner)
        }
        if (admin != -1) {
            notifyItemChanged(admin)
        }
    }

    fun deleteMember(position: Int){
        // This only sends a removal notice for position, and the list held by the adapter is left
        // as it is.
        notifyItemRemoved(position)
    }

    /**
     * Call this when the screen is torn down; it unbinds every row's online and role subscriptions
     * through the shared binder.
     */
    fun dispose(){
        binder.unbindAll()
    }

    fun setClickListener(clickListener: (GroupMember) -> Unit) {
        this.clickListener = clickListener
    }

    fun setLongClickListener(longClickListener: (GroupMember) -> Boolean) {
        this.longClickListener = longClickListener
    }
}
