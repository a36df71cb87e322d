package im.actor.sdk.controllers.contacts

import android.os.Bundle

import im.actor.sdk.R
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * The contacts, to start a private chat with one of them.
 */
class ContactsActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.contacts_title)
        if (savedInstanceState == null) {
            showFragment(ContactsFragment(), false)
        }
    }
}
