/*
 * An attach tab that only inflates its layout and keeps no selection. selectedSize is always zero,
 * and processSelection, clearSelection, onShow and onHide all do nothing, so this tab never
 * contributes any picked items.
 */
package im.actor.sdk.controllers.conversation.attach

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import im.actor.sdk.databinding.FragmentEmptyAttachTabBinding

class EmptyAttachTabFragment : SelectItemFragment<FragmentEmptyAttachTabBinding>() {
    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentEmptyAttachTabBinding {
        return FragmentEmptyAttachTabBinding.inflate(inflater, container, false)
    }

    override fun processSelection() {
    }

    override fun clearSelection() {
    }

    override val selectedSize: Int
        get() {
            return 0
        }

    override fun onShow() {

    }

    override fun onHide() {

    }
}
