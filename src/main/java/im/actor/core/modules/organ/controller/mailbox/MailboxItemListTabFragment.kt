/*
 * Shows one tab of mail as a list. The type stored in the arguments by create chooses received or
 * sent mails from the organ module for the current peer. Once the view exists, load binds that
 * display list to a MailboxItemListAdapter, and the fragment's resume, pause and destroy callbacks
 * are passed on to the adapter. Tapping a mail opens the viewer for it.
 */
package im.actor.core.modules.organ.controller.mailbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.mailbox.util.MailboxIntents
import im.actor.core.modules.organ.OrganModule
import im.actor.core.modules.organ.view.adapter.MailboxItemListAdapter
import im.actor.core.modules.organ.view.entity.MailWrapper
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.sdk.R
import im.actor.sdk.databinding.MailboxMailListBinding
import im.actor.sdk.util.ActorSDKMessenger

class MailboxItemListTabFragment :
    EntityFragment<OrganModule, MailboxMailListBinding>(ActorSDKMessenger.messenger().organModule, false) {

    private lateinit var adapter: MailboxItemListAdapter
    private lateinit var displayList: BindedDisplayList<MailWrapper>
    private var type = 0

    companion object {

        /**
         * Only 0 and 1 are handled by load. The type travels in the arguments bundle and is read
         * back in onCreate.
         */
        fun create(type: Int): MailboxItemListTabFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = MailboxItemListTabFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        type = requireArguments().getInt("type")
    }
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): MailboxMailListBinding {
        return MailboxMailListBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.collection.layoutManager = LinearLayoutManager(context)
        load()
    }

    /**
     * Runs from onViewCreated, which comes after onCreate has read the type.
     */
    private fun load() {
        when (type) {
            0 -> displayList = module.getReceivedMailsList(peer)
            1 -> displayList = module.getSentMailsList(peer)
            else -> {}
        }
        // Any previous adapter is disposed before a new one replaces it, so at most one adapter
        // stays live for this list.
        if (::adapter.isInitialized) adapter.dispose()
        adapter = MailboxItemListAdapter(context, displayList, object :
            MailboxItemListAdapter.EventListener {
            override fun onClick(model: MailWrapper) {
                val intent =
                    MailboxIntents.openViewer(activity, model.mail.random_id, true)
                intent.putExtra("chat_peer", model.peer.uniqueId)
                startActivity(intent)
            }

            // Returning false leaves long presses unhandled.
            override fun OnLongClick(model: MailWrapper): Boolean {
                return false
            }

        })
        binding.collection.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.compose, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()
        // adapter is set in onViewCreated, which runs before onResume.
        adapter.resume()
    }

    override fun onPause() {
        super.onPause()
        adapter.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.dispose()
    }
}
