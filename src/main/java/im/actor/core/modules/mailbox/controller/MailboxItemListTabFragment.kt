/*
 * Shows one mailbox folder as a scrolling list inside a tab, picking the folder from the integer
 * that create stores in the fragment's arguments. onCreate fetches the peer's home view model and
 * reads that integer. onViewCreated then sets a linear layout and calls load, which takes the
 * matching folder list from the model and binds an adapter to it. Tapping a mail opens the
 * composer for drafts or the viewer otherwise. A long press offers actions chosen by the mail's
 * state; archive and restore change the view model and save it through module.update, and delete
 * asks for confirmation first. The adapter is resumed, paused and disposed along with the
 * fragment.
 */
package im.actor.core.modules.mailbox.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.mailbox.MailboxModule
import im.actor.core.modules.mailbox.entity.Mail
import im.actor.core.modules.mailbox.util.MailboxIntents
import im.actor.core.modules.mailbox.view.adapter.MailboxItemListAdapter
import im.actor.core.modules.mailbox.view.entity.HomeVM
import im.actor.core.modules.mailbox.view.entity.MailVM
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.R
import im.actor.sdk.databinding.MailboxMailListBinding
import im.actor.sdk.util.ActorSDKMessenger

class MailboxItemListTabFragment : EntityFragment<MailboxModule, MailboxMailListBinding>(
    ActorSDKMessenger.messenger().getMailboxModule(),
    false
) {
    /**
     * Created only in load, after the view exists; onResume, onPause and onDestroy dereference it,
     * so they depend on load having run first.
     */
    private var adapter: MailboxItemListAdapter? = null;
    private var model: HomeVM? = null
    private var displayList: BindedDisplayList<MailVM>? = null;
    /**
     * Folder index taken from the "type" argument; it must be set in onCreate before onViewCreated
     * calls load.
     */
    private var type = 0;

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // Fetched in onCreate so the model is ready when load reads its folder lists.
        model = module.getHome(peer)

        type = requireArguments().getInt("type");
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MailboxMailListBinding {
        return MailboxMailListBinding.inflate(inflater, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.collection.setLayoutManager(LinearLayoutManager(context));

        load();
    }

    private fun load() {

        // The tab type selects the folder: received, sent, drafts, archive
        when(type) {
            0 -> displayList = model!!.receivedMails
            1 -> displayList = model!!.sentMails
            2 -> displayList = model!!.draftMails
            3 -> displayList = model!!.archiveMails
        }

        adapter = MailboxItemListAdapter(context, displayList, object : MailboxItemListAdapter.EventListener {
            override fun onClick(model: MailVM) {
                // Drafts reopen in the composer and all other mails open in the viewer, both found
                // by random_id.
                startActivity(if (model.draft) MailboxIntents.compose(activity, model.random_id) else MailboxIntents.openViewer(activity, model.random_id, false))
            }

            // The menu is picked in this order: archived, then draft, then a mail with from_uid,
            // then anything else, so an archived draft gets only restore. Returning true marks the
            // long press as handled.
            override fun OnLongClick(vm: MailVM): Boolean {
                if (vm.archive) {
                    MaterialAlertDialogBuilder(activity!!).setItems(arrayOf(getString(R.string.mailbox_restore))) { dialog, which ->
                        if (which == 0) {
                            restore(vm)
                        }
                    }.show()
                } else if (vm.draft) {
                    MaterialAlertDialogBuilder(activity!!).setItems(arrayOf(getString(R.string.dialog_delete))) { dialog, which ->
                        if (which == 0) {
                            delete(vm)
                        }
                    }.show()
                } else if (vm.from_uid != null) {
                    // Here which is the tapped item's position, so 0 means reply, 1 forward and 2
                    // archive.
                    MaterialAlertDialogBuilder(activity!!).setItems(arrayOf(getString(R.string.mailbox_reply), getString(R.string.mailbox_forward), getString(R.string.mailbox_archive))) { dialog, which ->
                        when (which) {
                            0 -> reply(vm)
                            1 -> forward(vm)
                            2 -> archive(vm)
                        }
                    }.show()
                } else {
                    // Without from_uid there is no reply entry, so each remaining action moves up
                    // one position: 0 is forward and 1 is archive.
                    MaterialAlertDialogBuilder(activity!!).setItems(arrayOf(getString(R.string.mailbox_forward), getString(R.string.mailbox_archive))) { dialog, which ->
                        when (which) {
                            0 -> forward(vm)
                            1 -> archive(vm)
                        }
                    }.show()
                }
                return true
            }
        })

        binding.collection.adapter = adapter
    }

    fun reply(model: MailVM) {
        // Reply and forward both open the composer on the same mail; the Mail.Type value sets the
        // mode.
        startActivity(MailboxIntents.compose(activity, model.random_id, Mail.Type.REPLY))
    }

    fun forward(model: MailVM) {
        startActivity(MailboxIntents.compose(activity, model.random_id, Mail.Type.FORWARD))
    }

    fun archive(model: MailVM) {
        // The flag is changed on the shared view model in place before module.update saves it;
        // restore follows the same path with false.
        model.archive = true

        execute(module.update(peer, model))
    }

    fun restore(model: MailVM) {
        model.archive = false

        execute(module.update(peer, model))
    }

    fun delete(model: MailVM) {
        // A second, confirming dialog follows the long-press menu. Cancel does nothing, and delete
        // removes just this one mail by its random_id.
        val builder = MaterialAlertDialogBuilder(requireContext());
        builder.setMessage(getString(R.string.mailbox_alert_delete_draft))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(
                R.string.dialog_delete
            ) { dialog, which -> module.deleteMessages(peer, longArrayOf(model.random_id)) }
            .show();
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.compose, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    override fun onResume() {
        super.onResume()
        // The adapter follows the fragment's visibility: resumed here and paused in onPause.
        adapter!!.resume()
    }

    override fun onPause() {
        super.onPause()
        adapter!!.pause()
    }

    /**
     * The folders' lists are the module's, shared by the tabs: the module disposes them when the
     * mailbox closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        adapter!!.dispose()
    }

    companion object {
        /**
         * Keeping the type in the arguments lets it survive re-creation of the fragment. onCreate
         * reads it with requireArguments, which throws when no arguments were set, so instances
         * need to come from here.
         */
        fun create(type: Int): MailboxItemListTabFragment {
            val fragment = MailboxItemListTabFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
