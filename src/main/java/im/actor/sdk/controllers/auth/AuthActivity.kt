package im.actor.sdk.controllers.auth

import android.content.Intent
import android.os.Bundle

import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.introSlider.IntroSliderFragment
import im.actor.sdk.controllers.root.IntroActivity
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.brand.Brand

/**
 * The launcher: signed out, it shows the language choice and sign-in; signed in, it goes on to
 * the first sync (IntroActivity). It also hosts the intro slides.
 */
class AuthActivity : BaseFragmentActivity() {

    init {
        setCanSwipe(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        if (!messenger().isLoggedIn) {
            showFragment(if (Brand.canChooseLanguage()) SelectLanguageFragment() else SignInFragment(), false)
        } else if (intent.getBooleanExtra(EXTRA_INTRO_SLIDER, false)) {
            showFragment(IntroSliderFragment(), false)
        } else {
            onSignedIn()
        }
    }

    fun onSignedIn() {
        startActivity(Intent(this, IntroActivity::class.java))
        finish()
    }

    companion object {
        const val EXTRA_INTRO_SLIDER = "intro_slider"
    }
}
