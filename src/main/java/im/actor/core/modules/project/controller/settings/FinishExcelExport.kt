/*
 * Closes out an Excel export: it completes and dismisses the progress dialog, reveals the Excel
 * path container, and shows a done toast.
 */
package im.actor.core.modules.project.controller.settings

import android.view.View

import im.actor.sdk.R
import im.actor.sdk.util.ProgressDialog

import kotlinx.coroutines.CoroutineScope

internal suspend fun finishExcelExport(
    view: CoroutineScope,
    it: ProgressDialog,
    fragment: ProjectExportPickerFragment
) {
    // complete runs before dismiss, so the dialog is finished before it is closed.
    it.complete()
    it.dismiss()
    fragment.binding.projectExportPickerPathExcelContainerLL.visibility = View.VISIBLE
    fragment.toast(R.string.done)
}
