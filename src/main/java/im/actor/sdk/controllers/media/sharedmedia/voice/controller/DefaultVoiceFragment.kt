/*
 * Lists a chat's voice messages through the default document view model, optionally limited to one
 * parent id. create() packs the peer, parent id and pick mode into the arguments bundle. The load
 * filter is built from the inherited parentId and asks only for ContentType.VOICE.
 */
package im.actor.sdk.controllers.media.sharedmedia.voice.controller

import android.os.Bundle

import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.DefaultDocumentViewModel

/**
 * Instances should come from create(), which always sets the arguments bundle. The public no-arg
 * constructor is kept for the system to recreate the fragment.
 */
class DefaultVoiceFragment constructor() :
    BaseVoiceFragment<DefaultDocumentViewModel, DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel>() {
    /**
     * A null parentId goes into the filter unchanged.
     */
    override fun getInitialLocalLoadFilterModel() =
        DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel(
            parentId,
            listOf(ContentType.VOICE)
        )
    companion object {
        fun create(
            peer: Peer,
            parentId: Long? = null,
            pickMode: BaseDocumentFragment.Companion.PickMode? = null,
        ): DefaultVoiceFragment {
            val fragment = DefaultVoiceFragment()
            val bundle = Bundle()
            // The peer is stored as its uniqueId long, not as the Peer object.
            bundle.putLong("chat_peer", peer.uniqueId)
            // With no parent id, the key is left out entirely rather than given a placeholder
            // value.
            parentId?.let { bundle.putLong("parent_id", parentId) }
            // Null and NONE both leave "pick-mode" unset, and any other mode is stored as its enum
            // name string.
            if (pickMode == null || pickMode == BaseDocumentFragment.Companion.PickMode.NONE) {
            } else bundle.putString("pick-mode", pickMode.name)
            fragment.arguments = bundle
            return fragment
        }
    }
}
