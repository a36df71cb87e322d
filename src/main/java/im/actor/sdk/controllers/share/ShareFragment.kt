package im.actor.sdk.controllers.share

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import im.actor.core.entity.Dialog
import im.actor.core.entity.Peer
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.sdk.ActorSDK
import im.actor.sdk.controllers.Intents
import im.actor.sdk.controllers.dialogs.BaseDialogFragment
import im.actor.sdk.controllers.dialogs.DialogsSource
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.LayoutUtil

/**
 * Shares what another app hands over (ShareActivity's arguments: the intent's text or streams,
 * its type and action) into the chat that the user picks from the chat list, or straight into
 * the chat of a direct-share target; then opens that chat.
 */
class ShareFragment : BaseDialogFragment(DialogsSource.Share) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val directPeer = requireArguments().getLong(EXTRA_DIRECT_SHARE_PEER, 0L)
        if (directPeer != 0L && savedInstanceState == null) {
            share(Peer.fromUniqueId(directPeer))
        }
    }

    override fun onItemClick(item: Dialog) {
        share(item.peer)
    }

    /**
     * Each stream goes as a file (a photo when it is an image); a text goes only when no stream
     * comes with it, as with a stream it names the stream.
     */
    @Suppress("DEPRECATION")
    private fun share(peer: Peer) {
        val args = requireArguments()
        val streams: List<Uri> = if (args.getString("intent_action") == Intent.ACTION_SEND_MULTIPLE) {
            args.getParcelableArrayList(Intent.EXTRA_STREAM) ?: emptyList()
        } else {
            listOfNotNull(args.getParcelable(Intent.EXTRA_STREAM))
        }
        val text = args.getCharSequence(Intent.EXTRA_TEXT)?.toString()
        val results = streams.map { messenger().sendUri(peer, it, ActorSDK.sharedActor().appName, null, null, null, null, null) }
        if (streams.isEmpty() && !text.isNullOrBlank()) {
            messenger().sendMessage(peer, text)
        }
        if (results.any { !it.isSuccess && it.errorCode == SendFileResult.FILE_SIZE_ERROR }) {
            toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
        }
        startActivity(Intents.openDialog(peer, false, requireContext()))
        requireActivity().finish()
    }

    companion object {
        /**
         * The chat of a direct-share target (DirectShareService), by its peer's unique id.
         */
        const val EXTRA_DIRECT_SHARE_PEER = "extra_peer_id_in_direct_share"
    }
}
