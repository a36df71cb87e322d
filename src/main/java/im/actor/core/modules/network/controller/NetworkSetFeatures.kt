/*
 * Screen for turning network features on or off, with one checkbox each for calendar, performance
 * and notifications. When the view is created, the boxes mirror the feature list stored for the
 * peer. If no list is stored, every box starts checked. Tapping next gathers the checked boxes
 * into a new list and sends it to the module. The activity finishes once that call resolves.
 */
package im.actor.core.modules.network.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.network.NetworkModule
import im.actor.core.modules.network.util.NetworkConstants
import im.actor.sdk.R
import im.actor.sdk.databinding.NetworkSettingsFeaturesBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

class NetworkSetFeatures : EntityFragment<NetworkModule, NetworkSettingsFeaturesBinding>(
    messenger().networkModule, false
) {

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.net_settings_features)
        setHasOptionsMenu(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): NetworkSettingsFeaturesBinding {
        return NetworkSettingsFeaturesBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val networkFeatures: java.util.ArrayList<NetworkConstants.Features>? =
            module.getNetworkFeatures(peer)
        // A null list means no features were set and counts as all enabled. An empty list instead
        // leaves every box unchecked.
        val defaultNetworksFeatures = networkFeatures == null
        // Example: a stored list of [CALENDAR] checks only the calendar box, while null checks all
        // three.
        binding.settingsFeatureCalendarCB.isChecked =
            (networkFeatures?.contains(NetworkConstants.Features.CALENDAR) ?: false) || defaultNetworksFeatures
        binding.settingsFeaturePerformanceCB.isChecked =
            (networkFeatures?.contains(NetworkConstants.Features.PERFORMANCE)
                ?: false) || defaultNetworksFeatures
        binding.settingsFeatureNotificationCB.isChecked =
            (networkFeatures?.contains(NetworkConstants.Features.NOTIFICATIONS)
                ?: false) || defaultNetworksFeatures
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == R.id.next) {
            // The list is rebuilt from the checkboxes in calendar, performance, notifications
            // order, so unchecking every box sends an empty list rather than null.
            val list: java.util.ArrayList<NetworkConstants.Features> =
                java.util.ArrayList<NetworkConstants.Features>()
            if (binding.settingsFeatureCalendarCB.isChecked) {
                list.add(NetworkConstants.Features.CALENDAR)
            }
            if (binding.settingsFeaturePerformanceCB.isChecked) {
                list.add(NetworkConstants.Features.PERFORMANCE)
            }
            if (binding.settingsFeatureNotificationCB.isChecked) {
                list.add(NetworkConstants.Features.NOTIFICATIONS)
            }
            // finishActivity runs only after the module call resolves.
            execute(module.setNetworkFeatures(peer, list)).then { finishActivity() }
            return true
        }
        return false
    }

}
