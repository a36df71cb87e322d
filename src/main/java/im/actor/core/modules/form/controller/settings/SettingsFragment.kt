/*
 * Edits a form's settings and saves them through the form module. In onViewCreated the settings
 * object is loaded once, and each checkbox is bound to one of its fields, so every toggle writes
 * straight into that shared object. The read and write timeline boxes are linked so that write
 * access is never stored without read access. The "next" menu action calls next(), which checks
 * the validation URL and header rows. Only if every check passes does it save and close the
 * activity.
 */
package im.actor.core.modules.form.controller.settings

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
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.view.adapter.FormRequestHeadersAdapter
import im.actor.sdk.R
import im.actor.sdk.databinding.FormSettingsFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SettingsFragment : EntityFragment<FormModule, FormSettingsFragmentBinding>(messenger().formModule, true) {


    lateinit var settings: FormSettings

    init {
        setTitle(R.string.form_settings)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FormSettingsFragmentBinding.inflate(inflater, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit field is assigned here, so any use of settings before onViewCreated throws.
        settings = module.getSettings(peer)

        // Each box's state is set before its listener is attached, so loading the stored value
        // does not fire the listener.
        binding.formSettingDisabledCB.isChecked = settings.disabled
        binding.formSettingDisabledCB.setOnCheckedChangeListener { buttonView, isChecked ->
            settings.disabled = isChecked
        }

        binding.formDisabledContainerCL.setOnClickListener {
            binding.formSettingDisabledCB.toggle()
        }

        binding.formEditableByUsersCB.isChecked = settings.editable_by_users
        binding.formEditableByUsersCB.setOnCheckedChangeListener { buttonView, isChecked ->
            settings.editable_by_users = isChecked
        }

        binding.formDeletableByUsersCB.isChecked = settings.deletable_by_users
        binding.formDeletableByUsersCB.setOnCheckedChangeListener { buttonView, isChecked ->
            settings.deletable_by_users = isChecked
        }

        binding.formCanReadSelfEntryChat.isChecked = settings.can_read_timeline
        binding.formCanReadSelfEntryChat.setOnCheckedChangeListener { buttonView, isChecked ->
            settings.can_read_timeline = isChecked
            // Unchecking read also unchecks write, whose own listener then stores
            // can_write_timeline = false. This keeps write off whenever read is off.
            if (isChecked.not()) {
                binding.formCanWriteSelfEntryChat.isChecked = false
            }
        }

        binding.formCanWriteSelfEntryChat.isChecked = settings.can_write_timeline
        binding.formCanWriteSelfEntryChat.setOnCheckedChangeListener { buttonView, isChecked ->
            settings.can_write_timeline = isChecked
            // Checking write turns read on, and the read listener stores true. The two listeners
            // do not loop, because each one reacts only to the opposite direction.
            if (isChecked) {
                binding.formCanReadSelfEntryChat.isChecked = true
            }
        }

        // The watcher is attached before setText, so the stored URL also decides whether the
        // headers section starts shown. An empty URL hides it.
        binding.formValidationUrlET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                if (text.isNullOrEmpty()) {
                    binding.formValidationHeadersContainerCL.gone()
                } else {
                    binding.formValidationHeadersContainerCL.visible()
                }
            }

        })

        binding.formValidationUrlET.setText(settings.validation_url)

        binding.formValidationHeadersAddIV.setOnClickListener {
            val adapter = binding.formValidationHeadersRV.adapter as FormRequestHeadersAdapter
            adapter.addItem()
        }
        // The adapter starts from the stored headers, which may be null when none were saved.
        binding.formValidationHeadersRV.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = FormRequestHeadersAdapter(settings.validation_headers)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.next) {
            next()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each failed check shows a toast and returns without saving. The URL field may already have
     * been assigned at that point, but the module is not called.
     */
    private fun next() {

        val url = binding.formValidationUrlET.text.toString().trim()

        if (url.isNotEmpty()){
            // check url
            val parse = url.toHttpUrlOrNull()
            val urlParsed = parse != null
            if (urlParsed.not()) {
                toast(R.string.form_validation_error_invalid_url)
                return
            }
        }
        settings.validation_url = url

        // Headers are kept only when a URL is set. An empty URL stores null and drops any headers
        // saved earlier.
        val headers: HashMap<String, String>? = if (url.isNotEmpty()) {
            val adapter = binding.formValidationHeadersRV.adapter as FormRequestHeadersAdapter
            // Rows whose key and value are both blank are silently ignored.
            val requestHeaders = adapter.items.filter { (k, v) ->
                k.trim().isNotEmpty() || v.trim().isNotEmpty()
            }

            val filteredHeaders = requestHeaders.filter { (k, v) ->
                k.trim().isNotEmpty() && v.trim().isNotEmpty()
            }

            // A row with only a key or only a value is rejected. For rows ("A","1"), ("",""),
            // ("B",""), requestHeaders has 2 entries but filteredHeaders has 1, so the toast is
            // shown.
            if (filteredHeaders.size != requestHeaders.size){
                toast(R.string.form_elm_validation_headers_empty_entry_error)
                return
            }

            // duplicated keys check
            val duplicatedKeysFilter = HashSet<String>()

            // HashSet.add returns false for a trimmed key it has already seen, so repeated keys
            // fall out of the list. Keys "X" and " X " give 2 against 1 and are reported as
            // duplicates. The check is case-sensitive.
            val duplicatedKeys =
                filteredHeaders.filter { duplicatedKeysFilter.add(it.first.trim()) }
            if (filteredHeaders.size != duplicatedKeys.size) {
                toast(R.string.form_elm_validation_headers_duplicate_entry_error)
                return
            }

            // Keys and values are stored trimmed, so surrounding spaces typed in the rows never
            // reach the saved map.
            val headers = HashMap<String, String>()
            duplicatedKeys.forEach {
                val k = it.first.trim()
                val v = it.second.trim()
                headers[k] = v
            }

            headers
        }else {
            null
        }

        settings.validation_headers = headers

        // The activity closes only once the module's save call completes.
        execute(module.setSettings(peer, settings)).then {
            finishActivity()
        }
    }
}
