/*
 * Sets up the mailbox screen: it hides the floating button and puts a tab container with received
 * and sent mail lists into the activity's content area.
 */
package im.actor.core.modules.organ.controller.mailbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.mailbox.MailboxModule
import im.actor.sdk.R
import im.actor.sdk.controllers.fragment.tabs.SimpleTabAdapter
import im.actor.sdk.controllers.fragment.tabs.Tab
import im.actor.sdk.controllers.fragment.tabs.TabsFragment
import im.actor.sdk.databinding.MailboxHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone

class MailboxFragment :
    EntityFragment<MailboxModule, MailboxHomeFragmentBinding>(ActorSDKMessenger.messenger().mailboxModule, false) {

    private var groupId = 0

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Read from the hosting activity's intent; it falls back to 0 when the extra is absent.
        groupId = requireActivity().intent.getIntExtra("group_id", 0)
        setTitle(R.string.mailbox)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MailboxHomeFragmentBinding {
        return MailboxHomeFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.fab.gone()
        // The number passed to create selects the list in MailboxItemListTabFragment.load: 0 for
        // received mail and 1 for sent mail.
        val tabs = arrayOf(
            Tab(getString(R.string.mailbox_received), MailboxItemListTabFragment.create(0)),
            Tab(getString(R.string.mailbox_sent), MailboxItemListTabFragment.create(1))
        )
        val adapter = SimpleTabAdapter(childFragmentManager, tabs)
        val fragment = TabsFragment.create(false, true)
        fragment.adapter = adapter
        // replace removes whatever fragment is currently in the activity's R.id.content, so the
        // tabs take over that container.
        requireActivity().supportFragmentManager.beginTransaction().replace(R.id.content, fragment)
            .commit()
    }
}
