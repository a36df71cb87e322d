/*
 * Screen for a form page's validation settings: an optional URL plus request headers. `onCreate`
 * looks up the page in the module's temporary page list, using the id from the activity intent.
 * The view shows the URL and a header list backed by `FormRequestHeadersAdapter`, and the header
 * section is hidden while the URL is empty. The next menu item validates the input, writes the URL
 * and headers onto the page, stores the page back in the temporary list and finishes the activity.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.entity.Page
import im.actor.core.modules.form.view.adapter.FormRequestHeadersAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.FragEditFormPageBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class EditPageFragment : EntityFragment<FormModule, FragEditFormPageBinding>(
    ActorSDKMessenger.messenger().formModule, true
) {

    /**
     * Assigned in `onCreate`; the view setup and `next` both read it.
     */
    private lateinit var page: Page

    init {
        setTitle(R.string.form_page_setting)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // The page id comes from the hosting activity's intent extra; a missing extra becomes an
        // empty string.
        val id = requireActivity().intent.getStringExtra("PARAM_1").orEmpty()
        if (id.isEmpty()) finishActivity()
        page = module.tempPageList.getItem(id)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragEditFormPageBinding { return FragEditFormPageBinding.inflate(inflater, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before the `setText` below, so loading the saved URL also sets the header
        // section's visibility.
        binding.formEditPageValidationUrlET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(text: Editable?) {
                if (text?.toString().isNullOrEmpty()) binding.formEditPageValidationHeadersContainerCL.gone()
                else binding.formEditPageValidationHeadersContainerCL.visible()
            }
        })
        binding.formEditPageValidationUrlET.setText(page.validationUrl)
        // The cast relies on the adapter assigned a few lines below, which is in place before any
        // click can arrive.
        binding.formEditPageValidationHeadersAddIV.setOnClickListener {
            (binding.formEditPageValidationHeadersRV.adapter as FormRequestHeadersAdapter).addItem()
        }
        binding.formEditPageValidationHeadersRV.layoutManager =
            LinearLayoutManager(binding.formEditPageValidationHeadersRV.context)
        // The adapter starts from the page's saved headers, and `next` reads its edited items
        // back.
        binding.formEditPageValidationHeadersRV.adapter =
            FormRequestHeadersAdapter(page.validationHeaders)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(im.actor.sdk.R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == im.actor.sdk.R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun next() {
        // Trimmed, so a URL of only spaces counts as empty and clears validation.
        val url = binding.formEditPageValidationUrlET.text.toString().trim()
        if (url.isNotEmpty()) {
            // OkHttp returns null unless the text is a well-formed http or https URL, so
            // "example.com" without a scheme is rejected.
            val parsedUrl = url.toHttpUrlOrNull()
            if (parsedUrl == null) {
                toast(im.actor.sdk.R.string.form_validation_error_invalid_url)
                return
            }
        }
        page.validationUrl = url
        val headers: HashMap<String, String>?
        if (url.isNotEmpty()) {
            // Rows left completely blank are ignored; half-filled rows are rejected
            val list = (binding.formEditPageValidationHeadersRV.adapter as FormRequestHeadersAdapter)
                .items.filter {
                    it.first.trim().isNotEmpty() || it.second.trim().isNotEmpty()
                }
            // Example: rows (Auth, x), (blank, blank) and (Key, blank) leave 2 in `list` but 1 in
            // `listFiltered`, so the empty-entry toast shows.
            val listFiltered = list.filter { it.first.trim().isNotEmpty() && it.second.trim().isNotEmpty() }
            if (listFiltered.size != list.size) {
                toast(im.actor.sdk.R.string.form_elm_validation_headers_empty_entry_error)
                return
            }
            // Names are compared after trimming, so "Auth" and " Auth " count as duplicates;
            // values are never compared.
            val listDistinct = listFiltered.distinctBy { it.first.trim() }
            if (listFiltered.size != listDistinct.size) {
                toast(im.actor.sdk.R.string.form_elm_validation_headers_duplicate_entry_error)
                return
            }
            // Keys and values are stored trimmed, and `HashMap` keeps no row order.
            headers = HashMap()
            listDistinct.forEach {
                headers[it.first.trim()] = it.second.trim()
            }
        } else {
            // With no URL, headers are cleared rather than kept, even if rows were entered.
            headers = null
        }
        page.validationHeaders = headers
        val pageList = module.tempPageList
        // Writes the edited page back into the module's temporary list before the screen closes.
        pageList.update(page)
        finishActivity()
    }
}
