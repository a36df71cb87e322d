/*
 * Shows each CategoryModel as one padded TextView in a drag list. itemList, which DragItemAdapter
 * owns, holds the order the user drags the rows into, and callers read it back through getItem.
 * Pending categories are drawn in the secondary text colour.
 */
package im.actor.core.modules.form.view.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.form.storage.CategoryModel
import im.actor.sdk.R
import im.actor.sdk.util.Screen
import im.actor.sdk.util.getColorCompat

/**
 * The form's entry categories in sort order; a long press drags one, a tap hands it to onClick.
 */
class CategoryAdapter(
    private val context: Context,
    private val onClick: (CategoryModel) -> Unit
) : DragItemAdapter<CategoryModel, CategoryAdapter.ViewHolder>() {

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItem(position: Int): CategoryModel? = itemList.getOrNull(position)

    /**
     * randomId is the stable row id that the drag list uses to follow a row while it moves, so two
     * categories must not share one.
     */
    override fun getUniqueItemId(position: Int): Long = itemList[position].randomId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = TextView(context).apply {
            // the whole row is the drag handle
            id = R.id.formEditRowHandle
            val padding = Screen.dp(16f)
            setPadding(padding, padding, padding, padding)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val model = itemList[position]
        (holder.itemView as TextView).apply {
            text = model.title
            setTextColor(getColorCompat(context, if (model.isPending) R.color.text_secondary else R.color.text_primary))
        }
        holder.itemView.setOnClickListener { onClick(model) }
    }

    /**
     * The view's own id is the handle id, so the whole row is the handle. true makes only a long
     * press start a drag, so the tap listener set in bind still fires on a short tap.
     */
    class ViewHolder(view: TextView) : DragItemAdapter.ViewHolder(view, view.id, true)
}
