/*
 * Shows the submissions handed to this ListAdapter and diffs them by randomId, so a newly
 * submitted list rebinds only the rows that changed. Each row looks up its sender in the users
 * module for the avatar and name, formats the start time, and maps the numeric status to a label.
 * randomId is also what a tap passes to open the submission.
 */
package im.actor.core.modules.survey.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.survey.storage.SubmissionModel
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveySubmissionItemBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen

/**
 * Submissions with their sender, start time and status; a tap opens the submission.
 */
class SubmissionsAdapter(private val activity: Activity) :
    ListAdapter<SubmissionModel, SubmissionsAdapter.ViewHolder>(object : DiffUtil.ItemCallback<SubmissionModel>() {
        /**
         * A matching randomId marks the same submission, so a change in its fields rebinds that
         * one row instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: SubmissionModel, newItem: SubmissionModel) = oldItem.randomId == newItem.randomId
        /**
         * Relies on SubmissionModel's equals to decide whether a row needs rebinding.
         */
        override fun areContentsTheSame(oldItem: SubmissionModel, newItem: SubmissionModel) = oldItem == newItem
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(SurveySubmissionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val itemBinding: SurveySubmissionItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(model: SubmissionModel) {
            val sender = ActorSDKMessenger.users().get(model.senderId)
            itemBinding.surveySubmissionItemAV.init(Screen.dp(40f), 18f).bind(sender)
            itemBinding.surveySubmissionItemSenderTV.text = sender.completeName.get()
            itemBinding.surveySubmissionItemTimeTV.text = ActorSDKMessenger.messenger().formatter.formatDateFull(model.startTime)
            // Status 0 shows as in progress and 1 as finished. Any other value is graded by
            // passed, where a null passed counts as a failure.
            itemBinding.surveySubmissionItemStatusTV.setText(
                when (model.status) {
                    0 -> R.string.survey_status_doing
                    1 -> R.string.survey_status_finish
                    else -> if (model.passed == true) R.string.survey_status_success else R.string.survey_status_failure
                }
            )
            itemBinding.root.setOnClickListener {
                // The submission is opened by its randomId, the same key used for diffing.
                activity.startActivity(SurveyIntents.openSubmission(activity, model.randomId))
            }
        }
    }
}
