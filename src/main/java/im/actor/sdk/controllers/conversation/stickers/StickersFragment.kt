/*
 * Shows the fragment's root text view as a sheet that starts hidden. onShowStickers makes it
 * visible, and a tap on it hides it again. onBackPressed closes it and reports whether back was
 * used. The sheet reference exists only between onCreateView and onDestroyView.
 */
package im.actor.sdk.controllers.conversation.stickers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import im.actor.core.entity.Peer
import im.actor.core.entity.content.StickerContent
import im.actor.core.modules.chats.controller.MessagesFragment
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.util.Screen

/**
 * The sheet under the chat that shows a sticker tapped in the messages; back closes it.
 */
class StickersFragment : BaseFragment(), MessagesFragment.ShowStickersListener {

    /**
     * This is null outside the view's lifetime, so onShowStickers and onBackPressed do nothing
     * then.
     */
    private var sheet: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        AppCompatTextView(requireContext()).apply {
            val padding = Screen.dp(16f)
            setPadding(padding, padding, padding, padding)
            visibility = View.GONE
            setOnClickListener { visibility = View.GONE }
            sheet = this
        }

    override fun onDestroyView() {
        super.onDestroyView()
        sheet = null
    }

    override fun onShowStickers(stickerContent: StickerContent) {
        sheet?.visibility = View.VISIBLE
    }

    /**
     * Returns true only when an open sheet was closed, so the caller stops handling back. With no
     * view, the result is false and back passes on.
     */
    fun onBackPressed(): Boolean {
        val shown = sheet?.visibility == View.VISIBLE
        if (shown) sheet?.visibility = View.GONE
        return shown
    }

    companion object {
        /**
         * The chat screen sends the stickers, so the chat's peer and thread stay there.
         */
        @Suppress("UNUSED_PARAMETER")
        fun create(peer: Peer, parentId: Long?, isForcePublic: Boolean?, receiverUserId: Int?): StickersFragment =
            StickersFragment()
    }
}
