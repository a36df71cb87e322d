/*
 * Shows or hides the add-list controls. They appear only when canAddList is true and the member is
 * not a guest, and null counts as false. Otherwise, the add-list text is hidden, the stream label
 * is centered and any open create-list view is dismissed.
 */
package im.actor.core.modules.project.controller

import android.view.Gravity
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

internal class ResumeVisibilityCoroutine(
    val canAddList: Boolean?,
    val fragment: HomeFragment
) {
    suspend fun run() {
        if (canAddList == true && !fragment.groupVM.isGuest.get()) {
            fragment.binding.projectStreamTV.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            fragment.binding.projectAddListTV.visible()
            // The add-item button is shown only when the fragment allows it, and this branch never
            // hides it.
            if (fragment.fabBeCanShown) {
                fragment.binding.projectAddItemFAB.show()
            }
        } else {
            fragment.binding.projectAddListTV.gone()
            fragment.binding.projectStreamTV.gravity = Gravity.CENTER
            fragment.dismissCreateListView()
        }
    }
}
