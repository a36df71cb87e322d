/*
 * Binds a voice view while its file uploads. The progress bar is shown with the current progress,
 * and the action button becomes a cross. Tapping the cross opens a dialog asking whether to
 * cancel, and confirming calls stopUpload for the current message's rid.
 */
package im.actor.sdk.controllers.media.view

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.entity.Peer
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

fun bindUploading(view: VoiceView, progress: Float, peer: Peer) {
    with(view) {
        binding.voiceProgressBar.visible()
        // Two is added to the scaled progress. For example, progress 0.5 gives 100*0.5+1 = 51,
        // then 51+1 = 52, while 0 gives 2 and 1 gives 102.
        binding.voiceProgressBar.setValue((100 * progress + 1).toInt() + 1)
        binding.voiceActionBTN.apply {
            setImageResource(R.drawable.ic_cross)
            setOnClickListener {
                // currentMessage is read when OK is pressed, not when the view is bound, and the
                // !! throws if it is null at that moment.
                val builder = MaterialAlertDialogBuilder(context)
                    .setTitle(context.getString(R.string.alert_cancel_upload))
                    .setPositiveButton(R.string.dialog_ok) { _, _ ->
                        ActorSDKMessenger.messenger().stopUpload(peer, currentMessage!!.rid)
                    }
                    .setNegativeButton(R.string.dialog_cancel, null)
                builder.showSafe()
            }
        }
        // Outside pick mode a tap anywhere on the view opens the same cancel dialog.
        if (!pickMode) setOnClickListener {
            val builder = MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.alert_cancel_upload))
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    ActorSDKMessenger.messenger().stopUpload(peer, currentMessage!!.rid)
                }
                .setNegativeButton(R.string.dialog_cancel, null)
            builder.showSafe()
        }
    }
}
