/*
 * Binds one list row in the showcase editor and wires its buttons once, in init. Each listener
 * reads rowModel at click time, so a recycled holder acts on the row it last bound, and a click
 * before any bind does nothing. Deleting and toggling both ask for confirmation first.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.list

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.view.adapter.settings.edit.EditRowViewHolder
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseListEditRowBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

/**
 * Edit-mode row for a list: opens the list's page editor, toggles the row and deletes it.
 */
class EditListViewHolder(
    private val fragment: BaseShowcaseFragment<*>,
    private val binding: ShowcaseListEditRowBinding
) : EditRowViewHolder(binding.root) {

    /**
     * Set by bind; null only before the first bind.
     */
    private var rowModel: RowModel? = null

    init {
        binding.showcaseListEditIB.setOnClickListener {
            rowModel?.let { row ->
                fragment.startActivity(ShowcaseIntents.openEditListPage(fragment.requirePeer(), fragment.requireActivity(), row.randomId))
            }
        }
        // The row is deleted through module.deleteMessages with its randomId, only after the user
        // confirms.
        binding.showcaseDeleteRowIB.setOnClickListener {
            rowModel?.let { row ->
                MaterialAlertDialogBuilder(fragment.requireActivity())
                    .setTitle(R.string.showcase_alert_delete_row)
                    .setPositiveButton(R.string.dialog_delete) { _, _ ->
                        fragment.module.deleteMessages(fragment.requirePeer(), longArrayOf(row.randomId))
                    }
                    .setNegativeButton(R.string.dialog_no, null)
                    .show()
            }
        }
        // The dialog title shows which way the toggle goes, based on the row's current isEnabled.
        binding.showcaseRowEnabledFL.setOnClickListener {
            rowModel?.let { row ->
                MaterialAlertDialogBuilder(fragment.requireActivity())
                    .setTitle(if (row.isEnabled) R.string.showcase_alert_disable_row else R.string.showcase_alert_enable_row)
                    .setPositiveButton(R.string.dialog_yes) { _, _ ->
                        row.isEnabled = !row.isEnabled
                        // The flag is flipped on the bound model itself, and the whole row is sent
                        // through updateRow.
                        fragment.module.updateRow(fragment.requirePeer(), row)
                    }
                    .setNegativeButton(R.string.dialog_no, null)
                    .show()
            }
        }
    }

    fun bind(rowModel: RowModel) {
        this.rowModel = rowModel
        if (rowModel.isPending) binding.showcasePendingIV.visible() else binding.showcasePendingIV.gone()
        // A null or blank title falls back to the generic list row label.
        binding.showcaseListTitleTV.text = if (rowModel.title.isNullOrBlank())
            binding.root.context.getString(R.string.showcase_row_type_list) else rowModel.title
        // Pending rows and disabled rows are both dimmed to the same half opacity.
        binding.showcaseListTitleTV.alpha = if (rowModel.isPending || !rowModel.isEnabled) 0.5f else 1f
        binding.showcaseRowEnabledCB.isChecked = rowModel.isEnabled
    }
}
