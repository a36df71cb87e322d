/*
 * Suggests group members for a word that starts with "@". The peer is read in onCreate from a long
 * unique id, which create() puts in the arguments. The parent passes each current word to
 * onCurrentWordChanged. For a group, members matching the text after "@" are loaded
 * asynchronously, up to MAX_MENTIONS, and shown; in any other case the list is cleared and hidden.
 * currentWord lets results that arrive late for an older word be dropped.
 */
package im.actor.sdk.controllers.conversation.mentions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import im.actor.core.entity.Peer
import im.actor.core.entity.PeerType
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.util.ActorSDKMessenger

/**
 * The members of a group that match the word being typed after "@"; a tap hands the chosen
 * mention to the parent screen (an AutocompleteCallback).
 */
class AutocompleteFragment : BaseFragment() {

    private lateinit var peer: Peer
    private var listView: ListView? = null
    private var underlyingView: View? = null
    /**
     * The ArrayAdapter shows this very list, so show() clears and refills it in place rather than
     * replacing it.
     */
    private val mentions = ArrayList<String>()
    private var currentWord: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peer = Peer.fromUniqueId(requireArguments().getLong(EXTRA_PEER))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext()).apply {
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, mentions)
            setBackgroundColor(im.actor.sdk.ActorStyle.getBackgroundColor(requireContext()))
            // The list stays hidden until a search finds something.
            visibility = View.GONE
            setOnItemClickListener { _, _, position, _ ->
                (parentFragment as? AutocompleteCallback)?.onMentionPicked(mentions[position])
                // After a pick the list is emptied and hidden.
                show(emptyList())
            }
            listView = this
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, results that arrive late still update mentions but touch no view.
        listView = null
    }

    /**
     * The view under the list, which the list covers while it shows.
     */
    fun setUnderlyingView(view: View) {
        underlyingView = view
    }

    fun onCurrentWordChanged(word: String) {
        currentWord = word
        // Any peer that is not a group, or any word without a leading "@", clears the list; a bare
        // "@" searches with an empty query.
        if (peer.peerType != PeerType.GROUP || !word.startsWith("@")) {
            show(emptyList())
            return
        }
        val query = word.substring(1)
        ActorSDKMessenger.messenger().loadMembers(peer.peerId, MAX_MENTIONS, null, query).then { slice ->
            val found = slice.members.mapNotNull { member ->
                val user = ActorSDKMessenger.users().getOrNull(member.uid) ?: return@mapNotNull null
                val nick = user.nick.get()
                // A member with a nick is listed as "@nick", and one without as their plain name;
                // members whose user is not found are skipped.
                if (nick.isNullOrEmpty()) user.name.get() else "@$nick"
            }
            // the word may have changed meanwhile
            if (currentWord != word) return@then
            // E.g. typing "@al" and then "@ali": if the "@al" result arrives after "@ali", it is
            // dropped.
            show(found)
        }
    }

    private fun show(found: List<String>) {
        mentions.clear()
        mentions.addAll(found)
        listView?.let {
            (it.adapter as ArrayAdapter<*>).notifyDataSetChanged()
            // The list shows only when it has at least one entry.
            it.visibility = if (found.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        private const val EXTRA_PEER = "peer"
        private const val MAX_MENTIONS = 10

        fun create(peer: Peer): AutocompleteFragment = AutocompleteFragment().apply {
            arguments = Bundle().apply { putLong(EXTRA_PEER, peer.uniqueId) }
        }
    }
}
