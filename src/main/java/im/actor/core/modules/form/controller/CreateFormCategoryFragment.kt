/*
 * Bottom sheet for entering a form category title, used both to create a category and to edit one.
 * The companion factory stores the callbacks and an optional previous title before the sheet is
 * shown. `init` reads those values once the view exists, so the setters must run before
 * `onViewCreated` to affect the UI. Next passes the typed text to the callback and dismisses,
 * while delete asks for confirmation first.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentCreateFormCategoryBinding
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.view.FullBottomSheetFragment

class CreateFormCategoryFragment: FullBottomSheetFragment<FragmentCreateFormCategoryBinding>() {

    /**
     * Receives the title exactly as typed, untrimmed; if null, next only dismisses the sheet.
     */
    private var onNextClick: ((title: String) -> Unit)? = null
    /**
     * Set only through `setDefaultTitle`, so `create` drops it whenever `previousTitle` is null.
     */
    private var onDeleteClick: (() -> Unit)? = null
    /**
     * A non-null value marks edit mode: `init` prefills the title field and makes the delete
     * button visible.
     */
    private var defaultTitle: String? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentCreateFormCategoryBinding {
        return FragmentCreateFormCategoryBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        binding.cancelBtn.setOnClickListener {
            dismiss()
        }
        binding.nextBtn.setOnClickListener {
            next()
        }
        defaultTitle?.let { title ->
            binding.titleET.setText(title)
            binding.deleteBtn.visibility = View.VISIBLE
        }
        binding.deleteBtn.setOnClickListener {
            delete()
        }
    }

    private fun next() {
        // Empty input is passed on unchanged; the callback decides what an empty title means.
        onNextClick?.invoke(binding.titleET.text.toString())
        dismiss()
    }

    private fun delete() {
        // Deletion needs a confirmation; the negative button just closes the dialog without a
        // listener.
        MaterialAlertDialogBuilder(
            requireActivity()
        )
            .setMessage(getString(R.string.form_alert_delete_category))
            .setNegativeButton(R.string.dialog_cancel, null)
            .setPositiveButton(R.string.dialog_delete) { _, _ ->
                if(GlobalUtils.isConnecting()) {
                    // While connecting, the delete is refused with a toast and the sheet stays
                    // open, so the user can try again.
                    toast(R.string.error_connection)
                    return@setPositiveButton
                }
                onDeleteClick?.invoke()
                dismiss()
            }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the caller's lambdas means the destroyed fragment no longer references objects
        // captured by them.
        onNextClick = null
        onDeleteClick = null
        defaultTitle = null
    }

    fun setDefaultTitle(title: String, onDeleteClick: (() -> Unit)?) {
        this.defaultTitle = title
        this.onDeleteClick = onDeleteClick
    }

    fun setOnNextClick(onNext: (title: String) -> Unit) {
        this.onNextClick =  onNext
    }

    companion object {
        /**
         * Example: `create(onNext, "Sales")` opens in edit mode with "Sales" prefilled, while
         * `create(onNext, null, onDelete)` opens blank and the delete callback is discarded.
         */
        fun create(onNext: (title: String) -> Unit, previousTitle: String? = null, onDeleteClick: (() -> Unit)? = null): CreateFormCategoryFragment {
            val fragment = CreateFormCategoryFragment()
            fragment.setOnNextClick(onNext)
            if(previousTitle != null) {
                fragment.setDefaultTitle(previousTitle, onDeleteClick)
            }
            return fragment
        }
    }

}
