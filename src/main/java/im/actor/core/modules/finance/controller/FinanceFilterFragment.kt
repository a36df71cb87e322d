/*
 * Shows a bottom sheet where the user picks which sources, categories and tags filter a group's
 * finance report. The fragment arguments carry the group id and an optional starting filter, and
 * three adapters show the current picks. Tapping a section's checkbox or an adapter item opens
 * FinanceFilterSelectItemFragment as a child. Its result replaces one list of the filter and
 * rebinds the adapters. Done builds a new model from the adapters' items, posts it to the parent
 * fragment manager under CURRENT_FILTER_KEY, and dismisses the sheet.
 */
package im.actor.core.modules.finance.controller

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayoutManager
import im.actor.core.entity.Peer
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.storage.SourceModel
import im.actor.core.modules.finance.storage.TagModel
import im.actor.core.modules.finance.view.adapter.FinanceFilterAdapter
import im.actor.core.utils.deepEqualToIgnoreOrder
import im.actor.sdk.databinding.FragmentFinanceFilterReportBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.view.FullBottomSheetFragment
import kotlinx.parcelize.Parcelize

class FinanceFilterFragment : FullBottomSheetFragment<FragmentFinanceFilterReportBinding>() {

    /**
     * Assigned in onViewCreated before initView attaches any click handler, so the choose methods
     * can read it.
     */
    private lateinit var peer: Peer

    /**
     * Each adapter's callback opens the same picker as its section checkbox.
     */
    private val sourceAdapter = FinanceFilterAdapter<SourceModel> {
        chooseSources()
    }

    private val categoryAdapter = FinanceFilterAdapter<CategoryModel> {
        chooseCategories()
    }

    private val tagAdapter = FinanceFilterAdapter<TagModel> {
        chooseTags()
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentFinanceFilterReportBinding {
        return FragmentFinanceFilterReportBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the int id is stored in the arguments, so the peer is always rebuilt as a group
        // peer.
        peer = Peer.group(requireArguments().getInt(PEER_KEY))

        initView()

        // This one model lives for the whole view. The result listener reassigns its lists and
        // rebinds from it. Without saved arguments it starts with three empty lists.
        val filter: FinanceFilterModel =
            requireArguments().getParcelable(CURRENT_FILTER_KEY) ?: FinanceFilterModel()

        bindView(filter)

        // The child's result must hold TYPE_KEY, naming a FinanceSelectFilterItemType constant,
        // and SELECTED_ITEMS_KEY. A missing key throws from the !! operator, and an unknown name
        // throws from valueOf.
        childFragmentManager.setFragmentResultListener(FILTER_REQUEST_KEY, this) { _, result ->
            val type =
                FinanceFilterSelectItemFragment.FinanceSelectFilterItemType.valueOf(result.getString("TYPE_KEY")!!)
            when (type) {
                FinanceFilterSelectItemFragment.FinanceSelectFilterItemType.CATEGORY -> {
                    filter.categories = result.getParcelableArrayList("SELECTED_ITEMS_KEY")!!
                }
                FinanceFilterSelectItemFragment.FinanceSelectFilterItemType.SOURCE -> {
                    filter.sources = result.getParcelableArrayList("SELECTED_ITEMS_KEY")!!
                }
                FinanceFilterSelectItemFragment.FinanceSelectFilterItemType.TAG -> {
                    filter.tags = result.getParcelableArrayList("SELECTED_ITEMS_KEY")!!
                }
                else -> {}
            }

            // All three adapters are reassigned, but only the list picked by the type has changed.
            bindView(filter)
        }
    }

    private fun initView() {
        binding.apply {
            financeFilterFragTitleTV.typeface = Fonts.bold()
            financeFilterFragCancelBT.setOnClickListener {
                dismiss()
            }
            financeFilterFragDoneBT.setOnClickListener {
                next()
            }
            financeFilterFragFilterBySourceRV.apply {
                layoutManager = FlexboxLayoutManager(context)
                adapter = sourceAdapter
            }
            financeFilterFragFilterByCategoryRV.apply {
                layoutManager = FlexboxLayoutManager(context)
                adapter = categoryAdapter
            }
            financeFilterFragFilterByTagRV.apply {
                layoutManager = FlexboxLayoutManager(context)
                adapter = tagAdapter
            }

            financeFilterFragFilterBySourceCB.typeface = Fonts.bold()
            financeFilterFragFilterBySourceCB.setOnClickListener {
                chooseSources()
            }
            financeFilterFragFilterByCategoryCB.typeface = Fonts.bold()
            financeFilterFragFilterByCategoryCB.setOnClickListener {
                chooseCategories()
            }
            financeFilterFragFilterByTagCB.typeface = Fonts.bold()
            financeFilterFragFilterByTagCB.setOnClickListener {
                chooseTags()
            }
        }
    }

    /**
     * Passes the adapter's current items so the picker opens with them already selected. All three
     * pickers share one tag in the child fragment manager.
     */
    private fun chooseSources() {
        expand()
        FinanceFilterSelectItemFragment.create(
            peer,
            FinanceFilterSelectItemFragment.FinanceSelectFilterItemType.SOURCE,
            sourceAdapter.items
        ).show(
            childFragmentManager,
            "FinanceFilterSelectItemFragment"
        )
    }

    private fun chooseCategories() {
        expand()
        FinanceFilterSelectItemFragment.create(
            peer,
            FinanceFilterSelectItemFragment.FinanceSelectFilterItemType.CATEGORY,
            categoryAdapter.items
        ).show(
            childFragmentManager,
            "FinanceFilterSelectItemFragment"
        )
    }

    private fun chooseTags() {
        expand()
        FinanceFilterSelectItemFragment.create(
            peer,
            FinanceFilterSelectItemFragment.FinanceSelectFilterItemType.TAG,
            tagAdapter.items
        ).show(
            childFragmentManager,
            "FinanceFilterSelectItemFragment"
        )
    }

    /**
     * Gives each adapter the filter's own list object, so the adapters and the filter refer to the
     * same lists until the next rebind.
     */
    private fun bindView(filter: FinanceFilterModel) {
        sourceAdapter.items = filter.sources
        categoryAdapter.items = filter.categories
        tagAdapter.items = filter.tags
    }

    /**
     * Reads the adapters rather than the local filter. The result therefore matches what was last
     * bound.
     */
    private fun next() {
        val result = Bundle().apply {
            putParcelable(
                CURRENT_FILTER_KEY,
                FinanceFilterModel(
                    sourceAdapter.items,
                    categoryAdapter.items,
                    tagAdapter.items
                )
            )
        }
        // The parent must listen with CURRENT_FILTER_KEY as its request key, the same string used
        // for the argument.
        parentFragmentManager.setFragmentResult(CURRENT_FILTER_KEY, result)
        dismiss()
    }

    /**
     * Passed through bundles via Parcelize. Equality and hashing are overridden to judge each list
     * by content rather than order.
     */
    @Parcelize
    data class FinanceFilterModel(
        var sources: ArrayList<SourceModel> = arrayListOf(),
        var categories: ArrayList<CategoryModel> = arrayListOf(),
        var tags: ArrayList<TagModel> = arrayListOf(),
    ) : Parcelable {

        /**
         * True if any list is non-empty. For example, one tag with no sources or categories gives
         * true.
         */
        val hasActiveFilter: Boolean
            get() = sources.isNotEmpty() || categories.isNotEmpty() || tags.isNotEmpty()

        /**
         * Each list is compared with deepEqualToIgnoreOrder instead of the data class's positional
         * list equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FinanceFilterModel
            return sources.deepEqualToIgnoreOrder(other.sources) &&
                    categories.deepEqualToIgnoreOrder(other.categories) &&
                    tags.deepEqualToIgnoreOrder(other.tags)
        }

        override fun hashCode(): Int {
            // Hashes each list as a set, so order and duplicates do not change the hash. For
            // example, [a, a, b] and [b, a] hash alike. Each step multiplies by 31 before adding
            // the next set's hash.
            var result = sources.toSet().hashCode()
            result = 31 * result + categories.toSet().hashCode()
            result = 31 * result + tags.toSet().hashCode()
            return result
        }

        /**
         * Clones each ArrayList, so adding to or removing from the copy's lists leaves the
         * original's lists untouched. The elements themselves are shared.
         */
        fun copy(): FinanceFilterModel {
            return FinanceFilterModel(
                sources.clone() as ArrayList<SourceModel>,
                categories.clone() as ArrayList<CategoryModel>,
                tags.clone() as ArrayList<TagModel>
            )
        }
    }

    companion object {

        const val PEER_KEY = "PEER_KEY"
        const val FILTER_REQUEST_KEY = "FILTER_REQUEST_KEY"
        const val CURRENT_FILTER_KEY = "CURRENT_FILTER_KEY"

        /**
         * Stores a copy of the filter so the caller's model and this fragment do not hold the same
         * list objects. A null filter leaves CURRENT_FILTER_KEY unset, and onViewCreated then
         * starts empty.
         */
        fun create(peer: Peer, filter: FinanceFilterModel? = null): FinanceFilterFragment {
            return FinanceFilterFragment().apply {
                arguments = Bundle().apply {
                    putInt(PEER_KEY, peer.peerId)
                    if (filter != null) {
                        putParcelable(CURRENT_FILTER_KEY, filter.copy())
                    }
                }
            }
        }
    }
}
