/*
 * Shows the exam's questions, sorted by sort_key, in a list whose rows can be dragged to reorder
 * them. It also tracks a selection of questions. Each selection change publishes a copy of the
 * selection to selectedItemsVMLive and rebinds every row. The check box on a row shows only while
 * isMultiselectMode is on and is ticked when the question is in selectedItems.
 */
package im.actor.core.modules.exam.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.exam.entity.Question
import im.actor.sdk.R
import im.actor.sdk.databinding.ExamQuestionItemBinding
import im.actor.sdk.util.LayoutUtil

/**
 * The exam's questions in their sort order, to drag into another order or to select (in
 * multi-select mode) for duplicating or deleting.
 */
@SuppressLint("NotifyDataSetChanged")
class QuestionsAdapter(
    private val context: Context,
    private val onClick: (Question) -> Unit
) : DragItemAdapter<Question, QuestionsAdapter.ViewHolder>() {

    /**
     * Membership is tested with remove and in, so it relies on Question's equality.
     */
    val selectedItems = ArrayList<Question>()
    /**
     * Observers get a fresh copy on each change, never the mutable list itself.
     */
    val selectedItemsVMLive = MutableLiveData<List<Question>>()
    /**
     * Setting this triggers no redraw by itself. The caller must refresh the rows for the check
     * boxes to show or hide.
     */
    var isMultiselectMode = false

    init {
        setItemList(arrayListOf())
    }

    fun getItem(position: Int): Question = mItemList[position]

    fun setItems(items: ArrayList<Question>) {
        // Sorts the caller's list in place before handing it over, so the caller's own list is
        // reordered too.
        items.sortBy { it.sort_key }
        itemList = items
    }

    fun addOrRemoveSelectedItem(question: Question) {
        // Toggles membership: remove returns false when the question was absent, and then it is
        // added.
        if (!selectedItems.remove(question)) selectedItems.add(question)
        changed()
    }

    fun selectAllItems() {
        // Only questions not yet selected are added, so selecting all twice creates no duplicates.
        selectedItems.addAll(mItemList.filter { it !in selectedItems })
        changed()
    }

    fun clearSelectedItem() {
        selectedItems.clear()
        changed()
    }

    private fun changed() {
        selectedItemsVMLive.value = selectedItems.toList()
        notifyDataSetChanged()
    }

    /**
     * The drag list needs a stable Long id per row. Every "q" is stripped from the id and the rest
     * parsed, so "q12" gives 12. An id whose remainder is not a number throws
     * NumberFormatException.
     */
    override fun getUniqueItemId(position: Int): Long = mItemList[position].id.replace("q", "").toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ExamQuestionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The super call lets the drag library prepare the holder before the row's fields are
        // filled.
        super.onBindViewHolder(holder, position)
        val question = mItemList[position]
        holder.binding.examQuestionItemTitleTV.text = question.title
        holder.binding.examQuestionItemScoreTV.text =
            context.getString(R.string.exam_question_score_from_hint, LayoutUtil.formatNumber(question.score))
        holder.binding.examQuestionItemCB.visibility = if (isMultiselectMode) View.VISIBLE else View.GONE
        holder.binding.examQuestionItemCB.isChecked = question in selectedItems
    }

    /**
     * The container view is the drag handle, and true starts a drag on long press.
     */
    inner class ViewHolder(val binding: ExamQuestionItemBinding) :
        DragItemAdapter.ViewHolder(binding.root, R.id.examQuestionItemContainerLL, true) {

        override fun onItemClicked(view: View) {
            // The position is read at click time, so the click reflects any reordering done by
            // dragging.
            onClick(mItemList[bindingAdapterPosition])
        }
    }
}
