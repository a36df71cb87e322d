/*
 * Edits one showcase slider page: its row items appear in a horizontal, non-scrolling drag list,
 * and the user can delete the page's rows or reorder them. bind must run first, because the delete
 * and drag handlers do nothing until it sets the page, the adapter and the page number. Deletion
 * runs in a main-thread coroutine. It checks each row's child showcase, deletes the empty ones,
 * then deletes every row of the page. After a drop, the moved row gets a sort key halfway between
 * its neighbours, taken from adjacent pages at the page edges.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.slider.page

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.woxthebox.draglistview.DragListView
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.SliderPage
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.view.adapter.settings.edit.EditRowViewHolder
import im.actor.core.util.JavaUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseBannerEditRowBinding
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditPageViewHolder(private val fragment: BaseShowcaseFragment<*>,
                         private val binding: ShowcaseBannerEditRowBinding
) : EditRowViewHolder(binding.root) {

    private var adapter: EditPageAdapter? = null
    /**
     * Stays -1 until bind. It selects the previous and next slider pages when a row is dropped at
     * either edge.
     */
    private var pageNumber: Int = -1
    private var sliderPage: SliderPage? = null

    init {
        // Hides the title, its button and the enabled checkbox, leaving only the row list and the
        // delete button.
        binding.showcaseBannerTitleTV.gone()
        binding.showcaseBannerTitleIB.gone()
        binding.showcaseRowEnabledCB.gone()

        binding.showcaseRowItemDragLV.setLayoutManager(LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false))
        binding.showcaseRowItemDragLV.setScrollingEnabled(false)

        binding.showcaseDeleteRowIB.setOnClickListener {
            sliderPage?.let { model ->
                MaterialAlertDialogBuilder(fragment.requireActivity())
                    .setTitle(R.string.showcase_alert_delete_row)
                    .setPositiveButton(R.string.dialog_delete) { dialog, which ->
                        GlobalScope.launch(Dispatchers.Main) {
                            // Only rows whose hasInternalShowcase is exactly true are checked for
                            // child showcases; null counts as false.
                            val rowsToDelete = model.rowItemModels.filter {
                                it.hasInternalShowcase == true
                            }

                            // if sublists are not empty - show error
                            val emptyChildIds = mutableListOf<Long>()
                            rowsToDelete.forEach {
                                fragment.viewModel.getShowcaseByParent(
                                    fragment.requirePeer(), it.randomId)?.let { childShowcase ->
                                    if (fragment.viewModel.isShowcaseEmpty(fragment.requirePeer(), childShowcase)) {
                                        // An empty child showcase is collected and deleted before the page rows.
                                        emptyChildIds.add(childShowcase.randomId)
                                    } else {
                                        // A non-empty child aborts the whole deletion. Nothing has
                                        // been deleted yet, because deletions start only after
                                        // this loop finishes.
                                        fragment.toast(R.string.showcase_alert_delete_not_empty)
                                        return@launch
                                    }
                                }
                            }
                            // Empty child showcases are deleted one per call, before their parent
                            // rows.
                            emptyChildIds.forEach { childId ->
                                fragment.module.deleteMessages(fragment.requirePeer(), longArrayOf(childId))
                            }

                            // Deletes every row of the page, including rows without a child
                            // showcase.
                            fragment.module.deleteMessages(
                                fragment.requirePeer(),
                                model.rowItemModels.map { it.randomId }.toLongArray())
                        }
                    }
                    .setNegativeButton(R.string.dialog_no, null)
                    .show()
            }
        }


        binding.showcaseRowItemDragLV.setDragListListener(object : DragListView.DragListListener {
            override fun onItemDragStarted(position: Int) {

            }

            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {

            }

            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                adapter?.let { adapter ->
                    sliderPage?.let { page ->
                        // the moved item
                        val movedModel = adapter.itemList[toPosition] as RowItemModel
                        // find prev item
                        val prevItem = when {
                            toPosition > 0 -> adapter.itemList[toPosition-1] as RowItemModel
                            // A drop at the first position takes the last row of the previous page
                            // as its lower neighbour.
                            pageNumber > 0 -> page.slider.getSliderPage(pageNumber-1).rowItemModels.last()
                            else -> null
                        }
                        // find next item
                        val nextItem = when {
                            toPosition < adapter.itemCount-1 -> adapter.itemList[toPosition+1] as RowItemModel
                            // A drop at the last position takes the first row of the next page as
                            // its upper neighbour.
                            pageNumber+1 < page.slider.pageCount -> page.slider.getSliderPage(pageNumber+1).rowItemModels.first()
                            else -> null
                        }
                        // Example: neighbour keys 100 and 300 give 200. With no previous row the
                        // lower bound is 0, and with no next row it is JavaUtil.getSortKey(0L).
                        // Integer division truncates, so neighbours 100 and 101 give 100.
                        val sortKey = ((prevItem?.sortKey ?: 0L) + (nextItem?.sortKey ?: JavaUtil.getSortKey(0L)) ) / 2

                        // The row is persisted only when its key actually changed.
                        if (movedModel.sortKey != sortKey) {
                            movedModel.sortKey = sortKey
                            fragment.module.updateRowItem(fragment.requirePeer(), movedModel)
                        }
                    }
                }
            }
        })
    }

    /**
     * Must be called before any delete or drag action, since both handlers read the state set
     * here.
     */
    fun bind(sliderPage: SliderPage, pageNumber: Int) {
        this.pageNumber = pageNumber
        // The adapter gets a copy of the row list, so drags reorder the copy. The page kept for
        // deletion still holds the rows in their bound order.
        adapter = EditPageAdapter(fragment, SliderPage(sliderPage.slider, sliderPage.rowItemModels.toMutableList()),
            Screen.dp(24f))
        binding.showcaseRowItemDragLV.setAdapter(adapter, false)
        this.sliderPage = sliderPage
    }

}
