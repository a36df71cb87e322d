/*
 * Hosts the root tabs under a navigation drawer, with a search action in the toolbar. onCreate
 * builds the drawer toggle and fills the drawer header from the current user. On a fresh start
 * only, it adds RootFragment to rootContainer and reads any notification link from the launch
 * intent, and onNewIntent repeats that read for intents that reach the running activity. Expanding
 * the search item adds GlobalSearchFragment to the same container under the "search" tag, each
 * query change is passed to it by that tag, and collapsing removes it. The static isActive flag
 * follows onResume and onPause.
 */
package im.actor.sdk.controllers.root

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.entity.Peer
import im.actor.core.modules.organ.util.OrganIntents
import im.actor.core.modules.signal.controller.SignalsActivity
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.controllers.search.GlobalSearchFragment
import im.actor.sdk.databinding.ActivityRootBinding
import im.actor.sdk.databinding.NavHeaderRootBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.Screen
import im.actor.sdk.util.brand.Brand

/**
 * The main screen: the root tabs, with the drawer of the account (and of the wallet, the organs and
 * the signal groups, which the chat list leaves out) and the search. It also opens the link that a
 * notification carries.
 */
class RootActivity : BaseActivity() {

    /**
     * Set in onCreate; onOptionsItemSelected reads it, and a lateinit read before onCreate would
     * throw.
     */
    private lateinit var toggle: ActionBarDrawerToggle

    init {
        setCanSwipe(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityRootBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Added as a drawer listener, the toggle follows the drawer's slide; syncState, called
        // after the up button is enabled, draws the icon for the drawer's current open or closed
        // state.
        toggle = ActionBarDrawerToggle(this, binding.drawerLayout, R.string.root_drawer_open, R.string.root_drawer_close)
        binding.drawerLayout.addDrawerListener(toggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toggle.syncState()

        Brand.root(this, binding.navView)
        // The header is the nav view's first header view, bound here rather than inflated again.
        val header = NavHeaderRootBinding.bind(binding.navView.getHeaderView(0))
        // Name and phone are read once here, so the header text does not follow later changes to
        // them.
        val me = users().get(myUid().toLong())
        header.avatar.init(Screen.dp(64f), 24f).bind(me)
        header.name.text = me.completeName.get()
        // Shows the first phone number. With no phones, or a null list, it falls back to the nick,
        // and a null nick leaves the field empty.
        header.phone.text = me.phones.get()?.firstOrNull()?.phone?.toString() ?: me.nick.get()
        header.headerProfile.setOnClickListener {
            binding.drawerLayout.close()
            ActorSDKLauncher.startProfileActivity(this, myUid())
        }
        // Every item closes the drawer and the listener returns true, so the tapped item shows as
        // selected; an id not matched below does nothing more.
        binding.navView.setNavigationItemSelectedListener {
            binding.drawerLayout.close()
            when (it.itemId) {
                R.id.nav_share -> startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, Brand.SOURCE_URL), getString(R.string.root_share)))
                R.id.nav_assistant -> startActivity(Intents.openDialog(Peer.user(1), false, this))
                R.id.nav_wallet -> startActivity(WalletIntents.openAccountsList(this))
                R.id.nav_organs -> startActivity(OrganIntents.openOrgans(this))
                R.id.nav_signals -> startActivity(Intent(this, SignalsActivity::class.java))
            }
            true
        }

        // After recreation the fragment manager restores RootFragment itself, and adding it again
        // would stack a second copy. The launch intent's link is not reopened then.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.rootContainer, RootFragment()).commit()
            openNotificationLink(intent)
            // From Android 13 on, posting notifications needs the user's grant: asked for once
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !messenger().preferences.getBool(NOTIFICATIONS_ASKED, false)) {
                // The flag is stored before the request, so the prompt is not shown again even if
                // the user leaves it unanswered.
                messenger().preferences.putBool(NOTIFICATIONS_ASKED, true)
                PermissionDisclosureActivity.hasNotificationPermission(this, true)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent delivered to the running activity still opens its link.
        openNotificationLink(intent)
    }

    /**
     * A link from a notification opens in the browser; one meant for a dialog is shown first under
     * its title.
     */
    private fun openNotificationLink(intent: Intent) {
        // Both keys are read separately, so an intent that carries both opens the browser and also
        // shows the dialog.
        intent.getStringExtra(OPEN_LINK_NOTIFICATION_KEY)?.let {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
        }
        // The title comes from its own extra and may be null; the link is the dialog's message and
        // opens only on the positive button.
        intent.getStringExtra(OPEN_DIALOG_NOTIFICATION_KEY)?.let { link ->
            MaterialAlertDialogBuilder(this)
                .setTitle(intent.getStringExtra(OPEN_DIALOG_TITLE_NOTIFICATION_KEY))
                .setMessage(link)
                .setPositiveButton(R.string.root_open) { _, _ -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
        }
    }

    /**
     * The search shows over the tabs while it is open.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_search_menu, menu)
        val search = menu.findItem(R.id.search)
        search.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // commitNow makes the fragment findable by its tag at once, so a query typed right
                // after expanding reaches it. Returning true lets the item expand.
                supportFragmentManager.beginTransaction().add(R.id.rootContainer, GlobalSearchFragment(), "search").commitNow()
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Removes the fragment under the same tag, and does nothing if there is none.
                // Returning true lets the action view collapse.
                supportFragmentManager.findFragmentByTag("search")?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
                return true
            }
        })
        (search.actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A submit counts as one more query change, so the fragment runs the search again for
            // the submitted text.
            override fun onQueryTextSubmit(query: String) = onQueryTextChange(query)

            override fun onQueryTextChange(query: String): Boolean {
                (supportFragmentManager.findFragmentByTag("search") as? GlobalSearchFragment)?.search(query)
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The toggle takes the home button to open or close the drawer; any other item falls through
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    override fun onResume() {
        super.onResume()
        // True only between resume and pause. As a companion field it is shared by every instance.
        isActive = true
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    companion object {
        const val OPEN_LINK_NOTIFICATION_KEY = "open_link"
        const val OPEN_DIALOG_NOTIFICATION_KEY = "open_dialog"
        const val OPEN_DIALOG_TITLE_NOTIFICATION_KEY = "open_dialog_title"
        /**
         * Preferences key that marks the notification permission request as already made.
         */
        private const val NOTIFICATIONS_ASKED = "notification_permission_asked"

        /**
         * Whether the root screen is in front.
         */
        @JvmStatic
        var isActive = false
            private set
    }
}
