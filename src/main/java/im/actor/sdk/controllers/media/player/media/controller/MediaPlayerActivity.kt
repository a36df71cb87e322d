/*
 * Hosts the full-screen media player. It makes its window transparent and lets content draw behind
 * the system bars, then places a MediaPlayerFragment in its container, passing the launching
 * intent's extras as the fragment's arguments. Later intents sent to the running activity go to
 * that fragment instead of building a new one. launchMedia packs the chat peer, message id and
 * display flags into those extras.
 */
package im.actor.sdk.controllers.media.player.media.controller

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity

class MediaPlayerActivity : BaseActivity() {

    init {
        setCanSwipe(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adaptTheme()
        setContentView(R.layout.activity_media_player)
        // After a restore, the fragment manager brings back the earlier fragment, so adding a new
        // one here would replace it and lose its state.
        if (savedInstanceState != null) return
        val fragment = MediaPlayerFragment()
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(
            R.id.mediaPlayerActivityMainContainerFL,
            fragment
        ).commit()
    }

    /**
     * Runs before setContentView. A status bar color of 0 is fully transparent ARGB, and
     * applyStyle with force true lets the transparent style override attributes the activity theme
     * already set.
     */
    private fun adaptTheme() {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = 0
        theme.applyStyle(R.style.TransparentActivityTheme, true)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            findMediaFragment()?.onNewIntent(it)
        }
    }

    /**
     * as? gives null when the container is empty or holds another fragment type, so onNewIntent
     * then does nothing.
     */
    private fun findMediaFragment(): MediaPlayerFragment? {
        val fragment = supportFragmentManager.findFragmentById(R.id.mediaPlayerActivityMainContainerFL)
        return fragment as? MediaPlayerFragment
    }

    companion object {
        fun launchMedia(
            context: Context,
            uId: Long,
            messageId: Long,
            loadFull: Boolean,
            singleMode: Boolean,
            deletable: Boolean
        ) {
            val intent = Intent(context, MediaPlayerActivity::class.java)
            intent.putExtra("chat_peer", uId)
            intent.putExtra("message_id", messageId)
            intent.putExtra("lod_full", loadFull)
            intent.putExtra("deletable", deletable)
            intent.putExtra("media_single_mode", singleMode)
            context.startActivity(intent)
        }
    }
}
