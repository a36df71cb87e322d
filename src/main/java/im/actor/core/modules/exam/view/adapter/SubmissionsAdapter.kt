/*
 * Shows each submission as one row with its sender's name, full start date and status text. A tap
 * on a row passes that submission to onClick. setItems replaces the whole list and redraws every
 * row.
 */
package im.actor.core.modules.exam.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.exam.storage.SubmissionModel
import im.actor.core.modules.exam.util.Formatter
import im.actor.sdk.databinding.ExamSubmissionItemBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Submissions: sender, start time and status.
 */
class SubmissionsAdapter(
    private val peer: Peer,
    private val isAdmin: Boolean,
    private val onClick: (SubmissionModel) -> Unit
) : RecyclerView.Adapter<SubmissionsAdapter.ViewHolder>() {

    /**
     * The list is replaced as a whole on each setItems, never changed in place.
     */
    private var items: List<SubmissionModel> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<SubmissionModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ExamSubmissionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            // For a user not loaded yet, userName returns an empty string and starts the load.
            // Once the user is loaded, the callback rebinds this row so the name appears.
            examSubmissionItemSenderTV.text = Formatter.userName(item.senderId) { notifyItemChanged(position) }
            examSubmissionItemDateTV.text = ActorSDKMessenger.messenger().formatter.formatDateFull(item.startTime)
            // For status 1, isAdmin chooses the "finished" text over "waiting for correction".
            examSubmissionItemStatusTV.text = Formatter.formatStatus(root.context, item.status, item.passed, isAdmin)
            // The listener is set again on every bind so that it captures the row's current item.
            root.setOnClickListener { onClick(item) }
        }
    }

    class ViewHolder(val binding: ExamSubmissionItemBinding) : RecyclerView.ViewHolder(binding.root)
}
