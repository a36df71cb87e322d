/*
 * Shows context-menu items as a grid in a bottom sheet with an optional bold title. The
 * constructor installs the grid adapter and a new dialog, and showBottomSheet inflates the layout,
 * wires the listener and adapter, then shows it.
 */
package im.actor.sdk.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.AdapterView
import com.google.android.material.bottomsheet.BottomSheetDialog
import im.actor.sdk.databinding.DialogBottomsheetGridBinding
import im.actor.sdk.view.adapters.GridContextMenuAdapter

class GridContextMenu(context: Context) : ContextMenu(context) {
    init {
        adapter = GridContextMenuAdapter(context)
        btmSheetDlg = BottomSheetDialog(context)
    }

    var title: String? = null

    override fun showBottomSheet(listener: AdapterView.OnItemClickListener?) {
        val binding = DialogBottomsheetGridBinding.inflate(LayoutInflater.from(context))
        btmSheetDlg.setContentView(binding.root)

        binding.apply {
            bottomSheetTitleTV.typeface = Fonts.bold()
            bottomSheetTitleTV.text = title
            // With no title the header view is gone rather than empty, so it takes no space.
            if (title != null) {
                bottomSheetTitleTV.visible()
            } else {
                bottomSheetTitleTV.gone()
            }

            bottomSheetGrid.onItemClickListener = listener
            bottomSheetGrid.adapter = adapter
        }

        btmSheetDlg.show()
    }
}
