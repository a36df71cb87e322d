/*
 * Puts a chat on the activity's action bar. create stores the peer's unique id and a menu resource
 * in the arguments, and onCreate reads them back, so the fragment must be made through create.
 * onCreate registers it as a menu provider tied to its own lifecycle, so the menu goes away with
 * the fragment. Each onResume rewrites the title and subtitle and sets the bar's tap handler.
 */
package im.actor.sdk.controllers.conversation.toolbar

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuProvider
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.sdk.ActorSDK
import im.actor.sdk.ActorSDKLauncher
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Puts a chat on the activity's action bar: its title (a user's presence or a group's member
 * count under it), which a tap opens the chat's info from, and its menu, whose items the screens
 * handle.
 */
class ChatToolbarFragment : BaseFragment(), MenuProvider {

    private lateinit var peer: Peer
    /**
     * A value of 0 means no menu is inflated.
     */
    private var menuRes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // This throws if the fragment was made without arguments; create always sets them.
        peer = Peer.fromUniqueId(args.getLong(EXTRA_PEER))
        menuRes = args.getInt(EXTRA_MENU)
        // Passing this fragment as the lifecycle owner removes the provider when the fragment is
        // destroyed.
        requireActivity().addMenuProvider(this, this)
    }

    override fun onResume() {
        super.onResume()
        // Without an AppCompat activity or an action bar, nothing is set, including the tap
        // handler.
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        val messenger = ActorSDKMessenger.messenger()
        if (peer.peerType == PeerType.GROUP) {
            val group = ActorSDKMessenger.groups().get(peer.peerId)
            // The title and subtitle are read once per resume, so changes while the screen is open
            // show only after the next resume.
            actionBar.title = group.name.get()
            // An unknown member count is shown as 0 members.
            actionBar.subtitle = messenger.formatter.formatGroupMembers(group.membersCount.get() ?: 0)
        } else {
            val user = ActorSDKMessenger.users().get(peer.peerId)
            actionBar.title = user.name.get()
            actionBar.subtitle = messenger.formatter.formatPresence(user.presence.get(), user.sex)
        }
        // The bar is the window's own, or the screen's toolbar (a chat's) set as the action bar.
        val bar = requireActivity().findViewById<View>(androidx.appcompat.R.id.action_bar)
            ?: requireActivity().findViewById<View>(R.id.toolbar)
        // The tap opens group info for a group and the user's profile for anyone else.
        bar?.setOnClickListener {
            if (peer.peerType == PeerType.GROUP) {
                ActorSDK.sharedActor().startGroupInfoActivity(requireActivity(), peer)
            } else {
                ActorSDKLauncher.startProfileActivity(requireActivity(), peer.peerId)
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        if (menuRes != 0) menuInflater.inflate(menuRes, menu)
    }

    /**
     * Returning false leaves every item to the activity's and other fragments' own handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    companion object {
        private const val EXTRA_PEER = "peer"
        private const val EXTRA_MENU = "menu"

        @JvmStatic
        fun create(peer: Peer, menuRes: Int): ChatToolbarFragment = ChatToolbarFragment().apply {
            arguments = Bundle().apply {
                putLong(EXTRA_PEER, peer.uniqueId)
                putInt(EXTRA_MENU, menuRes)
            }
        }
    }
}
