package im.actor.core.modules.form.view.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.form.entity.CascadeLevel
import im.actor.sdk.R
import im.actor.sdk.util.Screen

/**
 * The levels of a cascade list being designed, in order: rows are dragged by their handle, a tap
 * edits one (onEdit) and a long press asks to delete it (onDelete).
 */
class CascadeLevelAdapter(
    private val onEdit: (CascadeLevel) -> Unit,
    private val onDelete: (CascadeLevel) -> Unit
) : DragItemAdapter<CascadeLevel, CascadeLevelAdapter.ViewHolder>() {

    // a new field has no saved levels: the typed ones are added to this list
    init { itemList = mutableListOf() }

    fun setLevels(levels: List<CascadeLevel>) {
        itemList = levels.toMutableList()
    }

    fun add(name: String) {
        addItem(itemCount, CascadeLevel(name))
    }

    fun remove(level: CascadeLevel) {
        val position = itemList.indexOf(level)
        if (position >= 0) removeItem(position)
    }

    override fun getUniqueItemId(position: Int): Long = System.identityHashCode(itemList[position]).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LinearLayout(parent.context).apply {
            gravity = Gravity.CENTER_VERTICAL
            val padding = Screen.dp(12f)
            setPadding(padding, padding, padding, padding)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(TextView(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // the handle at the row's end drags it, the rest of the row takes taps and long presses
            addView(ImageView(context).apply { id = R.id.formEditRowHandle; setImageResource(R.drawable.ic_drag_handle_form) })
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val level = itemList[position]
        ((holder.itemView as ViewGroup).getChildAt(0) as TextView).text = "${position + 1}. ${level.name}"
        holder.itemView.setOnClickListener { onEdit(level) }
        holder.itemView.setOnLongClickListener { onDelete(level); true }
    }

    class ViewHolder(view: View) : DragItemAdapter.ViewHolder(view, R.id.formEditRowHandle, false)
}
