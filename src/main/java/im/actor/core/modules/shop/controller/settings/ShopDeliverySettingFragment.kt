/*
 * Edits the shop's post price services. A tap on the post prices row loads the shop info from
 * ShopViewModel in a view-scoped coroutine. It then opens EditPostPriceServiceFragment with the
 * currency title and the current services as JSON. onPostPriceEdited takes the edited list,
 * reloads the info, replaces its services and sends the info through ShopModule.updateShopInfo.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.entity.PostPriceService
import im.actor.core.modules.shop.util.Formatter
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopDeliverySettingFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The shop's delivery settings: its post price services, edited in the EditPostPriceServiceFragment
 * sheet and kept in the shop's info.
 */
class ShopDeliverySettingFragment : EntityFragment<ShopModule, ShopDeliverySettingFragmentBinding>(ActorSDKMessenger.messenger().shopModule, true) {

    init {
        // The title is set in init, before any view exists.
        setTitle(R.string.shop_delivery)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ShopDeliverySettingFragmentBinding =
        ShopDeliverySettingFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.shopDeliveryPostPricesTV.setOnClickListener {
            // The coroutine is tied to the view's lifecycle, so it is cancelled if the view goes
            // away before the sheet opens.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val info = ViewModelProvider(this@ShopDeliverySettingFragment)[ShopViewModel::class.java].getShopInfo(peer)
                EditPostPriceServiceFragment().apply {
                    arguments = Bundle().apply {
                        putString("currency", Formatter.getCurrencyTitle(Currency.IRR))
                        // Null info or null services are sent as an empty JSON list.
                        putString("postPriceServices", Gson().toJson(info?.postPriceServices.orEmpty()))
                    }
                }.show(childFragmentManager, "EditPostPrice")
            }
        }
    }

    fun onPostPriceEdited(services: ArrayList<PostPriceService>) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Without stored shop info, the edit is dropped.
            val info = ViewModelProvider(this@ShopDeliverySettingFragment)[ShopViewModel::class.java].getShopInfo(peer) ?: return@launch
            info.postPriceServices = services
            // The info is read fresh before its services are replaced, so its other fields keep
            // their stored values.
            execute(module.updateShopInfo(peer, info))
        }
    }
}
