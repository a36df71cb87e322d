/*
 * Screen for choosing a network's theme color from a fixed palette. The picker opens on the
 * current primary color. The choice is kept as a color name produced by ActorStyle.getColorName.
 * When the user taps next, that name is sent to the network module. Once the call succeeds, the
 * network's color value is read back from the module, cached as an int in the "theme" shared
 * preferences, and the activity is closed.
 */
package im.actor.core.modules.network.controller

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.network.NetworkModule
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.databinding.NetworkSetColorFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger

class NetworkSetColorFragment: EntityFragment<NetworkModule, NetworkSetColorFragmentBinding>(messenger().networkModule, false){

    /**
     * Color name sent on "next". It is set from the picker's starting color and changes when the
     * user picks a color.
     */
    private var color = "GREEN"

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.messages_action_color)
        setHasOptionsMenu(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): NetworkSetColorFragmentBinding {
        return NetworkSetColorFragmentBinding.inflate(inflater, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.let {
            it.color.setColors(
                resources.getIntArray(
                    R.array.theme_colors
                )
            )
            // The picker starts on the current primary color, and the color field follows it.
            binding.color.selectedColor = ActorStyle.getPrimaryColor(requireContext())
            this.color = ActorStyle.getColorName(requireContext(), ActorStyle.getPrimaryColor(requireContext()))
            // Each pick overwrites the stored name, so only the last selection is sent on next.
            binding.color.setOnColorSelectedListener { color ->
                this.color = ActorStyle.getColorName(requireContext(), color)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // The shared entity form menu has a delete action that does not apply here, so it is
        // hidden.
        menu.findItem(R.id.delete).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base handler runs first and its result is ignored. Only next is handled here, and
        // every other item returns false.
        super.onOptionsItemSelected(item)
        if (item.itemId == R.id.next) {
            // The preference is written only after the promise resolves. It uses the value read
            // back from the module rather than the local name, and is stored under
            // style_network_int.
            execute(messenger().networkModule.setNetworkColor(peer, color)).then {
                val networkColor = messenger().networkModule.getNetworkColor(peer)
                requireContext().getSharedPreferences("theme", Context.MODE_PRIVATE).edit()
                    .putInt("style_network_int", networkColor.value).apply()
                requireActivity().finish()
            }
            return true
        }
        return false
    }

}
