/*
 * Fills in, edits or resumes a draft of a multi-page form entry for a group peer, then validates
 * and sends it. onCreate reads the entry id, the draft id and optional prefilled values from the
 * activity intent. onResume builds the element list from the group's schema merged with stored
 * data, puts it into module.tempBaseFormElementList and sets a FormPagerAdapter over the pages.
 * The Next and Finish buttons run FormBuilder checks on that shared list, then an optional remote
 * validation. submit then uploads local document files through processAttachments, which rewrites
 * element values to file ids before the entry is sent or updated.
 */
package im.actor.core.modules.form.controller

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import im.actor.core.AndroidMessenger
import im.actor.core.api.ApiMapValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.api.ApiStringValue
import im.actor.core.entity.content.system.FormContent
import im.actor.core.modules.common.controller.EntityFragment
import im.actor.core.modules.file.entity.SendFileResult
import im.actor.core.modules.form.FormModule
import im.actor.core.modules.form.builder.FormBuilder
import im.actor.core.modules.form.builder.adapter.FormPagerAdapter
import im.actor.core.modules.form.builder.model.BaseElementDocument
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementTable
import im.actor.core.modules.form.entity.Page
import im.actor.core.modules.form.storage.DraftModel
import im.actor.core.modules.form.storage.EntryModel
import im.actor.core.modules.form.util.FilesUtil
import im.actor.core.modules.form.util.Formatter
import im.actor.core.modules.form.view.FormErrorDialog
import im.actor.core.util.RandomUtils
import im.actor.core.viewmodel.UploadFileCallback
import im.actor.runtime.Runtime
import im.actor.runtime.json.JSONArray
import im.actor.runtime.json.JSONException
import im.actor.runtime.promise.Promise
import im.actor.sdk.R
import im.actor.sdk.controllers.tools.JoinLinkUtil
import im.actor.sdk.databinding.EntryPagesEditorFragmentBinding
import im.actor.sdk.util.ActorSDKMessenger.messenger
import im.actor.sdk.util.Fonts
import im.actor.sdk.util.GlobalUtils
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.ProgressDialog
import im.actor.sdk.util.brand.Brand
import im.actor.sdk.util.gone
import im.actor.sdk.util.invisible
import im.actor.sdk.util.showSafe
import im.actor.sdk.util.visible

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * When root is false, a successful new submission also sets RESULT_OK on the activity before it
 * finishes. A root fragment only finishes.
 */
class EntryPagesEditorFragment(val root: Boolean = true) : EntityFragment<FormModule, EntryPagesEditorFragmentBinding?>(messenger().formModule, root) {

    /**
     * Read from PARAM_1. Any non-zero value puts the fragment in edit mode, and zero means a new
     * entry.
     */
    var entryId: Long = 0
    /**
     * Read from PARAM_2. The value -1 means no draft is being resumed. The id is also passed to
     * setItems on the shared element list.
     */
    var initialDraftId : Int = -1
    private var isEdit = false
    private var isDraft = false
    /**
     * When set, its data seeds the form in edit mode. Otherwise onResume launches loadEntryModel.
     * submit uses its randomId as the parent id for uploads and as the id of the entry to update.
     */
    var model: EntryModel? = null
    var draftModel: DraftModel? = null
    /**
     * Schema the form was last built from. onResume compares it with the module's current schema
     * so repeated group updates do not rebuild the form.
     */
    private var currentSchema: String? = null
    /**
     * After initFormData runs, this holds at least one page.
     */
    private var pages: ArrayList<Page> = ArrayList()
    private var pagerAdapter: FormPagerAdapter? = null
    /**
     * Compared in submit with the exported fields string. If they are equal, the edit counts as
     * unchanged and no update request is sent.
     */
    var oldContentField = "[]"
    /**
     * Pairs of element code and value taken from the formvalues query parameter. It is null when
     * the parameter is absent or cannot be parsed.
     */
    private var initialValues: ArrayList<Pair<String, String?>>? = null
    /**
     * Nullable on purpose. The first evaluation never equals null, so the visibility is always
     * applied once, and later only real changes toggle it.
     */
    private var isDisabled: Boolean? = null
    /**
     * Set once the form-level validation_url request has started. This keeps it from firing again
     * each time page 0 is selected.
     */
    private var isInitialValidationExecuted = false

    init {
        // The flag stays off from construction until onCreate switches it on.
        setUnbindOnPause(false)
    }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        setUnbindOnPause(true)
        entryId = requireActivity().intent.getLongExtra("PARAM_1", 0)
        initialDraftId = requireActivity().intent.getIntExtra("PARAM_2", -1)
        // Both flags can be true at once. Edit takes precedence for the title and for loading data
        // in onResume.
        isDraft = initialDraftId != -1
        isEdit = entryId != 0L
        val extraParams = activity?.intent?.getStringExtra("extra_params")
        val map = JoinLinkUtil.parseQueryString(extraParams)
        // If formvalues appears several times, only the last value is used. An empty value leaves
        // initialValues null.
        map?.get("formvalues")?.last()?.let {
            if (it.isNotEmpty()) {
                readInitialValues(it)
            }
        }

        // Cleared so elements left in the module's shared list from an earlier form do not carry
        // over before the new one is built.
        module.tempBaseFormElementList.removeAll()

        when {
            isEdit -> setTitle(R.string.form_entry_edit)
            isDraft -> setTitle(R.string.form_draft_edit)
            else -> setTitle(R.string.form_new_send)
        }
    }

    /**
     * Parses a JSON object with Gson into ordered code/value pairs. For example,
     * {"city":"Paris","age":30} gives ("city","Paris") and ("age","30"). A value that is not a
     * JSON primitive makes asString throw, and the whole set is dropped.
     */
    private fun readInitialValues(initialValuesString: String) {
        try {
            val jsonObject = com.google.gson.JsonParser
                    .parseString(initialValuesString).asJsonObject
            initialValues = arrayListOf()
            jsonObject.entrySet().forEach {
                initialValues!!.add(Pair(it.key, it.value?.asString))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any parse failure, no prefilled values apply and every element falls back to its
            // defaultValue.
            initialValues = null
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds the form only when the schema differs from the one last used. The first call
        // always builds because currentSchema starts as null.
        bind(groupVM.ext) { group ->
            if (currentSchema != null && currentSchema == module.getSchema(peer)) {
                return@bind
            }

            currentSchema = module.getSchema(peer)
            module.tempBaseFormElementList.removeAll()

            // For an edit or a draft, a model that is already loaded is used directly. Otherwise
            // the loader is launched on the main dispatcher. A new form has no stored data and is
            // filled from the prefilled values or the defaults.
            if (isEdit) {
                model?.let {
                    initFormData(it.data)
                } ?: run {
                    lifecycleScope.launch(Dispatchers.Main) {
                        loadEntryModel()
                    }
                }
            } else if (isDraft) {
                draftModel?.let {
                    initFormData(it.data)
                } ?: run {
                    lifecycleScope.launch(Dispatchers.Main) {
                        loadDraftModel()
                    }
                }
            } else {
                initFormData(null, true)
            }
        }

        // Chooses between the empty screen and the form content. With no schema the empty screen
        // shows. Otherwise the form is hidden only for a user who cannot edit admins, when the
        // settings mark it disabled and it is not a draft, so drafts stay editable.
        bind(groupVM.ext, groupVM.isCanEditAdmins) { group, canEditAdmins ->
            if (!module.hasSchema(peer)) {
                binding!!.entryPagesEditorEmptyScreenLL.visible()
                binding!!.entryPagesEditorContentLL.gone()
            } else {
                binding!!.entryPagesEditorEmptyTextTV.text = getString(R.string.form_is_disabled)
                val disable = !canEditAdmins &&
                        (module.getSettings(peer).disabled && !isDraft)

                if (isDisabled != disable) {
                    isDisabled = disable
                    if (disable) {
                        binding!!.entryPagesEditorEmptyScreenLL.visible()
                        binding!!.entryPagesEditorContentLL.gone()
                    } else {
                        binding!!.entryPagesEditorEmptyScreenLL.gone()
                        binding!!.entryPagesEditorContentLL.visible()
                    }
                }
            }
        }
    }

    /**
     * Merges the stored data into the current schema, turns the result into elements and, for new
     * forms, sets each value. It then stores the elements in the shared list and replaces the
     * pager adapter with one built over the module's pages.
     */
    internal fun initFormData(data: String?, fillWithDefault: Boolean = false) {

        val mergedData = Formatter.mergeJson(currentSchema, data)
        val elements = FormBuilder.extractElementFromJson(mergedData)

        if (fillWithDefault) {
            elements.forEach {
                // An element with a non-empty code takes the matching prefilled value. A matching
                // pair whose value is null gives an empty string, and a missing pair gives
                // defaultValue. For example, with ("city", null) present, the element coded city
                // gets "".
                val default = it.code.let { code ->
                    if (code.isNotEmpty()) {
                        initialValues?.firstOrNull {
                            it.first == code
                        }?.let {
                            it.second ?: ""
                        } ?: it.defaultValue
                    } else {
                        it.defaultValue
                    }
                }
                it.value = default
            }
        }

        // Every later step reads this shared list: the page fragments, the checks,
        // processAttachments and submit.
        module.tempBaseFormElementList.setItems(peer, entryId, initialDraftId, elements)

        val pagesJsonString = module.getPages(peer)
        val tempPages = FormBuilder.extractPagesFromJson(pagesJsonString)
        pages = ArrayList(tempPages)
        // With no page definitions, one untagged page is added. A blank tag makes the Next
        // button's page filter keep every element.
        if (pages.isEmpty()) pages.add(Page("", null, null))
        pagerAdapter = FormPagerAdapter(this@EntryPagesEditorFragment, pages)
        binding!!.entryPagesEditorVP.adapter = pagerAdapter
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): EntryPagesEditorFragmentBinding {
        return EntryPagesEditorFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding!!

        binding.entryPagesEditorEmptyImageIV.setImageDrawable(
                ContextCompat.getDrawable(
                        requireContext(),
                        if (Brand.isOfficial) {
                            R.drawable.official_empty_form
                        } else {
                            R.drawable.ic_logo_form
                        }
                )
        )

        // Swiping is off, so pages change only through the buttons, and the Next button validates
        // first.
        binding.entryPagesEditorVP.isUserInputEnabled = false
        binding.entryPagesEditorVP.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val pageCount = pages.size

                // For example, position 1 of 3 pages shows "2/3".
                binding.entryPagesEditorPageNumberTV.text = LayoutUtil.formatNumber(position + 1) + "/" + LayoutUtil.formatNumber(pageCount)

                // With a single page only Finish shows. On the first page Previous is made
                // invisible rather than gone, so it keeps its space. The last page shows Finish
                // and Previous, and middle pages show Next and Previous.
                pageCount.let { count ->
                    if (count == 1) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            binding.entryPagesEditorNextPageBT.gone()
                            binding.entryPagesEditorFinishBT.visible()
                            binding.entryPagesEditorPreviousPageBT.gone()
                        }
                    } else when {
                        position == 0 -> {
                            binding.entryPagesEditorNextPageBT.visible()
                            binding.entryPagesEditorFinishBT.gone()
                            binding.entryPagesEditorPreviousPageBT.invisible()
                        }
                        position == count - 1 -> {
                            binding.entryPagesEditorNextPageBT.gone()
                            binding.entryPagesEditorFinishBT.visible()
                            binding.entryPagesEditorPreviousPageBT.visible()
                        }
                        else -> {
                            binding.entryPagesEditorNextPageBT.visible()
                            binding.entryPagesEditorFinishBT.gone()
                            binding.entryPagesEditorPreviousPageBT.visible()
                        }
                    }
                }

                // The form-level validation runs once, on the first selection of page 0, and only
                // if settings give a validation_url. If no form builder exists yet, an error toast
                // shows and the flag stays false, so it is tried again on the next selection of
                // page 0.
                val settings = module.getSettings(peer)
                position.let {
                    if (
                            it == 0 && !isInitialValidationExecuted
                            && settings.validation_url.isNotEmpty()
                    ) {
                        val promise = pagerAdapter!!.currentFormBuilder?.let { formBuilder ->
                            isInitialValidationExecuted = true

                            module.sendValidationRequest(
                                    requireContext(),
                                    settings.validation_url,
                                    settings.validation_headers,
                                    formBuilder,
                                    null,
                                    isAdminAndIsEdit()
                            ).failure {
                                // A failure whose message is "HAS_NOT_VALID" keeps the user on the
                                // form. Any other failure closes the activity, posted to the main
                                // thread.
                                if (it.message != "HAS_NOT_VALID") {
                                    Runtime.postToMainThread {
                                        finishActivity()
                                    }
                                }
                            }
                        }

                        if (promise == null) {
                            toast(R.string.error)
                        }
                    }
                }
            }
        })

        binding.entryPagesEditorNextPageBT.typeface = Fonts.bold()
        binding.entryPagesEditorPreviousPageBT.typeface = Fonts.bold()
        binding.entryPagesEditorFinishBT.typeface = Fonts.bold()

        if (isEdit) {
            binding.entryPagesEditorFinishBT.text = getString(R.string.form_update)
        } else {
            binding.entryPagesEditorFinishBT.text = getString(R.string.form_submit)
        }

        // The Next button checks only the elements of the current page before moving forward.
        binding.entryPagesEditorNextPageBT.setOnClickListener {

            val elements = module.tempBaseFormElementList.items

            val currentPage = pagerAdapter!!.pages[binding.entryPagesEditorVP.currentItem]

            // When the page tag is blank every element counts. Otherwise only elements whose
            // pageTag matches the page tag are kept.
            val filteredForPageElements = ArrayList(elements.filter {
                currentPage.tag.isNullOrBlank().or(it.pageTag == currentPage.tag)
            })

            // Clears earlier error messages on this page's elements, so fields the user has fixed
            // lose stale errors before the re-check marks only the current failures.
            pagerAdapter!!.currentFormBuilder?.let { fb ->
                val retError = filteredForPageElements.filter { !it.errorMsg.isNullOrBlank() }
                retError.forEach {
                    fb.setErrorMsg(it, null)
                }
            }

            // Each of the six FormBuilder checks is limited to the current page tag. It also gets
            // the admin-edit flag, which the checks may use to relax rules.
            val emptyRequiredElements: List<BaseFormElement<*>> = FormBuilder.getEmptyRequiredElements(elements, currentPage.tag, isAdminAndIsEdit())
            val notValidElements: List<BaseFormElement<*>> = FormBuilder.getNotValidElements(elements, currentPage.tag, isAdminAndIsEdit())
            val notEmptyDocumentElementsWithAllowedTypeLimit: List<BaseFormElement<*>> = FormBuilder.getNotEmptyDocumentElementsWithAllowedTypeLimit(elements, currentPage.tag, isAdminAndIsEdit())
            val notEmptyDocumentElementsWithInvalidSize: List<BaseFormElement<*>> = FormBuilder.getNotEmptyDocumentElementsWithInvalidSize(elements, currentPage.tag, isAdminAndIsEdit())
            val notEmptyVideoElementsWithInvalidDuration: List<BaseFormElement<*>> = FormBuilder.getNotEmptyVideoElementsWithInvalidDuration(elements, currentPage.tag, isAdminAndIsEdit())
            val notEmptyDocumentElementsWithInvalidCount: List<BaseFormElement<*>> = FormBuilder.getNotEmptyDocumentElementsWithInvalidCount(elements, currentPage.tag, isAdminAndIsEdit())

            // Any failing check shows the summary dialog and marks the fields, and the pager stays
            // on the page.
            if (!emptyRequiredElements.isEmpty() ||
                    !notValidElements.isEmpty() ||
                    !notEmptyDocumentElementsWithAllowedTypeLimit.isEmpty() ||
                    !notEmptyDocumentElementsWithInvalidSize.isEmpty() ||
                    !notEmptyVideoElementsWithInvalidDuration.isEmpty() ||
                    notEmptyDocumentElementsWithInvalidCount.isNotEmpty()
            ) {
                FormErrorDialog.show(
                        requireContext(),
                        emptyRequiredElements,
                        notValidElements,
                        notEmptyDocumentElementsWithAllowedTypeLimit,
                        notEmptyDocumentElementsWithInvalidSize,
                        notEmptyVideoElementsWithInvalidDuration,
                        notEmptyDocumentElementsWithInvalidCount
                )

                pagerAdapter!!.currentFormBuilder?.setErrorMsg(
                        emptyRequiredElements,
                        notValidElements,
                        notEmptyDocumentElementsWithAllowedTypeLimit,
                        notEmptyDocumentElementsWithInvalidSize,
                        notEmptyVideoElementsWithInvalidDuration,
                        notEmptyDocumentElementsWithInvalidCount
                )

                return@setOnClickListener
            }

            // Inside run, validationUrl, validationHeaders and tag refer to the current Page.
            currentPage.run {
                // With a non-empty page validation URL, the pager advances only when the request
                // succeeds. With no URL, or no form builder, promise is null and the pager
                // advances at once.
                val promise = pagerAdapter!!.currentFormBuilder?.let { formBuilder ->
                    validationUrl?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        module.sendValidationRequest(
                                requireContext(),
                                it,
                                validationHeaders,
                                formBuilder,
                                tag,
                                isAdminAndIsEdit(),
                                R.string.dialog_cancel
                        ).then {
                            // The advance is launched on the main dispatcher in the fragment's
                            // lifecycle scope, so it does not outlive the fragment.
                            lifecycleScope.launch(Dispatchers.Main) {
                                binding.entryPagesEditorVP.currentItem = binding.entryPagesEditorVP.currentItem + 1
                            }
                        }
                    }
                }

                if (promise == null) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        binding.entryPagesEditorVP.currentItem = binding.entryPagesEditorVP.currentItem + 1
                    }
                }
            }
        }
        // Going back runs no validation. Previous is invisible on page 0.
        binding.entryPagesEditorPreviousPageBT.setOnClickListener {
            binding.entryPagesEditorVP.setCurrentItem(binding.entryPagesEditorVP.currentItem - 1)
        }

        // Guards in order: a disabled form blocks users who cannot edit admins, even for drafts;
        // an edit is refused while the connection is still being set up; guests are refused.
        binding.entryPagesEditorFinishBT.setOnClickListener {
            if (!groupVM.isCanEditAdmins.get()) {
                if (module.getSettings(peer).disabled) {
                    toast(R.string.form_is_disabled)
                    return@setOnClickListener
                }
            }

            if (isEdit && GlobalUtils.isConnecting()) {
                toast(R.string.error_connection)
                return@setOnClickListener
            } else if (groupVM.isGuest.get()) {
                toast(R.string.not_access)
                return@setOnClickListener
            }

            val elements = module.tempBaseFormElementList.items

            val isAdminAndEdit = isAdminAndIsEdit()

            // A null page tag runs every check across all pages, not only the current one.
            val emptyRequiredElements: List<BaseFormElement<*>> = FormBuilder.getEmptyRequiredElements(elements, null, isAdminAndEdit)
            val notValidElements: List<BaseFormElement<*>> = FormBuilder.getNotValidElements(elements, null, isAdminAndIsEdit())
            val notEmptyDocumentElementsWithAllowedTypeLimit: List<BaseFormElement<*>> = FormBuilder.getNotEmptyDocumentElementsWithAllowedTypeLimit(elements, null, isAdminAndIsEdit())
            val notEmptyDocumentElementsWithInvalidSize: List<BaseFormElement<*>> = FormBuilder.getNotEmptyDocumentElementsWithInvalidSize(elements, null, isAdminAndIsEdit())
            val notEmptyVideoElementsWithInvalidDuration: List<BaseFormElement<*>> = FormBuilder.getNotEmptyVideoElementsWithInvalidDuration(elements, null, isAdminAndIsEdit())
            val notEmptyDocumentElementsWithInvalidCount: List<BaseFormElement<*>> = FormBuilder.getNotEmptyDocumentElementsWithInvalidCount(elements, null, isAdminAndIsEdit())

            if (!emptyRequiredElements.isEmpty() ||
                    !notValidElements.isEmpty() ||
                    !notEmptyDocumentElementsWithAllowedTypeLimit.isEmpty() ||
                    !notEmptyDocumentElementsWithInvalidSize.isEmpty() ||
                    !notEmptyVideoElementsWithInvalidDuration.isEmpty() ||
                    notEmptyDocumentElementsWithInvalidCount.isNotEmpty()
            ) {
                FormErrorDialog.show(
                        requireContext(),
                        emptyRequiredElements,
                        notValidElements,
                        notEmptyDocumentElementsWithAllowedTypeLimit,
                        notEmptyDocumentElementsWithInvalidSize,
                        notEmptyVideoElementsWithInvalidDuration,
                        notEmptyDocumentElementsWithInvalidCount
                )

                pagerAdapter!!.currentFormBuilder?.setErrorMsg(
                        emptyRequiredElements,
                        notValidElements,
                        notEmptyDocumentElementsWithAllowedTypeLimit,
                        notEmptyDocumentElementsWithInvalidSize,
                        notEmptyVideoElementsWithInvalidDuration,
                        notEmptyDocumentElementsWithInvalidCount
                )

                return@setOnClickListener
            }

            // The remote check uses the current page's validation URL and headers, which belong to
            // the last page when Finish shows on several pages, but it is sent with a null tag.
            val currentPage = pagerAdapter!!.pages[binding.entryPagesEditorVP.currentItem]
            val url = currentPage.validationUrl

            if (!url.isNullOrEmpty()) {
                val promise = pagerAdapter!!.currentFormBuilder?.let { formBuilder ->
                    module.sendValidationRequest(
                            requireContext(),
                            currentPage.validationUrl!!,
                            currentPage.validationHeaders,
                            formBuilder,
                            null,
                            isAdminAndIsEdit(),
                            R.string.dialog_cancel
                    ).then {
                        lifecycleScope.launch(Dispatchers.Main) {
                            submit(this@EntryPagesEditorFragment, elements)
                        }
                    }
                }

                // Without a form builder, the remote check is skipped and the shared list is read
                // again for submission.
                if (promise == null) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        submit(this@EntryPagesEditorFragment, module.tempBaseFormElementList.items)
                    }
                }
            } else {
                lifecycleScope.launch(Dispatchers.Main) {
                    submit(this@EntryPagesEditorFragment, elements)
                }
            }
        }
    }

    /**
     * In edit mode, the export is compared with oldContentField first. If nothing changed, success
     * is reported and the activity closes without any upload or request. A new entry gets a fresh
     * rid, which is both the entry id and the parent id of its uploads.
     */
    internal fun submit(fragment: EntryPagesEditorFragment, elements: List<BaseFormElement<*>>) {
        if (fragment.isEdit) {
            val hasUpdate = !FormContent.create(FormBuilder.exportToJson(elements = elements, ignoreLogic = false)).fields.toString()
                    .equals(fragment.oldContentField)
            if (hasUpdate) {
                fragment.processAttachments(fragment.model!!.randomId).then {
                    try {
                        // The export is repeated after processAttachments because its then step
                        // replaced local file paths in the document values with file ids.
                        val content = FormContent.create(FormBuilder.exportToJson(elements = elements, ignoreLogic = false))
                        // An export with zero fields is refused with a toast, and the form stays
                        // open.
                        if (content.fields.length() == 0) {
                            toast(R.string.form_entry_error_empty)
                            return@then
                        }
                        // The activity closes only after the update request succeeds.
                        fragment.execute(fragment.module.updateEntry(fragment.peer, content.getRawJson(), fragment.model!!.randomId))
                                .then {
                                    toast(R.string.form_entry_update)
                                    requireActivity().setResult(Activity.RESULT_OK)
                                    finishActivity()
                                }
                    } catch (e: JSONException) {
                        // A JSON error is only printed, and the form stays open.
                        e.printStackTrace()
                    }
                }
            } else {
                toast(R.string.form_entry_update)
                requireActivity().setResult(Activity.RESULT_OK)
                finishActivity()
            }

        } else {
            val rid = RandomUtils.nextRid()
            fragment.processAttachments(rid).then {
                try {
                    val content = FormContent.create(FormBuilder.exportToJson(elements = elements, ignoreLogic = false))
                    if (content.fields.length() == 0) {
                        toast(R.string.form_entry_error_empty)
                        return@then
                    }
                    // The submit call is not awaited, so the success toast and finishing follow
                    // right away.
                    fragment.module.submit(fragment.peer, rid, content)
                    toast(R.string.form_submit_ok)
                    //delete from draft if exist
                    fragment.module.tempBaseFormElementList.deleteDraftIfNeeded()

                    // Only a non-root fragment reports RESULT_OK. The activity finishes in both
                    // cases.
                    if (!root) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            activity?.setResult(Activity.RESULT_OK)
                        }
                    }
                    finishActivity()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.next_delete, menu)
        // Delete is offered only while a draft is being edited. The next item is never shown by
        // this menu.
        menu.findItem(R.id.delete).isVisible = isDraft
        menu.findItem(R.id.next).isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.delete) {
            delete()
            return true
        }
        if (itemId == R.id.next) {
            finishActivity()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every binding made in onResume is released when the view goes away.
        BINDER.unbindAll()
    }

    override fun canGoBack(): Boolean {
        // For a new entry whose shared list holds a draft id, back finishes with RESULT_OK and
        // returns false. Edits and drafts without an id use the default behaviour.
        return if (!isEdit && module.tempBaseFormElementList.draftId != -1) {
            requireActivity().setResult(Activity.RESULT_OK)
            finishActivity()
            false
        } else
            super.canGoBack()
    }

    /**
     * True only while editing an existing entry as a user who can edit admins. The checks and the
     * validation requests receive this flag.
     */
    private fun isAdminAndIsEdit() = isEdit && groupVM.isCanEditAdmins.get()

    /**
     * Asks for confirmation first. A confirmed delete removes the draft from the shared list's
     * storage if it exists and closes the activity.
     */
    private fun delete() {
        MaterialAlertDialogBuilder(requireActivity())
                .setMessage(getString(R.string.form_alert_delete_draft))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_delete) { _, _ ->
                    module.tempBaseFormElementList.deleteDraftIfNeeded()
                    finishActivity()
                }
                .showSafe()
    }

    /**
     * Has two phases. First it starts an upload for each existing local file in the document
     * elements, both at the root and inside table records, and resolves when the outstanding count
     * drops to zero, or at once if none were started. Then it rewrites each document value to list
     * the new upload ids followed by the existing remote ids.
     */
    private fun processAttachments(parentId: Long): Promise<Void> {
        // Uploaded file of a document element, either inside a table record or at the root of the form
        data class FileData(val rid: Long, val elementTag: String?, val tableTag: String? = null, val recordIndex: Int? = null)

        val elements = module.tempBaseFormElementList.items
        var progressDialog: ProgressDialog? = null
        val uploadTable = ArrayList<FileData>()
        val uploadRootDocuments = ArrayList<FileData>()
        // The progress dialog's cancel action stops every upload started so far, using the rids in
        // uploadRequest, and rejects the promise with "Canceled".
        val afterPromise = Promise<Void>({ resolver ->
            val uploadRequest = LinkedHashMap<Long, Float>()
            // A mutable counter captured by every upload callback. It goes up when an upload
            // starts and down when onUploaded fires.
            val requestsCount = Ref.IntRef()
            progressDialog = ProgressDialog(requireContext(), true) {
                for (rid in uploadRequest.keys) {
                    messenger().stopUpload(peer, rid)
                }
                resolver.tryError(Exception("Canceled"))
            }
            lifecycleScope.launch(Dispatchers.Main) {
                progressDialog?.show()
            }

            // Blank or hidden tables are skipped. A table value is a JSON array with one entry per
            // record.
            elements.filterIsInstance<FormElementTable>().forEach { table ->
                if (table.value.isNullOrBlank() || table.isGone) return@forEach
                JSONArray(table.value).let { jsonArray ->
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.get(i)
                        // Each record is merged into the table's schema, and only its document
                        // elements are kept for upload.
                        val tempElement = FormBuilder.extractElementFromJson(Formatter.mergeJson(table.schema, jsonObject.toString())).filter { it is BaseElementDocument }
                        tempElement.forEach { element ->
                            if (element.value.isNullOrEmpty() || element.isGone) return@forEach
                            // Only local paths are uploaded. Ids already on the server are picked
                            // up later in the rewrite phase.
                            for (path in FilesUtil.getLocalPaths(element.value)) {
                                val uri = Uri.parse(path)
                                // Paths whose file no longer exists on disk are skipped without an
                                // error.
                                if (java.io.File(uri.path).exists()) {
                                    // The rid is registered before the callback is bound and the
                                    // document is sent, so progress updates and the cancel action
                                    // can find it.
                                    val rid = RandomUtils.nextRid()
                                    uploadRequest[rid] = 0f
                                    requestsCount.element++
                                    messenger().bindRawUploadFile(rid, object : UploadFileCallback {
                                        override fun onNotUploading() {
                                        }

                                        override fun onUploading(progress: Float) {
                                            uploadRequest[rid] = progress
                                        }

                                        override fun onUploaded() {
                                            // Records the table tag, element tag and record index
                                            // i, so the rewrite phase can find the exact field to
                                            // update.
                                            uploadTable.add(FileData(rid, element.tag, table.tag, i))
                                            requestsCount.element--
                                            if (requestsCount.element == 0) {
                                                resolver.tryResult(null)
                                            }
                                        }
                                    })
                                    val attachments = ArrayList<ApiMapValueItem>()
                                    attachments.add(ApiMapValueItem("attachment", ApiStringValue("file")))
                                    val afterResult = messenger().sendDocument(peer, uri.path, rid, parentId, ApiMapValue(attachments), null, null)
                                    // A file-size error rejects the whole promise and stops
                                    // scanning. Uploads that had already started are not stopped
                                    // here.
                                    if (!afterResult.isSuccess && afterResult.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                                        resolver.tryError(AndroidMessenger.FileSizeLimitException())
                                        return@Promise
                                    }
                                }
                            }
                        }
                    }
                }
            }

            elements.filter { it is BaseElementDocument }.forEach { element ->
                if (element.value.isNullOrEmpty() || element.isGone) return@forEach
                for (path in FilesUtil.getLocalPaths(element.value)) {
                    val uri = Uri.parse(path)
                    if (java.io.File(uri.path).exists()) {
                        val rid = RandomUtils.nextRid()
                        uploadRequest[rid] = 0f
                        requestsCount.element++
                        messenger().bindRawUploadFile(rid, object : UploadFileCallback {
                            override fun onNotUploading() {
                            }

                            override fun onUploading(progress: Float) {
                                uploadRequest[rid] = progress
                            }

                            override fun onUploaded() {
                                uploadRootDocuments.add(FileData(rid, element.tag))
                                requestsCount.element--
                                if (requestsCount.element == 0) {
                                    resolver.tryResult(null)
                                }
                            }
                        })
                        val attachments = ArrayList<ApiMapValueItem>()
                        attachments.add(ApiMapValueItem("attachment", ApiStringValue("file")))
                        val afterResult = messenger().sendDocument(peer, uri.path, rid, parentId, ApiMapValue(attachments), null, null)
                        if (!afterResult.isSuccess && afterResult.errorCode == SendFileResult.FILE_SIZE_ERROR) {
                            resolver.tryError(AndroidMessenger.FileSizeLimitException())
                            return@Promise
                        }
                    }
                }
            }
            // No existing local files means nothing to wait for, so the promise resolves at once.
            if (uploadRequest.isEmpty()) {
                resolver.tryResult(null)
            }
        }).then {
            //table documents
            elements.filterIsInstance<FormElementTable>().forEach { table ->
                if (table.value.isNullOrBlank()) return@forEach
                // Uploads are grouped by record index and then by element tag, so each field is
                // rewritten once with all of its new ids.
                val jsonArray = JSONArray(table.value)
                uploadTable.filter { d -> d.tableTag == table.tag }
                    .groupBy { it.recordIndex }
                    .forEach { recIdx ->
                        val tempJsonObject = JSONArray(jsonArray.get(recIdx.key!!).toString())
                        recIdx.value
                            .groupBy { it.elementTag }
                            .forEach { elTag ->
                                //find index of element for entering remote ids
                                val itemWithIndex = Formatter.findFieldByTagWithIndex(tempJsonObject, elTag.key)
                                val first = itemWithIndex.first
                                // The file limit comes from the element's definition in the table
                                // schema, matched by tag.
                                val maxCount = (FormBuilder.extractElementFromJson(table.schema).firstOrNull { f -> f.tag == elTag.key } as BaseElementDocument).maxFileCount
                                val value = first.getString("value")
                                val remoteFileIds = FilesUtil.getRemoteFileIds(value)
                                val fileIds = ArrayList<Long>().apply {
                                    elTag.value.forEach {
                                        add(it.rid)
                                    }
                                }
                                // New ids come first, then the ids already on the server. For
                                // example, uploads A and B plus remote id 7 give [A, B, 7].
                                fileIds.addAll(remoteFileIds)
                                try {
                                    first.put("value", FilesUtil.convertFileIdToString(fileIds, maxCount))
                                } catch (e: Exception) {
                                    // When the combined ids exceed maxCount, the limit toast shows
                                    // and the field keeps its previous value.
                                    if (e.message == "MAX_FILE_COUNT_ERROR") {
                                        toast(getString(R.string.picker_file_error_max_count, LayoutUtil.formatNumber(maxCount ?: 1)))
                                    }
                                }
                                // The field, then the record, then the whole table value are
                                // written back, so the table's string value reflects each update.
                                tempJsonObject.put(itemWithIndex.second, first)
                                jsonArray.put(recIdx.key!!, tempJsonObject)
                                table.value = jsonArray.toString()
                            }
                    }
            }

            //root documents
            elements.filter { it is BaseElementDocument }.forEach { element ->
                val maxCount = (element as BaseElementDocument).maxFileCount
                val value = element.value
                val remoteFileIds = FilesUtil.getRemoteFileIds(value)
                val fileIds = ArrayList<Long>().apply {
                    uploadRootDocuments.filter { it.elementTag == element.tag }.forEach {
                        add(it.rid)
                    }
                }
                fileIds.addAll(remoteFileIds)
                try {
                    element.value = FilesUtil.convertFileIdToString(fileIds, maxCount)

                } catch (e: Exception) {
                    if (e.message == "MAX_FILE_COUNT_ERROR") {
                        toast(getString(R.string.picker_file_error_max_count, LayoutUtil.formatNumber(maxCount ?: 1)))
                    }
                }
            }
            // The dialog closes only after all values are rewritten, before submit exports the
            // content.
            progressDialog?.dismiss()
        }
                .failure {
                    // Only a file-size failure shows a message. A cancel or any other error just
                    // closes the dialog.
                    if (it is AndroidMessenger.FileSizeLimitException) {
                        toast(LayoutUtil.getMaxFileSizeLimitError(requireContext()))
                    }
                    progressDialog?.dismiss()
                }
        return afterPromise
    }


}
