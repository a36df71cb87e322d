/*
 * Edits a slider row's pages. It loads the row named by the PARAM_1 extra, then observes the row's
 * items and regroups them into pages through Slider, one adapter entry per page. Each page is
 * shown by an EditPageViewHolder bound with its index. The add item calls module.initRow with the
 * loaded row.
 */
package im.actor.core.modules.showcase.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.woxthebox.draglistview.DragItemAdapter
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Slider
import im.actor.core.modules.showcase.entity.SliderPage
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.view.adapter.settings.edit.slider.page.EditPageViewHolder
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseBannerEditRowBinding
import im.actor.sdk.databinding.ShowcaseEditFragmentBinding
import im.actor.sdk.util.visible
import kotlinx.coroutines.launch

/**
 * The pages of a slider row (PARAM_1 = the row's random id), one full grid of items each; the
 * menu's add item appends an empty page.
 */
class SliderEditFragment : BaseShowcaseFragment<ShowcaseEditFragmentBinding>(true) {

    /**
     * Set once the coroutine has fetched the row; while it is null, the add menu item does
     * nothing.
     */
    private var rowModel: RowModel? = null

    init {
        setTitle(R.string.showcase_row_type_slider)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ShowcaseEditFragmentBinding =
        ShowcaseEditFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // A missing extra gives 0, and getRow is then asked for id 0.
        val sliderId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        // The coroutine is tied to the view's lifecycle, so the load and the observer stop when
        // the view is destroyed, not when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch {
            val row = viewModel.getRow(requirePeer(), sliderId)
            rowModel = row
            val adapter = PagesAdapter()
            binding.showcaseEditDragLV.setLayoutManager(LinearLayoutManager(requireContext()))
            binding.showcaseEditDragLV.setAdapter(adapter, false)
            binding.showcaseEditDragLV.setCanDragVertically(false)
            binding.showcaseEditDragLV.visible()
            viewModel.getRowItemsLive(requirePeer(), sliderId).observe(viewLifecycleOwner) { items ->
                val slider = Slider(row, items.sortedBy { it.sortKey })
                // On each emission the whole page list is rebuilt from the current items and fully
                // redrawn.
                adapter.itemList = (0 until slider.pageCount).map { slider.getSliderPage(it) }.toMutableList()
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            // If the row has not loaded yet nothing is sent, but the tap is still consumed.
            rowModel?.let { module.initRow(requirePeer(), it) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class PagesAdapter : DragItemAdapter<SliderPage, EditPageViewHolder>() {

        init {
            itemList = mutableListOf()
        }

        /**
         * A page's id is its first item's randomId, which stays stable while that item exists.
         * This requires every page to hold at least one item.
         */
        override fun getUniqueItemId(position: Int): Long = itemList[position].rowItemModels.first().randomId

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditPageViewHolder =
            EditPageViewHolder(this@SliderEditFragment, ShowcaseBannerEditRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: EditPageViewHolder, position: Int) {
            // super runs first so the drag library can set up the holder before the page content
            // is bound.
            super.onBindViewHolder(holder, position)
            holder.bind(itemList[position], position)
        }
    }
}
