/*
 * Shows the uploaded state: it hides progress, resets currentId and clickability, then hands the
 * rest of the setup to setMusic.
 */
package im.actor.sdk.controllers.media.view

import android.view.View
import im.actor.core.entity.Peer

internal fun AudioView.showUploaded(peer: Peer, fileId: Long?, pickMode: Boolean, isSingleMode: Boolean) {
    binding.musicProgressBar.visibility = View.GONE
    currentId = 0
    isClickable = false
    setMusic(peer, fileId, pickMode, isSingleMode)
}
