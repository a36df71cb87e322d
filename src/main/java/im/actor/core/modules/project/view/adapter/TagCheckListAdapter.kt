/*
 * Backs a ListView checklist of tags in which each row shows the tag title on a rectangle in the
 * tag's colour, next to a checkbox. Tags from oldCheckedItems are pre-checked in the class init by
 * matching randomId, and after that checkedItems alone holds the choice, which callers read
 * through getCheckedItems. getView reuses rows through the holder stored in the view's tag and
 * rebinds the title, check state, colour and click listener on every call.
 */
package im.actor.core.modules.project.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.annimon.stream.Stream
import im.actor.core.modules.project.storage.TagModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil

class TagCheckListAdapter(
    context: Context,
    items: List<TagModel>,
    private val oldCheckedItems: List<TagModel>?,
) : ArrayAdapter<TagModel>(
        context,
        R.layout.adapter_item_list,
        items,
    ) {

    /**
     * Holds the TagModel objects taken from items, so contains and remove in getView compare
     * against the same objects that getItem returns.
     */
    private val checkedItems: MutableList<TagModel> = ArrayList()

    fun getCheckedItems(): List<TagModel> {
        return checkedItems
    }

    // Pre-checks every item whose randomId appears among oldCheckedItems
    private fun addCheckedItems(items: List<TagModel>) {
        for (model in items) {
            if (oldCheckedItems != null) {
                if (Stream.of(
                        oldCheckedItems,
                    ).filter { o -> o.randomId == model.randomId }
                        .findFirst()
                        .isPresent
                ) {
                    checkedItems.add(model)
                }
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val model = getItem(position)!!
        val holder: ViewHolder
        var convertView = convertView
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // for each inflated row.
        if (convertView != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = LayoutInflater
                .from(context)
                .inflate(R.layout.adapter_check_list, parent, false)
            holder = ViewHolder(convertView!!)
            convertView.tag = holder
        }

        // A new listener is built on each call, capturing this position's model and holder and
        // replacing the one from the row's earlier binding. The container and the checkbox share
        // it, so tapping either toggles the same state. A tapped checkbox has already toggled
        // itself before the listener runs, and the listener then sets it again from list
        // membership, which keeps the view and the list in step.
        val listener = View.OnClickListener {
            val isChecked = checkedItems.contains(model)
            holder.check.isChecked = !isChecked
            if (isChecked) {
                checkedItems.remove(model)
            } else {
                checkedItems.add(model)
            }
        }
        holder.title.text = model.title
        holder.check.isChecked = checkedItems.contains(model)
        holder.check.setOnClickListener(listener)

        val parseColor = LayoutUtil.parseColor(model.color)
        holder.title.background = ActorStyle.getRectangle2dp(context, parseColor)
        if (ActorStyle.isColorDark(parseColor)) {
            holder.title.setTextColor(Color.WHITE)
        } else {
            holder.title.setTextColor(Color.BLACK)
        }
        holder.container.setOnClickListener(listener)
        return convertView
    }

    inner class ViewHolder(var container: View) {
        var title: TextView
        var check: CheckBox

        init {
            title = container.findViewById(R.id.title)
            check = container.findViewById(R.id.check)
            title.typeface = Fonts.light()
            title.textSize = ActorStyle.getTextSizeLight(context)
            container.findViewById<View>(R.id.description).visibility = View.GONE
            container.findViewById<View>(R.id.icon).visibility = View.GONE
        }
    }

    /**
     * Runs after checkedItems and oldCheckedItems are set, because init blocks follow property
     * initializers in declaration order.
     */
    init {
        addCheckedItems(items)
    }
}
