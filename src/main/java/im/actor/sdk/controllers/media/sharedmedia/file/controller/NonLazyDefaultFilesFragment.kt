/*
 * A files fragment backed by NonLazyDefaultDocumentViewModel, so it lists document messages only
 * from the local store and can expose their live count. Apart from the view model type, its
 * argument layout and filter match the default files fragment. create stores the peer's unique id,
 * plus the parent id and pick mode only when they are given.
 */
package im.actor.sdk.controllers.media.sharedmedia.file.controller

import android.os.Bundle
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel

/**
 * Instances should come from create, which always sets the peer argument; the public no-arg
 * constructor is used by the fragment manager when it restores the fragment.
 */
class NonLazyDefaultFilesFragment constructor() : BaseFilesFragment<NonLazyDefaultDocumentViewModel, NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel>() {

    /**
     * Only ContentType.DOCUMENT is requested, scoped to parentId when the fragment has one.
     */
    override fun getInitialLocalLoadFilterModel() = NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel(
        parentId,
        listOf(ContentType.DOCUMENT),
    )

    companion object {
        fun create(
            peer: Peer,
            parentId: Long? = null,
            pickMode: BaseDocumentFragment.Companion.PickMode? = null,
        ) = NonLazyDefaultFilesFragment().apply {
            arguments = Bundle().apply {
                putLong("chat_peer", peer.uniqueId)
                // When the key is absent, parentId stays unset, and the view model then uses its
                // peer-wide queries.
                parentId?.let {
                    putLong("parent_id", it)
                }
                // A NONE mode is dropped here, so it is handled the same as null. Any other mode
                // is written as its enum name.
                pickMode?.takeIf { it != BaseDocumentFragment.Companion.PickMode.NONE }?.let {
                    putString("pick-mode", it.name)
                }
            }
        }
    }
}
