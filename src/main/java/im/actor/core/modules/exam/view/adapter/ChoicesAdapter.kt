/*
 * Backs a drag-to-reorder list of exam choices on top of the drag list library's adapter, which
 * owns mItemList and needs stable numeric ids to track rows while dragging. Those ids are derived
 * from each choice's string id. Tapping a row or its delete button reports the choice to the
 * callback, and a choice leaves the list only when the caller calls remove.
 */
package im.actor.core.modules.exam.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.entity.Peer
import im.actor.core.modules.exam.entity.Choice
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamChoiceItemBinding

@SuppressLint("NotifyDataSetChanged")
class ChoicesAdapter(
    val peer: Peer,
    private val callback: (choice: Choice, remove: Boolean) -> Unit,
) : DragItemAdapter<Choice, ChoicesAdapter.ChoiceViewHolder>() {

    /**
     * Starts with an empty list so counts and lookups work before setItems is called.
     */
    init {
        setItemList(arrayListOf())
    }

    fun getItem(position: Int) = mItemList[position]

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(mItemList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        val binding = ExamChoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChoiceViewHolder(binding)
    }

    // Choice ids carry a "c" prefix before the numeric part
    override fun getUniqueItemId(position: Int): Long = mItemList[position].id.replace("c", "").toLong()

    /**
     * Linear scan using the same id derivation as getUniqueItemId; returns -1 when no choice
     * matches.
     */
    override fun getPositionForItemId(id: Long): Int {
        mItemList.forEachIndexed { index, choice ->
            if (choice.id.replace("c", "").toLong() == id)
                return index
        }
        return -1
    }

    inner class ChoiceViewHolder(private val itemBinding: ExamChoiceItemBinding) :
        DragItemAdapter.ViewHolder(itemBinding.root, R.id.examChoiceItemContainerLL, true) {

        fun bind(choice: Choice) {

            itemBinding.examChoiceItemTitleTV.text = choice.title
            itemBinding.examChoiceItemFV.setDocument(peer, choice.f_id, false)
            // Both listeners look the choice up by the holder's position at click time rather than
            // using the choice passed to bind.
            itemBinding.root.setOnClickListener {
                callback(mItemList[position], false)
            }
            itemBinding.examChoiceItemDeleteBT.setOnClickListener {
                callback(mItemList[position], true)
            }
        }
    }

    override fun getItemCount(): Int = mItemList.size
    internal fun setItems(items: ArrayList<Choice>) {
        mItemList = items
        notifyDataSetChanged()
    }

    fun remove(choice: Choice) {
        mItemList.remove(choice)
        notifyDataSetChanged()
    }
}
