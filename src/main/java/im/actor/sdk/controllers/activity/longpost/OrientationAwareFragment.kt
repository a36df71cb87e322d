/*
 * Publishes the screen's orientation as live data, updated only from configuration changes.
 */
package im.actor.sdk.controllers.activity.longpost

import android.content.res.Configuration
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding
import im.actor.sdk.controllers.BaseViewBindingFragment

/**
 * A screen that follows the device's orientation: orientation changes with it.
 */
abstract class OrientationAwareFragment<T : ViewBinding> : BaseViewBindingFragment<T>() {

    /**
     * Empty until the first configuration change; nothing sets it when the fragment is created.
     */
    val orientation = MutableLiveData<Int>()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Setting an equal value would still notify observers, so a change that keeps the
        // orientation (such as a resize) is skipped.
        if (orientation.value != newConfig.orientation) {
            orientation.value = newConfig.orientation
        }
    }
}
