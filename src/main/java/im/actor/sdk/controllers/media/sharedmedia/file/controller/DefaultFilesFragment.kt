/*
 * A files fragment that lists a peer's document messages, optionally limited to a parent id,
 * through DefaultDocumentViewModel. create writes the arguments under the keys "chat_peer",
 * "parent_id" and "pick-mode".
 */
package im.actor.sdk.controllers.media.sharedmedia.file.controller

import android.os.Bundle
import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.DefaultDocumentViewModel

/**
 * Instances should come from create, which always fills in the arguments; the public no-arg
 * constructor is used by the fragment manager when it restores the fragment.
 */
class DefaultFilesFragment constructor() : BaseFilesFragment<DefaultDocumentViewModel, DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel>() {

    /**
     * The filter always asks for ContentType.DOCUMENT only, with whatever parentId the fragment
     * holds, which may be null.
     */
    override fun getInitialLocalLoadFilterModel() = DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel(
        parentId,
        listOf(ContentType.DOCUMENT),
    )

    companion object {
        fun create(
            peer: Peer,
            parentId: Long? = null,
            pickMode: BaseDocumentFragment.Companion.PickMode? = null,
        ) = DefaultFilesFragment().apply {
            arguments = Bundle().apply {
                putLong("chat_peer", peer.uniqueId)
                // "parent_id" is written only when given, so a missing key stands for no parent.
                parentId?.let {
                    putLong("parent_id", it)
                }
                // NONE is not stored, so it behaves the same as passing null. Other modes are
                // stored by enum name, for example SINGLE as "SINGLE".
                pickMode?.takeIf { it != BaseDocumentFragment.Companion.PickMode.NONE }?.let {
                    putString("pick-mode", it.name)
                }
            }
        }
    }
}
