/*
 * Shows the peer's finance categories in a list and opens the add-category screen, either for a
 * tapped category (passing its randomId) or from the "add" menu item (passing 0). The list is fed
 * by live category data from a FinanceViewModel scoped to this fragment. Each emission replaces
 * the adapter's categories.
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
import im.actor.core.modules.finance.view.adapter.CategoryAdapter
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.EntitySettingsListFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class CategoriesFragment : EntityFragment<FinanceModule, EntitySettingsListFragmentBinding>(
    ActorSDKMessenger.messenger().financeModule, true
) {
    /**
     * A row tap opens the same add-category screen as the menu item, but with the tapped
     * category's randomId instead of 0.
     */
    private var categoryAdapter = CategoryAdapter {
        startActivity(
            FinanceIntents.openSettingsAddCategory(requireActivity(), it.randomId)
        )
    }

    init {
        setTitle(R.string.finance_settings_categories)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = EntitySettingsListFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeElevationDuringScroll(binding.collection)

        // Observing with viewLifecycleOwner ties the subscription to the view, so a recreated view
        // gets a fresh observer and the old one stops receiving updates.
        ViewModelProvider(this)[FinanceViewModel::class.java]
            .getAllCategoryLive(peer)
            .observe(viewLifecycleOwner) {
                // The whole list is swapped on every emission, including an empty list.
                categoryAdapter.categories = it
            }

        binding.collection.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = categoryAdapter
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

    /**
     * Passes 0 where a row tap would pass a category's randomId.
     */
    private fun add() {
        startActivity(
            FinanceIntents.openSettingsAddCategory(requireActivity(), 0)
        )
    }
}
