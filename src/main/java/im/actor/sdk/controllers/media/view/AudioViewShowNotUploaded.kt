/*
 * Shows the not-uploaded state: it hides progress, shows the upload icon and replaces the click
 * listeners with ones that do nothing.
 */
package im.actor.sdk.controllers.media.view

import android.view.View
import im.actor.sdk.R

internal fun AudioView.showNotUploaded(pickMode: Boolean) {
    binding.musicProgressBar.visibility = View.GONE
    binding.musicActionIV.apply {
        setImageResource(R.drawable.conv_media_upload)
        setOnClickListener { }
    }
    if (!pickMode) setOnClickListener { }
}
