/*
 * Cuts a row's items into fixed-size pages for a slider. The page size and each slot's ratio and
 * percentage come from the row's grid type enum. Every lookup parses gridType again, so the row
 * must hold a name that BannerGridType.valueOf accepts.
 */
package im.actor.core.modules.showcase.entity

import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.ShowcaseConstants

data class Slider(
    val rowModel: RowModel,
    var rowItemModels: List<RowItemModel> = emptyList()
) {
    private fun getGridEnum(): ShowcaseConstants.Companion.BannerGridType {
        // A null gridType throws at the !!, and a name that matches no constant throws in valueOf.
        return ShowcaseConstants.Companion.BannerGridType.valueOf(rowModel.gridType!!)
    }

    fun getItemRatio(position: Int): Double {
        // Position wraps by modulo, so on a three-slot grid position 4 maps to slot 1.
        return getGridEnum().ratios[position % getItemCount()]
    }

    fun getItemPercentage(position: Int): Float {
        return getGridEnum().percentages[position % getItemCount()]
    }

    /**
     * Page size is the length of ratios, and percentages are read with the same wrapped index.
     */
    fun getItemCount(): Int {
        return getGridEnum().ratios.size
    }

    // Items that don't fill a whole page are not counted
    val pageCount: Int get() {
        // Seven items on a three-slot grid give 7 / 3 = 2 pages.
        return rowItemModels.size / getItemCount()
    }

    /**
     * position must be below pageCount, otherwise subList throws.
     */
    fun getPage(position: Int): Banner {
        // On a three-slot grid, page 1 takes items 3 to 5 as a subList view of rowItemModels, not
        // a copy.
        return Banner(
            rowModel = rowModel,
            rowItemModels = rowItemModels.subList(
                position * getItemCount(),
                (position + 1) * getItemCount()
            )
        )
    }

    /**
     * The slicing and position limit are the same as getPage, but the slice is paired with this
     * slider instead of only its row model.
     */
    fun getSliderPage(position: Int): SliderPage {
        return SliderPage(
            slider = this,
            rowItemModels = rowItemModels.subList(
                position * getItemCount(),
                (position + 1) * getItemCount()
            )
        )
    }
}
