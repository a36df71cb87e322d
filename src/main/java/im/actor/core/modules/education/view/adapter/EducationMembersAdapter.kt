/*
 * Shows a course's profile records as a list of member names and diffs updates by each record's
 * randomId. A click reports the member's user id. A long click passes the member's UserVM and
 * profile record to the caller.
 */
package im.actor.core.modules.education.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.education.storage.ProfileInfoModel
import im.actor.core.modules.education.view.viewmodel.EducationViewModel
import im.actor.core.viewmodel.UserVM
import im.actor.core.modules.exam.util.Formatter
import im.actor.sdk.databinding.EducationMemberItemBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The members of a course that have a profile in it, by name; a tap gives the member's id.
 */
class EducationMembersAdapter(
    private val peer: Peer,
    private val onClick: (Int) -> Unit,
    private val onLongClick: (UserVM, ProfileInfoModel) -> Boolean,
    private val viewModel: EducationViewModel
) : ListAdapter<ProfileInfoModel, EducationMembersAdapter.ViewHolder>(object : DiffUtil.ItemCallback<ProfileInfoModel>() {
    /**
     * The same randomId means the same row, so a changed record updates in place instead of being
     * removed and added.
     */
    override fun areItemsTheSame(oldItem: ProfileInfoModel, newItem: ProfileInfoModel) = oldItem.randomId == newItem.randomId

    /**
     * Rows whose records compare equal keep their bound views without a rebind.
     */
    override fun areContentsTheSame(oldItem: ProfileInfoModel, newItem: ProfileInfoModel) = oldItem == newItem
}) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(EducationMemberItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = getItem(position)
        // The name may not be loaded yet; the callback rebinds this position once it is. The
        // position is the one captured at bind time.
        holder.binding.eduMemberNameTV.text = Formatter.userName(info.userId) { notifyItemChanged(position) }
        holder.binding.root.setOnClickListener { onClick(info.userId) }
        // When the user is not in the users collection, false leaves the long press unconsumed.
        holder.binding.root.setOnLongClickListener { ActorSDKMessenger.users().getOrNull(info.userId)?.let { onLongClick(it, info) } ?: false }
    }

    class ViewHolder(val binding: EducationMemberItemBinding) : RecyclerView.ViewHolder(binding.root)
}
