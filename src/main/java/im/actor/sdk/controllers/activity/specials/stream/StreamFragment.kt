/*
 * A fragment titled with the stream string resource that, on creation, reads a packed peer id from
 * its host activity's intent and resolves it into a Peer and a matching group view model, and
 * takes the messages module from the shared messenger. buildAdapter then builds a display list of
 * StreamActVM rows over a list engine with a NONE filter and wraps it, with that peer, in a
 * StreamAdapter. buildAdapter force-unwraps peer, so it needs onCreate to have run with an intent
 * first.
 */
package im.actor.sdk.controllers.activity.specials.stream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import im.actor.core.Messenger
import im.actor.core.entity.Peer
import im.actor.core.modules.messaging.MessagesModule
import im.actor.core.viewmodel.GroupVM
import im.actor.runtime.Storage
import im.actor.runtime.generic.mvvm.BindedDisplayList
import im.actor.runtime.storage.ListFilter
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.activity.specials.view.adapter.StreamAdapter
import im.actor.sdk.controllers.activity.specials.view.entity.StreamActVM
import im.actor.sdk.util.ActorSDKMessenger

class StreamFragment : BaseViewBindingFragment<ViewBinding>() {

    /**
     * Set only in onCreate; stays null when the fragment has no host activity or that activity has
     * no intent.
     */
    private var peer: Peer? = null
    private var groupVM: GroupVM? = null
    private var module: MessagesModule? = null
    private var displayList: BindedDisplayList<StreamActVM>? = null
    private var adapter: StreamAdapter? = null

    init {
        setTitle(im.actor.sdk.R.string.wg_stream)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        module = ActorSDKMessenger.messenger().moduleContext.messagesModule

        // A missing "chat_peer" extra reads as 0L, which is still passed to Peer.fromUniqueId.
        activity?.intent?.let { intent ->
            peer = Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0L))

            // peerId is widened to Long for the lookup; getOrNull leaves groupVM null when no
            // group matches.
            groupVM = ActorSDKMessenger.groups().getOrNull(peer?.peerId?.toLong())
        }
    }

    private fun buildAdapter() {
        displayList = Storage.createDisplayList(
                Storage.createListEngine(
                        null,
                        StreamActVM.CREATOR,
                        im.actor.core.modules.storage.ListFilterModule(ActorSDKMessenger.messenger() as Messenger)),
                false,
                im.actor.core.modules.storage.ListFilter(ListFilter.FilterType.NONE),
                "StreamActVM"
        ) as BindedDisplayList<StreamActVM>
        // peer!! throws if onCreate found no intent; the empty trailing lambda is passed as the
        // adapter's last argument.
        adapter =
                StreamAdapter(
                        displayList!!,
                        peer!!
                ) { }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewBinding? {
        return null
    }
}
