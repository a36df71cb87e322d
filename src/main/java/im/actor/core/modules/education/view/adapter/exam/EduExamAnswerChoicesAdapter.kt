/*
 * Shows exam answer choices as a single-select list in which only a row whose choice id equals
 * selectedId has its radio button checked. setItems and setSelectedId replace the adapter state
 * and redraw every row. Tapping a row or its radio button updates selectedId, reports the choice
 * through callback with isDelete false, and redraws so the earlier selection is unchecked.
 */
package im.actor.core.modules.education.view.adapter.exam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.education.entity.exam.EduExamChoice
import im.actor.sdk.databinding.EducationExamChoiceItemBinding

class EduExamAnswerChoicesAdapter(
    private val peer: Peer,
    private val callback: (choice: EduExamChoice, isDelete: Boolean) -> Unit
) : RecyclerView.Adapter<EduExamAnswerChoicesAdapter.ChoiceViewHolder>() {
    /**
     * Holds the very list passed to setItems, not a copy.
     */
    private var items: ArrayList<EduExamChoice> = arrayListOf()
    private var selectedId: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        return ChoiceViewHolder(
            EducationExamChoiceItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    /**
     * A null list is ignored, so the current items and display stay unchanged.
     */
    fun setItems(items: ArrayList<EduExamChoice>?) {
        if (items != null) {
            this.items = items
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setSelectedId(id: String?) {
        // Null is stored as an empty string. The whole list is redrawn because any row may change
        // its checked state.
        selectedId = id ?: ""
        notifyDataSetChanged()
    }

    inner class ChoiceViewHolder(private val itemViewBinding: EducationExamChoiceItemBinding) :
        RecyclerView.ViewHolder(itemViewBinding.root) {

        /**
         * Runs once per holder: this layout hides the delete button, shows the radio button and
         * lets the title wrap with no line limit.
         */
        init {
            itemViewBinding.apply {
                eduExamChoiceItemDeleteBT.visibility = View.GONE
                eduExamChoiceItemRB.visibility = View.VISIBLE
                eduExamChoiceItemTitleTV.maxLines = Integer.MAX_VALUE
            }
        }

        fun bind(choice: EduExamChoice) {
            itemViewBinding.eduExamChoiceItemTitleTV.text = choice.title
            itemViewBinding.eduExamChoiceItemRB.isChecked = selectedId == choice.id

            itemViewBinding.eduExamChoiceItemFV.setDocument(
                peer,
                choice.f_id,
                false
            )

            // Both listeners do the same work. Calling notifyDataSetChanged after the callback
            // rebinds every row against the new selectedId.
            itemViewBinding.eduExamChoiceItemRB.setOnClickListener {
                selectedId = choice.id
                callback(choice, false)
                notifyDataSetChanged()
            }

            itemViewBinding.root.setOnClickListener {
                selectedId = choice.id
                callback(choice, false)
                notifyDataSetChanged()
            }
        }
    }
}
