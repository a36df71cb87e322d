/*
 * Hosts the audio player as a fragment inside a transparent activity that opens and closes with no
 * transition animation. onCreate applies the transparent theme, inflates the layout and puts an
 * AudioPlayerFragment into the bottom-sheet container under a fixed tag. findBottomSheet looks the
 * fragment up by that same tag, so back presses reach the fragment first. launchAudio is how other
 * screens open this activity; if RootActivity is not active when it starts, RootActivity is
 * started and this activity finishes.
 */
package im.actor.sdk.controllers.media.player.audio.controller

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseActivity
import im.actor.sdk.controllers.root.RootActivity

class AudioPlayerActivity : BaseActivity() {

    init {
        setCanSwipe(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Transition animations are turned off when the activity is created, after creation and
        // again in onPause, so the screen appears and leaves with no default animation.
        overridePendingTransition(0, 0)
        setTheme(R.style.AudioPlayerThemeTransparent)
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)

        theme.applyStyle(R.style.AudioPlayerThemeTransparent, true)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_audio_player)

        // When the main screen is not running, it is started with CLEAR_TOP and this activity
        // finishes.
        if (!RootActivity.isActive) {
            val intent = Intent(this, RootActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.action = "im.actor.sdk.controllers.media.controller.ACTION_MAIN"
            startActivity(intent)
            finish()
        }

        val bottomSheetFragment = AudioPlayerFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.AudioPlayerActivityBottomSheetFL, bottomSheetFragment, "AudioPlayerFragment")
            .commit()
    }

    /**
     * Uses the same tag as the transaction in onCreate; it returns null if the fragment has not
     * been added yet.
     */
    private fun findBottomSheet(): AudioPlayerFragment? {
        return supportFragmentManager.findFragmentByTag("AudioPlayerFragment") as AudioPlayerFragment?
    }

    override fun onBackPressed() {
        val bottomSheet = findBottomSheet()
        if (bottomSheet != null) {
            // A true result means the fragment handled the press itself, so the activity stays
            // open.
            if (bottomSheet.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    companion object {

        /**
         * Reuses this activity with CLEAR_TOP, so no copy is stacked on top of it, and turns off
         * the caller's transition animation.
         */
        fun launchAudio(activity: Activity) {
            val intent = Intent(activity, AudioPlayerActivity::class.java)
            intent.action = "im.actor.sdk.controllers.media.controller.ACTION_MAIN"
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

    }

}
