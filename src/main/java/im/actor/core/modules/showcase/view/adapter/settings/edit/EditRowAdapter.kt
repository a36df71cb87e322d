/*
 * Drives a drag-reorderable editor for a showcase's rows, ending in one extra item used to add
 * rows. Rows come from the view model's live data, are filtered and then pushed into itemList by
 * submitNewRows. The add methods only send new rows to the module and rely on that same observer
 * to show them. Dropping a dragged row gives it a sort key between its new neighbours and sends
 * the change to the module.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit

import android.view.LayoutInflater
import android.view.ViewGroup
import com.woxthebox.draglistview.DragItemAdapter
import com.woxthebox.draglistview.DragListView
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Row
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.modules.showcase.util.ShowcaseConstants
import im.actor.core.modules.showcase.view.adapter.settings.edit.add.EditAddRowViewHolder
import im.actor.core.modules.showcase.view.adapter.settings.edit.banner.EditBannerViewHolder
import im.actor.core.modules.showcase.view.adapter.settings.edit.list.EditListViewHolder
import im.actor.core.modules.showcase.view.adapter.settings.edit.slider.EditSliderViewHolder
import im.actor.core.util.JavaUtil
import im.actor.core.util.RandomUtils
import im.actor.sdk.databinding.ShowcaseBannerEditRowBinding
import im.actor.sdk.databinding.ShowcaseListEditRowBinding
import im.actor.sdk.databinding.ShowcaseNewRowBinding
import im.actor.sdk.databinding.ShowcaseSliderEditRowBinding

class EditRowAdapter(
    val fragment: BaseShowcaseFragment<*>,
    private val showcaseModel: ShowcaseModel,
): DragItemAdapter<RowModel, DragItemAdapter.ViewHolder>(), DragListView.DragListListener {

    companion object {
        const val ADD_ROW_VIEW_TYPE = 0
        const val BANNER_ROW_VIEW_TYPE = 1
        const val SLIDER_ROW_VIEW_TYPE = 2
        const val LIST_ROW_VIEW_TYPE = 3
    }

    init {
        // itemList always ends with a single null standing for the add-row item, so itemCount is
        // real rows plus one and itemCount-1 is the real-row count.
        itemList = mutableListOf(null)
        fragment.viewModel
            .getRowsLive(fragment.requirePeer(), showcaseModel.randomId)
            .observe(fragment.viewLifecycleOwner) { list ->
                synchronized(this@EditRowAdapter) {
                    list?.let {
                        // Rows with a non-blank gridType are kept only if the view model lists
                        // that grid name; rows without one are always kept.
                        val filteredList = list.filter { model ->
                            val gridType = model.gridType
                            if (!gridType.isNullOrBlank()) {
                                val bannerGridNames = fragment.viewModel.bannerGridNames
                                bannerGridNames.contains(model.gridType!!)
                            } else {
                                true
                            }
                        }

                        // The trailing null is left out of the comparison, so an update equal to
                        // what is shown changes nothing.
                        if (filteredList != itemList.subList(0, itemCount-1)) {
                            submitNewRows(filteredList)
                        }
                    }
                }
            }
    }

    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
    }

    override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
        // place the moved row between its neighbours by averaging their sort keys
        val from = itemList[toPosition]
        // The moved row is read at toPosition, so itemList is expected to already show the drop.
        // The last real row sits at itemCount-2; a row at either end has one neighbour, and the
        // missing side falls back to 0 below or JavaUtil.getSortKey(0) above.
        val fromBefore = if (toPosition > 0) {
            itemList[toPosition-1]
        } else {
            null
        }
        val fromAfter = if (toPosition < itemCount-2) {
            itemList[toPosition+1]
        } else {
            null
        }
        // Example: neighbour keys 100 and 300 give (100 + 300) / 2 = 200.
        val sortKey = ((fromBefore?.sortKey ?: 0) + (fromAfter?.sortKey ?: JavaUtil.getSortKey(0))) / 2

        // Only a changed key is written back, and a null from sends nothing to the module.
        if (from?.sortKey != sortKey) {
            from?.sortKey = sortKey
            if (from != null) {
                fragment.module.updateRow(
                    fragment.requirePeer(),
                    from
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int = when (itemList[position]) {
        null -> ADD_ROW_VIEW_TYPE
        else -> {
            // Any type string other than these three throws, so each row type needs a view type, a
            // holder and a bind branch here.
            when(itemList[position]!!.type) {
                "ROW_TYPE_BANNER" -> BANNER_ROW_VIEW_TYPE
                "ROW_TYPE_SLIDER" -> SLIDER_ROW_VIEW_TYPE
                "ROW_TYPE_LIST" -> LIST_ROW_VIEW_TYPE
                else -> throw Exception("Wrong position in ${javaClass.canonicalName}")
            }
        }
    }

    /**
     * Builds a banner row for this showcase with the grid type's name and asks the module to add
     * it under a fresh random id. The adapter does not insert it itself; itemList changes only
     * when the observed rows update.
     */
    fun addBanner(bannerGridType: ShowcaseConstants.Companion.BannerGridType) {
        val row = Row(
            showcaseModel.randomId,
            "ROW_TYPE_BANNER",
            null,
            null,
            bannerGridType.name,
            false
        )
        fragment.module.addRow(
            fragment.requirePeer(),
            row,
            RandomUtils.nextRid(),
            true
        )
    }

    /**
     * Same as addBanner but with the slider row type; its grid type also comes from
     * BannerGridType.
     */
    fun addSlider(sliderGridType: ShowcaseConstants.Companion.BannerGridType) {
        val row = Row(
            showcaseModel.randomId,
            "ROW_TYPE_SLIDER",
            null,
            null,
            sliderGridType.name,
            false
        )
        fragment.module.addRow(
            fragment.requirePeer(),
            row,
            RandomUtils.nextRid(),
            true
        )
    }

    /**
     * List rows carry no grid type, so the observer's filter always keeps them; the last addRow
     * argument is false here, unlike for banners and sliders.
     */
    fun addList() {
        val row = Row(
            showcaseModel.randomId,
            "ROW_TYPE_LIST",
            null,
            null,
            null,
            false
        )
        fragment.module.addRow(
            fragment.requirePeer(),
            row,
            RandomUtils.nextRid(),
            false
        )
    }

    /**
     * The add-row item always has id 0; real rows use their randomId as their unique id.
     */
    override fun getUniqueItemId(position: Int): Long = when (itemList[position]) {
        null -> 0L
        else -> itemList[position]!!.randomId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditRowViewHolder = when (viewType) {
        // The add-row holder receives this adapter, while the row holders receive the fragment.
        ADD_ROW_VIEW_TYPE -> EditAddRowViewHolder(
            this,
            ShowcaseNewRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

        BANNER_ROW_VIEW_TYPE -> EditBannerViewHolder(
            fragment,
            ShowcaseBannerEditRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

        SLIDER_ROW_VIEW_TYPE -> EditSliderViewHolder(
            fragment,
            ShowcaseSliderEditRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

        LIST_ROW_VIEW_TYPE -> EditListViewHolder(
            fragment,
            ShowcaseListEditRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

        else -> throw Exception("Unsupported viewType = $viewType in ${javaClass.canonicalName}")
    }

    override fun onBindViewHolder(holder: DragItemAdapter.ViewHolder, position: Int) {
        // The base drag adapter binds first; then each row holder gets its non-null row, and the
        // add-row item binds nothing.
        super.onBindViewHolder(holder, position)

        when (getItemViewType(position)) {
            ADD_ROW_VIEW_TYPE -> {
                // the add-row item has no data to bind
            }
            BANNER_ROW_VIEW_TYPE -> {
                val m = holder as EditBannerViewHolder
                m.bind(itemList[position]!!)
            }
            SLIDER_ROW_VIEW_TYPE -> {
                val m = holder as EditSliderViewHolder
                m.bind(itemList[position]!!)
            }
            LIST_ROW_VIEW_TYPE -> {
                val m = holder as EditListViewHolder
                m.bind(itemList[position]!!)
            }
            else -> throw Exception("Unsupported viewType = ${getItemViewType(position)} in ${javaClass.canonicalName}")
        }
    }

    /**
     * Animates a single append when possible, otherwise rebuilds the list. Example: shown [A, B,
     * null] (itemCount 3), new [A, B, C]: sizes match and [A, B] equals the shown rows, so C goes
     * in at index 2, before the null. Any other change rebuilds itemList with a trailing null and
     * redraws everything.
     */
    private fun submitNewRows(newList: List<RowModel>) {
        if (newList.size == itemCount && newList.subList(0, newList.size-1) == itemList.subList(0, itemCount-1)) {
            addItem(
                newList.size - 1,
                newList.last()
            )
        } else {
            itemList = newList.toMutableList<RowModel?>().also { list -> list.add(null) }
            notifyDataSetChanged()
        }
    }
}
