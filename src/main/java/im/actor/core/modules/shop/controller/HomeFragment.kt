/*
 * Lists a shop's products for buyers. onViewCreated observes the peer's products through
 * ShopViewModel and keeps only the visible ones. On every change it toggles the empty panel and
 * installs a new ProductsAdapter. Each row shows the name and the price with digit separators and
 * the IRR currency title. A tap starts the product screen from ShopIntents.
 */
package im.actor.core.modules.shop.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.form.util.Formatter.getSeparatedString
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.util.Formatter
import im.actor.core.modules.shop.util.ShopIntents
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.databinding.AdapterItemListBinding
import im.actor.sdk.databinding.ShopHomeFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone

/**
 * The shop's home (ShopActivity): its visible products with their prices; a tap opens one.
 */
class HomeFragment : EntityFragment<ShopModule, ShopHomeFragmentBinding>(ActorSDKMessenger.messenger().shopModule, false) {

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ShopHomeFragmentBinding =
        ShopHomeFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so binding
        // is never touched after that.
        ViewModelProvider(this)[ShopViewModel::class.java].getProductsLive(peer).observe(viewLifecycleOwner) { all ->
            val products = all.filter { it.isVisible }
            // The empty panel shows when no product is visible, even if hidden products exist.
            binding.shopHomeEmptyPanelIV.isVisible = products.isEmpty()
            // Each emission gets a fresh adapter, so all rows are rebuilt whenever the products
            // change.
            binding.shopHomeProductsRV.adapter = ProductsAdapter(products)
        }
    }

    private inner class ProductsAdapter(private val products: List<ProductModel>) : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {

        override fun getItemCount(): Int = products.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(AdapterItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val product = products[position]
            holder.binding.title.text = product.name
            holder.binding.description.text =
                getSeparatedString(product.price.toString(), false) + " " + Formatter.getCurrencyTitle(Currency.IRR)
            // The listener is set on each bind, so a recycled row opens the product it now shows.
            holder.itemView.setOnClickListener { startActivity(ShopIntents.openProduct(requireActivity(), product)) }
        }

        inner class ViewHolder(val binding: AdapterItemListBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                // The shared list row's icon is hidden once per holder; these rows show no icon.
                binding.icon.gone()
            }
        }
    }
}
