/*
 * Lists the music messages of one chat through DefaultDocumentViewModel. The inherited parentId
 * can narrow the list. create() fills the arguments bundle with the peer, the optional parent id
 * and the pick mode. getInitialLocalLoadFilterModel combines parentId with ContentType.MUSIC to
 * form the first local filter.
 */
package im.actor.sdk.controllers.media.sharedmedia.audio.controller

import android.os.Bundle

import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.DefaultDocumentViewModel

/**
 * Callers should go through create(), which fills the arguments bundle.
 */
class DefaultAudioFragment constructor(): BaseAudioFragment<DefaultDocumentViewModel, DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel>() {

    override var parentName: String = "im.actor.sdk.controllers.media.controller.LIST_VIEW_HOLDER"
    override var isSingleMode: Boolean = false

    /**
     * Only MUSIC content is requested, and a null parentId is passed on unchanged.
     */
    override fun getInitialLocalLoadFilterModel(): DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel {
        return DefaultDocumentViewModel.Companion.DefaultDocumentLocalFilterModel(
            parentId,
            listOf(ContentType.MUSIC)
        )
    }

    companion object {

        fun create(peer: Peer, parentId: Long? = null, pickMode: PickMode? = null) : DefaultAudioFragment {
            val fragment = DefaultAudioFragment()
            val bundle = Bundle()
            bundle.putLong("chat_peer", peer.uniqueId)
            // A null parentId leaves the "parent_id" key out entirely rather than storing a
            // placeholder value.
            if (parentId != null) {
                bundle.putLong("parent_id", parentId)
            }
            // Both null and NONE leave "pick-mode" unset, so a reader of the bundle cannot tell
            // them apart. For example, create(peer, pickMode = PickMode.NONE) stores only
            // "chat_peer".
            if (pickMode != null && pickMode != PickMode.NONE) {
                bundle.putString("pick-mode", pickMode.name)
            }
            fragment.arguments = bundle
            return fragment
        }

    }
}
