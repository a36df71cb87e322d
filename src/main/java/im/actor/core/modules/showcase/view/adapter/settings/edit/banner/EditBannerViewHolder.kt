/*
 * Edit-mode view for one banner row of a showcase: it shows the row's title, its pending and
 * enabled state, and a drag list of the row's items fed by an EditBannerAdapter. bind stores the
 * RowModel that every click and drag handler later reads. Title edits, the enable toggle and drag
 * reordering change that RowModel or its items and save them through fragment.module. Deletion
 * first checks nested showcases through fragment.viewModel.
 */
package im.actor.core.modules.showcase.view.adapter.settings.edit.banner

import android.content.DialogInterface
import android.widget.EditText
import android.widget.FrameLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.woxthebox.draglistview.DragListView
import androidx.recyclerview.widget.LinearLayoutManager
import im.actor.core.modules.showcase.controller.BaseShowcaseFragment
import im.actor.core.modules.showcase.storage.RowModel
import im.actor.core.modules.showcase.view.adapter.settings.edit.EditRowViewHolder
import im.actor.core.util.JavaUtil
import im.actor.sdk.R
import im.actor.sdk.databinding.ShowcaseBannerEditRowBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.Screen
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditBannerViewHolder(
    private val fragment: BaseShowcaseFragment<*>,
    private val binding: ShowcaseBannerEditRowBinding
) : EditRowViewHolder(binding.root) {

    /**
     * Set by bind. It is null before the first bind, which makes every listener below do nothing.
     */
    private var rowModel: RowModel? = null
    /**
     * Rebuilt only when bind receives a row with a different randomId.
     */
    private var adapter: EditBannerAdapter? = null

    init {
        binding.showcaseBannerTitleIB.setOnClickListener {
            editTitle()
        }

        // The row's items sit side by side in one horizontal line that does not scroll.
        binding.showcaseRowItemDragLV.setLayoutManager(
            LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false))
        binding.showcaseRowItemDragLV.setScrollingEnabled(false)

        binding.showcaseDeleteRowIB.setOnClickListener {
            rowModel?.let { row ->
                MaterialAlertDialogBuilder(fragment.requireActivity())
                    .setTitle(R.string.showcase_alert_delete_row)
                    .setPositiveButton(R.string.dialog_delete) { _, _ ->
                        run {
                            // Nested showcases are checked in item order. The first non-empty one
                            // stops the whole deletion; empty ones are deleted only after all pass.
                            GlobalScope.launch(Dispatchers.Main) {
                                // Items whose showcase lookup returns null add nothing here and do
                                // not block the deletion.
                                val emptyShowcaseIds = mutableListOf<Long>()
                                // Nested showcases must be empty before the row can be deleted
                                fragment.viewModel.getRowItemsHavingInternalShowcase(
                                    fragment.requirePeer(),
                                    row.randomId
                                ).onEach { item ->
                                    fragment.viewModel.getShowcaseByParent(
                                        fragment.requirePeer(), item.randomId
                                    )?.let { showcase ->
                                        if (!fragment.viewModel.isShowcaseEmpty(
                                                fragment.requirePeer(), showcase
                                            )
                                        ) {
                                            fragment.toast(R.string.showcase_alert_delete_not_empty)
                                            return@launch
                                        }
                                        emptyShowcaseIds.add(showcase.randomId)
                                    }
                                }
                                // Empty nested showcases are deleted one message at a time, and
                                // the row itself is deleted only after them.
                                emptyShowcaseIds.forEach {
                                    fragment.module.deleteMessages(fragment.requirePeer(), longArrayOf(it))
                                }

                                fragment.module.deleteMessages(
                                    fragment.requirePeer(),
                                    longArrayOf(row.randomId)
                                )
                            }
                        }
                    }
                    .setNegativeButton(R.string.dialog_no, null)
                    .show()
            }
        }

        binding.showcaseRowEnabledFL.setOnClickListener {
            rowModel?.let { row ->
                MaterialAlertDialogBuilder(fragment.requireActivity())
                    .setTitle(
                        if (row.isEnabled)
                            R.string.showcase_alert_disable_row
                        else
                            R.string.showcase_alert_enable_row
                    )
                    .setPositiveButton(R.string.dialog_yes) { _, _ ->
                        run {
                            // The bound RowModel is flipped in place before saving. The dialog
                            // title above was chosen from its state before the flip.
                            row.isEnabled = !row.isEnabled
                            fragment.module.updateRow(fragment.requirePeer(), row)
                        }
                    }
                    .setNegativeButton(R.string.dialog_no, null)
                    .show()
            }
        }

        // Only the end of a drag is handled; the start and move callbacks are empty.
        binding.showcaseRowItemDragLV.setDragListListener(object :
            DragListView.DragListListener {
            override fun onItemDragStarted(position: Int) {
            }

            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                adapter?.let { a ->
                    rowModel?.let { row ->
                        // Two-item grids are reordered by swapping the grid type
                        if (row.gridType == "TWO_ONE") {
                            row.gridType = "ONE_TWO"
                            // The adapter keeps the row it was built with; its tiles follow the swap.
                            a.rowModel.gridType = row.gridType
                            a.fragment.module
                                .updateRow(a.fragment.requirePeer(), row)
                        } else if (row.gridType == "ONE_TWO") {
                            row.gridType = "TWO_ONE"
                            a.rowModel.gridType = row.gridType
                            a.fragment.module
                                .updateRow(a.fragment.requirePeer(), row)
                        } else {
                            // nextItem is the item before the drop position and previousItem the
                            // one after it. At either end the missing neighbour counts as 0 or
                            // JavaUtil.getSortKey(0L). For neighbour keys 100 and 300 the dropped
                            // item gets 200.
                            val item = a.itemList[toPosition]
                            val nextItem =
                                if (toPosition > 0) a.itemList[toPosition - 1]
                                else null
                            val previousItem =
                                if (toPosition < a.itemCount - 1) a.itemList[toPosition + 1]
                                else null
                            // New sort key lies midway between the neighbours
                            val sortKey = ((nextItem?.sortKey
                                ?: 0L) + (previousItem?.sortKey
                                ?: JavaUtil.getSortKey(0L))) / 2
                            // When the computed key equals the item's current key, no update is
                            // sent.
                            if (item.sortKey != sortKey) {
                                item.sortKey = sortKey
                                a.fragment.module
                                    .updateRowItem(a.fragment.requirePeer(), item)
                            }
                        }
                    }
                }
            }

            override fun onItemDragging(itemPosition: Int, x: Float, y: Float) {
            }
        })
    }

    /**
     * Opens a text dialog only for a bound row that is not pending. A blank entry is stored as
     * null, which bind then shows as the hint text. The dialog is dismissed only from the then
     * callback of the promise returned by fragment.execute, not right away on OK.
     */
    private fun editTitle() {
        if ((rowModel != null) && !rowModel!!.isPending) {
            val builder = MaterialAlertDialogBuilder(binding.root.context)
            builder.setTitle(R.string.showcase_banner_title_hint)
            val input = EditText(builder.context)
            input.typeface = Fonts.light()
            input.setText(rowModel?.title ?: "")
            val container = FrameLayout(builder.context)
            container.addView(input)
            // addView gave the EditText FrameLayout.LayoutParams, so this cast holds and the 16dp
            // side margins apply.
            val layoutParams = input.layoutParams as FrameLayout.LayoutParams
            layoutParams.marginStart = Screen.dp(16F)
            layoutParams.marginEnd = Screen.dp(16F)
            builder.setView(container)
            builder.setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                rowModel!!.title = input.text.toString().ifBlank { null }
                fragment.execute(
                    fragment.module
                        .updateRow(fragment.requirePeer(), rowModel!!)
                ).then { dialog.dismiss() }
            }
            builder.setNegativeButton(R.string.dialog_cancel) { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            }
            builder.show()
        }
    }

    /**
     * Refreshes the views from rowModel and stores it for the listeners. Rows that are pending or
     * disabled show their items at half opacity.
     */
    fun bind(rowModel: RowModel) {
        binding.run {
            if (rowModel.isPending) {
                binding.showcasePendingIV.visible()
            } else {
                binding.showcasePendingIV.gone()
            }

            binding.showcaseBannerTitleTV.text = if (rowModel.title.isNullOrBlank())
                root.context
                    .getString(R.string.showcase_banner_title_hint)
            else
                rowModel.title
            binding.showcaseRowItemDragLV.alpha = if (rowModel.isPending || !rowModel.isEnabled) 0.5f else 1f
            binding.showcaseRowEnabledCB.isChecked = rowModel.isEnabled


            val current = this@EditBannerViewHolder.rowModel
            // Rebinding the same row (same randomId) keeps the existing adapter and its item list.
            // The adapter may therefore still hold the earlier RowModel instance, which is why the
            // drag handler sets the grid type on both.
            if ((current == null) || (rowModel.randomId != current.randomId)) {
                adapter = EditBannerAdapter(fragment, rowModel, Screen.dp(24f))
                binding.showcaseRowItemDragLV.setAdapter(adapter, false)
            }

            this@EditBannerViewHolder.rowModel = rowModel
        }
    }
}
