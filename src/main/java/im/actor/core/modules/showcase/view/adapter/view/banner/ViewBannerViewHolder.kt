/*
 * Shows one showcase row as a titled horizontal strip of banners, and shows the title only when it
 * has text and the row's adapter has at least one item. The init block sets up the inner
 * RecyclerView once. bind either keeps the current adapter when the same row (by randomId) is
 * bound again, or builds a new ViewBannerAdapter. In that case it drops observers on the old
 * adapter's list and observes the new one, so that an empty list hides the title.
 */
package im.actor.core.modules.showcase.view.adapter.view.banner

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Banner
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.view.adapter.view.ViewRowViewHolder
import im.actor.sdk.databinding.ShowcaseBannerViewRowBinding
import im.actor.sdk.util.Screen

class ViewBannerViewHolder(
    val fragment: BaseShowcaseFragment<*>,
    private val binding: ShowcaseBannerViewRowBinding,
) : ViewRowViewHolder(binding.root) {

    /**
     * Last row bound, compared by randomId in bind to decide whether the adapter must be rebuilt.
     */
    private var rowModel: RowModel? = null

    init {
        binding.showcaseBannerViewRowRV.layoutManager = LinearLayoutManager(
            itemView.context, RecyclerView.HORIZONTAL, false
        )
        binding.showcaseBannerViewRowRV.isNestedScrollingEnabled = false
        binding.showcaseBannerViewRowRV.setHasFixedSize(true)
    }

    fun bind(rowModel: RowModel) {
        binding.showcaseBannerTitleTV.text = rowModel.title
        binding.showcaseBannerTitleTV.visibility = if (rowModel.title.isNullOrBlank()) View.GONE
        else View.VISIBLE

        // Same row again: the adapter and its observer stay. The title visibility was just reset
        // from the text alone, so it is hidden again here when the adapter's list is already known
        // to be empty.
        if (this.rowModel != null && rowModel.randomId == this.rowModel?.randomId) {
            if ((binding.showcaseBannerViewRowRV.adapter as? ViewBannerAdapter)?.mItemListLive?.value?.isEmpty() == true) {
                binding.showcaseBannerTitleTV.visibility = View.GONE
            }
            return
        }

        val adapter = ViewBannerAdapter(
            fragment,
            rowModel,
            Screen.dp(8f),
        )
        // The view cache is sized to the item count that Banner derives from this row, so the
        // strip can keep that many item views without rebinding them.
        binding.showcaseBannerViewRowRV.setItemViewCacheSize(
            Banner(rowModel).itemCount
        )
        (binding.showcaseBannerViewRowRV.adapter as? ViewBannerAdapter)?.mItemListLive
            ?.removeObservers(fragment.viewLifecycleOwner)
        // The old adapter's observers were removed first, so its list can no longer change the
        // title of this reused holder.
        binding.showcaseBannerViewRowRV.adapter = adapter
        this.rowModel = rowModel

        // if there is no banner inside the shown view then keep this header hidden
        adapter.mItemListLive.observe(fragment.viewLifecycleOwner) { itemList ->
            binding.showcaseBannerTitleTV.visibility =
                if (itemList.isEmpty() || this.rowModel?.title.isNullOrBlank()) View.GONE
                else View.VISIBLE
        }
    }
}
