/*
 * Lists the questions in one peer's form that have results, and opens a result screen for a
 * question when its row is tapped. The list is built once, at construction: FormBuilder parses the
 * module's schema for the peer, and the elements are filtered to types 9, 10 and 11. Each row
 * shows a type icon and the question title. A row's click starts the intent that
 * FormIntents.openQuestionResult builds from the question's tag.
 */
package im.actor.core.modules.form.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.util.FormIntents
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyResultItemBinding
import im.actor.sdk.util.ActorSDKMessenger

class ResultAdapter(
    val peer: Peer,
    val activity: Activity
) : RecyclerView.Adapter<ResultAdapter.ViewHolder>() {

    private val module: FormModule = ActorSDKMessenger.messenger().formModule
    // Only question types 9, 10 and 11 have results to show
    private val fields : List<BaseFormElement<*>> = FormBuilder.extractElementFromJson(module.getSchema(peer)).filter {
        it.type in listOf(9, 10, 11)
    }

    override fun getItemCount(): Int = fields.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(SurveyResultItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(fields[position])
    }

    inner class ViewHolder(private val surveyResultItemBinding: SurveyResultItemBinding) : RecyclerView.ViewHolder(surveyResultItemBinding.root){

        fun bind(field: BaseFormElement<*>) {

            // Types 9 and 10 share the check-circle icon, and type 11 gets the toggle icon. The
            // filtered list holds only these three types.
            when(field.type) {
                9 -> surveyResultItemBinding.surveyQuestionTypeIV.setImageResource(R.drawable.ic_check_circle)
                10 -> surveyResultItemBinding.surveyQuestionTypeIV.setImageResource(R.drawable.ic_check_circle)
                11 -> surveyResultItemBinding.surveyQuestionTypeIV.setImageResource(R.drawable.ic_toggle_switch)
            }

            surveyResultItemBinding.surveyQuestionTitleTV.text = field.title

            surveyResultItemBinding.root.setOnClickListener {
                activity.startActivity(FormIntents.openQuestionResult(activity, field.tag))
            }
        }
    }

}
