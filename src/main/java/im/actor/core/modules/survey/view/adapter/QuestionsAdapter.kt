/*
 * Feeds the drag-and-drop list with questions ordered by sort_key. It keeps the selected questions
 * in a LiveData that observers can watch, and selection is matched by question id. Every selection
 * change publishes the same list object again and redraws all rows. Multi-select mode only shows
 * the check boxes; what a tap does is up to the callback.
 */
package im.actor.core.modules.survey.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.survey.entity.Question
import im.actor.sdk.R
import im.actor.sdk.databinding.SurveyQuestionItemBinding

/**
 * The questions being designed, dragged by their whole row; in multi-select mode a tap selects.
 */
class QuestionsAdapter(private val context: Context, private val callback: (Question) -> Unit) :
    DragItemAdapter<Question, QuestionsAdapter.ViewHolder>() {

    private var isMultiSelectMode = false
    /**
     * Holds a single list that the selection methods change in place; setting value again is what
     * notifies observers.
     */
    val selectedItemsVMLive = MutableLiveData<ArrayList<Question>>(arrayListOf())
    val selectedItems: ArrayList<Question> get() = selectedItemsVMLive.value!!

    init {
        setItemList(ArrayList())
    }

    fun setItems(items: ArrayList<Question>) {
        // Sorts the caller's list in place before using it, so the caller also sees the new order.
        items.sortBy { it.sort_key }
        itemList = items
    }

    fun getItem(position: Int): Question = mItemList[position]

    fun setMultiselectMode(multiselect: Boolean) {
        isMultiSelectMode = multiselect
        notifyDataSetChanged()
    }

    fun addOrRemoveSelectedItem(question: Question) {
        // Toggles by id: removeAll returns true when the question was already selected, so it is
        // dropped; otherwise it is added.
        if (!selectedItems.removeAll { it.id == question.id }) {
            selectedItems.add(question)
        }
        selectedItemsVMLive.value = selectedItems
        notifyDataSetChanged()
    }

    fun selectAllItems() {
        selectedItems.clear()
        // Selects the rows as they are now, in their current order, which may have changed by
        // dragging.
        selectedItems.addAll(mItemList)
        selectedItemsVMLive.value = selectedItems
        notifyDataSetChanged()
    }

    fun clearSelectedItem() {
        selectedItems.clear()
        selectedItemsVMLive.value = selectedItems
        notifyDataSetChanged()
    }

    /**
     * The drag library needs a stable numeric id, so ids must be "q" followed by digits: "q12"
     * gives 12, and anything else throws NumberFormatException.
     */
    override fun getUniqueItemId(position: Int): Long = mItemList[position].id.removePrefix("q").toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(SurveyQuestionItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bind(mItemList[position])
    }

    /**
     * The row's container is the drag handle, and the third argument makes dragging start on a
     * long press.
     */
    inner class ViewHolder(private val itemBinding: SurveyQuestionItemBinding) :
        DragItemAdapter.ViewHolder(itemBinding.root, R.id.surveyQuestionItemContainerLL, true) {

        fun bind(question: Question) {
            itemBinding.surveyQuestionItemTitleTV.text = question.title
            // q_type indexes survey_question_types, so that array must list the types in their
            // numeric order.
            itemBinding.surveyQuestionItemTypeTV.text = context.resources.getStringArray(R.array.survey_question_types)[question.q_type]
            itemBinding.surveyQuestionItemCB.isVisible = isMultiSelectMode
            itemBinding.surveyQuestionItemCB.isChecked = selectedItems.any { it.id == question.id }
            itemBinding.root.setOnClickListener { callback(question) }
        }
    }
}
