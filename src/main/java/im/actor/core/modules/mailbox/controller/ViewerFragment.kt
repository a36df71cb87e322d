/*
 * Shows one stored letter of a mailbox group, found by PARAM_1's random id, followed by the
 * earlier letters it replies to or forwards. Opening an unseen letter that has a sender marks it
 * seen through the module. The menu, absent when PARAM_3 asks for read-only, starts the editor
 * with REPLY or FORWARD.
 */
package im.actor.core.modules.mailbox.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.mailbox.MailboxModule
import im.actor.core.modules.mailbox.entity.Mail
import im.actor.core.modules.mailbox.util.MailboxIntents
import im.actor.core.modules.mailbox.view.entity.MailVM
import im.actor.sdk.R
import im.actor.sdk.databinding.MailboxViewerFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users

/**
 * A letter (MailboxIntents.openViewer), after the letters that it answers or passes on. A
 * received letter is seen, and numbered in, as it is opened; unless it is only read, it can be
 * answered or passed on from the menu.
 */
class ViewerFragment : EntityFragment<MailboxModule, MailboxViewerFragmentBinding>(messenger().mailboxModule, true) {

    private lateinit var mail: MailVM

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.mailbox)
        // PARAM_3 true means read-only, so no menu is offered at all.
        setHasOptionsMenu(!requireActivity().intent.getBooleanExtra(EntityIntents.PARAM_3, false))
        mail = module.getMail(peer, requireActivity().intent.getLongExtra(EntityIntents.PARAM_1, 0))
        // Only letters with a from_uid, that is received ones, are marked seen, and only while
        // seen_at is still null.
        if (mail.from_uid != null && mail.seen_at == null) {
            module.seen(peer, mail)
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MailboxViewerFragmentBinding =
        MailboxViewerFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.mailboxTitleTV.text = mail.title
        // A received letter names its sender; a letter of this user lists its receivers instead.
        binding.mailboxPeopleTV.text = if (mail.from_uid != null) getString(R.string.mailbox_from, users().get(mail.from_uid).name.get())
        else getString(R.string.mailbox_receivers, mail.to_uids.joinToString(", ") { users().get(it).name.get() })
        binding.mailboxDateTV.text = messenger().formatter.formatDateFull(mail.date)
        // in_id comes first, then out_id; a letter with neither shows the format with an empty
        // number.
        binding.mailboxNumberTV.text = getString(R.string.mailbox_number, mail.in_id ?: mail.out_id ?: "")
        binding.mailboxTextTV.text = mail.text
        // Earlier letters are added as plain text views in the reverse of the order getMailHistory
        // returns, each with sender, full date, title and text on separate lines.
        for (history in module.getMailHistory(peer, mail.random_id).reversed()) {
            binding.mailboxHistoryLL.addView(TextView(requireContext()).apply {
                text = getString(R.string.mailbox_from, users().get(history.from_uid).name.get()) + "\n" +
                    messenger().formatter.formatDateFull(history.date) + "\n" + history.title + "\n" + history.text
                setPadding(0, 24, 0, 24)
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Reply is offered only for a letter with a sender; forward always.
        if (mail.from_uid != null) {
            menu.add(0, R.id.reply, 0, R.string.mailbox_reply)
        }
        menu.add(0, R.id.forward, 1, R.string.mailbox_forward)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val type = when (item.itemId) {
            R.id.reply -> Mail.Type.REPLY
            R.id.forward -> Mail.Type.FORWARD
            else -> return super.onOptionsItemSelected(item)
        }
        // The editor receives this letter's random id and the chosen Mail.Type.
        startActivity(MailboxIntents.compose(requireActivity(), mail.random_id, type))
        return true
    }
}
