package im.actor.sdk.util

import com.google.android.material.bottomsheet.BottomSheetDialog
import im.actor.sdk.view.adapters.ContextMenuItem

/**
 * A bottom-sheet menu whose items stand in rows (ContextMenuMultiAdapter).
 */
class ContextMenuMulti {

    fun interface OnItemSelectedListener {
        fun onSelected(dialog: BottomSheetDialog, item: ContextMenuItem, groupPosition: Int)
    }
}
