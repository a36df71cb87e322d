/*
 * Lists one shop's products for its admin. updateList keeps only products of this adapter's peer
 * and redraws every row. Each row builds a nested tag list from mapTags and reports taps to
 * onItemClick.
 */
package im.actor.core.modules.shop.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.actor.core.entity.Peer
import im.actor.core.modules.form.util.Formatter.getSeparatedString
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.storage.TagModel
import im.actor.sdk.databinding.ShopManageProductItemBinding

/**
 * The shop's products for its admin: name, price and tags (mapTags resolves a product's tag ids).
 */
class ManagementProductsAdapter(
    private val peer: Peer,
    private val currencyTitle: String,
    private val onItemClick: (ProductModel) -> Unit,
    private val mapTags: (List<Long>) -> List<TagModel>
) : RecyclerView.Adapter<ManagementProductsAdapter.ViewHolder>() {

    private var products: List<ProductModel> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(products: List<ProductModel>) {
        // The incoming list may hold several shops' products; rows whose peerId differs from this
        // peer are dropped, so getItemCount counts only this shop's products.
        this.products = products.filter { it.peerId == peer.peerId }
        // The filtered list replaces the old one with no diff, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ShopManageProductItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(products[position])
    }

    inner class ViewHolder(private val binding: ShopManageProductItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(product: ProductModel) {
            binding.shopPrdItemNameTV.text = product.name
            binding.shopPrdItemPriceTV.text = getSeparatedString(product.price.toString(), false) + " " + currencyTitle
            // A new ProductItemTagAdapter is set on every bind, because a recycled holder may
            // still show another product's tags.
            binding.shopPrdItemTagsRV.adapter = ProductItemTagAdapter(mapTags(product.tags))
            itemView.setOnClickListener { onItemClick(product) }
        }
    }
}
