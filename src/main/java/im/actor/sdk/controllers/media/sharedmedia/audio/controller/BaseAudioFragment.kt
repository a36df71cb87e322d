/*
 * Shared base for the audio list fragments. It builds an AudioAdapter from the fragment's peer and
 * two values that each subclass supplies, and lays rows out in a linear list.
 */
package im.actor.sdk.controllers.media.sharedmedia.audio.controller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.actor.sdk.controllers.media.sharedmedia.audio.view.adapter.AudioAdapter
import im.actor.sdk.controllers.media.sharedmedia.base.controller.BaseDocumentFragment
import im.actor.sdk.controllers.media.sharedmedia.base.view.viewmodel.BaseDocumentViewModel

abstract class BaseAudioFragment<VM : BaseDocumentViewModel<FM>, FM : Any> : BaseDocumentFragment<VM, FM, AudioAdapter>() {

    protected abstract var parentName: String
    protected abstract var isSingleMode: Boolean

    /**
     * Both values are read only here. Reassigning parentName or isSingleMode later does not reach
     * an adapter that was already built.
     */
    override fun createAdapter(): AudioAdapter = AudioAdapter(peer, parentName, isSingleMode)

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

}
