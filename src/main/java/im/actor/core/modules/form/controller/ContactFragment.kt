/*
 * Lets the user pick contacts for a form field, with an optional upper limit. Each selected user
 * is shown in the search field as one "!" character that carries a UserSpan chip. When the field
 * is edited, users whose chip has disappeared are unselected, and the remaining text after the
 * leading "!" characters filters the list. The host sets the limit and the preselected ids before
 * the view is created, then reads the selection back with getSelectedUsers.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.google.android.material.textfield.TextInputEditText

import im.actor.core.entity.Contact
import im.actor.core.viewmodel.UserVM
import im.actor.sdk.R
import im.actor.sdk.controllers.compose.view.UserSpan
import im.actor.sdk.controllers.contacts.BaseContactFragment
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.Screen

class ContactFragment : BaseContactFragment(true, showDialogs = false, showUserMenu=false,
    showEmptyView = true) {
    /**
     * Null means no limit.
     */
    private var maxUserCount: Int? = null
    /**
     * Initial uids, applied once in onViewCreated; after that the live selection is the base
     * class's `selected`.
     */
    private var selectedUsers = emptyList<Int>()
    private var searchField: TextInputEditText? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = onCreateContactsView(R.layout.fragment_form_select_user_list,inflater,container,savedInstanceState)

    override fun onItemClicked(contact: Contact?) {
        if (isSelected(contact!!.uid)) {
            unselect(contact.uid)
        } else {
            if(maxUserCount != null) {
                // A new pick is refused with a toast once selectedCount reaches the limit;
                // unselecting is still allowed.
                if(selectedCount >= maxUserCount!!) {
                    toast(getString(R.string.form_error_user_limit_size_is_reached,
                        LayoutUtil.formatNumber(maxUserCount!!)))
                    return
                }
            }
            select(contact.uid)
        }
        updateEditText()
    }

    private fun updateEditText(){
        // One placeholder character per selected user, so span i covers exactly character i; three
        // users give "!!!" with spans at [0,1), [1,2) and [2,3).
        var str = ""
        for (i in selected.indices) {
            str = "$str!"
        }
        val text = SpannableString(str)

        for (i in 0 until selected.size) {
            val span = UserSpan(
                ActorSDKMessenger.users()[selected[i]] as UserVM, Screen.dp(200f), requireContext()
            )
            text.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (searchField != null){
            // The watcher is detached while the text is replaced, so setText does not run
            // checkForDeletions and filter on the rebuilt text; it is reattached afterwards.
            searchField!!.removeTextChangedListener(textWatcher)
            searchField!!.setText(text)
            searchField!!.setSelection(text.length)
            searchField!!.addTextChangedListener(textWatcher)
        }
        // Clears the list filter, because any typed query was replaced by the chip text.
        filter("")
    }

    /**
     * A selected uid is kept only if a UserSpan for that user is still present and covers at least
     * one character; if its span is gone or has become empty, the user is unselected.
     */
    private fun checkForDeletions(editable: Editable) {
        val spans = editable.getSpans(0, editable.length, UserSpan::class.java)
        val cSelected = selected
        for (i in cSelected.indices) {
            val id = cSelected[i]
            var fnd = false
            for (j in spans.indices) {
                val `object` = spans[j]
                val sid = `object`.user.id
                if (id != null) {
                    if (sid == id) {
                        if (editable.getSpanStart(`object`) != editable.getSpanEnd(`object`)) {
                            fnd = true
                        }
                        // Only the first span found for that user is checked.
                        break
                    }
                }
            }
            if (!fnd) {
                unselect(id!!)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
       // Until this lookup, updateEditText only resets the filter, because searchField is still
       // null.
       searchField = view.findViewById(R.id.searchField)
        for (uid in selectedUsers) {
            select(uid)
        }
        updateEditText()
    }

    fun getSearchBox(): EditText? {
        return searchField
    }

    private var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        // Deletions are synced first, then the trimmed text minus its leading '!' placeholders
        // becomes the query; "!!ann" filters by "ann".
        override fun afterTextChanged(editable: Editable?) {
            checkForDeletions(editable!!)
            var str: String = editable.toString().trim()
            while (str.length > 0 && str[0] == '!') {
                str = str.substring(1)
            }
            filter(str)
        }
    }

    override fun getEmptyView(): View? {
        return null
    }



    fun getMaxUserCount(): Int? {
        return maxUserCount
    }

    fun getSelectedUsers(): List<Int> {
        // toList returns a new list, so callers cannot change the selection held by the base
        // class.
        return selected.toList()
    }

    fun setMaxUserCount(maxUserCount: Int?) {
        this.maxUserCount = maxUserCount
    }

    fun setSelectedUsers(selectedUsers: List<Int>) {
        this.selectedUsers = selectedUsers
    }

}
