/*
 * Gives the same voice-message list and create() factory as DefaultVoiceFragment, but backed by
 * NonLazyDefaultDocumentViewModel and its own filter model type. The filter is built from the
 * inherited parentId and asks only for ContentType.VOICE.
 */
package im.actor.sdk.controllers.media.sharedmedia.voice.controller

import android.os.Bundle

import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel

class NonLazyDefaultVoiceFragment constructor() :
    BaseVoiceFragment<NonLazyDefaultDocumentViewModel, NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel>() {
    /**
     * A null parentId is passed through as is.
     */
    override fun getInitialLocalLoadFilterModel() =
        NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel(
            parentId, listOf(ContentType.VOICE)
        )
    companion object {
        fun create(
            peer: Peer,
            parentId: Long? = null,
            pickMode: BaseDocumentFragment.Companion.PickMode? = null,
        ): NonLazyDefaultVoiceFragment {
            val fragment = NonLazyDefaultVoiceFragment()
            val bundle = Bundle()
            // Writes the same bundle keys as DefaultVoiceFragment.create, so both fragments take
            // arguments of the same shape.
            bundle.putLong("chat_peer", peer.uniqueId)
            parentId?.let { bundle.putLong("parent_id", parentId) }
            // Null or NONE writes no pick-mode entry, and other modes are stored by name.
            if (pickMode == null || pickMode == BaseDocumentFragment.Companion.PickMode.NONE) {
            } else bundle.putString("pick-mode", pickMode.name)
            fragment.arguments = bundle
            return fragment
        }
    }
}
