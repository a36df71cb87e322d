/*
 * Models one shop filter entry and builds the two fixed ones, All and Showcase, each with a
 * reserved id and a title picked by the layout language.
 */
package im.actor.core.modules.shop.entity

import im.actor.core.modules.shop.util.ShopConstants
import im.actor.core.util.JavaUtil
import im.actor.sdk.util.LayoutUtil

data class ShopFilterVM(val type: ShopConstants.ShopFilterType,
                        val title: String,
                        val id: Long,
                        var sortKey: Long,
                        val isPending: Boolean) {
    companion object {
        const val SHOP_FILTER_ALL_ID = 0L

        const val SHOP_FILTER_SHOWCASE_ID = 1L

        fun createAll(): ShopFilterVM {
            // The language checks run in order: Persian, then Arabic, then Armenian. The first
            // match wins, and any other layout falls back to English.
            val title: String =
                    if (LayoutUtil.isFA()) "همه"
                    else if (LayoutUtil.isAR()) "الجميع"
                    else if (LayoutUtil.isHY()) "Բոլորը"
                    else "All"

            return ShopFilterVM(ShopConstants.ShopFilterType.ALL, title, SHOP_FILTER_ALL_ID, JavaUtil.getSortKey(SHOP_FILTER_ALL_ID), false)
        }

        fun createShowcase(): ShopFilterVM {
            val title: String =
                    if (LayoutUtil.isFA()) "ویترین"
                    else if (LayoutUtil.isAR()) "عرض"
                    else if (LayoutUtil.isHY()) "Ցուցափեղկ"
                    else "Showcase"

            // Unlike createAll, this passes the literal 0L as sortKey rather than a value from
            // JavaUtil.getSortKey.
            return ShopFilterVM(ShopConstants.ShopFilterType.SHOWCASE, title, SHOP_FILTER_SHOWCASE_ID, 0L, false)
        }
    }
}
