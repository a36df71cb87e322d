/*
 * Bottom sheet that lets the user pick contacts for one form element and hands the choice back to
 * the parent fragment. Its arguments carry the element tag, the current selection as a bracketed
 * id list and an optional maximum count. It passes the selection and limit to an embedded
 * `ContactFragment`. On done, it checks the limit and posts the selection as a fragment result
 * keyed by the element tag.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.actor.sdk.R
import im.actor.sdk.databinding.FragmentFormUserSelectorBinding
import im.actor.sdk.util.KeyboardHelper
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.view.FullBottomSheetFragment

class FormUserSelectorFragment : FullBottomSheetFragment<FragmentFormUserSelectorBinding>() {
    private lateinit var contactFragment: ContactFragment
    private var maxUserCount: Int? = null
    private lateinit var selectedUsers: List<Int>
    private lateinit var elementTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an element tag there is no result key, so the sheet dismisses itself at once.
        elementTag = requireArguments().getString("ELEMENT_TAG", "")
        if (elementTag.isEmpty()) {
            dismiss()
        }

        val selectedUsersId = requireArguments().getString("SELECTED_USERS_ID", "")
        // Parses text such as "[3, 7]" into [3, 7]. A blank or "[]" value gives an empty list, and
        // a non-integer entry makes `toInt` throw.
        selectedUsers = selectedUsersId.removeSurrounding("[", "]").run {
            if (this.isEmpty()) emptyList()
            else this.split(",").map { it.trim().toInt() }
        }

        // `containsKey` separates "no limit" (null) from an explicit limit of 0.
        maxUserCount = if (requireArguments().containsKey("MAX_USER_COUNT")) {
            requireArguments().getInt("MAX_USER_COUNT")
        } else null
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentFormUserSelectorBinding {
        return FragmentFormUserSelectorBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            formUserSelectorDoneIV.setOnClickListener { next() }
            formUserSelectorCancelIV.setOnClickListener { dismiss() }

            contactFragment = ContactFragment().apply {
                setSelectedUsers(selectedUsers)
                setMaxUserCount(maxUserCount)
            }

            childFragmentManager.beginTransaction()
                .replace(R.id.formUserSelectorContactContainer, contactFragment)
                .commit()
        }
    }

    private fun next() {
        // Reads the final selection from the child fragment, which owns the checkbox state while
        // the sheet is open.
        selectedUsers = contactFragment.getSelectedUsers().toList()

        maxUserCount?.let { maxCount ->
            if (selectedUsers.size > maxCount) {
                toast(getString(R.string.form_error_user_limit_size_is_reached, LayoutUtil.formatNumber(maxCount)))
                return
            }
        }

        with(parentFragmentManager) {
            val result = Bundle().apply {
                // `List.toString` writes "[3, 7]", the same format `onCreate` parses, so a result
                // can be passed back in as the next selection. An empty selection is sent as "".
                putString("SELECTED_USERS_ID", if (selectedUsers.isEmpty()) "" else selectedUsers.toString())
            }

            setFragmentResult(elementTag, result)
        }

        dismiss()
    }

    override fun dismiss() {
        // `dismiss` can run from `onCreate` before the child exists, hence the guard before hiding
        // the keyboard.
        if (::contactFragment.isInitialized) {
            KeyboardHelper.setImeVisibility(contactFragment.getSearchBox() as View, false)
        }

        super.dismiss()
    }
}
