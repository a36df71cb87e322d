/*
 * Shows the enabled rows of one showcase as a vertical list of banner, slider and list rows, kept
 * current from the view model. On construction the adapter subscribes to the enabled-row stream
 * for the fragment's peer and the showcase's randomId. Each emission is filtered and swapped in
 * with a full refresh. The three RecyclerView overrides then map each row's type string to a view
 * type, inflate the matching binding and holder, and bind the row. Until the first non-null
 * emission the list is empty and nothing is shown.
 */
package im.actor.core.modules.showcase.view.adapter.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.storage.ShowcaseModel
import im.actor.core.modules.showcase.view.adapter.view.banner.ViewBannerViewHolder
import im.actor.core.modules.showcase.view.adapter.view.list.ViewListViewHolder
import im.actor.core.modules.showcase.view.adapter.view.slider.ViewSliderViewHolder
import im.actor.sdk.databinding.ShowcaseBannerViewRowBinding
import im.actor.sdk.databinding.ShowcaseCategoryItemBinding
import im.actor.sdk.databinding.ShowcaseSliderViewRowBinding

class ViewRowAdapter(
    val fragment: BaseShowcaseFragment<*>,
    private val showcaseModel: ShowcaseModel
) : RecyclerView.Adapter<ViewRowViewHolder>() {

    companion object {
        const val BANNER_ROW_VIEW_TYPE = 1
        const val SLIDER_ROW_VIEW_TYPE = 2
        const val LIST_ROW_VIEW_TYPE = 3
    }

    /**
     * The observer replaces this list as a whole and never changes it in place. Every adapter
     * position indexes into it.
     */
    var itemList: List<RowModel> = emptyList()

    /**
     * The observer is tied to the fragment's view lifecycle, so the adapter must be created while
     * that view exists, and updates stop when the view is destroyed. A null emission is ignored
     * and the previous rows stay on screen.
     */
    init {
        fragment.viewModel.getEnabledRowsLive(fragment.requirePeer(), showcaseModel.randomId)
            .observe(fragment.viewLifecycleOwner) { rows ->
                rows?.let { list ->
                    // Rows with a grid type are kept only when it is a known banner grid
                    val trueList = list.filter { row ->
                        if (row.gridType.isNullOrBlank())
                            // For example, a row with gridType null, "" or only spaces is kept. A
                            // row with gridType "X" is kept only if "X" is in bannerGridNames.
                            true
                        else
                            fragment.viewModel.bannerGridNames.contains(row.gridType!!)
                    }
                    // List equality compares the rows one by one, so an emission with the same
                    // content skips notifyDataSetChanged and does not rebind every holder.
                    if (itemList != trueList) {
                        itemList = trueList
                        notifyDataSetChanged()
                    }
                }
            }
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].type) {
            "ROW_TYPE_BANNER" -> BANNER_ROW_VIEW_TYPE
            "ROW_TYPE_SLIDER" -> SLIDER_ROW_VIEW_TYPE
            "ROW_TYPE_LIST" -> LIST_ROW_VIEW_TYPE
            else -> throw Exception("Wrong position in ${this::class.java.canonicalName}")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewRowViewHolder {
        return when (viewType) {
            BANNER_ROW_VIEW_TYPE -> {
                val binding = ShowcaseBannerViewRowBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ViewBannerViewHolder(fragment, binding)
            }
            SLIDER_ROW_VIEW_TYPE -> {
                val binding = ShowcaseSliderViewRowBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ViewSliderViewHolder(fragment, binding)
            }
            LIST_ROW_VIEW_TYPE -> {
                val binding = ShowcaseCategoryItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ViewListViewHolder(fragment, binding)
            }
            else -> throw Exception("Unsupported viewType = $viewType in ${this::class.java.canonicalName}")
        }
    }

    override fun getItemCount(): Int = itemList.count()

    override fun onBindViewHolder(holder: ViewRowViewHolder, position: Int) {
        when (getItemViewType(position)) {
            BANNER_ROW_VIEW_TYPE -> (holder as ViewBannerViewHolder).bind(itemList[position])
            SLIDER_ROW_VIEW_TYPE -> (holder as ViewSliderViewHolder).bind(itemList[position])
            LIST_ROW_VIEW_TYPE -> (holder as ViewListViewHolder).bind(itemList[position])
            else -> throw Exception("Unsupported viewType = ${getItemViewType(position)} in ${this::class.java.canonicalName}")
        }
    }
}
