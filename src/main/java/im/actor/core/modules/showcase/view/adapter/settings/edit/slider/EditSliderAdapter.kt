/*
 * Shows a showcase slider row in edit mode, one RecyclerView page per slider page, each holding a
 * horizontal list driven by a ViewBannerAdapter. The adapter observes the row's items for the
 * fragment's view lifecycle. mItemList and slider are shared state read by getItemCount and by
 * each holder's bind. When the item ids are unchanged, the existing Slider is updated in place so
 * page adapters keep their instance. Otherwise a new Slider replaces it and a full change is
 * notified, and holders rebuild their adapters because boundSlider no longer matches.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.slider

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Slider
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.view.adapter.view.banner.ViewBannerAdapter
import im.actor.sdk.databinding.ShowcaseBannerViewRowBinding
import im.actor.sdk.util.Screen

class EditSliderAdapter(fragment: BaseShowcaseFragment<*>, val rowModel: RowModel) : RecyclerView.Adapter<EditSliderAdapter.ViewSliderPagerViewHolder>() {

    private val fragment: BaseShowcaseFragment<*>

    var mItemList: List<RowItemModel> = ArrayList()

    var slider: Slider

    init {
        this.fragment = fragment
        // Built over the still-empty list so that getItemCount has a slider before the first
        // LiveData update arrives.
        slider = Slider(rowModel, mItemList)

        // Observing viewLifecycleOwner requires the fragment to have a view when this adapter is
        // created. A null list is ignored.
        fragment.viewModel.getRowItemsLive(fragment.requirePeer(), rowModel.randomId)
            .observe(fragment.viewLifecycleOwner, Observer { rowItems: List<RowItemModel>?
                ->
                if (rowItems != null) {
                    // For example, old ids [a,b] and new [a,b] update in place, while new [b,a] or
                    // [a,b,c] rebuild the slider and notify a full change.
                    val oldIds = mItemList.map { it.randomId }
                    val newIds = rowItems.map { it.randomId }
                    // Same items in the same order: only refresh the slider contents
                    if (oldIds == newIds) {
                        // mItemList is left as is, because its ids already equal the new ones.
                        slider.rowItemModels = rowItems
                    } else {
                        this.mItemList = rowItems
                        slider = Slider(rowModel, rowItems)
                        notifyDataSetChanged()
                    }
                }
            })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewSliderPagerViewHolder {
        val binding = ShowcaseBannerViewRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewSliderPagerViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return slider.pageCount
    }

    override fun onBindViewHolder(holder: ViewSliderPagerViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewSliderPagerViewHolder(private val binding: ShowcaseBannerViewRowBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        var position: Int? = null
        private var boundSlider: Slider? = null

        init {
            binding.showcaseBannerViewRowRV.layoutManager = LinearLayoutManager(binding.getRoot().getContext(), RecyclerView.HORIZONTAL, false)
            binding.showcaseBannerViewRowRV.isNestedScrollingEnabled = false
        }

        fun bind(position: Int) {
            // A holder rebound to the position and slider it already shows keeps its adapter
            // instead of creating a new one.
            this.position?.let {
                // The identity check (===) catches a slider replaced after a change in the id
                // list.
                if (position == it && boundSlider === slider) {
                    return
                }
            }

            // Each real rebind gives the page a fresh ViewBannerAdapter over the current slider
            // and this page position.
            val adapter = ViewBannerAdapter(fragment, slider, position, Screen.dp(32f), true)
            binding.showcaseBannerViewRowRV.adapter = adapter
            this.position = position
            // Recorded so the next bind can tell whether anything changed.
            boundSlider = slider
        }
    }
}
