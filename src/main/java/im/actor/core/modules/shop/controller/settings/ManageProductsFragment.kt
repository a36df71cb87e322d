/*
 * Shows a shop's products as a list the owner can filter and open, with a button that opens
 * product creation. Three LiveData streams from ShopViewModel supply all products, the ten
 * top-selling products and all tags. Each stream stores its latest value in a field and then
 * reruns updateProducts. updateProducts picks the list for the current filter, hands it to the
 * products adapter and shows or hides the empty-state image. Tapping a filter chip stores that
 * filter and reruns the same path with a forced slide-in animation.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.entity.Currency
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.storage.ProductModel
import im.actor.core.modules.shop.storage.TagModel
import im.actor.core.modules.shop.util.Formatter
import im.actor.core.modules.shop.util.ShopIntents
import im.actor.core.modules.shop.view.adapter.ManagementFilterAdapter
import im.actor.core.modules.shop.view.adapter.ManagementProductsAdapter
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.sdk.R
import im.actor.sdk.databinding.ShopManageProductsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Screen
import im.actor.sdk.util.ViewUtils

class ManageProductsFragment :
    EntityFragment<ShopModule, ShopManageProductsFragmentBinding>(ActorSDKMessenger.messenger().getShopModule(), true) {

    //viewModel
    private lateinit var shopViewModel: ShopViewModel

    /**
     * Latest full product list, kept so that top-selling emissions, tag emissions and filter
     * clicks can recompute the view without waiting for new product data.
     */
    private var products: List<ProductModel> = emptyList()
    /**
     * Read by onTagsSelected to turn tag ids into TagModel objects for the rows.
     */
    private var tags: List<TagModel> = emptyList()
    private var currentFilter: ManagementFilterAdapter.ManagementFilter =
        ManagementFilterAdapter.ManagementFilter.ALL

    /**
     * Shown unchanged under TOP_10_SELLING and never filtered by stock.
     */
    private var topSelling: List<ProductModel> = emptyList()

    private var filtersAdapter: ManagementFilterAdapter? = null
    private var productsAdapter: ManagementProductsAdapter? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setTitle(R.string.shop_settings_manage_products)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ShopManageProductsFragmentBinding =
        ShopManageProductsFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        shopViewModel = ViewModelProvider(this).get(ShopViewModel::class.java)

        var productsLive =shopViewModel.getProductsLive(peer)
        val productsObserver = Observer<List<ProductModel>>{ products ->
            this@ManageProductsFragment.products = products
            updateProducts(products)
        }

        // The limit of 10 matches the TOP_10_SELLING filter, which shows this list as it arrives.
        var topSellingProductsLive =
            shopViewModel.getTopSellingProductsLive(peer, 10)
        val topSellingProductsObserver = Observer<List<ProductModel>>{ products ->
            this@ManageProductsFragment.topSelling = products
            // Passes the stored full list, not the emitted one, because updateProducts reads
            // topSelling from its field when that filter is active.
            updateProducts(this.products)
        }

        var allTagsLive = shopViewModel.getAllTagsLive(peer)
        val allTagsObserver = Observer<List<TagModel>>{ tags ->
            this@ManageProductsFragment.tags = tags
            updateProducts(products)
        }

        //remove to be sure not create duplicate
        productsLive.removeObserver(productsObserver)
        topSellingProductsLive.removeObserver(topSellingProductsObserver)
        allTagsLive.removeObserver(allTagsObserver)

        // Both adapters are created before any observer is attached, so every delivered value
        // reaches a non-null productsAdapter.
        setUpFilter()
        setUpProducts()

        // Binding to viewLifecycleOwner stops delivery when the view is destroyed, while the
        // fragment itself may live on.
        productsLive.observe(viewLifecycleOwner, productsObserver)
        topSellingProductsLive.observe(viewLifecycleOwner, topSellingProductsObserver)
        allTagsLive.observe(viewLifecycleOwner, allTagsObserver)
        binding.shopHomeAddItemFAB.setOnClickListener {
            startActivity(ShopIntents.openSettingsCreateProduct(requireActivity()))
        }
    }

    private fun setUpFilter() {
        filtersAdapter = ManagementFilterAdapter (
            onItemClicked = { clickedFilter ->
                onFilterClicked(clickedFilter)
            }
        )
        binding.shopHomeFilterRV.let { rv ->
            rv.adapter = filtersAdapter
            rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    private fun onFilterClicked(clickedFilter: ManagementFilterAdapter.ManagementFilter) {
        currentFilter = clickedFilter
        // Only filter clicks replay the list animation; data emissions update the list without it.
        updateProducts(products, true)
    }

    private fun setUpProducts() {
        productsAdapter = ManagementProductsAdapter(
            peer = peer,
            currencyTitle = Formatter.getCurrencyTitle(Currency.IRR),
            onItemClick = ::onItemClick,
            mapTags = ::onTagsSelected
        )

        binding.shopHomeProductsRV.apply {
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = productsAdapter
            clipToPadding = false
            // With clipToPadding off, the 128dp bottom padding lets the last rows scroll up past
            // the bottom edge while rows still draw inside the padded area.
            setPadding(0, 0, 0, Screen.dp(128f))

            AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
                .also { animation ->
                    layoutAnimation =
                        LayoutAnimationController(animation)
                }
        }
    }

    /**
     * Result keeps the order of tags, not of selected, and ids with no known tag are dropped; e.g.
     * tags with ids 1, 2, 3 and selected [3, 1] give [tag 1, tag 3].
     */
    private fun onTagsSelected(selected: List<Long>) = tags.filter { tag ->
        tag.randomId in selected
    }

    private fun onItemClick(clickedItem: ProductModel) {
        // When the fragment is detached, activity is null and the click is ignored.
        activity?.let { activity ->
            startActivity(ShopIntents.openProduct(activity, clickedItem))
        }
    }

    private fun updateProducts(products: List<ProductModel>, forceAnimation: Boolean = false) {

        val productList = when (currentFilter) {
            // A null stockQty counts as 0 and is listed; e.g. a stock of 9 is shown, 10 is not.
            ManagementFilterAdapter.ManagementFilter.QTY_BELOW_10 -> products.filter {
                (it.stockQty ?: 0) < 10
            }

            ManagementFilterAdapter.ManagementFilter.TOP_10_SELLING -> topSelling
            ManagementFilterAdapter.ManagementFilter.ALL -> products
        }

        productsAdapter?.updateList(productList)

        if (forceAnimation)
            binding.shopHomeProductsRV.scheduleLayoutAnimation()

        checkEmpty()
    }

    private fun checkEmpty() {
        // If productsAdapter were null, itemCount would be null, which is not 0, so the empty
        // image would be hidden.
        if (productsAdapter?.itemCount == 0)
            ViewUtils.zoomInView(binding.shopHomeEmptyPanelIV, true)
        else
            ViewUtils.zoomOutView(binding.shopHomeEmptyPanelIV, true)
    }
}
