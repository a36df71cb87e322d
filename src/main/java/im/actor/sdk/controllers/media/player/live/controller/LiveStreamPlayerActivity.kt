/*
 * Full-screen host for LiveStreamPlayerFragment. It drops the title bar, a request that must come
 * before super.onCreate, hides the status bar so that a swipe only shows it for a moment, and
 * shows the fragment.
 */
package im.actor.sdk.controllers.media.player.live.controller

import android.os.Bundle
import android.view.Window

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import im.actor.sdk.controllers.activity.BaseFragmentActivity

class LiveStreamPlayerActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.statusBars())
        showFragment(LiveStreamPlayerFragment(), false)
    }

}
