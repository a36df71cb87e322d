/*
 * Binds one slider row on the showcase edit screen. The row's pages show in a horizontal list that
 * snaps one page at a time, with a page indicator. The row also offers delete, enable/disable and
 * edit actions. The click listeners are set once in init and read the rowModel field, so they act
 * on whichever row bind() last stored. Delete and toggle first ask for confirmation in a dialog,
 * then call the fragment's module with the fragment's peer, while edit starts a separate activity.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.slider

import androidx.core.view.isVisible
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.util.AutoScrollLinearLayoutManager
import im.actor.core.modules.showcase.util.ShowcaseIntents
import im.actor.core.modules.showcase.view.adapter.settings.edit.EditRowViewHolder
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseSliderEditRowBinding
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditSliderViewHolder(
    private val fragment: BaseShowcaseFragment<*>,
    private val binding: ShowcaseSliderEditRowBinding
) : EditRowViewHolder(binding.root) {

    /**
     * Set only by bind() and null before the first bind, so every click listener checks it and
     * ignores clicks while it is null.
     */
    var rowModel: RowModel? = null

    init {
        // Horizontal and not reversed, so page 0 sits at the left edge.
        binding.showcaseSliderEditRowRV.layoutManager = AutoScrollLinearLayoutManager(
            binding.root.context,
            RecyclerView.HORIZONTAL,
            false
        )

        val mPagerSnapHelper = PagerSnapHelper()
        // PagerSnapHelper.attachToRecyclerView throws if the RecyclerView already has an
        // OnFlingListener, so any existing one is cleared first.
        binding.showcaseSliderEditRowRV.onFlingListener = null
        mPagerSnapHelper.attachToRecyclerView(binding.showcaseSliderEditRowRV)
        // The indicator follows the same RecyclerView, so it tracks whichever adapter bind()
        // installs later.
        binding.showcaseSliderEditRowPI.attachToRecyclerView(binding.showcaseSliderEditRowRV)

        binding.showcaseDeleteRowIB.setOnClickListener {
            val model = rowModel
            if (model != null) {
                val fragReference = fragment

                val dialog = MaterialAlertDialogBuilder(fragReference.requireActivity())
                dialog.setTitle(R.string.showcase_alert_delete_row)
                dialog.setPositiveButton(R.string.dialog_delete) { _, _ ->
                    GlobalScope.launch(Dispatchers.Main) {
                        // Nested showcases are checked before the row itself. The first non-empty
                        // one stops the whole delete; empty ones are deleted only after all pass.
                        val emptyShowcaseIds = mutableListOf<Long>()
                        // Collects this row's items that have a nested showcase, matched by the
                        // row's randomId.
                        val listWithInternalShowcase =
                            fragment.viewModel.getRowItemsHavingInternalShowcase(fragReference.requirePeer(), model.randomId)
                        for (rowWithInternalShowcase in listWithInternalShowcase) {
                            // An item whose nested showcase lookup returns null is skipped and
                            // does not block the delete.
                            fragment.viewModel.getShowcaseByParent(fragReference.requirePeer(), rowWithInternalShowcase.randomId)
                                ?.let { internalShowcase ->
                                    if (fragment.viewModel.isShowcaseEmpty(fragReference.requirePeer(), internalShowcase)) {
                                        // Only IDs are collected here, and nothing is deleted
                                        // until every nested showcase has been checked.
                                        emptyShowcaseIds.add(internalShowcase.randomId)
                                    } else {
                                        // A non-empty nested showcase blocks deleting the row
                                        fragReference.toast(R.string.showcase_alert_delete_not_empty)
                                        // Ends the coroutine, so neither the row nor any empty
                                        // showcase collected so far is deleted.
                                        return@launch
                                    }
                                }
                        }
                        // Each empty nested showcase gets its own deleteMessages call, and the row
                        // itself is deleted last.
                        emptyShowcaseIds.forEach {
                            fragReference.module.deleteMessages(fragReference.requirePeer(), longArrayOf(it))
                        }
                        fragReference.module.deleteMessages(
                            fragReference.requirePeer(),
                            longArrayOf(model.randomId)
                        )
                    }

                }
                dialog.setNegativeButton(R.string.dialog_no, null)
                dialog.show()
            }
        }

        binding.showcaseRowEnabledFL.setOnClickListener {
            val model = rowModel

            if (model != null) {
                val dialog = MaterialAlertDialogBuilder(fragment.requireActivity())

                dialog.setTitle(
                    if (model.isEnabled)
                        R.string.showcase_alert_disable_row
                    else
                        R.string.showcase_alert_enable_row
                )
                // Flips the flag on the same object that rowModel holds, then sends that object to
                // updateRow. For example, an enabled row becomes disabled.
                dialog.setPositiveButton(R.string.dialog_yes) { _, _ ->
                    model.isEnabled = !model.isEnabled
                    fragment.module.updateRow(
                        fragment.requirePeer(),
                        model
                    )
                }
                dialog.setNegativeButton(R.string.dialog_no, null)
                dialog.show()
            }
        }

        binding.showcaseBannerEditIB.setOnClickListener {
            val model = rowModel
            if (model != null) {
                // Pending rows cannot be edited, so the click is ignored.
                if (model.isPending) {
                    return@setOnClickListener
                }
                val activity = fragment.requireActivity()
                val page = ShowcaseIntents.openEditSliderPage(
                    fragment.requirePeer(),
                    activity,
                    model.randomId
                )
                activity.startActivity(page)
            }
        }
    }

    fun bind(rowModel: RowModel) {

        if (rowModel.isPending) {
            binding.showcasePendingIV.visible()
        } else {
            binding.showcasePendingIV.gone()
        }
        // A pending row is always dimmed to 0.5. A row that is not pending shows at 1.0 when
        // enabled and 0.5 when disabled.
        binding.showcaseSliderEditRowRV.alpha = if (rowModel.isPending) 0.5f else if (rowModel.isEnabled) 1.0f else 0.5f
        binding.showcaseRowEnabledCB.isChecked = rowModel.isEnabled

        binding.showcaseSliderTitleTV.text = rowModel.title

        // A null, empty or whitespace-only title hides the title view.
        binding.showcaseSliderTitleTV.isVisible = rowModel.title?.isNotBlank() ?: false

        val currentRowModel = this.rowModel
        // Rows are matched by randomId, so a rebind of the same row with new data keeps the old
        // adapter.
        if (currentRowModel != null && rowModel.randomId == currentRowModel.randomId) {
            // Same row: keep the existing adapter and scroll position
            this.rowModel = rowModel
        } else {

            // A new adapter is built for the incoming row, because this holder may have been
            // recycled from a different row.
            val adapter = EditSliderAdapter(
                fragment,
                rowModel
            )

            binding.showcaseSliderEditRowRV.adapter = adapter
            // Resets to the first page so the scroll position of a previous row does not carry
            // over.
            binding.showcaseSliderEditRowRV.scrollToPosition(0)

            this.rowModel = rowModel
        }
    }
}
