/*
 * Fills the nested title field with the title of the showcase whose parent is this row.
 */
package im.actor.core.modules.showcase.controller.settings

import im.actor.core.modules.showcase.storage.RowItemModel

internal suspend fun BannerItemEditFragment.bindNestedTitle(rowItemModel: RowItemModel) {
    binding.showcaseNestedET.setText(viewModel.getShowcaseByParent(requirePeer(), rowItemModel.randomId)?.title)
}
