/*
 * Shows one product, whose id comes from the hosting activity's intent, and takes the product's
 * name as its title. The product is watched through ShopViewModel using the inherited peer. The
 * menu's edit action is shown only while groupVM.isCanEditAdmins is true. A change to that value
 * rebuilds the menu.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.util.ShopIntents
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopProductFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

class ShopProductFragment: EntityFragment<ShopModule, ShopProductFragmentBinding>
    (ActorSDKMessenger.messenger().shopModule, true) {

    /**
     * Stays null until the observer delivers a product, and a null emission clears it. While it is
     * null, the edit action does nothing here.
     */
    private var product: ProductModel? = null

    init {
        setTitle(R.string.shop_product)
        setUnbindOnPause(false)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShopProductFragmentBinding = ShopProductFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // PARAM_1 carries the id of the product to show
        (activity?.intent?.getLongExtra("PARAM_1", -1))?.also {
            if(it == -1L) return@also
            ViewModelProvider(this).get(ShopViewModel::class.java)
                .getProductLive(peer, it).observe(viewLifecycleOwner, {
                    product = it
                    // On a null product the title keeps its last value.
                    it?.apply {
                        this@ShopProductFragment.setTitle(name)
                    }
                })
        }

        // Invalidating the menu makes onCreateOptionsMenu read the permission again, so edit
        // appears or hides as it changes.
        bind(groupVM.isCanEditAdmins) { _, _ ->
            activity?.invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_delete, menu)
        // Delete is always hidden here, and only edit can be shown.
        menu.findItem(R.id.delete).setVisible(false)
        menu.findItem(R.id.edit).apply {
            val show = groupVM.isCanEditAdmins.get()
            setVisible(show)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The event is consumed only when both the activity and the product exist; otherwise
            // it goes to the superclass.
            R.id.edit -> activity?.also { a ->
                product?.also {
                    startActivity(ShopIntents.openEditProduct(a, it))
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
