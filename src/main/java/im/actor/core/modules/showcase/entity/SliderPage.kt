/*
 * Pairs one page's item slice with the slider that produced it.
 */
package im.actor.core.modules.showcase.entity

import im.actor.core.modules.showcase.storage.RowItemModel

data class SliderPage(
    val slider: Slider,
    val rowItemModels: List<RowItemModel>
)
