/*
 * Lists the survey's questions, read from the survey module once when the adapter is built. An
 * icon tells descriptive questions apart from the rest. A tap opens the question result screen
 * through one of two intents, chosen by the same descriptive check.
 */
package im.actor.core.modules.survey.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.survey.entity.Question
import im.actor.core.modules.survey.util.SurveyIntents
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyResultItemBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The survey's questions; a tap opens the results of one (the answers' texts for a descriptive
 * question, the share of each answer for the others).
 */
class ResultAdapter(val peer: Peer, val activity: Activity) : RecyclerView.Adapter<ResultAdapter.ViewHolder>() {

    /**
     * Read only once, so questions changed later do not show until a new adapter is made.
     */
    private val questions = ActorSDKMessenger.messenger().surveyModule.getQuestions(peer)

    override fun getItemCount(): Int = questions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(SurveyResultItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(questions[position])
    }

    inner class ViewHolder(private val itemBinding: SurveyResultItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(question: Question) {
            // This check also picks the intent on tap; every type other than descriptive opens the
            // result screen with shares.
            val isDescriptive = question.q_type == Question.TYPE_DESCRIPTIVE
            itemBinding.surveyQuestionTypeIV.setImageResource(if (isDescriptive) R.drawable.ic_file else R.drawable.ic_check_circle)
            itemBinding.surveyQuestionTitleTV.text = question.title
            itemBinding.root.setOnClickListener {
                activity.startActivity(
                    if (isDescriptive) SurveyIntents.openDescriptiveQuestionResult(activity, question.id)
                    else SurveyIntents.openQuestionResult(activity, question.id)
                )
            }
        }
    }
}
