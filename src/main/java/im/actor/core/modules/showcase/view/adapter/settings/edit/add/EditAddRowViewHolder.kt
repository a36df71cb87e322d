/*
 * Adds a new row to the showcase being edited: tapping the row opens a bottom-sheet menu of three
 * row types, and choosing slider or banner opens a second menu of grid layouts. Each choice is
 * handed to the shared EditRowAdapter, which does the insertion; a list row needs no layout and
 * goes to it directly. In both grid menus the tapped index is turned back into a BannerGridType by
 * indexing values(), so the menu items must be added in enum order.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.add

import im.actor.core.modules.showcase.util.ShowcaseConstants
import im.actor.core.modules.showcase.view.adapter.settings.edit.EditRowAdapter
import im.actor.core.modules.showcase.view.adapter.settings.edit.EditRowViewHolder
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseNewRowBinding
import im.actor.sdk.util.GridContextMenu

class EditAddRowViewHolder(
    private val editRowAdapter: EditRowAdapter,
    showcaseNewRowBinding: ShowcaseNewRowBinding
) : EditRowViewHolder(showcaseNewRowBinding.root) {
    private val binding = showcaseNewRowBinding

    /**
     * Builds the slider layout menu. subList(0, 12) needs at least 12 BannerGridType constants,
     * and the tapped index stays valid for values() because those 12 are the leading constants in
     * order.
     */
    private fun addSlider() {
        val gridContextMenu = GridContextMenu(binding.root.context)
        gridContextMenu.title = (
            binding.root.context
                .getString(R.string.showcase_choose_slider_grid)
        )
        // Sliders only offer the first 12 grid types
        ShowcaseConstants.Companion.BannerGridType
            .values()
            .asList()
            .subList(0, 12)
            .onEach { sliderItem ->
                gridContextMenu.addItem(sliderItem.desc, sliderItem.icon)
            }
        gridContextMenu.showBottomSheet { _, _, _, index ->
            editRowAdapter.addSlider(
                ShowcaseConstants.Companion.BannerGridType.values()[index.toInt()]
            )
            gridContextMenu.closeMenu()
        }
    }

    private fun addList() {
        editRowAdapter.addList()
    }

    /**
     * Works like addSlider but offers every grid type, so menu index and enum ordinal match one to
     * one.
     */
    private fun addBanner() {
        val gridContextMenu = GridContextMenu(binding.root.context)
        gridContextMenu.title = (
            binding.root.context
                .getString(R.string.showcase_choose_banner_grid)
        )
        ShowcaseConstants.Companion.BannerGridType
            .values()
            .onEach { gridItem ->
                gridContextMenu.addItem(gridItem.desc, gridItem.icon)
            }
        gridContextMenu.showBottomSheet { _, _, _, index ->
            editRowAdapter.addBanner(ShowcaseConstants.Companion.BannerGridType.values()[index.toInt()])
            gridContextMenu.closeMenu()
        }
    }

    init {
        binding.showcaseNewRowFL.setOnClickListener {
            run {
                val gridContextMenu = GridContextMenu(binding.root.context)
                gridContextMenu.title = (
                    binding.root.context.resources.getString(
                        R.string.showcase_choose_row_type
                    )
                )
                gridContextMenu.addItem(
                    R.string.showcase_row_type_slider,
                    R.drawable.ic_showcase_slider
                )
                gridContextMenu.addItem(
                    R.string.showcase_row_type_banner,
                    R.drawable.ic_showcase_banner
                )
                gridContextMenu.addItem(
                    R.string.showcase_row_type_list,
                    R.drawable.ic_showcase_list
                )
                // Indices follow the order of the addItem calls above: 0 slider, 1 banner, 2 list.
                // For slider and banner the second menu is shown before this first menu is closed.
                gridContextMenu.showBottomSheet { _, _, _, index ->
                    when (index.toInt()) {
                        0 -> {
                            addSlider()
                            gridContextMenu.closeMenu()
                        }
                        1 -> {
                            addBanner()
                            gridContextMenu.closeMenu()
                        }
                        2 -> {
                            addList()
                            gridContextMenu.closeMenu()
                        }
                    }
                }
            }
        }

        // The image button reuses the frame's listener, so both open the same menu.
        binding.showcaseAddNewRowIB
            .setOnClickListener { binding.showcaseNewRowFL.callOnClick() }
    }
}
