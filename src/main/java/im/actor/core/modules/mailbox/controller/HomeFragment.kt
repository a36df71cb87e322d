/*
 * Shows the mailbox's four folders as tabs inside a child TabsFragment and opens the editor for a
 * new letter from the floating button. The screen closes itself once its group is marked deleted.
 */
package im.actor.core.modules.mailbox.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.mailbox.MailboxModule
import im.actor.core.modules.mailbox.util.MailboxIntents
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.controllers.fragment.tabs.TabsFragment
import im.actor.sdk.databinding.MailboxHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

/**
 * The mailbox's folders as tabs (received, sent, drafts, archive), with the button that writes a
 * new letter.
 */
class HomeFragment : EntityFragment<MailboxModule, MailboxHomeFragmentBinding>(messenger().mailboxModule, false) {

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MailboxHomeFragmentBinding =
        MailboxHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tab's list is created with its position, 0 to 3, in the same order as the tab
        // titles.
        val tabs = arrayOf(
            Tab(getString(R.string.mailbox_received), MailboxItemListTabFragment.create(0)),
            Tab(getString(R.string.mailbox_sent), MailboxItemListTabFragment.create(1)),
            Tab(getString(R.string.mailbox_draft), MailboxItemListTabFragment.create(2)),
            Tab(getString(R.string.mailbox_archive), MailboxItemListTabFragment.create(3))
        )
        val fragment = TabsFragment.create(false, true)
        fragment.adapter = SimpleTabAdapter(childFragmentManager, tabs)
        // The child fragment manager ties the tabs to this fragment's own lifecycle.
        childFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        binding.fab.setOnClickListener {
            // A fresh random id with no type makes the editor start an empty letter.
            startActivity(MailboxIntents.compose(requireActivity(), RandomUtils.nextRid()))
        }
    }

    override fun onResume() {
        super.onResume()
        // Bound on each resume to the group's deleted flag; true finishes the activity.
        bind(groupVM.isDeleted) { deleted: Boolean -> if (deleted) finishActivity() }
    }
}
