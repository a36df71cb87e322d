package im.actor.sdk.controllers.conversation.attach

import androidx.viewbinding.ViewBinding
import im.actor.sdk.controllers.BaseViewBindingFragment

/**
 * A tab of the attach sheet. It lives in the sheet's pager, so its parent is the AttachFragment
 * that sends what the tab selects.
 */
abstract class SelectItemFragment<T : ViewBinding> : BaseViewBindingFragment<T>() {

    val attachFragment: AttachFragment get() = requireParentFragment() as AttachFragment

    abstract val selectedSize: Int

    abstract fun processSelection()

    abstract fun clearSelection()

    /**
     * The tab is shown in an open sheet.
     */
    open fun onShow() {
    }

    /**
     * The tab is left, or the sheet closed.
     */
    open fun onHide() {
    }
}
