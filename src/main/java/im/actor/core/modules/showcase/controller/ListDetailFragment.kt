/*
 * Shows one showcase row: its title and optional description, followed by its items in a list. The
 * row id is read from the activity intent extra "PARAM_1" and defaults to 0 when absent. Both
 * LiveData streams come from the shared view model, keyed by the module's showcase peer.
 */
package im.actor.core.modules.showcase.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.showcase.view.adapter.ListAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseCategoryDetailBinding
import im.actor.sdk.util.gone

class ListDetailFragment : BaseShowcaseFragment<ShowcaseCategoryDetailBinding>(true) {
    init {
        setTitle(R.string.app_name)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ShowcaseCategoryDetailBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The id comes from the hosting activity's intent, not from fragment arguments.
        val rowId = requireActivity().intent.getLongExtra("PARAM_1", 0L)

        // `requirePeer` throws if no showcase peer is set.
        viewModel.getRowLive(requirePeer(), rowId).observe(viewLifecycleOwner) {
            setTitle(it.title)
            if (it.desc != null) {
                binding.showcaseCategoryDescriptionTV.text = it.desc
            } else {
                // A row without a description hides the text view entirely instead of showing
                // empty text.
                binding.showcaseCategoryDescriptionTV.gone()
            }
        }

        viewModel.getRowItemsLive(requirePeer(), rowId).observe(viewLifecycleOwner) {
            // Each emission replaces the adapter with a new one built from the latest item list.
            binding.showcaseCategoryItems.adapter = ListAdapter(this, it)
        }

        // Resets the scroll view to the top each time the view is created.
        binding.showcaseCategorySV.smoothScrollTo(0, 0)
    }
}
