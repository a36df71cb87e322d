/*
 * Binds a slider row: an optional title and a horizontal RecyclerView that snaps one page at a
 * time, with a page indicator, fed by ViewSliderPagerAdapter. Rebinding the same row, matched by
 * randomId, only refreshes the title and keeps the adapter and scroll position. A different row
 * gets a new adapter and returns to the first page.
 */
package im.actor.core.modules.showcase.view.adapter.view.slider

import androidx.core.view.isVisible
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Slider
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.AutoScrollLinearLayoutManager
import im.actor.core.modules.showcase.view.adapter.view.ViewRowViewHolder
import im.actor.sdk.databinding.ShowcaseSliderViewRowBinding

class ViewSliderViewHolder(
    val fragment: BaseShowcaseFragment<*>,
    private val binding: ShowcaseSliderViewRowBinding
) : ViewRowViewHolder(binding.root) {

    /**
     * The last row given an adapter, compared by randomId on the next bind.
     */
    private var rowModel: RowModel? = null

    init {
        val layoutManager = AutoScrollLinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        val pagerSnapHelper = PagerSnapHelper()
        binding.showcaseSliderViewRowRV.layoutManager = layoutManager
        binding.showcaseSliderViewRowRV.setHasFixedSize(true)
        // Cleared because PagerSnapHelper.attachToRecyclerView throws if the RecyclerView already
        // has an OnFlingListener.
        binding.showcaseSliderViewRowRV.onFlingListener = null
        pagerSnapHelper.attachToRecyclerView(binding.showcaseSliderViewRowRV)
        binding.showcaseSliderViewRowPI.attachToRecyclerView(binding.showcaseSliderViewRowRV)
    }

    fun bind(rowModel: RowModel) {
        binding.showcaseSliderTitleTV.text = rowModel.title
        binding.showcaseSliderTitleTV.isVisible = !rowModel.title.isNullOrBlank()
        // The title is updated above this return, so a changed title still shows for the same row.
        if (this.rowModel != null && rowModel.randomId == this.rowModel!!.randomId) return
        binding.showcaseSliderViewRowRV.adapter = ViewSliderPagerAdapter(fragment, rowModel)
        // Caches as many views as the page count of a Slider built from the row alone, so pages
        // are not rebound while scrolling.
        binding.showcaseSliderViewRowRV.setItemViewCacheSize(Slider(rowModel).pageCount)
        binding.showcaseSliderViewRowRV.scrollToPosition(0)
        // Recorded only after the new adapter is installed.
        this.rowModel = rowModel
    }
}
