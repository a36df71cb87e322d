/*
 * Edits the peer's mailbox id formats and starting counters for incoming and outgoing mail.
 * onViewCreated fills the fields from the module's getters and shows literal ${in} and ${out}
 * placeholders as hints. The Next menu item calls next, which reads the fields, parses both
 * counters and saves the four settings one after another as chained module calls. The activity
 * closes only after the last save completes.
 */
package im.actor.core.modules.mailbox.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.mailbox.MailboxModule
import im.actor.core.util.StringUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.MailboxSettingsIdFormatFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts

class IdFormatFragment() : EntityFragment<MailboxModule, MailboxSettingsIdFormatFragmentBinding>(
    ActorSDKMessenger.messenger().getMailboxModule(),
    true
) {
    init {
        // The title is set in init, before any lifecycle callback runs.
        setTitle(R.string.mailbox_id_format)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MailboxSettingsIdFormatFragmentBinding {
        return MailboxSettingsIdFormatFragmentBinding.inflate(inflater, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val formatIn = module.getInIdFormat(peer)
        val formatOut = module.getOutIdFormat(peer)
        val countIn = module.getCountIn(peer)
        val countOut = module.getCountOut(peer)

        // A null or empty stored format leaves the field as the layout defines it.
        if (!StringUtil.isNullOrEmpty(formatIn)) {
            binding.inFormat.setText(formatIn)
        }

        binding.inCountStart.setText(countIn.toString())

        if (!StringUtil.isNullOrEmpty(formatOut)) {
            binding.outFormat.setText(formatOut)
        }

        binding.outCountStart.setText(countOut.toString())

        // The backslash stops Kotlin string templating, so the hint shows the text ${in} itself
        // and not a variable's value.
        binding.inHint.setText("\${in}")
        binding.inHint.setTypeface(Fonts.medium())
        binding.outHint.setText("\${out}")
        binding.outHint.setTypeface(Fonts.medium())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the next item is handled here; every other item goes to the superclass.
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // Formats are saved exactly as typed, including when empty.
        val formatIn: String = binding.inFormat.getText().toString()
        val formatOut: String = binding.outFormat.getText().toString()

        // Counts are parsed as Long. Empty or non-numeric input leaves the screen open without
        // saving.
        val countIn: Long = binding.inCountStart.getText().toString().trim().toLongOrNull() ?: return
        val countOut: Long = binding.outCountStart.getText().toString().trim().toLongOrNull() ?: return

        // Each save starts only after the one before it resolves: in format, out format, in count,
        // then out count.
        execute(module.setInIdFormat(peer, formatIn)
            .chain { execute(module.setOutIdFormat(peer, formatOut)) }
            .chain { execute(module.setCountIn(peer, countIn)) }
            .chain { execute(module.setCountOut(peer, countOut)) })
            .then { finishActivity() }
    }
}
