/*
 * Supplies the voice-specific pieces of a shared-media document list: each subclass shows its
 * items through a VoiceAdapter, built from the inherited peer and pickMode, in a vertical list.
 */
package im.actor.sdk.controllers.media.sharedmedia.voice.controller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.BaseDocumentViewModel
import im.actor.sdk.controllers.media.sharedmedia.voice.view.adapter.VoiceAdapter

abstract class BaseVoiceFragment<VM : BaseDocumentViewModel<FM>, FM> :
    BaseDocumentFragment<VM, FM, VoiceAdapter>() {

    override fun createAdapter() = VoiceAdapter(peer, pickMode)

    /**
     * Uses the default vertical orientation, and requireContext() throws if the fragment is not
     * attached at the time of the call.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(requireContext())
}
