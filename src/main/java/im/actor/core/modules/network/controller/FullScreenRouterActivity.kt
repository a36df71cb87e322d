package im.actor.core.modules.network.controller

import android.os.Bundle
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * The network's screens that draw their own toolbar (no action bar), by the "FRAGMENT_ID" extra:
 * 108 its info (named, as it builds with the group screens).
 */
class FullScreenRouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null && intent.getIntExtra("FRAGMENT_ID", 0) == 108) {
            showFragment(supportFragmentManager.fragmentFactory.instantiate(classLoader,
                "im.actor.core.modules.network.controller.NetworkInfoFragment"), false)
        }
    }
}
