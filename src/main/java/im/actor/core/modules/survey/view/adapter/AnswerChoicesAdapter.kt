/*
 * Shows a question's choices as a single-selection list. Each row shows a title, a document view
 * and a radio that is checked when the row's choice id equals the adapter-wide selectedId. Tapping
 * a row or its radio stores that id, reports it through callback with false, and redraws every
 * row.
 */
package im.actor.core.modules.survey.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.survey.entity.Choice
import im.actor.sdk.databinding.SurveyChoiceItemBinding

class AnswerChoicesAdapter(private val peer: Peer, private val callback: (String, Boolean) -> Unit) : RecyclerView.Adapter<AnswerChoicesAdapter.ChoiceViewHolder>() {

    private var items: ArrayList<Choice> = ArrayList()

    inner class ChoiceViewHolder(private val surveyChoiceItemBinding: SurveyChoiceItemBinding) : RecyclerView.ViewHolder(surveyChoiceItemBinding.root) {

        // This binding layout is also used by ChoicesAdapter, so it is adjusted once per holder
        // here: the delete button is hidden, the radio is shown and titles are not limited in
        // lines.
        init {
            surveyChoiceItemBinding.surveyChoiceItemDeleteBT.visibility = View.GONE
            surveyChoiceItemBinding.surveyChoiceItemRB.visibility = View.VISIBLE
            surveyChoiceItemBinding.surveyChoiceItemTitleTV.maxLines = Int.MAX_VALUE
        }

        fun bind(choice: Choice) {
            surveyChoiceItemBinding.apply {
                surveyChoiceItemTitleTV.text = choice.title
                surveyChoiceItemRB.isChecked = selectedId == choice.id
                surveyChoiceItemFV.setDocument(peer, choice.f_id, false)
                // Redrawing every row is what unchecks the previously selected one, because bind
                // recomputes isChecked from selectedId.
                surveyChoiceItemRB.setOnClickListener {
                    selectedId = choice.id
                    callback(selectedId, false)
                    notifyDataSetChanged()
                }
                root.setOnClickListener{
                    selectedId = choice.id
                    callback(selectedId, false)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the given list itself is held.
     */
    fun setItems(items: ArrayList<Choice>?) {
        items?.let {
            this.items = it
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        return ChoiceViewHolder(SurveyChoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        holder.bind(items[position])
    }


    /**
     * An empty string means that no choice is selected.
     */
    private var selectedId = ""
    /**
     * A null id becomes empty and is still reported, so setSelectedId(null) calls callback("",
     * false).
     */
    fun setSelectedId(id : String?) {
        selectedId = id ?: ""
        notifyDataSetChanged()
        callback(selectedId, false)
    }

}
