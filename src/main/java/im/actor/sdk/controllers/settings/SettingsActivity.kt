/*
 * Picks the page from the "page" extra: the chat settings, the about page, or the root settings
 * list for any other value or none. The title is set on every create, but the fragment is shown
 * only on a fresh start, because after recreation the restored fragment stays in place.
 */
package im.actor.sdk.controllers.settings

import android.os.Bundle

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity
import im.actor.sdk.controllers.activity.about.AboutTabFragment

/**
 * The settings: their root list, or the page that the extra "page" names.
 */
class SettingsActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val page = intent.getStringExtra(EXTRA_PAGE)
        setTitle(if (page == PAGE_CHAT) R.string.settings_chat_title else R.string.menu_settings)
        if (savedInstanceState == null) {
            showFragment(when (page) {
                PAGE_CHAT -> ChatSettingsFragment()
                PAGE_ABOUT -> AboutTabFragment()
                else -> SettingsFragment()
            }, false)
        }
    }

    companion object {
        const val EXTRA_PAGE = "page"
        const val PAGE_CHAT = "chat"
        const val PAGE_ABOUT = "about"
    }
}
