/*
 * Lists a course exam's submissions, and the caller replaces the whole list through setItems. Each
 * row's status text depends on whether the current user can edit the group's admins, and that is
 * read again at every bind.
 */
package im.actor.core.modules.education.view.adapter.exam

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.education.storage.exam.EduExamSubmissionModel
import im.actor.core.modules.exam.util.Formatter
import im.actor.sdk.databinding.ExamSubmissionItemBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Submissions to a course's exam: sender, start time and status.
 */
class EduExamSubmissionsAdapter(
    private val peer: Peer,
    private val onClick: (EduExamSubmissionModel) -> Unit
) : RecyclerView.Adapter<EduExamSubmissionsAdapter.ViewHolder>() {

    private var items: List<EduExamSubmissionModel> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<EduExamSubmissionModel>) {
        this.items = items
        // The whole list is redrawn, with no diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ExamSubmissionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Read on each bind, so a change of rights shows on the next redraw.
        val isAdmin = ActorSDKMessenger.groups().get(peer.peerId).isCanEditAdmins.get()
        with(holder.binding) {
            // The callback rebinds this row once a name that was not yet loaded arrives.
            examSubmissionItemSenderTV.text = Formatter.userName(item.senderId) { notifyItemChanged(position) }
            examSubmissionItemDateTV.text = ActorSDKMessenger.messenger().formatter.formatDateFull(item.startTime)
            // The status text comes from status, passed and the admin flag together, formatted by
            // the exam groups' Formatter.
            examSubmissionItemStatusTV.text = Formatter.formatStatus(root.context, item.status, item.passed, isAdmin)
            root.setOnClickListener { onClick(item) }
        }
    }

    class ViewHolder(val binding: ExamSubmissionItemBinding) : RecyclerView.ViewHolder(binding.root)
}
