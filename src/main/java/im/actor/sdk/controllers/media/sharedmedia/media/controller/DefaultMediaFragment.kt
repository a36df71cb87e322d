/*
 * Media grid fragment that lists photo and video messages, optionally under a parent id. It is
 * built through create, which stores the peer id, parent id and pick mode in the arguments bundle.
 */
package im.actor.sdk.controllers.media.sharedmedia.media.controller

import android.os.Bundle
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.DefaultDocumentViewModel
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel

/**
 * Callers should go through create, so arguments are always set.
 */
class DefaultMediaFragment constructor() :
    BaseMediaFragment<DefaultDocumentViewModel, DefaultDocumentLocalFilterModel>() {

    /**
     * The starting filter passes parentId through unchanged, including null, along with the two
     * media content types.
     */
    override fun getInitialLocalLoadFilterModel() = DefaultDocumentLocalFilterModel(
        parentId,
        listOf(ContentType.VIDEO, ContentType.PHOTO)
    )

    companion object {
        fun create(peer: Peer, parentId: Long? = null, pickMode: PickMode? = null) =
            DefaultMediaFragment()
                .apply {
                    arguments = Bundle().apply {
                        putLong("chat_peer", peer.uniqueId)
                        // Keys are only written when there is a value, so a missing parent id
                        // leaves "parent_id" absent from the bundle.
                        if (parentId != null) putLong("parent_id", parentId)
                        // A null pick mode and NONE both leave "pick-mode" out, so they produce
                        // the same arguments.
                        if (pickMode != null && pickMode != PickMode.NONE) putString("pick-mode", pickMode.name)
                    }
                }
    }
}
