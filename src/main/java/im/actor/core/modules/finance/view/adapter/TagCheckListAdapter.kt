/*
 * Shows a checkable list of tags and keeps the current selection in checkedItems, which callers
 * can read once the user is done. At construction, an item is preselected when its randomId
 * matches any entry in oldCheckedItems. After that, a tap on either the row or its checkbox
 * toggles the item's membership in checkedItems and sets the box to match. Rows are recycled
 * through a ViewHolder kept in the view's tag. Each bind paints the title background with the
 * tag's color and picks white or black text so it stays readable.
 */
package im.actor.core.modules.finance.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView

import im.actor.core.modules.finance.storage.TagModel
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.getColorCompat

class TagCheckListAdapter(
    context: Context,
    items: List<TagModel>,
    private val oldCheckedItems: List<TagModel>?
) : ArrayAdapter<TagModel>(context, R.layout.adapter_item_list, items) {

    /**
     * Holds instances taken from items, not from oldCheckedItems, so the contains and remove calls
     * in getView work on the adapter's own objects.
     */
    val checkedItems = ArrayList<TagModel>()

    init {
        addCheckedItems(items)
    }

    /**
     * A null oldCheckedItems leaves the selection empty; if items holds the same tag twice, each
     * copy whose randomId matches is added.
     */
    private fun addCheckedItems(items: List<TagModel>) {
        items.forEach {
            val result = oldCheckedItems?.firstOrNull { oldItem -> it.randomId == oldItem.randomId }
            if(result != null) {
                checkedItems.add(it)
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = getItem(position)!!

        val holder: ViewHolder
        val view: View
        if (convertView != null) {
            holder = convertView.tag as ViewHolder
            view = convertView
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_check_list, parent, false)
            holder = ViewHolder(view)
            holder.container.tag = holder
        }

        // The new state comes from checkedItems, not from the checkbox. A direct tap on the
        // CheckBox has already flipped it, and this resets it to the negated membership, so both
        // tap targets end in the same state.
        val checkBoxChangeListener = View.OnClickListener {
            val isChecked = checkedItems.contains(item)
            holder.check.isChecked = !isChecked
            if (isChecked) {
                checkedItems.remove(item)
            } else {
                checkedItems.add(item)
            }
        }

        holder.title.text = item.title
        // A recycled row still shows its previous item's check state until it is set here from the
        // selection.
        holder.check.isChecked = checkedItems.contains(item)
        holder.check.setOnClickListener(checkBoxChangeListener)
        holder.container.setOnClickListener(checkBoxChangeListener)

        // Dark parsed colors get white text and light ones black, so the title stays legible on
        // its own background.
        if (item.color != null) {
            val color = LayoutUtil.parseColor(item.color)
            holder.title.background = ActorStyle.getRectangle2dp(context, color)
            holder.title.setTextColor(
                holder.container.context.getColorCompat(
                    if (ActorStyle.isColorDark(color)) {
                        R.color.md_white_1000
                    } else R.color.md_black_1000
                )
            )
        } else {
            // Tags with no color fall back to a grey chip with black text.
            holder.title.background = ActorStyle.getRectangle2dp(context, context.getColorCompat(R.color.tag_color_grey))
            holder.title.setTextColor(Color.BLACK)
        }

        return view
    }

    inner class ViewHolder(var container: View) {
        var title: TextView
        var check: CheckBox


        init {
            title = container.findViewById(R.id.title)
            check = container.findViewById(R.id.check)

            title.typeface = Fonts.regular()

            // The shared row layout also has a description and an icon, which this list hides.
            container.findViewById<View>(R.id.description).gone()
            container.findViewById<View>(R.id.icon).gone()

        }
    }
}
