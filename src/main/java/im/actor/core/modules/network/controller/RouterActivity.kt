/*
 * Opens one network screen chosen by the "FRAGMENT_ID" extra, from 102 (calendar) to 107 (features
 * settings). A missing extra reads as 0, and any unknown value shows no fragment, leaving the
 * activity empty.
 */
package im.actor.core.modules.network.controller

import android.os.Bundle
import im.actor.core.modules.network.controller.calendar.NetworkCalendarFragment
import im.actor.core.modules.network.controller.notifications.NetworkNotificationsFragment
import im.actor.core.modules.network.controller.performance.NetworkPerformanceFragment
import im.actor.core.modules.network.controller.performance.PresentsFragment
import im.actor.sdk.controllers.activity.BaseFragmentActivity

/**
 * The network's screens, by the "FRAGMENT_ID" extra (see NetworkIntents).
 */
class RouterActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the shown fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            // Each value maps to one fragment, for example 104 opens the list of presences.
            when (intent.getIntExtra("FRAGMENT_ID", 0)) {
                102 -> showFragment(NetworkCalendarFragment(), false)
                103 -> showFragment(NetworkPerformanceFragment(), false)
                104 -> showFragment(PresentsFragment(), false)
                105 -> showFragment(NetworkNotificationsFragment(), false)
                106 -> showFragment(NetworkSetColorFragment(), false)
                107 -> showFragment(NetworkSetFeatures(), false)
            }
        }
    }
}
