/*
 * Shows exam answer choices as a single-select list, where each row has a radio button, a title
 * and an attached document view. The adapter keeps one selected choice id. Tapping a row or its
 * radio button stores that id, reports the choice to the callback with remove set to false, and
 * rebinds every row so only the matching radio stays checked. setSelectedId lets the caller set a
 * selection from outside.
 */
package im.actor.core.modules.exam.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.exam.entity.Choice
import im.actor.sdk.databinding.ExamChoiceItemBinding

class AnswerChoicesAdapter(
    private val peer: Peer,
    private val callback: (choice: Choice, remove: Boolean) -> Unit
) : RecyclerView.Adapter<AnswerChoicesAdapter.ChoiceViewHolder>() {
    /**
     * Replaced wholesale by setItems; a null argument leaves the previous list in place.
     */
    private var items: ArrayList<Choice> = arrayListOf()
    /**
     * Compared against each choice id in bind; a null passed to setSelectedId is stored here as an
     * empty string.
     */
    private var selectedId: String = ""

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: ArrayList<Choice>?) {
        items?.let {
            this.items = it
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        val binding = ExamChoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChoiceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ChoiceViewHolder(private val itemBinding: ExamChoiceItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * The row layout is the same one the drag list uses, so each holder hides the delete
         * button once, shows the radio button and lets titles use unlimited lines.
         */
        init {
            itemBinding.examChoiceItemDeleteBT.visibility = View.GONE
            itemBinding.examChoiceItemRB.visibility = View.VISIBLE
            itemBinding.examChoiceItemTitleTV.maxLines = Int.MAX_VALUE
        }

        @SuppressLint("NotifyDataSetChanged")
        fun bind(choice: Choice) {
            itemBinding.examChoiceItemTitleTV.text = choice.title
            itemBinding.examChoiceItemRB.isChecked = selectedId == choice.id
            itemBinding.examChoiceItemFV.setDocument(peer, choice.f_id, false)

            itemBinding.examChoiceItemRB.setOnClickListener {
                selectedId = choice.id
                callback(choice, false)
                notifyDataSetChanged()
            }
            itemBinding.root.setOnClickListener {
                selectedId = choice.id
                callback(choice, false)
                notifyDataSetChanged()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedId(id: String?) {
        selectedId = id ?: ""
        notifyDataSetChanged()
    }
}
