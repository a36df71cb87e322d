/*
 * Same photo-and-video grid as the default media fragment, but backed by
 * NonLazyDefaultDocumentViewModel and its filter model. create builds the fragment and fills its
 * arguments with the peer's unique id, plus the optional parent id and pick mode.
 */
package im.actor.sdk.controllers.media.sharedmedia.media.controller

import android.os.Bundle
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel

/**
 * Construction should go through create, which always supplies the arguments bundle.
 */
class NonLazyDefaultMediaFragment constructor() :
    BaseMediaFragment<NonLazyDefaultDocumentViewModel, NonLazyDefaultDocumentLocalFilterModel>() {

    /**
     * The initial filter keeps the parent id as given, which may be null, and limits content to
     * video and photo.
     */
    override fun getInitialLocalLoadFilterModel() = NonLazyDefaultDocumentLocalFilterModel(
        parentId,
        listOf(ContentType.VIDEO, ContentType.PHOTO)
    )

    companion object {
        fun create(peer: Peer, parentId: Long? = null, pickMode: PickMode? = null) =
            NonLazyDefaultMediaFragment()
                .apply {
                    arguments = Bundle().apply {
                        putLong("chat_peer", peer.uniqueId)
                        // The parent id key is written only for a non-null id.
                        if (parentId != null) putLong("parent_id", parentId)
                        // The pick mode is stored by enum name, and only when it is set and not
                        // NONE.
                        if (pickMode != null && pickMode != PickMode.NONE) putString("pick-mode", pickMode.name)
                    }
                }
    }
}
