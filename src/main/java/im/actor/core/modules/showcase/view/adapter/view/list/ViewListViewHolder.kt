/*
 * Shows one showcase row as a category section: a title and a description, each shown only when
 * non-blank, above a horizontal list of the row's items supplied by ViewListAdapter. Tapping the
 * section opens the category detail screen for the row bound last. bind always refreshes the
 * texts. It creates a new adapter only when the row's randomId differs from the previous one,
 * because each adapter starts its own observation of the row items.
 */
package im.actor.core.modules.showcase.view.adapter.view.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.view.adapter.view.ViewRowViewHolder
import im.actor.sdk.databinding.ShowcaseCategoryItemBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class ViewListViewHolder(
    val fragment: BaseShowcaseFragment<*>,
    private val binding: ShowcaseCategoryItemBinding,
) : ViewRowViewHolder(binding.root) {
    /**
     * Null until the first bind, so a tap before then does nothing.
     */
    private var rowModel: RowModel? = null

    init {
        binding.categoryItemsRecyclerView.layoutManager = LinearLayoutManager(
            itemView.context, RecyclerView.HORIZONTAL, false
        )
        binding.categoryItemsRecyclerView.isNestedScrollingEnabled = true

        // The listener is set once and reads rowModel when tapped, so after rebinding it opens the
        // newly bound row.
        binding.showcaseCategoryRootLL.setOnClickListener {
            rowModel?.let {
                fragment.requireActivity().startActivity(
                    ShowcaseIntents.openCategoryDetail(fragment.requirePeer(), fragment.requireActivity(), it.randomId)
                )
            }
        }
    }

    fun bind(rowModel: RowModel) {
        if (rowModel.title.isNullOrBlank()) {
            binding.showcaseCategoryTitleTV.gone()
        } else {
            binding.showcaseCategoryTitleTV.text = rowModel.title
            binding.showcaseCategoryTitleTV.visible()
        }

        if (rowModel.desc.isNullOrBlank()) {
            binding.showcaseCategoryDescTV.gone()
        } else {
            binding.showcaseCategoryDescTV.text = rowModel.desc
            binding.showcaseCategoryDescTV.visible()
        }

        // The texts above are refreshed even in this case, so a changed title or description on
        // the same row still shows.
        if (this.rowModel != null && rowModel.randomId == this.rowModel?.randomId) {
            // on this viewHolder same data should not be fed repeated
            return
        }

        val adapter = ViewListAdapter(
            fragment,
            rowModel
        )
        binding.categoryItemsRecyclerView.setHasFixedSize(true)
        // 10 matches the item limit that ViewListAdapter requests.
        binding.categoryItemsRecyclerView.setItemViewCacheSize(10)
        binding.categoryItemsRecyclerView.adapter = adapter
        this.rowModel = rowModel
    }
}
