/*
 * Shows one audio message in the bottom-sheet list holder. create() stores the peer and message id
 * in the arguments, onCreate copies the id into messageId, and getInitialLocalLoadFilterModel
 * passes it to SingleAudioViewModel as the only filter value.
 */
package im.actor.sdk.controllers.media.sharedmedia.audio.controller

import android.os.Bundle

import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.audio.view.viewmodel.SingleAudioViewModel

class SingleAudioFragment constructor(): BaseAudioFragment<SingleAudioViewModel, SingleAudioViewModel.Companion.SingleAudioLocalLoadFilterModel>() {

    override var parentName: String = "im.actor.sdk.controllers.media.controller.LIST_VIEW_HOLDER_IN_BOTTOM_SHEET"
    override var isSingleMode: Boolean = false
    /**
     * Holds 0 until onCreate runs, so a filter built before then carries 0 instead of the real id.
     */
    private var messageId: Long = 0L

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // requireArguments throws if the fragment has no arguments. A missing "message_id" key
        // yields 0 instead of an error.
        messageId = requireArguments().getLong(EXTRA_MESSAGE_ID)
    }

    override fun getInitialLocalLoadFilterModel() : SingleAudioViewModel.Companion.SingleAudioLocalLoadFilterModel {
        return SingleAudioViewModel.Companion.SingleAudioLocalLoadFilterModel(
            messageId
        )
    }

    companion object {
        const val EXTRA_MESSAGE_ID = "message_id"

        fun create(peer: Peer, messageId: Long) : SingleAudioFragment {
            val fragment = SingleAudioFragment()
            val bundle = Bundle()
            bundle.putLong("chat_peer", peer.uniqueId)
            bundle.putLong(EXTRA_MESSAGE_ID, messageId)
            fragment.arguments = bundle
            return fragment
        }

    }
}
