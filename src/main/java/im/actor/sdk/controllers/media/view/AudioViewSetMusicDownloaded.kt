/*
 * Hides the view's progress bar and changes nothing else.
 */
package im.actor.sdk.controllers.media.view

import android.view.View

internal fun AudioView.onMusicDownloaded() {
    binding.musicProgressBar.visibility = View.GONE
}
