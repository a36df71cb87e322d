package im.actor.sdk.controllers.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import im.actor.sdk.R
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.databinding.ActivityBaseFragmentBinding

/**
 * An activity that shows one fragment at a time under the action bar; home goes back.
 */
open class BaseFragmentActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityBaseFragmentBinding.inflate(layoutInflater).root)
        // The shown fragment may keep the screen on back (BaseFragment.canGoBack).
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if ((supportFragmentManager.findFragmentById(R.id.content_frame) as? BaseFragment)?.canGoBack() == false) return
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })
    }

    open fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackToolbarPress()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The action bar's back (home) button goes back as the back key does.
     */
    open fun onBackToolbarPress() {
        onBackPressedDispatcher.onBackPressed()
    }
}
