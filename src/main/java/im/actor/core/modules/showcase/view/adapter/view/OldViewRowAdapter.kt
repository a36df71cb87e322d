/*
 * Shows one showcase screen as a vertical list whose first row is a slider built here from the
 * given slides, followed by the passed category rows. getItemViewType maps each row's type string
 * to a view type. onCreateViewHolder inflates the matching binding and holder. onBindViewHolder
 * gives the slider holder the whole slides list and gives each list holder its own RowModel. The
 * row list is fixed once the adapter is built, and any row type other than slider or list throws.
 */
package im.actor.core.modules.showcase.view.adapter.view

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.entity.Row
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.view.adapter.view.list.ViewListViewHolder
import im.actor.core.modules.showcase.view.adapter.view.slider.OldViewSliderViewHolder
import im.actor.sdk.databinding.ShowcaseCategoryItemBinding
import im.actor.sdk.databinding.ShowcaseOldViewSliderRowBinding

/**
 * The fragment is handed to every holder. requirePeer is called while the adapter is being
 * constructed, so the fragment's peer must already be available at that point.
 */
class OldViewRowAdapter(
    val fragment: BaseShowcaseFragment<*>,
    private val slides: List<RowItemModel>,
    private val categories: List<RowModel>
) : RecyclerView.Adapter<ViewRowViewHolder>() {

    companion object {
        const val SLIDER_ROW_VIEW_TYPE = 2
        const val LIST_ROW_VIEW_TYPE = 3
    }

    // The slider row comes first, followed by the category rows
    var itemList = mutableListOf(
        RowModel(
            fragment.requirePeer().peerId.toLong(),
            1L,
            Row(
                0L,
                "ROW_TYPE_SLIDER",
                null,
                null,
                "THREE",
                true,
                0L
            ),
            false
        )
    ).apply { addAll(categories) }

    /**
     * Only two type strings are accepted here. A category row with any other type, such as
     * "ROW_TYPE_BANNER", makes this throw, because this adapter has no banner holder.
     */
    override fun getItemViewType(position: Int): Int =
        when (itemList[position].type) {
            "ROW_TYPE_SLIDER" -> SLIDER_ROW_VIEW_TYPE
            "ROW_TYPE_LIST" -> LIST_ROW_VIEW_TYPE
            else -> throw Exception("Wrong position in ${this::class.java.canonicalName}")
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewRowViewHolder {
        when (viewType) {
            SLIDER_ROW_VIEW_TYPE -> {
                val binding = ShowcaseOldViewSliderRowBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return OldViewSliderViewHolder(fragment, binding)
            }
            LIST_ROW_VIEW_TYPE -> {
                val binding = ShowcaseCategoryItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return ViewListViewHolder(fragment, binding)
            }
            else -> throw Exception("Unsupported viewType = $viewType in ${this::class.java.canonicalName}")
        }
    }

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: ViewRowViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The slider row's own RowModel is not passed on: everything the slider shows comes
            // from slides.
            SLIDER_ROW_VIEW_TYPE -> (holder as OldViewSliderViewHolder).bind(slides)
            LIST_ROW_VIEW_TYPE -> (holder as ViewListViewHolder).bind(itemList[position])
            else -> throw Exception("Unsupported viewType = ${getItemViewType(position)} in ${this::class.java.canonicalName}")
        }
    }
}
