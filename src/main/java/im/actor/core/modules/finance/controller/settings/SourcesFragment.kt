/*
 * Lists the current peer's finance sources with their balances and opens the add/edit source
 * screen. onViewCreated builds a SourceAdapter with the peer's currency, attaches it to the list
 * and feeds it each update from the view model's live source list. Tapping a row opens the screen
 * with that row's randomId, while the add menu item opens it with 0, which that screen treats as a
 * new source.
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

import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.util.FinanceIntents
import im.actor.core.modules.finance.view.adapter.SourceAdapter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.EntitySettingsListFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class SourcesFragment : EntityFragment<FinanceModule, EntitySettingsListFragmentBinding>(
    ActorSDKMessenger.messenger().financeModule, true
) {

    private lateinit var sourceAdapter: SourceAdapter

    init {
        setTitle(R.string.finance_settings_sources)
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

        changeElevationDuringScroll(binding.collection)

        // The currency is read once here, so rows use the value current when the view was created.
        val currency = module.getCurrency(peer)

        sourceAdapter = SourceAdapter(currency) {
            startActivity(FinanceIntents.openSettingsAddSource(requireActivity(), it.randomId))
        }

        binding.collection.run {
            layoutManager = LinearLayoutManager(context)
            adapter = sourceAdapter
        }

        val vm = ViewModelProvider(this)[FinanceViewModel::class.java]
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; each emitted
        // list is handed to setSources.
        vm.getAllSourcesWithBalanceLive(peer).observe(viewLifecycleOwner) {
            sourceAdapter.setSources(it)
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
        // An id of 0 tells the opened screen to create a new source instead of loading one.
        startActivity(FinanceIntents.openSettingsAddSource(requireActivity(), 0))
    }
}
