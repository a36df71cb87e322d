/*
 * Binds a voice message view in its not-uploaded state by hiding the progress bar, giving the
 * action button the upload icon and attaching one click listener. A tap asks the messenger for the
 * file's state: the download state for a remote source, or the upload state of the current message
 * for a local source. Every callback from either request launches a RebindTask on the main thread,
 * so the view is redrawn for whatever state comes back. The whole view gets the same listener only
 * outside pick mode.
 */
package im.actor.sdk.controllers.media.view

import android.view.View
import im.actor.core.entity.Peer
import im.actor.core.entity.content.FileLocalSource
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.VoiceContent
import im.actor.core.viewmodel.FileCallback
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.files.FileSystemReference
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun bindNotUploaded(view: VoiceView, pickMode: Boolean, peer: Peer, fileId: Long?, voice: VoiceContent) {
    with(view) {
        binding.voiceProgressBar.gone()

        // Any state change reported by the messenger re-binds the view on the main thread
        fun rebind() {
            GlobalScope.launch(Dispatchers.Main) {
                RebindTask(view, peer, fileId, pickMode).run()
            }
        }

        val listener: View.OnClickListener = View.OnClickListener {
            // Sources other than FileRemoteSource and FileLocalSource match no branch, so the tap
            // does nothing.
            when (voice.source) {
                is FileRemoteSource -> ActorSDKMessenger.messenger().requestState((voice.source as FileRemoteSource).fileReference.fileId, object : FileCallback {
                    override fun onNotDownloaded() {
                        rebind()
                    }

                    override fun onDownloading(progress: Float) {
                        rebind()
                    }

                    override fun onDownloaded(reference: FileSystemReference) {
                        rebind()
                    }
                })
                is FileLocalSource -> ActorSDKMessenger.messenger().requestUploadState(currentMessage!!.rid, object : UploadFileCallback {
                    override fun onNotUploading() {
                        rebind()
                    }

                    override fun onUploading(progress: Float) {
                        rebind()
                    }

                    override fun onUploaded() {
                        super.onUploaded()
                        rebind()
                    }
                })
            }
        }

        binding.voiceActionBTN.apply {
            setImageResource(R.drawable.conv_media_upload)
            setOnClickListener(listener)
        }

        // In pick mode only the whole-view listener is cleared, and the action button keeps its
        // listener.
        if (!pickMode) {
            setOnClickListener(listener)
        } else {
            setOnClickListener(null)
        }
    }
}
