/*
 * RecyclerView adapter in which each row is a group of menu items laid out side by side. Groups
 * are built with addMulti and the addSingle overloads before display, and none of these call
 * notify methods. bind rebuilds a row's item views each time, decides which dividers show from
 * item visibility, and sends clicks to the listener along with the owning dialog and the group
 * position. A nonzero colorId tints each icon.
 */
package im.actor.sdk.view.adapters

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import im.actor.sdk.util.ContextMenuMulti.OnItemSelectedListener
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class ContextMenuMultiAdapter(
    private val dialog: BottomSheetDialog
) : RecyclerView.Adapter<ContextMenuMultiAdapter.ContextMenuVH>() {
    private var listener: OnItemSelectedListener? = null
    private var items: ArrayList<ContextMenuMultiItem> = ArrayList()
    /**
     * 0 means no tint color was given, and icons keep their own colors.
     */
    private var colorId: Int = 0

    constructor(dialog: BottomSheetDialog, @ColorRes colorId: Int) : this(dialog) {
        this.colorId = colorId
    }

    /**
     * Searches all groups in order and returns the first item with a matching tag. Items with null
     * tags never match.
     */
    fun getSingleItem(tag: String): im.actor.sdk.view.adapters.ContextMenuItem? {
        for (item in items) {
            for (i in item.items) {
                if (i.tag != null && i.tag == tag) {
                    return i
                }
            }
        }
        return null
    }

    fun getGroupItem(tag: String): ContextMenuMultiItem? {
        // If tags are duplicated, the first group added wins.
        return items.firstOrNull { it.tag != null && it.tag == tag }
    }

    fun getGroupItem(index: Int): ContextMenuMultiItem? {
        // Returns null when index is at or past the end.
        return if (index < items.size) items[index] else null
    }

    fun addMulti(item: ContextMenuMultiItem) {
        items.add(item)
    }

    /**
     * Creates a tagged group at the end if none exists, then adds the item to the group with that
     * tag.
     */
    fun addSingle(parentTag: String, item: im.actor.sdk.view.adapters.ContextMenuItem) {
        if (getGroupItem(parentTag) == null) {
            val contextMenuMultiItem = ContextMenuMultiItem(ArrayList())
            contextMenuMultiItem.tag = parentTag
            addMulti(contextMenuMultiItem)
        }
        getGroupItem(parentTag)?.items?.add(item)
    }

    /**
     * If parentIndex is past the end, one empty untagged group is added at the end. The item then
     * goes to whichever group is at parentIndex, if there is one.
     */
    fun addSingle(parentIndex: Int, item: im.actor.sdk.view.adapters.ContextMenuItem) {

        if (getGroupItem(parentIndex) == null) {
            addMulti(ContextMenuMultiItem(ArrayList()))
        }
        getGroupItem(parentIndex)?.items?.add(item)
    }

    fun addSingle(item: im.actor.sdk.view.adapters.ContextMenuItem) {
        // Always adds a new group at the end holding only this item.
        addMulti(ContextMenuMultiItem(ArrayList<im.actor.sdk.view.adapters.ContextMenuItem>().apply { add(item) }))
    }

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContextMenuVH {
        return ContextMenuVH(
            LinearLayout(parent.context).apply {
                // With a right-to-left layout direction, the first item of a group is drawn at the
                // right edge of the row.
                layoutDirection = View.LAYOUT_DIRECTION_RTL
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ContextMenuVH, position: Int) {
        holder.bind(getGroupItem(position), position)
    }


    inner class ContextMenuVH(private val itemViewLinearLayout: LinearLayout) :
        RecyclerView.ViewHolder(itemViewLinearLayout) {

        fun bind(
            contextMenuMultiItem: ContextMenuMultiItem?,
            groupPosition: Int
        ) {

            val context = itemView.context
            if (contextMenuMultiItem == null) {
                // A missing group hides the whole row.
                itemViewLinearLayout.gone()
                return
            }
            // Recycled rows still hold the previous group's item views, so they are cleared before
            // rebuilding.
            itemViewLinearLayout.removeAllViews()
            // Counts the visible items in this group.
            var length = 0
            contextMenuMultiItem.items.forEachIndexed { index, item ->
                itemViewLinearLayout.addView(

                    ContextMenuItemView(context).apply {
                        // Zero width with weight 1 shares the row equally among visible items,
                        // because gone children take no space.
                        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                            .apply {
                                weight = 1f
                            }
                        binding.title.text = item.title
                        // A drawable of 0 means the item has no icon.
                        if (item.drawable != 0) {
                            binding.image.setImageDrawable(
                                AppCompatResources.getDrawable(context, item.drawable)
                            )
                            if (colorId != 0) {
                                ImageViewCompat.setImageTintList(
                                    binding.image,
                                    ColorStateList.valueOf(
                                        ContextCompat.getColor(
                                            context,
                                            colorId
                                        )
                                    )
                                )
                            }
                        }
                        // The divider starts hidden and is shown only when a visible item follows,
                        // so the last visible item never has one. With A visible, B hidden and C
                        // visible, only A shows a divider.
                        binding.divider.gone()
                        if (item.isVisible) {
                            this.visible()
                            if (contextMenuMultiItem.items.drop(index + 1).any { it.isVisible }) {
                                binding.divider.visible()
                            }
                            length++
                        } else {
                            this.gone()
                        }

                        setOnClickListener {
                            // The listener is read when the item is clicked, so one set after
                            // binding still receives clicks.
                            listener?.onSelected(dialog, item, groupPosition)
                        }
                    })
            }
            // When only one item is visible, its divider is hidden.
            if (length == 1) {
                for (i in 0 until itemViewLinearLayout.childCount) {
                    val child = itemViewLinearLayout.getChildAt(i);
                    if (child is ContextMenuItemView && child.visibility == View.VISIBLE) {
                        child.binding.divider.gone()
                    }
                }
            }
        }
    }

    fun setListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }
}
