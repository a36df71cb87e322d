/*
 * Edits an existing finance source or creates a new one, depending on the long extra "PARAM_1" on
 * the host activity's intent, where 0 means create. onViewCreated loads the existing SourceModel
 * in a coroutine, fills the form and rebuilds the options menu. The menu's next item saves through
 * next(), and its delete item, shown only once a model is loaded, removes the source through
 * delete(). The nullable model field decides between update and add, between the edit and add
 * titles, and whether delete appears.
 */
package im.actor.core.modules.finance.controller.settings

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

import im.actor.core.entity.content.system.AdminSourceContent
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.finance.FinanceModule
import im.actor.core.modules.finance.entity.Source
import im.actor.core.modules.finance.storage.SourceModel
import im.actor.core.modules.finance.view.viewmodel.FinanceViewModel
import im.actor.core.util.JavaUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.FinanceSettingsSourceAddFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.GlobalUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SourcesAddFragment : EntityFragment<FinanceModule, FinanceSettingsSourceAddFragmentBinding>(
    ActorSDKMessenger.messenger().financeModule, true
) {

    /**
     * Stays null when adding and until a source is loaded for a nonzero id; null sends next() down
     * the add path.
     */
    private var model: SourceModel? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FinanceSettingsSourceAddFragmentBinding {
        return FinanceSettingsSourceAddFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 0 means a new source is being added
        val id = requireActivity().intent.getLongExtra("PARAM_1", 0)
        lifecycleScope.launch {
            // Only a nonzero id is looked up; with 0 the model stays null and the form stays
            // blank.
            if (id != 0L) {
                val viewModel = ViewModelProvider(this@SourcesAddFragment)[FinanceViewModel::class.java]
                model = viewModel.getSource(peer, id)
            }
            lifecycleScope.launch(Dispatchers.Main) {
                setTitle(if (model != null) R.string.finance_settings_source_edit else R.string.finance_settings_source_add)
                // Position 0 stands for BANK and any other type selects position 1; next() reads
                // it back so that any position but 0 becomes CASH.
                model?.let { model ->
                    binding.type.setSelection(if (model.type == AdminSourceContent.Type.BANK) 0 else 1)
                    binding.title.setText(model.title)
                    binding.cardNumber.setText(model.cardNum)
                    binding.accountNumber.setText(model.accountNum)
                }
                // The menu may have been built while model was still null; invalidating reruns
                // onCreateOptionsMenu so delete shows for a loaded source.
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.entity_form, menu)
        // Delete appears only for an existing source, which keeps model non-null inside delete().
        menu.findItem(R.id.delete).isVisible = (model != null)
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
        if (GlobalUtils.isConnecting()) {
            toast(R.string.error_connection)
            return
        }

        if (!validate(binding.title, R.string.entity_req_title)) {
            return
        }

        val title = binding.title.text.toString()
        val cardNumber = binding.cardNumber.text.toString()
        val accountNumber = binding.accountNumber.text.toString()
        val type = if (binding.type.selectedItemPosition == 0) AdminSourceContent.Type.BANK else AdminSourceContent.Type.CASH

        // For an existing source, the loaded model is changed in place and sent through
        // updateSource, and the screen closes only after that call completes.
        model?.let { model ->
            model.type = type
            model.title = title
            model.cardNum = cardNumber
            model.accountNum = accountNumber

            execute(module.updateSource(peer, model))
                .then { finishActivity() }

        } ?: run {

            // For a new source, 0 is passed as the third value and the sort key comes from
            // JavaUtil.getSortKey(0); the screen closes right after addSource without waiting for
            // a result.
            module.addSource(peer, Source(type, title, 0, cardNumber, accountNumber, JavaUtil.getSortKey(0)))

            finishActivity()
        }
    }

    private fun delete() {
        // Asks for confirmation, then removes the source by deleting the message with the model's
        // randomId and closes the screen.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.finance_alert_delete_category))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                module.deleteMessages(peer, longArrayOf(model!!.randomId))
                finishActivity()
            }
            .show()
    }
}
