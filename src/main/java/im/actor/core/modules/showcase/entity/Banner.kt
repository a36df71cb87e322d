package im.actor.core.modules.showcase.entity

import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.ShowcaseConstants

/**
 * A banner row with its items, one item per slot of the row's grid type.
 */
data class Banner(
    val rowModel: RowModel,
    var rowItemModels: List<RowItemModel> = emptyList()
) {
    private val gridType get() = ShowcaseConstants.Companion.BannerGridType.valueOf(rowModel.gridType!!)

    val itemCount: Int get() = gridType.ratios.size

    fun getItemRatio(position: Int): Double = gridType.ratios[position % itemCount]

    fun getItemPercentage(position: Int): Float = gridType.percentages[position % itemCount]
}
