/*
 * Provides the pages of a slider row, where each page is a horizontal RecyclerView of banners. Row
 * items arrive from LiveData observed for the fragment's view lifecycle and are stored in one
 * Slider that starts empty. Both the page count and every page's banner adapter are taken from
 * that same Slider object. A change in which items there are, or in their order, redraws all
 * pages. A content-only change just swaps the list.
 */
package im.actor.core.modules.showcase.view.adapter.view.slider

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Slider
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.view.adapter.view.banner.ViewBannerAdapter
import im.actor.sdk.databinding.ShowcaseBannerViewRowBinding
import im.actor.sdk.util.Screen

class ViewSliderPagerAdapter(val fragment: BaseShowcaseFragment<*>, val rowModel: RowModel) : RecyclerView.Adapter<ViewSliderPagerAdapter.ViewSliderPagerViewHolder>() {

    /**
     * This instance is passed to every page's ViewBannerAdapter, so all pages share it with this
     * adapter.
     */
    private val slider: Slider = Slider(rowModel, emptyList())

    init {
        // Uses viewLifecycleOwner, so the adapter must be built while the fragment has a view, and
        // observation ends when that view is destroyed.
        fragment.viewModel.
        getRowItemsLive(fragment.requirePeer(), rowModel.randomId).observe(fragment.viewLifecycleOwner) { livedata ->
            if (livedata != null) {
                // Same items in the same order: update the data without redrawing the pages
                if (slider.rowItemModels.map { it.randomId } == livedata.map { it.randomId }) {
                    // Example: held ids [3,5] and new ids [3,5] only replace the list. New ids
                    // [5,3] or [3] also call notifyDataSetChanged. A null value is ignored.
                    slider.rowItemModels = livedata
                } else {
                    slider.rowItemModels = livedata
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewSliderPagerViewHolder(
            ShowcaseBannerViewRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    /**
     * Page count is derived by Slider from its row and items, not by this adapter.
     */
    override fun getItemCount() = slider.pageCount

    override fun onBindViewHolder(holder: ViewSliderPagerViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewSliderPagerViewHolder(private val binding: ShowcaseBannerViewRowBinding) : RecyclerView.ViewHolder(binding.root) {

        var position: Int? = null

        init {
            // The layout manager is set once per holder, and each bind only replaces the adapter.
            binding.showcaseBannerViewRowRV.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
            binding.showcaseBannerViewRowRV.isNestedScrollingEnabled = false
        }

        fun bind(position: Int) {
            if (this.position != null && position == this.position) {
                return
            }
            // Each bind creates a new banner adapter for this page index, with 8dp converted to
            // pixels by Screen.dp.
            binding.showcaseBannerViewRowRV.adapter = ViewBannerAdapter(fragment, slider, position, Screen.dp(8.0F), false)
        }
    }
}
