/*
 * Edits a product in a form. When the activity's PARAM_1 holds a product id, the first non-null
 * value from ShopViewModel fills the fields once. Later emissions are ignored so they do not
 * overwrite what the user typed. The category and tag pickers open as sheets, and bindCat, bindTag
 * and bindAvatar take the picked values. Edits to price and discount, and the type and switch
 * toggles, drive DiscountTextWatcher. onAmountDiscount and onPercentDiscount compute the final
 * price. save validates, then either adds a new Product or sends a copy of the loaded model
 * holding the form's values.
 */
package im.actor.core.modules.shop.controller.settings

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.form.util.Formatter.getSeparatedString
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.entity.Discount
import im.actor.core.modules.shop.entity.DiscountType
import im.actor.core.modules.shop.entity.Product
import im.actor.core.modules.shop.storage.CategoryModel
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.storage.TagModel
import im.actor.core.modules.shop.view.adapter.EditBannerAdapter
import im.actor.core.modules.shop.util.Formatter
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopEditProductFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Creates a product, or edits the one whose randomId is PARAM_1: name, price, category and tags
 * (from their pickers), stock, visibility and a discount by amount or percent.
 */
class EditProductFragment : EntityFragment<ShopModule, ShopEditProductFragmentBinding>(ActorSDKMessenger.messenger().shopModule, true) {

    /**
     * Null while creating. bindProduct sets it once when editing, and it decides whether save adds
     * or updates.
     */
    private var product: ProductModel? = null
    /**
     * 0 means no category is picked, and the picker is then opened without selectedCatId.
     */
    private var categoryId: Long = 0
    private var tagIds = ArrayList<Long>()
    /**
     * Null keeps the product's stored avatar on update.
     */
    private var avatarId: Long? = null

    /**
     * Whether the image downloaded next is the product's avatar (ImageDownloadCallback); else it
     * goes to the product's images.
     */
    var isUploadingAvatar = false
    var imageAdapter: EditBannerAdapter? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ShopEditProductFragmentBinding =
        ShopEditProductFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(R.string.shop_product)
        // -1 means no product id was passed, so the form starts empty for a new product.
        val productId = activity?.intent?.getLongExtra("PARAM_1", -1L) ?: -1L
        if (productId != -1L) {
            ViewModelProvider(this)[ShopViewModel::class.java].getProductLive(peer, productId).observe(viewLifecycleOwner) {
                // The product == null check makes the bind happen once, so a later database update
                // does not reset fields being edited.
                if (it != null && product == null) bindProduct(it)
            }
        }
        binding.shopPrdCatTV.setOnClickListener {
            PickCategoryFragment().apply {
                arguments = Bundle().apply {
                    putLong("peerId", peer.uniqueId)
                    if (categoryId != 0L) putLong("selectedCatId", categoryId)
                }
            }.show(childFragmentManager, "PickCategory")
        }
        binding.shopPrdTagsTV.setOnClickListener {
            PickTagFragment().apply {
                arguments = Bundle().apply {
                    putLong("peerId", peer.uniqueId)
                    // The current tag ids go along so the picker receives the current selection.
                    putLongArray("selectedTagIds", tagIds.toLongArray())
                }
            }.show(childFragmentManager, "PickTag")
        }
        val watcher = DiscountTextWatcher(binding, this)
        binding.shopPrdPriceET.addTextChangedListener(watcher)
        binding.shopPrdDiscountET.addTextChangedListener(watcher)
        // The type and switch toggles re-run the watcher with no text, so the final price follows
        // them too.
        binding.shopPrdDiscountTypeRG.setOnCheckedChangeListener { _, _ -> watcher.afterTextChanged(null) }
        binding.shopPrdDiscountSW.setOnCheckedChangeListener { _, _ -> watcher.afterTextChanged(null) }
        binding.shopPrdSaveBT.setOnClickListener { save() }
    }

    private fun bindProduct(model: ProductModel) {
        product = model
        binding.shopPrdNameET.setText(model.name)
        binding.shopPrdDescET.setText(model.desc)
        binding.shopPrdPriceET.setText(model.price.toString())
        // A null stock leaves the field empty.
        binding.shopPrdStockET.setText(model.stockQty?.toString())
        binding.shopPrdVisibleSW.isChecked = model.isVisible
        model.discount?.let {
            binding.shopPrdDiscountSW.isChecked = true
            binding.shopPrdPercentDiscountTypeRB.isChecked = it.type == DiscountType.PERCENT
            binding.shopPrdDiscountET.setText(it.value.toString())
        }
        categoryId = model.categoryId
        // tagIds now refers to the model's own list, not a copy.
        tagIds = model.tags
    }

    fun bindAvatar(bmp: Bitmap, fileId: Long) {
        avatarId = fileId
        binding.shopPrdAvatarIV.setImageBitmap(bmp)
        binding.shopPrdAvatarIV.visibility = View.VISIBLE
    }

    fun bindCat(cat: CategoryModel) {
        categoryId = cat.randomId
        binding.shopPrdCatTV.text = cat.title
    }

    fun bindTag(tags: List<TagModel>?) {
        // A null list clears the tags and shows the pick prompt as the text.
        tagIds = ArrayList(tags.orEmpty().map { it.randomId })
        binding.shopPrdTagsTV.text = tags.orEmpty().joinToString(", ") { it.title }
            .ifEmpty { getString(R.string.shop_prd_pick_tags) }
    }

    /**
     * An empty or non-numeric price reads as 0.
     */
    private fun price(): Long = binding.shopPrdPriceET.text.toString().toLongOrNull() ?: 0

    private fun discountValue(): Long = binding.shopPrdDiscountET.text.toString().toLongOrNull() ?: 0

    /**
     * An amount off the price, at most the price itself.
     */
    fun onAmountDiscount() {
        // Example: a price of 1000 with 300 off gives 700. A discount of 1200 exceeds the price,
        // so null is passed and shown as an error.
        showFinalPrice(if (discountValue() <= price()) price() - discountValue() else null)
    }

    /**
     * A percent off the price, from 0 to 100.
     */
    fun onPercentDiscount() {
        // Example: a price of 1000 at 15 percent gives 1000 * 85 / 100 = 850. The division
        // truncates, so 999 at 15 percent gives 849. A discount above 100 gives null.
        showFinalPrice(if (discountValue() <= 100) price() * (100 - discountValue()) / 100 else null)
    }

    private fun showFinalPrice(finalPrice: Long?) {
        // save checks this error, so an out-of-range discount blocks saving while the discount
        // switch is on.
        binding.shopPrdDiscountET.error = if (finalPrice == null) getString(R.string.shop_error_value_out_of_bound) else null
        // A null final price clears the final price text.
        binding.shopPrdFinalPriceTV.text = finalPrice?.let {
            getString(R.string.shop_prd_final_price, getSeparatedString(it.toString(), false) + " " + Formatter.getCurrencyTitle(Currency.IRR))
        }
    }

    private fun save() {
        val name = binding.shopPrdNameET.text.toString().trim()
        if (name.isBlank()) {
            binding.shopPrdNameET.error = getString(R.string.entity_req_title)
            return
        }
        // Blocks saving only while the discount switch is on; with the switch off, any leftover
        // error is ignored.
        if (binding.shopPrdDiscountSW.isChecked && binding.shopPrdDiscountET.error != null) return
        // A discount of 0 is saved as no discount.
        val discount = if (binding.shopPrdDiscountSW.isChecked && discountValue() > 0) {
            Discount(if (binding.shopPrdPercentDiscountTypeRB.isChecked) DiscountType.PERCENT else DiscountType.AMOUNT, discountValue())
        } else null
        // A non-numeric stock saves as null.
        val stock = binding.shopPrdStockET.text.toString().toIntOrNull()
        val edited = product
        if (edited == null) {
            // The new product stores the discount as Gson JSON text. The activity finishes at
            // once, since addProduct returns nothing to wait on.
            module.addProduct(peer, Product(categoryId, name, binding.shopPrdDescET.text.toString(), binding.shopPrdVisibleSW.isChecked,
                false, tagIds, price(), discount?.let { Gson().toJson(it) }, null, null, stock, null, null, avatarId, ""))
            finishActivity()
        } else {
            // An update finishes the activity only once the promise resolves. A null avatarId
            // keeps the old avatar.
            execute(module.updateProduct(peer, edited.copy(categoryId = categoryId, name = name, desc = binding.shopPrdDescET.text.toString(),
                isVisible = binding.shopPrdVisibleSW.isChecked, tags = tagIds, price = price(), discount = discount, stockQty = stock, avatarId = avatarId ?: edited.avatarId)))
                .then { finishActivity() }
        }
    }
}
