/*
 * Backs a draggable list of editable survey choices using the draglistview library's
 * DragItemAdapter. Stable ids are numbers taken from choice ids, so the library can follow rows
 * while they are being dragged. A row tap reports callback(choice, false), and the delete button
 * reports callback(choice, true). The caller replaces or trims the list through setItems and
 * remove.
 */
package im.actor.core.modules.survey.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.entity.Peer
import im.actor.core.modules.survey.entity.Choice
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyChoiceItemBinding

class ChoicesAdapter(val peer: Peer, private val callback: (Choice, Boolean) -> Unit) : DragItemAdapter<Choice, ChoicesAdapter.ChoiceViewHolder>() {

    init {
        // Starting with an empty list lets getItemCount and binding work before setItems is
        // called.
        setItemList(ArrayList())
    }

    override fun getUniqueItemId(position: Int): Long {
        // Every "c" is stripped before parsing, so "c7" gives 7. An id left with any other
        // non-digit throws NumberFormatException.
        return mItemList[position].id.replace("c", "").toLong()
    }

    /**
     * This is a linear scan with the same id parsing as getUniqueItemId, and it returns -1 when no
     * choice matches.
     */
    override fun getPositionForItemId(l: Long): Int {
        mItemList.forEachIndexed { index, choice ->
            if (choice.id.replace("c", "").toLong() == l) {
                return index
            }
        }
        return -1
    }

    /**
     * The container view with this id is the drag handle, and true makes dragging start on a long
     * press.
     */
    inner class ChoiceViewHolder(private val surveyChoiceItemBinding: SurveyChoiceItemBinding) : DragItemAdapter.ViewHolder(surveyChoiceItemBinding.root, R.id.surveyChoiceItemContainerLL, true) {

        fun bind(choice: Choice) {
            surveyChoiceItemBinding.apply {
                root.setOnClickListener {
                    callback(choice, false)
                }
                surveyChoiceItemDeleteBT.setOnClickListener {
                    callback(choice, true)
                }
                surveyChoiceItemTitleTV.text = choice.title
                surveyChoiceItemFV.setDocument(peer, choice.f_id, false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceViewHolder {
        return ChoiceViewHolder(SurveyChoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    fun getItem(position: Int): Choice {
        return mItemList[position]
    }

    override fun onBindViewHolder(holder: ChoiceViewHolder, position: Int) {
        // The super call runs first so the library can set up its per-row drag state before the
        // row content is filled.
        super.onBindViewHolder(holder, position)
        holder.bind(mItemList[position])
    }

    internal fun setItems(items: ArrayList<Choice>) {
        // The given list itself becomes the backing list.
        mItemList = items
        notifyDataSetChanged()
    }

    fun remove(choice: Choice) {
        // Only the first choice equal to the given one is removed, and a missing choice leaves the
        // list unchanged.
        mItemList.remove(choice)
        notifyDataSetChanged()
    }

    override fun getItemCount() = mItemList.size

}
