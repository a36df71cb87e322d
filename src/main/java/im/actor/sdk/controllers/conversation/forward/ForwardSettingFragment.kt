/*
 * Shows a bottom sheet with two optional forward toggles, send as copy and remove caption, and
 * only offers a toggle when a starting value for it was given. create stores the non-null values
 * in the arguments bundle, and onCreate reads them back into nullable fields. onViewCreated hides
 * the row of a null option and presets the checkbox of a given one. Save reports both checkbox
 * states to the parent ForwardFragment and dismisses, while cancel dismisses without reporting.
 */
package im.actor.sdk.controllers.conversation.forward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import im.actor.sdk.controllers.activity.BottomSheetFragment
import im.actor.sdk.databinding.FragmentForwardSettingBinding

class ForwardSettingFragment : BottomSheetFragment<FragmentForwardSettingBinding>() {

    /**
     * Null means the option was not offered and its row stays hidden; the containsKey checks in
     * onCreate keep this, since getBoolean alone gives false for a missing key.
     */
    private var sendAsCopy: Boolean? = null
    private var removeCaption: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            if (containsKey(EXTRA_SEND_AS_COPY)){
                sendAsCopy = getBoolean(EXTRA_SEND_AS_COPY)
            }
            if (containsKey(EXTRA_REMOVE_CAPTION)){
                removeCaption = getBoolean(EXTRA_REMOVE_CAPTION)
            }
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentForwardSettingBinding {
        return FragmentForwardSettingBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.forwardSettingSendAsCopyContainerLL.visibility = if (sendAsCopy != null) View.VISIBLE else View.GONE
        binding.forwardSettingRemoveCaptionContainerLL.visibility = if (removeCaption != null) View.VISIBLE else View.GONE
        binding.forwardSettingCancelBtn.setOnClickListener { dismiss() }
        binding.forwardSettingSaveBtn.setOnClickListener { next() }
        // Tapping anywhere on a row flips its checkbox, so the whole row acts as the touch target.
        binding.forwardSettingSendAsCopyContainerLL.setOnClickListener {
            binding.forwardSettingSendAsCopyCB.toggle()
        }
        binding.forwardSettingRemoveCaptionContainerLL.setOnClickListener {
            binding.forwardSettingRemoveCaptionCB.toggle()
        }
        binding.forwardSettingSendAsCopyCB.isChecked = sendAsCopy ?: false
        binding.forwardSettingRemoveCaptionCB.isChecked = removeCaption ?: false
    }

    private fun next() {
        // The cast throws ClassCastException unless this sheet's parent fragment is a
        // ForwardFragment; a hidden row's checkbox is still reported, as false.
        val parent = this.parentFragment as ForwardFragment
        parent.onSettingChanged(
            binding.forwardSettingSendAsCopyCB.isChecked,
            binding.forwardSettingRemoveCaptionCB.isChecked
        )
        dismiss()
    }

    companion object {

        private const val EXTRA_SEND_AS_COPY = "sendAsCopy"
        private const val EXTRA_REMOVE_CAPTION = "removeCaption"

        fun create(sendAsCopy: Boolean?, removeCaption: Boolean?) = ForwardSettingFragment().apply {
            arguments = Bundle().apply {
                sendAsCopy?.let { putBoolean(EXTRA_SEND_AS_COPY, it) }
                removeCaption?.let { putBoolean(EXTRA_REMOVE_CAPTION, it) }
            }
        }
    }
}
