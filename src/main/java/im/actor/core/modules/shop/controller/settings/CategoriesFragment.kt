/*
 * A settings screen that lists a shop's product categories and lets the user add, rename or delete
 * them. Categories arrive as live data from ShopViewModel, and each emission replaces the list
 * adapter. That adapter is given this fragment, so it can call addOrEdit and delete. Every change
 * goes through the shop module for the peer supplied by the base fragment.
 */
package im.actor.core.modules.shop.controller.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.shop.ShopModule
import im.actor.core.modules.shop.entity.Category
import im.actor.core.modules.shop.storage.CategoryModel
import im.actor.core.modules.shop.view.adapter.CategoriesAdapter
import im.actor.core.modules.shop.view.viewmodel.ShopViewModel
import im.actor.core.util.JavaUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.DialogWithEditTextBinding
import im.actor.sdk.databinding.ShopSettingsCategoriesFragBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.showSafe

class CategoriesFragment : EntityFragment<ShopModule, ShopSettingsCategoriesFragBinding>(ActorSDKMessenger.messenger().shopModule, true) {

    init {
        setTitle(R.string.shop_product_categories)
    }


    private var categoryAdapter: CategoriesAdapter? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): ShopSettingsCategoriesFragBinding {
        return ShopSettingsCategoriesFragBinding.inflate(
            inflater, container, false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val viewModel = ViewModelProvider(this)[ShopViewModel::class.java]
        // A new CategoriesAdapter is built for each emitted list rather than updating the existing
        // one, so the list is rebuilt on every change.
        viewModel.getCategoriesLive(peer).observe(viewLifecycleOwner) { options ->
            categoryAdapter = CategoriesAdapter(this, options)
            binding.shopCategoriesRV.adapter = categoryAdapter
        }

        binding.shopAddCategoryFAB.setOnClickListener {
            addOrEdit()
        }
    }





    /**
     * One dialog serves both cases: a null model means a new category, otherwise the field is
     * prefilled with the model's title.
     */
    fun addOrEdit(model: CategoryModel? = null) {
        val dialogBinding = DialogWithEditTextBinding.inflate(layoutInflater)
        dialogBinding.dialogTitle.setText(model?.title)

        MaterialAlertDialogBuilder(requireContext())
            .setPositiveButton(R.string.dialog_accept) { _, _ ->
                val name = dialogBinding.dialogTitle.text.toString()
                // Renaming mutates the passed model in place before sending it, so the caller's
                // object already holds the new title. A new category gets its sort key from
                // getSortKey(0).
                if (model != null) {
                    model.title = name
                    execute(module.updateProductCategory(peer, model))
                } else {
                    module.addProductCategory(peer, Category(name, JavaUtil.getSortKey(0)))
                }
            }
            .setNegativeButton(R.string.dialog_cancel, null)
            .setView(dialogBinding.root)
            .setOnDismissListener {
                // Posted to the field's queue so the keyboard is hidden after the dismissal has
                // been handled.
                dialogBinding.dialogTitle.post {
                    KeyboardHelper.setImeVisibility(dialogBinding.dialogTitle, false)
                }

            }
            .showSafe()

        // Requests the keyboard for the edit field right after the dialog is shown.
        KeyboardHelper.setImeVisibility(dialogBinding.dialogTitle, true)
    }



    /**
     * Asks for confirmation, then removes the category through deleteMessages, keyed by its
     * randomId.
     */
    fun delete(model: CategoryModel) {
        MaterialAlertDialogBuilder(requireActivity())
            .setMessage(getString(R.string.shop_alert_delete_category))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                module.deleteMessages(peer, longArrayOf(model.randomId))
            }
            .show()
    }
}
