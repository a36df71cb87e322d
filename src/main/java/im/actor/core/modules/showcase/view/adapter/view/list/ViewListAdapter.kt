/*
 * Supplies the items of one showcase row, up to 10, to a horizontal list. The init block observes
 * the view model's limited item stream, keyed by the fragment's peer and the row's randomId, for
 * the fragment's view lifecycle. Each non-null emission that differs from the current list
 * replaces mItemList and redraws every item. ViewHolder marks pending items and hands the rest of
 * the binding to bindCategoryItem from BaseListItemAdapter.
 */
package im.actor.core.modules.showcase.view.adapter.view.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowItemModel
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.view.adapter.BaseListItemAdapter
import im.actor.runtime.android.view.BindedViewHolder
import im.actor.sdk.databinding.ShowcaseCategoryRecyclerItemBinding
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class ViewListAdapter(
    val fragment: BaseShowcaseFragment<*>,
    val rowModel: RowModel
) :
    RecyclerView.Adapter<ViewListAdapter.ViewHolder>(), BaseListItemAdapter {
    /**
     * Starts empty, so getItemCount returns 0 until the first emission arrives.
     */
    var mItemList: List<RowItemModel> = emptyList()

    init {
        // The limit of 10 matches the item view cache size that ViewListViewHolder sets on its
        // RecyclerView.
        fragment.viewModel.getRowItemsLiveLimited(
            fragment.requirePeer(),
            rowModel.randomId,
            10
        ).observe(fragment.viewLifecycleOwner) { rowItems ->
            rowItems ?: return@observe

            // List inequality compares element by element, so an emission equal to the current
            // list causes no redraw. Otherwise the whole list is redrawn, with no per-item change
            // animation.
            if (mItemList != rowItems) {
                mItemList = rowItems
                notifyDataSetChanged()
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ShowcaseCategoryRecyclerItemBinding.inflate(
            LayoutInflater.from(parent.context), parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = mItemList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mItemList[position])
    }


    inner class ViewHolder(
        private val binding: ShowcaseCategoryRecyclerItemBinding
    ) : BindedViewHolder(binding.root) {

        init {
            // The avatar is set up once per holder here rather than on every bind.
            binding.showcaseCategoryItemAvatar.init(Screen.dp(80f), 20f)
        }

        fun bind(rowItemModel: RowItemModel) {
            val pendingIV = binding.showcasePendingIV
            // Both branches set alpha and icon visibility because holders are recycled. A holder
            // that last showed a pending item would otherwise stay dimmed.
            if (rowItemModel.isPending) {
                binding.root.alpha = 0.5f
                pendingIV.visible()
            } else {
                binding.root.alpha = 1f
                pendingIV.gone()
            }

            this@ViewListAdapter.bindCategoryItem(
                rowItemModel, fragment,
                itemView,
                binding.showcaseCategoryItemAvatar,
                binding.showcaseCategoryItemTitle,
            )
        }
    }

}
