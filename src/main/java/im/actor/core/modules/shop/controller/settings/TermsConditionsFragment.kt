/*
 * Shows the shop's terms and a button that sends the user's acceptance for one chat peer. onCreate
 * reads the peer id from the hosting activity's intent and must run before onViewCreated, which
 * relies on peer being set. A tap calls the shop module's acceptTerm, and the observed shop info
 * then decides whether the button is shown, enabled or hidden.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import im.actor.core.entity.Peer
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.databinding.ShopTermsConditionsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

class TermsConditionsFragment : BaseViewBindingFragment<ShopTermsConditionsFragmentBinding>() {
    var peer: Peer? = null

    /**
     * A missing extra or a missing "chat_peer" key both give 0, which counts as no peer and closes
     * the activity.
     */
    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        val peerId: Long =
            activity?.intent?.extras?.getLong("chat_peer") ?: 0L
        setTitle(R.string.shop_settings_terms)
        if (peerId != 0L) {
            peer = Peer.fromUniqueId(peerId)
        } else {
            finishActivity()
        }
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ShopTermsConditionsFragmentBinding {
        return ShopTermsConditionsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When onCreate found no peer, the activity is already closing, so no views are wired and
        // the later peer!! calls are never reached.
        if (peer == null) return
        binding.shopAcceptTermsTV.typeface = Fonts.bold()

        val model : ShopViewModel = ViewModelProvider(this).get(ShopViewModel::class.java)

        // The button is disabled and the spinner shown right after the request, so repeat taps do
        // nothing. Only the observer below enables it again.
        binding.shopAcceptTermsCV.setOnClickListener {
            if (GlobalUtils.isConnecting()) {
                toast(R.string.error_connection)
                return@setOnClickListener
            }
            ActorSDKMessenger.messenger().getShopModule().acceptTerm(peer!!)
            it.isEnabled = false
            binding.shopAcceptTermsLoadingPB.visible()
        }

        // States: pending shows a disabled button with the spinner; accepted hides the button; not
        // accepted or no info shows an enabled button without the spinner. The observer is tied to
        // viewLifecycleOwner, so updates stop once the view is destroyed.
        model.getShopInfoLive(peer!!).observe(viewLifecycleOwner, Observer {
            if (it != null){
                if (it.isPending) {
                    binding.shopAcceptTermsCV.visible()
                    binding.shopAcceptTermsCV.isEnabled = false
                    binding.shopAcceptTermsLoadingPB.visible()
                } else if (it.isTermAccepted) {
                    binding.shopAcceptTermsCV.gone()
                } else {
                    binding.shopAcceptTermsCV.visible()
                    binding.shopAcceptTermsCV.isEnabled = true
                    binding.shopAcceptTermsLoadingPB.gone()
                }
            }
            else{
                binding.shopAcceptTermsCV.visible()
                binding.shopAcceptTermsCV.isEnabled = true
                binding.shopAcceptTermsLoadingPB.gone()
            }
        })
    }
}
