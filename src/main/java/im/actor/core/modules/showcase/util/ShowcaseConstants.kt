package im.actor.core.modules.showcase.util

import im.actor.sdk.R

class ShowcaseConstants {
    companion object {

        /**
         * Grid of a banner or slider row: one slot per item, each with its share of the row's width
         * (percentages) and its height / width ratio (ratios), one of those the item editor knows. Rows store the constant's name.
         * Sliders offer the first 12 types.
         */
        enum class BannerGridType(val desc: String, val icon: Int, val ratios: List<Double>, val percentages: List<Float>) {
            ONE("1", R.drawable.ic_showcase_banner, listOf(0.5), listOf(1f)),
            TWO("2", R.drawable.ic_showcase_banner, listOf(1.0, 1.0), listOf(0.5f, 0.5f)),
            THREE("3", R.drawable.ic_showcase_banner, listOf(1.0, 1.0, 1.0), listOf(1 / 3f, 1 / 3f, 1 / 3f)),
            FOUR("4", R.drawable.ic_showcase_banner, listOf(1.0, 1.0, 1.0, 1.0), listOf(0.25f, 0.25f, 0.25f, 0.25f)),
            ONE_TWO("1 + 2", R.drawable.ic_showcase_banner, listOf(1.0, 0.5), listOf(1 / 3f, 2 / 3f)),
            TWO_ONE("2 + 1", R.drawable.ic_showcase_banner, listOf(0.5, 1.0), listOf(2 / 3f, 1 / 3f)),
            ONE_THREE("1 + 3", R.drawable.ic_showcase_banner, listOf(1.0, 1 / 3.0), listOf(0.25f, 0.75f)),
            THREE_ONE("3 + 1", R.drawable.ic_showcase_banner, listOf(1 / 3.0, 1.0), listOf(0.75f, 0.25f)),
            ONE_SQUARE("1 □", R.drawable.ic_showcase_banner, listOf(1.0), listOf(1f)),
            ONE_WIDE("1 ▭", R.drawable.ic_showcase_banner, listOf(0.25), listOf(1f)),
            TWO_TALL("2 ▯", R.drawable.ic_showcase_banner, listOf(2.0, 2.0), listOf(0.5f, 0.5f)),
            THREE_TALL("3 ▯", R.drawable.ic_showcase_banner, listOf(4 / 3.0, 4 / 3.0, 4 / 3.0), listOf(1 / 3f, 1 / 3f, 1 / 3f)),
            FIVE("5", R.drawable.ic_showcase_banner, listOf(1.0, 1.0, 1.0, 1.0, 1.0), listOf(0.2f, 0.2f, 0.2f, 0.2f, 0.2f))
        }
    }
}
