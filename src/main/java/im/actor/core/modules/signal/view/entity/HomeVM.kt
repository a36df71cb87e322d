package im.actor.core.modules.signal.view.entity

import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.runtime.mvvm.ValueModel

/**
 * The feed of a signal group: its posts, the latest first.
 */
class HomeVM(val peer: Peer) {

    val signals = ValueModel<List<Message>>(listOf())
}
