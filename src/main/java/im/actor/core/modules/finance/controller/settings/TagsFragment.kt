/*
 * Lists the peer's finance tags and opens the add or edit tag screen. A FinanceViewModel LiveData
 * feeds the tag list into TagAdapter. Clicking an item opens the editor with that tag's randomId,
 * while the add menu item passes 0 so the editor starts empty.
 */
package im.actor.core.modules.finance.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.util.FinanceIntents
import im.actor.core.modules.finance.view.adapter.TagAdapter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.EntitySettingsListFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class TagsFragment : EntityFragment<FinanceModule, EntitySettingsListFragmentBinding>(
    ActorSDKMessenger.messenger().financeModule, true) {

    private val tagAdapter: TagAdapter

    /**
     * The title and adapter are set up when the fragment is constructed, before any view exists,
     * so onViewCreated can attach the adapter directly.
     */
    init {
        setTitle(R.string.finance_settings_tags)
        tagAdapter = TagAdapter {
            startActivity(FinanceIntents.openSettingsAddTag(requireActivity(), it.randomId))
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): EntitySettingsListFragmentBinding {
        return EntitySettingsListFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ties the toolbar elevation to the list's scroll position.
        changeElevationDuringScroll(binding.collection)

        val financeViewModel = ViewModelProvider(this)[FinanceViewModel::class.java]
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and a new
        // observer is registered each time the view is recreated.
        financeViewModel.getAllTagsLive(peer).observe(viewLifecycleOwner) {
            tagAdapter.setTags(it)
        }

        binding.collection.also {
            it.adapter = tagAdapter
            it.layoutManager = LinearLayoutManager(it.context)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.add, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add) {
            add()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun add() {
        // An id of 0 tells TagsAddFragment to skip loading and to show the add title.
        startActivity(FinanceIntents.openSettingsAddTag(requireActivity(), 0))
    }
}
