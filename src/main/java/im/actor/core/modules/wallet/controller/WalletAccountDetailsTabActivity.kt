/*
 * Shows one wallet account, identified by the account number and tenant code passed as intent
 * extras, in three tabs: operations, transactions and vouchers. If either extra is missing or
 * blank, the activity finishes before any UI is built. Selecting a tab invalidates the options
 * menu, so onPrepareOptionsMenu runs again and decides from the current tab position whether the
 * export item is visible. The same position decides which export picker the item opens. The title
 * is filled in later, when the observed account supplies its tenant name.
 */
package im.actor.core.modules.wallet.controller

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.android.material.tabs.TabLayout
import im.actor.core.modules.wallet.view.viewmodel.WalletViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.controllers.fragment.tabs.TabsFragment
import androidx.lifecycle.ViewModelProvider

class WalletAccountDetailsTabActivity : BaseFragmentActivity() {

    private lateinit var tabsFragment: TabsFragment

    /**
     * Both fields stay null only when onCreate returns early, so the non-null assertions further
     * down depend on the blank check below.
     */
    private var accountNumber: String? = null
    private var tenantCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        accountNumber = intent.getStringExtra("PARAM_1")
        tenantCode = intent.getStringExtra("PARAM_2")

        // Blank also fails the check: an extra of "  " finishes the activity just as a missing one
        // does.
        if (accountNumber.isNullOrBlank() || tenantCode.isNullOrBlank()) {
            finish()
            return
        }


        val operationsFragment = WalletOperationsFragment()
        val transactionsFragment = WalletTransactionsFragment()
        val vouchersFragment = WalletVouchersFragment()

        // The array order fixes the positions used by the menu code: 0 is operations, 1 is
        // transactions and 2 is vouchers.
        val tabs = arrayOf(
            Tab(
                getString(R.string.wallet_operation),
                R.drawable.ic_longpost,
                operationsFragment
            ),
            Tab(
                getString(R.string.wallet_transactions),
                R.drawable.ic_list,
                transactionsFragment
            ),
            Tab(
                getString(R.string.wallet_vouchers),
                R.drawable.ic_voucher,
                vouchersFragment
            ),
        )

        val adapter = SimpleTabAdapter(supportFragmentManager, tabs)

        tabsFragment = TabsFragment.create(false, true).also { tabsFragment ->
            tabsFragment.setAdapter(adapter)
            tabsFragment.onTabSelected(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Recomputes menu visibility for the newly selected position and tells the
                    // fragment it is now the active one.
                    this@WalletAccountDetailsTabActivity.invalidateOptionsMenu()
                    (tabs[tab.position].fragment as? BaseFragment)?.onActiveFrag()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                // A reselected tab is notified again, just like a fresh selection, so its fragment
                // can react once more.
                override fun onTabReselected(tab: TabLayout.Tab) {
                    (tabs[tab.position].fragment as? BaseFragment)?.onActiveFrag()
                }
            })
        }

        showFragment(tabsFragment, false)


        // find account
        val walletViewModel = ViewModelProvider(this)[WalletViewModel::class.java]

        // The non-null assertions hold here because null or blank values already returned above.
        val accountLive = walletViewModel.getWalletAccountLive(accountNumber!!, tenantCode!!)

        accountLive.observe(this) {
            // A null emission leaves the current title unchanged.
            if (it != null) {
                title = getString(R.string.wallet_name, it.tenantName)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.wallet_tab_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){

            R.id.exportVouchersExcel -> {
                // show export picker dialog
                if(tabsFragment.currentPosition==2){
                    WalletVouchersListExportPickerFragment.create(accountNumber!!).show(supportFragmentManager, "WalletVouchersListExportPickerFragment")
                }else if(tabsFragment.currentPosition==1){
                    WalletTransactionsListExportPickerFragment.create(accountNumber!!).show(supportFragmentManager, "WalletTransactionsListExportPickerFragment")
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val vouchersItem = menu.findItem(R.id.exportVouchersExcel)
        // The item is hidden only on the operations tab; for example, position 1 gives true, so it
        // is visible.
        vouchersItem.isVisible = tabsFragment.currentPosition != 0
        return super.onPrepareOptionsMenu(menu)
    }
}
