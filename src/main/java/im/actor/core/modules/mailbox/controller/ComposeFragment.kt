/*
 * Edits one letter of a mailbox group and hands it to MailboxModule. onCreate takes the letter
 * from the launching intent: with no PARAM_2 it opens the stored letter of PARAM_1's random id or
 * starts an empty one under that id, and with a Mail.Type it starts a fresh letter carrying the
 * source letter in its history. Receivers come back from a picker through pickReceivers, and the
 * menu either sends or saves a draft.
 */
package im.actor.core.modules.mailbox.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.mailbox.MailboxModule
import im.actor.core.modules.mailbox.entity.Mail
import im.actor.core.modules.mailbox.entity.MailHistory
import im.actor.core.modules.mailbox.view.entity.MailVM
import im.actor.core.util.RandomUtils
import im.actor.sdk.R
import im.actor.sdk.databinding.MailboxComposeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.users

/**
 * Writes a letter (MailboxIntents.compose): a new one, a draft to go on with, or a reply to or
 * forward of another letter. It goes out, or is kept as a draft, from the menu.
 */
class ComposeFragment : EntityFragment<MailboxModule, MailboxComposeFragmentBinding>(messenger().mailboxModule, true) {

    private lateinit var mail: MailVM
    /**
     * True only when an existing letter was loaded for further editing; on save it chooses update
     * over create.
     */
    private var isStored = false

    /**
     * Registered as a field so the launcher exists before the fragment starts, as the
     * activity-result API requires. A cancelled picker leaves to_uids as they were; an OK result
     * without a list clears them.
     */
    private val pickReceivers = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            mail.to_uids = it.data?.getIntegerArrayListExtra(EntityIntents.PARAM_1)?.toIntArray() ?: IntArray(0)
            showReceivers()
        }
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.mailbox)
        setHasOptionsMenu(true)
        val rid = requireActivity().intent.getLongExtra(EntityIntents.PARAM_1, 0)
        val type = requireActivity().intent.getStringExtra(EntityIntents.PARAM_2)?.let { Mail.Type.valueOf(it) }
        val stored = module.getMail(peer, rid)
        if (type == null) {
            isStored = stored != null
            // A random id with nothing stored behind it, as the home screen's new-letter button
            // sends, yields an empty letter that keeps that id.
            mail = stored ?: MailVM().also { it.peer = peer; it.random_id = rid }
        } else {
            // A new letter, after the history of the one that it answers or passes on
            mail = MailVM()
            mail.peer = peer
            mail.random_id = RandomUtils.nextRid()
            mail.title = stored.title
            // The source letter goes after its own history, so the list stays oldest first: a
            // source with history [A] gives [A, source]. A letter this user wrote has no from_uid,
            // so the entry records myUid as its sender.
            mail.history = (stored.history ?: arrayOf()) +
                MailHistory(stored.from_uid ?: messenger().myUid(), stored.date, stored.title, stored.text)
            // Only a reply to a received letter gets a preset receiver; a forward, or a reply to
            // one's own letter, starts with none.
            if (type == Mail.Type.REPLY && stored.from_uid != null) {
                mail.to_uids = intArrayOf(stored.from_uid)
            }
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): MailboxComposeFragmentBinding =
        MailboxComposeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.mailboxTitleET.setText(mail.title)
        binding.mailboxTextET.setText(mail.text)
        showReceivers()
        // The picker gets this screen's launch extras, but PARAM_1 (which held the letter's random
        // id) is overwritten with the current receivers and PARAM_2 (which may hold the Mail.Type
        // name) with an empty list.
        binding.mailboxReceiversTV.setOnClickListener {
            // Named, as the member pickers build on their own
            pickReceivers.launch(Intent().setClassName(requireContext(), "im.actor.core.modules.mailbox.controller.MailboxComposeSelectReceiverActivity")
                .putExtras(requireActivity().intent)
                .putIntegerArrayListExtra(EntityIntents.PARAM_1, ArrayList(mail.to_uids.toList()))
                .putIntegerArrayListExtra(EntityIntents.PARAM_2, ArrayList()))
        }
    }

    private fun showReceivers() {
        binding.mailboxReceiversTV.text = getString(R.string.mailbox_receivers,
            mail.to_uids.joinToString(", ") { users().get(it).name.get() })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(0, R.id.next, 0, R.string.mailbox_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, R.id.edit, 1, R.string.mailbox_save_draft)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.next && item.itemId != R.id.edit) {
            return super.onOptionsItemSelected(item)
        }
        val draft = item.itemId == R.id.edit
        // A subject is needed even for a draft, while receivers are checked only when sending;
        // returning true keeps the screen open.
        if (!validate(binding.mailboxTitleET, R.string.mailbox_error_subject)) {
            return true
        }
        if (!draft && mail.to_uids.isEmpty()) {
            toast(R.string.mailbox_error_receivers)
            return true
        }
        mail.title = binding.mailboxTitleET.text.toString()
        mail.text = binding.mailboxTextET.text.toString()
        mail.draft = draft
        // Only a stored letter being sent gets an out_id here; it closes after the update
        // completes, while a newly created letter closes the screen at once.
        if (isStored) {
            if (!draft) {
                mail.out_id = module.nextOutId(peer)
            }
            execute(module.update(peer, mail)).then { finishActivity() }
        } else {
            module.create(peer, mail)
            finishActivity()
        }
        return true
    }
}
