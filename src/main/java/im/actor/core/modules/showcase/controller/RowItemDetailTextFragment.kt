/*
 * Displays the text of a single showcase row item, whose id is read from the activity intent extra
 * "PARAM_1" with a default of 0. The text view is updated on every emission from the view model's
 * LiveData for that item and peer.
 */
package im.actor.core.modules.showcase.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseRowItemDetailTextBinding

class RowItemDetailTextFragment : BaseShowcaseFragment<ShowcaseRowItemDetailTextBinding>(true) {
    init {
        setTitle(R.string.showcase_detail_text)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ShowcaseRowItemDetailTextBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rowItemId = requireActivity().intent.getLongExtra("PARAM_1", 0L)

        // `requirePeer` throws if the module has no showcase peer, so this screen must open only
        // after one is set.
        viewModel.getRowItemById(requirePeer(), rowItemId).observe(viewLifecycleOwner) {
            binding.showcaseItemDetailTextTV.text = it.text
        }
    }
}
