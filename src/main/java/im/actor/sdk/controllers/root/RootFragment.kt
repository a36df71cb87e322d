package im.actor.sdk.controllers.root

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

import im.actor.core.api.ApiStringValue
import im.actor.core.modules.showcase.controller.ShowcaseFragment
import im.actor.core.modules.workspace.controller.WorkspaceFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.controllers.compose.ComposeFabFragment
import im.actor.sdk.controllers.contacts.ContactsFragment
import im.actor.sdk.controllers.dialogs.DialogsDefaultFragment
import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.ActorSDKMessenger.users
import im.actor.sdk.util.brand.Brand

/**
 * The root tabs: the chat list, then the workspace, showcase and contacts as the brand has them,
 * opening on the brand's default tab; the chat list has the button that creates chats and groups.
 */
class RootFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_root, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabs = Brand.getTabsSequences(
            Tab(getString(R.string.home), R.drawable.ic_tab_home, DialogsDefaultFragment()),
            Tab(getString(R.string.workspace), R.drawable.ic_tab_workspace, WorkspaceFragment()),
            Tab(getString(R.string.showcase), R.drawable.ic_tab_showcase, ShowcaseFragment()),
            Tab(getString(R.string.contacts_title), R.drawable.ic_contact, ContactsFragment())
        )
        val tabsFragment = RootTabsFragment()
        tabsFragment.setDefaultSelectedTab(Brand.getDefaultTabIndex())
        val fab = ComposeFabFragment()
        // The showcase loads while its tab is selected. Tapping the open chat list's tab again
        // takes the list back to its top.
        tabsFragment.onTabSelected(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tabs[tab.position].fragment is DialogsDefaultFragment) fab.showHomeFab() else fab.goneFab()
                (tabs[tab.position].fragment as? ShowcaseFragment)?.active()
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
                (tabs[tab.position].fragment as? ShowcaseFragment)?.deActive()
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
                (tabs[tab.position].fragment as? DialogsDefaultFragment)?.tabReselect()
            }
        })
        childFragmentManager.beginTransaction().replace(R.id.rootTabsContainer, tabsFragment)
            .replace(R.id.rootFabContainer, fab).commitNow()
        // The pages are the tabs fragment's own children.
        tabsFragment.setAdapter(SimpleTabAdapter(tabsFragment.childFragmentManager, tabs))
    }

    companion object {

        /**
         * An admin of the showcase group: sees and edits every showcase item.
         */
        @JvmStatic
        fun isShowcaseSuperAdmin(): Boolean =
            messenger().showcaseModule.showcaseGroupVM?.isCanEditAdmins?.get() == true

        /**
         * A super admin, or a user given showcase roles.
         */
        @JvmStatic
        fun isShowcaseAdmin(): Boolean {
            if (isShowcaseSuperAdmin()) return true
            val roles = BaseFragment.getValueFromExt(users().get(myUid().toLong()).ext.get(), "admin__showcase_roles")
            return !(roles as? ApiStringValue)?.text.isNullOrEmpty()
        }
    }
}
