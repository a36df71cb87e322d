/*
 * Builds the shop's general settings screen, with four rows that open other setting screens and
 * three switches that close chat, disable orders or close the shop. onViewCreated observes the
 * shop info for the entity's peer and rebinds every row and switch on each emission, using the
 * emission's pending and terms-accepted flags. A switch change writes the new value into the
 * emitted shop info object and sends it through the module's updateShopInfo. Each switch sits in a
 * row layout that forwards taps to it, so tapping the row and tapping the switch go through the
 * same checks.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.util.ShopIntents
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopGeneralSettingFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils

class GeneralSettingFragment : EntityFragment<ShopModule, ShopGeneralSettingFragmentBinding>(ActorSDKMessenger.messenger().shopModule, true) {

    init {
        setTitle(R.string.shop_settings_general_setting)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ShopGeneralSettingFragmentBinding {
        return ShopGeneralSettingFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model outlives view recreation but not the fragment
        // itself.
        ViewModelProvider(this).get(ShopViewModel::class.java).run {
            getShopInfoLive(peer).observe(viewLifecycleOwner) {
                // A null emission counts as not pending and terms not accepted, so the rows stay
                // bright but every tap only shows the accept-terms message.
                val isPending = (it?.isPending == true)
                val isTermAccepted = (it?.isTermAccepted == true)
                binding.generalSettingFragAuthenticationLL.bindClickableItem(isPending, isTermAccepted) {
                    activity?.let { activity -> activity.startActivity(ShopIntents.openAuthentication(activity)) }
                }
                binding.generalSettingFragSliderTV.bindClickableItem(isPending, isTermAccepted) {
                    activity?.let { activity -> activity.startActivity(ShopIntents.openIntroSliderSetting(activity)) }
                }
                binding.generalSettingFragShowcaseTV.bindClickableItem(isPending, isTermAccepted) {
                    activity?.let { activity -> activity.startActivity(ShopIntents.openShowcaseSetting(activity)) }
                }
                binding.generalSettingFragCurrencyTV.bindClickableItem(isPending, isTermAccepted) {
                    activity?.let { activity -> activity.startActivity(ShopIntents.openCurrencySetting(activity)) }
                }

                // The emitted shop info instance itself is changed and then sent, so its other
                // fields go out as they were last received.
                binding.generalSettingFragCloseChatSC.bindSwitch(it?.isChatDisabled == true, isPending, isTermAccepted) { isChecked ->
                    it?.let { shopInfoRemote ->
                        shopInfoRemote.isChatDisabled = isChecked
                        execute(module.updateShopInfo(peer, shopInfoRemote))
                    }
                }
                // Makes a tap anywhere on the row toggle this switch, which runs the switch's
                // listener and its checks.
                binding.generalSettingFragCloseChatLL.bindSwitchLayer(binding.generalSettingFragCloseChatSC, isPending, isTermAccepted)

                binding.generalSettingFragDisableOrderSC.bindSwitch(it?.isOrderDisabled == true, isPending, isTermAccepted) { isChecked ->
                    it?.let { shopInfoRemote ->
                        shopInfoRemote.isOrderDisabled = isChecked
                        execute(module.updateShopInfo(peer, shopInfoRemote))
                    }
                }
                binding.generalSettingFragDisableOrderLL.bindSwitchLayer(binding.generalSettingFragDisableOrderSC, isPending, isTermAccepted)

                binding.generalSettingFragCloseStoreSC.bindSwitch(it?.isShopDisabled == true, isPending, isTermAccepted) { isChecked ->
                    it?.let { shopInfoRemote ->
                        shopInfoRemote.isShopDisabled = isChecked
                        execute(module.updateShopInfo(peer, shopInfoRemote))
                    }
                }
                binding.generalSettingFragCloseStoreLL.bindSwitchLayer(binding.generalSettingFragCloseStoreSC, isPending, isTermAccepted)
            }
        }
    }

    /**
     * Disables and dims the row while the shop is pending; when it is tapped, acceptance of the
     * terms is checked first, then pending, and only then is the action run.
     */
    private fun View.bindClickableItem(isPending: Boolean, isTermAccepted: Boolean, onSuccessClicked: () -> Unit) {
        isEnabled = !isPending
        alpha = if (isPending) 0.5f else 1f
        setOnClickListener {
            if (isTermAccepted) {
                if (!isPending) {
                    onSuccessClicked.invoke()
                } else {
                    toast(R.string.shop_error_try_later)
                }
            } else {
                toast(R.string.shop_error_accept_term)
            }
        }
    }

    /**
     * Runs on every emission, so each call resets enabled state, alpha, checked state and listener
     * from that emission's values.
     */
    private fun CompoundButton.bindSwitch(isChecked: Boolean, isPending: Boolean, isTermAccepted: Boolean, onSuccess: (Boolean) -> Unit) {
        this.isEnabled = (!isPending) && isTermAccepted
        alpha = if (isPending || !isTermAccepted) 0.5f else 1f
        // The previous listener goes first, so showing the stored value sends no update.
        setOnCheckedChangeListener(null)
        this.isChecked = isChecked
        // Declared before being assigned so the listener can put itself back after its own revert.
        var switchListener: CompoundButton.OnCheckedChangeListener? = null
        switchListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (GlobalUtils.isConnecting()) {
                toast(R.string.error_connection)
            } else if (isTermAccepted) {
                if (!isPending) {
                    // Blocks further taps until the next emission rebinds the switch and
                    // recomputes isEnabled.
                    this.isEnabled = false
                    onSuccess(isChecked)
                    return@OnCheckedChangeListener
                }
                toast(R.string.shop_error_try_later)
            } else {
                toast(R.string.shop_error_accept_term)
            }
            // revert the change without triggering the listener again
            buttonView?.run {
                setOnCheckedChangeListener(null)
                // Flips the switch back to where it was, e.g. a user turning it on while
                // connecting sees it go off again.
                toggle()
                setOnCheckedChangeListener(switchListener)
            }
        }
        this.setOnCheckedChangeListener(switchListener)
    }

    /**
     * Only changes alpha and leaves the row enabled, so its taps while pending still reach the
     * checks below and show a message.
     */
    private fun View.bindSwitchLayer(switch: CompoundButton, isPending: Boolean, isTermAccepted: Boolean) {
        alpha = if (isPending) 0.5f else 1f
        setOnClickListener {
            if (GlobalUtils.isConnecting()) {
                toast(R.string.error_connection)
            } else if (isTermAccepted) {
                // After a successful change the switch is disabled, so further row taps show the
                // try-later message until the next rebind.
                if (!isPending && switch.isEnabled) {
                    // toggle goes through the switch's listener, which repeats the connection
                    // check and sends the update.
                    switch.toggle()
                } else {
                    toast(R.string.shop_error_try_later)
                }
            } else {
                toast(R.string.shop_error_accept_term)
            }
        }
    }
}
