/*
 * Coil image target that sets a loaded drawable as the background of the fragment's banner
 * container and ignores the start and error events.
 */
package im.actor.core.modules.network.controller

import android.graphics.drawable.Drawable

import coil.target.Target

class NetworkBannerTarget(val fragment: NetworkInfoFragment): Target {

    override fun onStart(placeholder: Drawable?) {
    }

    override fun onError(error: Drawable?) {

    }

    override fun onSuccess(result: Drawable) {
        fragment.binding.let {
            it.netInfoBackgroundFL.background = result
        }
    }
}
