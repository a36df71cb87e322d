/*
 * Shows the download-in-progress state of an AudioView: a visible progress bar and a cross icon
 * that cancels the download of the source's file.
 */
package im.actor.sdk.controllers.media.view

import android.view.View
import im.actor.core.entity.content.FileRemoteSource
import im.actor.core.entity.content.FileSource
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger

internal fun AudioView.showDownloading(progress: Float, pickMode: Boolean, source: FileSource) {
    binding.musicProgressBar.visibility = View.VISIBLE
    // The 0..1 fraction is scaled and offset. For example, 0.5 gives 50 + 1 = 51 and then 52.
    binding.musicProgressBar.value = (progress * 100 + 1).toInt() +1
    binding.musicActionIV.apply {
        setImageResource(R.drawable.ic_cross)
        visibility = View.VISIBLE
        // source must be a FileRemoteSource, or the cast throws when the icon is tapped.
        setOnClickListener {
            messenger().cancelDownloading((source as FileRemoteSource).fileReference.fileId)
        }
    }
    // Outside pick mode, a tap on the whole view also cancels. In pick mode the view's click
    // listener is left as it was.
    if (!pickMode) setOnClickListener {
        messenger().cancelDownloading((source as FileRemoteSource).fileReference.fileId)
    }
}
