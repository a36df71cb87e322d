/*
 * A bottom sheet for choosing tags for a peer, starting from tag ids in saved state or, failing
 * that, in the arguments. It observes the peer's tags through ShopViewModel and rebuilds a
 * TagPickAdapter on each update, carrying over the current selection. Done passes the chosen tag
 * models to the parent EditProductFragment and closes the sheet.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.entity.Peer
import im.actor.core.modules.shop.view.adapter.TagPickAdapter
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.databinding.ShopPickTagFragmentBinding
import im.actor.sdk.view.FullBottomSheetFragment

class PickTagFragment: FullBottomSheetFragment<ShopPickTagFragmentBinding>() {

    private lateinit var peer: Peer
    private lateinit var selectedTags: LongArray
    private lateinit var viewModel: ShopViewModel
    private var tagAdapter: TagPickAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        peer = Peer.fromUniqueId(args.getLong("peerId"))
        // Saved state wins over arguments; if neither holds "selectedTagIds", the !! throws.
        selectedTags = if(savedInstanceState?.containsKey("selectedTagIds") == true) savedInstanceState.getLongArray("selectedTagIds")!!
            else args.getLongArray("selectedTagIds")!!
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved before the first tag list arrives, so a restore then falls back to the
        // arguments.
        tagAdapter?.let {
            outState.putLongArray("selectedTagIds", it.selectedTags.toLongArray())
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShopPickTagFragmentBinding = ShopPickTagFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(ShopViewModel::class.java)
        viewModel.getAllTagsLive(peer).observe(viewLifecycleOwner, {
            if(it != null) {
                // Pending tags are left out of the pickable list.
                val items = it.filter { !it.pending }
                // keep the current selection when the tag list is refreshed
                tagAdapter = TagPickAdapter(requireActivity(), items,
                    tagAdapter?.selectedTags ?: selectedTags.toMutableSet())
                binding.shopTagRV.adapter = tagAdapter
            }
        })
        binding.shopTagCancelBT.setOnClickListener {
            dismiss()
        }
        binding.shopTagDoneBT.setOnClickListener {
            (parentFragment as EditProductFragment).bindTag(tagAdapter?.getSelectedTagModels())
            dismiss()
        }
        binding.shopTagAddBT.setOnClickListener {
            AddTagFragment().apply {
                // The add-tag sheet gets the same peer id this sheet was opened with.
                arguments = Bundle().apply { putLong("peerId", peer.uniqueId) }
            }.show(childFragmentManager, "TagEditor")
        }

    }

}
