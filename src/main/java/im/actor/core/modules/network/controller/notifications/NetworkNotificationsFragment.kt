/*
 * Shows a placeholder "coming soon" screen for network notifications, titled with the
 * notifications string. It only inflates its binding and, once the view exists, applies the
 * regular text size from ActorStyle to the placeholder message.
 */
package im.actor.core.modules.network.controller.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.network.NetworkModule
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.NetworkNotificationsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class NetworkNotificationsFragment : EntityFragment<NetworkModule, NetworkNotificationsFragmentBinding>(ActorSDKMessenger.messenger().networkModule, false) {
    init {
        // The title is set in the initializer, so it is already in place before any lifecycle
        // callback runs.
        setTitle(R.string.net_notifications)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): NetworkNotificationsFragmentBinding {
        return NetworkNotificationsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after view creation because the text size is read through requireContext(),
        // which needs an attached fragment.
        binding.comingSoon.messageEmptyTV.setTextSize(ActorStyle.getTextSizeRegular(requireContext()))
    }

}
