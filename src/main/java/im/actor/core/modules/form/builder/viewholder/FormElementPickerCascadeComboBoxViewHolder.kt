/*
 * Shows a form row whose value is a cascade selection stored as a bracketed list of ids. On bind
 * it parses those ids and asks a CascadeViewModel scoped to the host fragment to load the matching
 * selection. It then observes that view model's shared map and shows the entry keyed by this
 * element's tag in place of the add button. Taps on the title, add button or value send a CASCADE
 * pick request with the raw value and tag to the pick listener, while removing the value clears it
 * through the reload listener. The fragment must be assigned before a non-blank value is bound,
 * since the view model is created lazily from it.
 */
package im.actor.core.modules.form.builder.viewholder

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ReloadListener
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.sdk.util.view.OvalValueView
import im.actor.core.modules.form.view.viewmodel.CascadeViewModel
import im.actor.core.util.StringUtil
import im.actor.sdk.controllers.BaseFragment
import im.actor.sdk.databinding.FormElementCascadeComboBoxBinding
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.gone
import im.actor.sdk.util.makeTextViewShowMoreBottomSheet
import im.actor.sdk.util.visible

class FormElementPickerCascadeComboBoxViewHolder(
    private val v: View,
    private val pickListener: PickListener?,
    private val mReloadListener: ReloadListener?,
    validateListener: ValidateListener?
) : BaseViewHolder(v, validateListener) {
    private val binding: FormElementCascadeComboBoxBinding = FormElementCascadeComboBoxBinding.bind(v)

    var fragment: BaseFragment? = null
    /**
     * Created on first use from fragment, so reading it while fragment is null throws; the same
     * view model instance is returned to every holder that uses the same fragment.
     */
    val cascadeViewModel by lazy {
        ViewModelProvider(fragment!! as ViewModelStoreOwner)[CascadeViewModel::class.java]
    }
    /**
     * Kept so the observer registered by an earlier bind can be removed when this recycled row is
     * bound to another element.
     */
    private var cascadeObserver: Observer<MutableMap<String, String>>? = null

    init {
        binding.formElementTitle.typeface = Fonts.bold()
        binding.formElementErrorTV.typeface = Fonts.bold()
    }

    override fun bind(
        position: Int, formElement: BaseFormElement<*>, context: Context, isEnable: Boolean
    ) {
        super.bind(position, formElement, context, isEnable)

        // Example: value "[12, 34, -]" strips to "12, 34, -", splits on commas, drops the "-"
        // entry and removes spaces, giving ids 12 and 34; every other entry must parse as a Long,
        // and the element's ext must hold a fetchURL string.
        if (formElement.value.removeSurrounding("[", "]").isNotBlank()) {
            val selectedItems = formElement.value.removeSurrounding("[", "]").split(",")
                .filter { it.trim() != "-"}
                .map {it.replace(" ", "").toLong() }

            cascadeViewModel.getSelectedCascade(
                formElement.tag, formElement.ext["fetchURL"] as String, selectedItems
            )
        }

        binding.formElementTitle.apply {
            text = formElement.title
            isFocusableInTouchMode = false
        }

        binding.formElementAdd.isFocusableInTouchMode = false

        if (StringUtil.isNullOrEmpty(formElement.hint)) {
            binding.formElementHint.gone()
        } else {
            binding.formElementHint.apply {
                visible()
                text = formElement.hint
                makeTextViewShowMoreBottomSheet(2)
            }
        }

        // A non-blank value stays hidden until the selected cascade data arrives, then replaces
        // the add button. The observer of the element this row showed before is dropped first.
        cascadeObserver?.let { cascadeViewModel.selectedCascadeData.removeObserver(it) }
        if(formElement.value.isBlank()){
            binding.formElementValue.gone()
            binding.formElementAdd.visible()
        } else {
            //try observe for selectedCascade Data
            fragment?.viewLifecycleOwner?.let { lifecycleOwner ->
                cascadeObserver = Observer<MutableMap<String, String>> {
                    // The map is shared across elements, so each row reads only its own tag; a
                    // missing entry shows empty text.
                    binding.formElementValue.setText(it?.get(formElement.tag) ?: "")
                    binding.formElementValue.visible()
                    binding.formElementAdd.gone()
                }.also { cascadeViewModel.selectedCascadeData.observe(lifecycleOwner, it) }
            }
        }

        binding.formElementValue.isEnabled = isEnable

        binding.formElementTitle.setOnClickListener { selectCascade(formElement) }
        binding.formElementAdd.setOnClickListener { selectCascade(formElement) }

        // Tapping the value reopens the picker; its remove button asks the reload listener to
        // clear the stored value and does nothing when the value is already empty.
        binding.formElementValue.setCallBack(object : OvalValueView.EventCallBack{
            override fun onContentClick() {
                selectCascade(formElement)
            }

            override fun onRemoveClick() {
                if(formElement.value != "") {
                    mReloadListener?.updateValue(formElement.tag, "")
                }
            }
        })

        // The error line is shown only when the message is non-blank, and hidden again on
        // rebinding when it is blank.
        binding.formElementErrorTV.apply {
            text = formElement.errorMsg
            visibility = if (formElement.errorMsg.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Sends the raw stored value as record together with the tag; with no pick listener the tap
     * does nothing.
     */
    private fun selectCascade(formElement: BaseFormElement<*>){
        val data = Bundle()
        data.putString("record", formElement.value)
        data.putString("tag", formElement.tag)
        pickListener?.pick(PickType.CASCADE, formElement.tag,data)
    }
}
