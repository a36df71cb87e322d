/*
 * Activity that, after base setup, reads the integer FRAGMENT_ID extra, which is 0 when absent.
 */
package im.actor.core.modules.web.controller

import android.os.Bundle
import im.actor.sdk.controllers.activity.BaseFragmentActivity

class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (intent.getIntExtra("FRAGMENT_ID", 0)) {
        }
    }
}
