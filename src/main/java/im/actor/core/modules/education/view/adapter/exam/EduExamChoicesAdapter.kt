/*
 * Backs a drag-reorderable list of exam choices for editing, built on the draglistview
 * DragItemAdapter and its mItemList. Stable item ids are derived from each choice's id. Row taps
 * and delete taps are reported through callback with isDelete false or true.
 */
package im.actor.core.modules.education.view.adapter.exam

import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.entity.Peer
import im.actor.core.modules.education.entity.exam.EduExamChoice
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamChoiceItemBinding

class EduExamChoicesAdapter(
    val peer: Peer,
    private val callback: (choice: EduExamChoice, isDelete: Boolean) -> Unit
) : DragItemAdapter<EduExamChoice, EduExamChoicesAdapter.ChoiceViewHolder>() {

    init {
        itemList = arrayListOf()
    }

    /**
     * Removes every "c" from the choice id and parses the rest, so an id of "c12" gives 12.
     * getPositionForItemId applies the same rule and returns -1 when no choice matches.
     */
    override fun getUniqueItemId(position: Int): Long {
        return mItemList[position].id.replace("c", "").toLong()
    }

    override fun getPositionForItemId(id: Long): Int = mItemList.indexOfFirst {
        it.id.replace("c", "").toLong() == id
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        return ChoiceViewHolder(
            ExamChoiceItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    fun getItem(position: Int) = mItemList[position]

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(mItemList[position])
    }

    /**
     * Uses the given list itself as mItemList, so later changes such as remove also change the
     * caller's list.
     */
    internal fun setItems(items: ArrayList<EduExamChoice>) {
        mItemList = items
        notifyDataSetChanged()
    }

    /**
     * Removes the first element equal to choice, if any, then redraws the whole list.
     */
    fun remove(choice: EduExamChoice) {
        mItemList.remove(choice)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mItemList.size

    inner class ChoiceViewHolder(private val itemViewBinding: ExamChoiceItemBinding) :
        DragItemAdapter.ViewHolder(itemViewBinding.root, R.id.examChoiceItemContainerLL, true) {

        fun bind(choice: EduExamChoice) {
            // Looks the choice up by adapterPosition at tap time rather than using the bound
            // choice, so a row moved by dragging reports the element now at its position.
            itemViewBinding.root.setOnClickListener {
                callback(mItemList[adapterPosition], false)
            }
            itemViewBinding.examChoiceItemDeleteBT.setOnClickListener {
                callback(mItemList[adapterPosition], true)
            }
            itemViewBinding.examChoiceItemTitleTV.text = choice.title
            itemViewBinding.examChoiceItemFV.setDocument(
                peer,
                choice.f_id,
                false
            )
        }
    }
}
