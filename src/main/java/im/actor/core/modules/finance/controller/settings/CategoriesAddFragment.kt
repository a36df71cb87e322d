/*
 * Provides a form to add or edit a finance category for the fragment's peer. onViewCreated reads a
 * category id from the activity intent. A nonzero id loads that category into model, fills in the
 * title and the type spinner, and rebuilds the options menu. onOptionsItemSelected sends the menu
 * actions to next, which saves, or delete, which asks for confirmation first. Both use model to
 * tell edit mode from add mode, and both finish the activity when done.
 */
package im.actor.core.modules.finance.controller.settings

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.entity.Tag
import im.actor.core.modules.finance.storage.CategoryModel
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.core.util.JavaUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.FinanceSettingsCategoryAddFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CategoriesAddFragment : EntityFragment<FinanceModule, FinanceSettingsCategoryAddFragmentBinding>(ActorSDKMessenger.messenger().financeModule, true) {

    /**
     * A null model means add mode, and a non-null model means edit mode. The title, menu, next and
     * delete all branch on it.
     */
    var model: CategoryModel? = null

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FinanceSettingsCategoryAddFragmentBinding {
        return FinanceSettingsCategoryAddFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val financeViewModel = ViewModelProvider(this).get(FinanceViewModel::class.java)
        // A missing extra yields 0, which is treated the same as a new category.
        val categoryId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        lifecycleScope.launch {
            if (categoryId != 0L) {
                model = financeViewModel.getCategory(peer, categoryId)
            }
            lifecycleScope.launch(Dispatchers.Main) {
                // This runs after the load in the outer coroutine, so model is already set when
                // editing.
                setTitle(if (model != null) R.string.finance_settings_category_edit else R.string.finance_settings_category_add)
                model?.let {
                    binding.title.setText(it.title)
                    binding.type.setSelection(if (it.type == Tag.Type.CAT_IN) 0 else 1)
                }
                // The menu may have been built while model was still null. Invalidating it makes
                // onCreateOptionsMenu check the delete item's visibility again.
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete is hidden in add mode and for categories where isDefault() is true.
        val visible = if (model != null) !model!!.isDefault() else false
        menu.findItem(R.id.delete).isVisible = visible
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        if (item.itemId == R.id.delete) {
            delete()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // Saving is refused with a toast while the connection is still being set up.
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }
        if (!validate(binding.title, R.string.entity_req_title)) {
            return
        }
        val title = binding.title.text.toString()
        val type = if (binding.type.selectedItemPosition == 0) Tag.Type.CAT_IN else Tag.Type.CAT_OUT
        // Edit mode changes the loaded model in place and finishes only after the update call
        // completes. Add mode builds a new Tag and finishes right away, without waiting for
        // addCategory.
        if (model != null) {
            model!!.title = title
            model!!.type = type
            execute(module.updateCategory(peer, model!!)).then { finishActivity() }
        } else {
            module.addCategory(peer, Tag(title, null, type, JavaUtil.getSortKey(0)))
            finishActivity()
        }
    }

    private fun delete() {
        val dialog = MaterialAlertDialogBuilder(requireContext())
        // The positive button deletes the category through deleteMessages using its randomId. It
        // relies on model being non-null, which holds because the delete item is hidden in add
        // mode.
        dialog.setMessage(getString(R.string.finance_alert_delete_category))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _: DialogInterface?, _: Int ->
                    module.deleteMessages(peer, longArrayOf(model!!.randomId))
                    finishActivity()
                }.show()
    }

}
