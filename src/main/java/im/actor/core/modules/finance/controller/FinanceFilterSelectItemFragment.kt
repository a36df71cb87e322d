/*
 * A bottom sheet lets the user pick any number of finance categories, tags or sources for a group
 * and hands the picks back to the parent fragment manager. create packs the group id, the filter
 * kind and a copy of the current selection into the arguments. onViewCreated reads them back,
 * takes the matching live list and title from FinanceViewModel, and passes each list update to the
 * adapter, which starts with the given selection checked. Done calls next, which posts the kind
 * and checked items under "FILTER_REQUEST_KEY" and closes the sheet; Cancel closes it with no
 * result.
 */
package im.actor.core.modules.finance.controller

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.entity.Peer
import im.actor.core.modules.finance.view.adapter.FinanceFilterSelectableItemAdapter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentFinanceFilterSelectItemBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.view.FullBottomSheetFragment

class FinanceFilterSelectItemFragment<T : Parcelable> : FullBottomSheetFragment<FragmentFinanceFilterSelectItemBinding>() {

    /**
     * Set only in onViewCreated, so the observer and next() depend on that having run first, since
     * both dereference it with !!.
     */
    private var adapter: FinanceFilterSelectableItemAdapter<T>? = null
    private lateinit var type: FinanceSelectFilterItemType

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentFinanceFilterSelectItemBinding = FragmentFinanceFilterSelectItemBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.financeFilterSelectItemFragTitleTV.typeface = Fonts.bold()
        binding.financeFilterSelectItemFragEmptyTV.typeface = Fonts.bold()

        binding.financeFilterSelectItemFragCancelBT.setOnClickListener {
            dismiss()
        }

        binding.financeFilterSelectItemFragDoneBT.setOnClickListener {
            next()
        }

        // A missing key fails on !!, and an unknown name makes valueOf throw, so the arguments
        // must come from create.
        type = requireArguments().getString(TYPE_KEY)?.let {
            FinanceSelectFilterItemType.valueOf(it)
        }!!

        // Only the id is stored, so the peer is always rebuilt as a group peer, whatever kind
        // create was given.
        val peer = Peer.group(requireArguments().getInt(PEER_ID))
        val selectedItems = requireArguments().getParcelableArrayList<T>(SELECTED_ITEMS_KEY)!!

        val financeViewModel = ViewModelProvider(this)[FinanceViewModel::class.java]
        adapter = FinanceFilterSelectableItemAdapter(selectedItems)

        // Each kind maps to its own live list and title resource, and the when covers all three
        // enum values.
        val (data, title) = when(type) {
            FinanceSelectFilterItemType.CATEGORY -> Pair(financeViewModel.getAllCategoryLive(peer), R.string.finance_filter_category)
            FinanceSelectFilterItemType.TAG -> Pair(financeViewModel.getAllTagsLive(peer), R.string.finance_filter_tag)
            FinanceSelectFilterItemType.SOURCE -> Pair(financeViewModel.getAllSourcesLive(peer), R.string.finance_filter_source)
        }

        // Each type's live data holds items of this fragment's item type
        @Suppress("UNCHECKED_CAST")
        (data as LiveData<List<T>>).observe(viewLifecycleOwner) { i ->
            adapter!!.setItems(i)
            // An empty list shows the empty message and hides the list, so a group with zero tags
            // shows only the message.
            binding.financeFilterSelectItemFragEmptyTV.visibility = if (i.isEmpty()) View.VISIBLE else View.GONE
            binding.financeFilterSelectItemFragCollectionRV.visibility = if (i.isEmpty()) View.GONE else View.VISIBLE
        }

        binding.financeFilterSelectItemFragCollectionRV.apply {
            layoutManager = LinearLayoutManager(context)
            // The qualifier is needed because inside apply a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@FinanceFilterSelectItemFragment.adapter
        }

        binding.financeFilterSelectItemFragTitleTV.text = getString(title)
    }

    private fun next() {
        val bundle = Bundle()
        // The kind is sent back because all three kinds share one request key, and the listener
        // needs it to know which filter changed.
        bundle.putString(TYPE_KEY, type.name)
        bundle.putParcelableArrayList(SELECTED_ITEMS_KEY, adapter!!.getCheckedItems())
        parentFragmentManager.setFragmentResult("FILTER_REQUEST_KEY", bundle)
        dismiss()
    }
    enum class FinanceSelectFilterItemType {
        CATEGORY, SOURCE, TAG
    }
    companion object {
        const val TYPE_KEY = "TYPE_KEY"
        const val PEER_ID = "PEER_ID"
        const val SELECTED_ITEMS_KEY = "SELECTED_ITEMS_KEY"

        fun <T: Parcelable> create(peer: Peer, type: FinanceSelectFilterItemType, selectedItems: ArrayList<T>): FinanceFilterSelectItemFragment<T> {
            val fragment = FinanceFilterSelectItemFragment<T>()
            val bundle = Bundle()
            bundle.apply {
                putInt(PEER_ID, peer.peerId)
                putString(TYPE_KEY, type.name)
                @Suppress("UNCHECKED_CAST")
                putParcelableArrayList(SELECTED_ITEMS_KEY, selectedItems.clone() as ArrayList<T>)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
