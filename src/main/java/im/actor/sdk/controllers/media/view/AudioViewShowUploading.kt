/*
 * Shows the upload-in-progress state of an AudioView. It displays a progress bar and a cross icon,
 * and a tap on the icon asks for confirmation before stopping the upload of the message,
 * identified by its rid.
 */
package im.actor.sdk.controllers.media.view

import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.showSafe

internal fun AudioView.showUploading(progress: Float, peer: Peer, message: Message) {
    binding.musicProgressBar.apply {
        visibility = View.VISIBLE
        // This uses the same scaling as the download state. For example, 0.25 gives 25 + 1 = 26
        // and then 27.
        value = (progress * 100 + 1).toInt() + 1
    }

    // Unlike the download state, this does not set the icon's visibility, so the icon keeps
    // whatever visibility the previous state left.
    binding.musicActionIV.apply {
        setImageResource(R.drawable.ic_cross)
        setOnClickListener {
            // Confirming calls stopUpload with the peer and the message rid. The negative button
            // has a null listener, so it only dismisses the dialog.
            MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.alert_cancel_upload))
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    messenger().stopUpload(peer, message.rid)
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .showSafe()
        }
    }
    // As in the other states, outside pick mode tapping anywhere on the view opens the cancel
    // dialog.
    if (!pickMode) setOnClickListener {
        MaterialAlertDialogBuilder(context)
            .setTitle(context.getString(R.string.alert_cancel_upload))
            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                messenger().stopUpload(peer, message.rid)
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .showSafe()
    }
}
