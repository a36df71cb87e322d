package im.actor.sdk.controllers.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.jude.swipbackhelper.SwipeBackHelper

import im.actor.core.viewmodel.CommandCallback
import im.actor.runtime.Runtime
import im.actor.runtime.promise.Promise
import im.actor.sdk.ActorSDKApplication
import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.util.Screen

import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base of the app's activities: the chosen locale, swipe from the left edge to close, toasts and
 * promises run behind a progress dialog.
 */
open class BaseActivity : AppCompatActivity() {

    private var canSwipe = true

    /**
     * Must be set before onCreate: a page that can swipe is set up there.
     */
    fun setCanSwipe(canSwipe: Boolean) {
        this.canSwipe = canSwipe
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(ActorSDKApplication.setLocale(newBase, true)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (canSwipe) {
            SwipeBackHelper.onCreate(this)
            SwipeBackHelper.getCurrentPage(this)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (canSwipe) {
            SwipeBackHelper.onPostCreate(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (canSwipe) {
            SwipeBackHelper.onDestroy(this)
        }
    }

    /**
     * Sets the app's theme (without the action bar, or translucent, as asked) in the colour of
     * the network that is open: the "theme" preference style_network_int, an ActorStyle.Theme
     * value, whose NetworkColor style sets the primary colour.
     */
    fun setTheme(noActionBar: Boolean, translucent: Boolean) {
        setTheme(if (translucent) R.style.TransparentActivityTheme else if (noActionBar) R.style.AppTheme_NoActionBar else R.style.AppTheme)
        val color = getSharedPreferences("theme", MODE_PRIVATE).getInt("style_network_int", 0)
        val style = resources.getIdentifier("NetworkColor$color", "style", packageName)
        if (style != 0) {
            theme.applyStyle(style, true)
        }
    }

    /**
     * Leaves the network's colour: the next screens take the app's own.
     */
    fun resetNetworkTheme() {
        getSharedPreferences("theme", MODE_PRIVATE).edit().remove("style_network_int").apply()
    }

    /**
     * Shows the view in place of the action bar's title.
     */
    fun setToolbar(toolbar: View) {
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setCustomView(toolbar, ActionBar.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }

    /**
     * Lifts the action bar, or shows the divider, while the content is scrolled.
     */
    fun showElevation(isShow: Boolean, divider: View?) {
        if (divider != null) {
            divider.visibility = if (isShow) View.VISIBLE else View.GONE
        } else {
            supportActionBar?.elevation = if (isShow) Screen.dp(4f).toFloat() else 0f
        }
    }

    fun toast(textRes: Int) {
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show()
    }

    fun toast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    fun <T> execute(promise: Promise<T>, callback: CommandCallback<T>) {
        execute(promise).then { callback.onResult(it) }.failure { callback.onError(it) }
    }

    /**
     * Shows a progress dialog until the promise completes; the returned promise completes on the
     * main thread, after the dialog is gone.
     */
    fun <T> execute(promise: Promise<T>): Promise<T> {
        val progress = ProgressDialog(this, R.string.progress_common, true, null)
        progress.setCancelable(false)
        progress.show()
        return Promise { resolver ->
            promise.after { result, error ->
                Runtime.postToMainThread {
                    progress.dismiss()
                    if (error != null) resolver.error(error) else resolver.result(result)
                }
            }
        }
    }
}
