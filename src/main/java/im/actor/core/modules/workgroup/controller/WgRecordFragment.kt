/*
 * Edits one task or transaction. onCreate reads the peer and the kind; for an existing record it
 * also reads the rid and the JSON parsed by Formatter.getContent, and looks the message up to
 * decide read-only. onViewCreated hides the fields of the other kind, fills the fields from the
 * old record and disables them when read-only. The menu shows save and delete by the same state.
 * Save runs next, which checks the input and builds the content, then either sends it with the
 * quote or updates the message, and closes the activity.
 */
package im.actor.core.modules.workgroup.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import im.actor.core.entity.MessageQuote
import im.actor.core.entity.Peer
import im.actor.core.entity.content.system.EntityContent
import im.actor.core.entity.content.system.TaskContent
import im.actor.core.entity.content.system.TaskStatus
import im.actor.core.entity.content.system.TransactionContent
import im.actor.core.modules.common.util.EntityIntents
import im.actor.core.modules.workgroup.util.Formatter
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.FragmentWgRecordBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.ActorSDKMessenger.myUid
import im.actor.sdk.util.gone

/**
 * A task (FRAGMENT_ID 104) or a transaction (105) of the workgroup's chat: a new one, sent as a
 * reply to "msg_quote" when there is one, or the message PARAM_1 with its record PARAM_2, which
 * only its sender may change or delete.
 */
class WgRecordFragment : BaseViewBindingFragment<FragmentWgRecordBinding>() {

    private lateinit var peer: Peer
    private var isTask = true
    /**
     * Stays 0 for a new record; it is only used when old is set.
     */
    private var rid = 0L
    /**
     * The parsed record. Null means a new record, and this decides between send and update in
     * next.
     */
    private var old: EntityContent<*>? = null
    private var quote: MessageQuote? = null
    /**
     * True when the record may not be changed; it stays false for a new record.
     */
    private var isReadOnly = false

    init {
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = requireActivity().intent
        peer = Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0))
        // Any id other than 104, including none, is handled as a transaction.
        isTask = intent.getIntExtra(EntityIntents.FRAGMENT_ID, 0) == 104
        rid = intent.getLongExtra(EntityIntents.PARAM_1, 0)
        old = intent.getStringExtra(EntityIntents.PARAM_2)?.let { Formatter.getContent(it) }
        quote = intent.getByteArrayExtra("msg_quote")?.let { MessageQuote.fromBytes(it) }
        if (old != null) {
            val message = messenger().moduleContext.messagesModule.getConversationEngine(peer).getValue(rid)
            // Read-only when the message is not found, was sent by someone else, or is a forward.
            // For example, another member's task opens with every field disabled and no menu
            // actions.
            isReadOnly = message == null || message.senderId != myUid() || message.quote?.isForward == true
        }
        setTitle(if (isTask) R.string.wg_task else R.string.wg_trans)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentWgRecordBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both kinds share the title field. A task keeps description and done, a transaction
        // amount and the in/out choice.
        if (isTask) {
            binding.recordAmountET.gone()
            binding.recordTypeRG.gone()
        } else {
            binding.recordDescriptionET.gone()
            binding.recordDoneCB.gone()
        }
        when (val content = old) {
            is TaskContent -> {
                binding.recordTitleET.setText(content._title)
                binding.recordDescriptionET.setText(content._description)
                // Only DONE ticks the box; next keeps any other status unless the box is ticked.
                binding.recordDoneCB.isChecked = content._status == TaskStatus.DONE
            }
            is TransactionContent -> {
                binding.recordTitleET.setText(content.title)
                binding.recordAmountET.setText(content.amount.toString())
                // For any type other than OUT, the out button is left unchecked.
                binding.recordOutRB.isChecked = content.type == TransactionContent.Type.OUT
            }
        }
        listOf(binding.recordTitleET, binding.recordDescriptionET, binding.recordAmountET, binding.recordDoneCB,
            binding.recordInRB, binding.recordOutRB).forEach { it.isEnabled = !isReadOnly }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Save is hidden when read-only, and delete also needs an existing record.
        menu.findItem(R.id.next).isVisible = !isReadOnly
        menu.findItem(R.id.delete).isVisible = old != null && !isReadOnly
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.next -> next()
            R.id.delete -> {
                // Deletes without asking and closes the screen at once.
                messenger().workgroupModule.deleteMessages(peer, longArrayOf(rid))
                finishActivity()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * A record needs a title, a transaction an amount above zero.
     */
    private fun next() {
        // The title is trimmed, so one made only of spaces counts as empty.
        val title = binding.recordTitleET.text.toString().trim()
        if (title.isEmpty()) {
            toast(R.string.entity_req_title)
            return
        }
        val content = if (isTask) {
            val oldTask = old as? TaskContent
            val oldStatus = oldTask?._status
            // A ticked box gives DONE. With the box unticked, an old status other than DONE is
            // kept; otherwise the status becomes NOT_STARTED, so unticking a DONE task gives
            // NOT_STARTED.
            val status = when {
                binding.recordDoneCB.isChecked -> TaskStatus.DONE
                oldStatus != null && oldStatus != TaskStatus.DONE -> oldStatus
                else -> TaskStatus.NOT_STARTED
            }
            // Members, tags and admin_accepted carry over from the old task; a new task has none
            // of them and false.
            TaskContent.create(title, binding.recordDescriptionET.text.toString(), status.value,
                oldTask?.member_user_ids?.toTypedArray(), oldTask?._tag_ids?.toTypedArray(), oldTask?.admin_accepted ?: false)
        } else {
            // Text that is not a number gives null and is refused like zero or a negative amount;
            // "0" and "abc" both show the amount error.
            val amount = binding.recordAmountET.text.toString().toDoubleOrNull()
            if (amount == null || amount <= 0) {
                toast(R.string.wg_trans_req_amount)
                return
            }
            val type = if (binding.recordOutRB.isChecked) TransactionContent.Type.OUT else TransactionContent.Type.IN
            // Category and source are sent as 0. The transaction date carries over from an old
            // transaction, or is 0 for a new one.
            TransactionContent.create(type.value, amount, title, 0, 0, (old as? TransactionContent)?.transaction_date ?: 0)
        }
        if (old == null) {
            messenger().workgroupModule.send(peer, content, quote)
        } else {
            // The returned promise is not awaited before the screen closes.
            messenger().workgroupModule.update(peer, rid, content)
        }
        finishActivity()
    }
}
