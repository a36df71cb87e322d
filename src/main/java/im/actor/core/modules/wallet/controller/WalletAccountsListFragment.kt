/*
 * Lists the user's wallet accounts by passing each emission of the view model's live accounts list
 * to a RecyclerView adapter. A menu toggle shows or hides balances by flipping the adapter's
 * isAmountVisible flag. After each flip the options menu is invalidated, so onPrepareOptionsMenu
 * can swap the eye icon to match. The adapter is created only in onViewCreated, so menu callbacks
 * that run earlier find it null and do nothing.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.wallet.view.adapter.WalletAccountsAdapter
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.databinding.WalletManagementFragmentBinding

class WalletAccountsListFragment : BaseViewBindingFragment<WalletManagementFragmentBinding>() {

    private var accountsAdapter: WalletAccountsAdapter? = null

    /**
     * These flags are set at construction so they are already in place before any lifecycle
     * callback reads them.
     */
    init {
        setRootFragment(true)
        setHomeAsUp(true)
        setShowHome(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): WalletManagementFragmentBinding {
        return WalletManagementFragmentBinding.inflate(layoutInflater, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.wallet_name, getString(R.string.app_name)))

        val walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]

        // The adapter needs the host as a BaseFragmentActivity; the cast throws if another
        // activity type hosts this fragment.
        val activity = requireActivity() as BaseFragmentActivity
        accountsAdapter = WalletAccountsAdapter(activity)

        binding.walletManagementAccountsRV.adapter = accountsAdapter

        val accountsList = walletViewModel.walletAccountsLive

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and each
        // emitted list replaces the adapter's items.
        accountsList.observe(viewLifecycleOwner) {
            accountsAdapter?.submitItems(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.wallet_list_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.walletShowBalance -> {
                // With no adapter yet, nothing is toggled, but the click is still reported as
                // handled.
                accountsAdapter?.let {
                    it.isAmountVisible = !it.isAmountVisible
                    activity?.invalidateOptionsMenu()
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {

        // Before the view exists there is no flag to read, so the icon stays as inflated.
        if (accountsAdapter == null) {
            return
        }

        val amountVisible = accountsAdapter?.isAmountVisible ?: false

        val item = menu.findItem(R.id.walletShowBalance)

        // The eye icon shows when balances are visible, and the eye-off icon shows when they are
        // hidden.
        if (amountVisible) {
            item.setIcon(R.drawable.ic_eye)
        } else {
            item.setIcon(R.drawable.ic_eye_off)
        }
    }
}
