/*
 * Shows one transaction in two tabs: TransactionFragment first and the finance module's chat
 * fragment second. A root FrameLayout stacks a content frame and an overlay frame, and the
 * TabsFragment is shown into that layout. The tabs are built only on a fresh start.
 */
package im.actor.core.modules.finance.controller

import android.os.Bundle
import android.widget.FrameLayout
import im.actor.core.modules.chats.controller.EntityDefaultChatFragment
import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.controllers.fragment.tabs.TabsFragment
import im.actor.sdk.util.ActorSDKMessenger

/**
 * One transaction (PARAM_2): its editor, and the thread of messages that answer it (parent_id).
 */
class TransactionTabActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The chat tab opens its attach panel in the overlay, above the tabs.
        setContentView(FrameLayout(this).apply {
            // Added first, so the overlay added next draws above it.
            addView(FrameLayout(context).apply { id = R.id.content_frame })
            addView(FrameLayout(context).apply { id = R.id.overlay })
        })
        // After recreation the fragment manager restores the shown TabsFragment. Building it again
        // here would add a second copy.
        if (savedInstanceState == null) {
            val tabs = arrayOf(
                Tab(getString(R.string.wallet_transaction), R.drawable.ic_finance, TransactionFragment()),
                Tab(getString(R.string.menu_public_chat), R.drawable.ic_list,
                    EntityDefaultChatFragment(ActorSDKMessenger.messenger().financeModule, false))
            )
            // SimpleTabAdapter pages the tabs in array order using supportFragmentManager. The
            // flags of create and showFragment are passed as given.
            showFragment(TabsFragment.create(false, true).also { it.setAdapter(SimpleTabAdapter(supportFragmentManager, tabs)) }, false)
        }
    }
}
