/*
 * Gives the same music-only list as DefaultAudioFragment but is backed by
 * NonLazyDefaultDocumentViewModel. Only the view model and its filter model class differ, and
 * create() writes the same bundle keys.
 */
package im.actor.sdk.controllers.media.sharedmedia.audio.controller

import android.os.Bundle

import im.actor.core.entity.ContentType
import im.actor.core.entity.Peer
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment.Companion.PickMode
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.NonLazyDefaultDocumentViewModel

class NonLazyDefaultAudioFragment constructor(): BaseAudioFragment<NonLazyDefaultDocumentViewModel, NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel>() {


    override var parentName: String = "im.actor.sdk.controllers.media.controller.LIST_VIEW_HOLDER"
    override var isSingleMode: Boolean = false

    /**
     * The filter holds the inherited parentId, which may be null, and a single content type,
     * MUSIC.
     */
    override fun getInitialLocalLoadFilterModel(): NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel {
        return NonLazyDefaultDocumentViewModel.Companion.NonLazyDefaultDocumentLocalFilterModel(
            parentId,
            listOf(ContentType.MUSIC)
        )
    }

    companion object {

        fun create(peer: Peer, parentId: Long? = null, pickMode: PickMode? = null) : NonLazyDefaultAudioFragment {
            val fragment = NonLazyDefaultAudioFragment()
            val bundle = Bundle()
            bundle.putLong("chat_peer", peer.uniqueId)
            // The key is written only when a parent id is given, so an absent key means no parent.
            if (parentId != null) {
                bundle.putLong("parent_id", parentId)
            }
            // Null and NONE are both dropped here, so the resulting bundle is the same for either.
            if (pickMode != null && pickMode != PickMode.NONE) {
                bundle.putString("pick-mode", pickMode.name)
            }
            fragment.arguments = bundle
            return fragment
        }

    }
}
