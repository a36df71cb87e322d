/*
 * Holds the elements of one form page, feeds them to a FormAdapter that renders the shown ones,
 * and checks their values before sending. The builder and its adapter share one element list:
 * addFormElements fills it, and every change to an element's visibility, options or error is
 * followed by an adapter refresh so the rows match. Values come in through doPick, which goes to
 * the adapter's updateValue, so it reaches only shown elements and tells the value-changed
 * listener. The companion parses schema and page JSON with Gson, exports tag and value pairs, and
 * runs the validation filters, each starting from the same checked subset.
 */
package im.actor.core.modules.form.builder

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import im.actor.core.entity.Peer
import im.actor.core.modules.form.builder.adapter.FormAdapter
import im.actor.core.modules.form.builder.listener.OnFormElementValueChangedListener
import im.actor.core.modules.form.builder.listener.PickListener
import im.actor.core.modules.form.builder.listener.PickType
import im.actor.core.modules.form.builder.listener.ValidateListener
import im.actor.core.modules.form.builder.model.BaseElementDocument
import im.actor.core.modules.form.builder.model.BaseFormElement
import im.actor.core.modules.form.builder.model.FormElementComputation
import im.actor.core.modules.form.builder.model.FormElementPickerMulti
import im.actor.core.modules.form.builder.model.FormElementPickerSingle
import im.actor.core.modules.form.builder.model.FormElementVideo
import im.actor.core.modules.form.entity.Page
import im.actor.core.modules.form.entity.validation.Error
import im.actor.core.modules.form.util.FilesUtil
import im.actor.core.modules.form.view.entity.FormElement
import im.actor.runtime.android.AndroidContext
import im.actor.runtime.json.JSONArray
import im.actor.sdk.R
import java.io.File
import java.util.regex.Pattern

/**
 * Shows the elements of one form page in a list and keeps their values: the editor screens hand
 * picked values to it (doPick) and read the filled elements back (elements, exportToJson).
 * The companion reads schemas (JSON arrays of element definitions, see FormElement) and checks
 * filled elements before they are sent.
 */
class FormBuilder private constructor(
    private val context: Context?,
    private val adapter: FormAdapter
) {
    /**
     * Kept only in the adapter, which passes the current peer to a row on each bind, so a change
     * shows on rows bound afterwards.
     */
    var peer: Peer?
        get() = adapter.peer
        set(value) {
            adapter.peer = value
        }
    var fragment: Fragment? = null
    /**
     * Forwarded to the adapter, which hands it to view holders when they are created; holders made
     * before it is set keep a null listener, so set it before the list lays out.
     */
    var pickListener: PickListener?
        get() = adapter.pickListener
        set(value) {
            adapter.pickListener = value
        }

    /**
     * Shared by reference with the adapter (addFormElements passes this very list), so the adapter
     * filters this same list on each refresh; change it through the builder's methods so a refresh
     * follows.
     */
    val elements = ArrayList<BaseFormElement<*>>()

    /**
     * Replaces the whole content rather than appending; an empty list clears the page.
     */
    fun addFormElements(newElements: List<BaseFormElement<*>>) {
        elements.clear()
        elements.addAll(newElements)
        adapter.setElements(elements)
    }

    /**
     * First match wins when tags repeat; hidden elements are searched too, and null comes back
     * when no element has the tag.
     */
    fun getFormElement(tag: String): BaseFormElement<*>? = elements.firstOrNull { it.tag == tag }

    fun exportToJson(ignoreLogic: Boolean): JSONArray = exportToJson(elements, ignoreLogic)

    /**
     * The refresh rebuilds the adapter's shown list; without it the rows on screen and their
     * positions would no longer match the elements.
     */
    fun showElement(element: BaseFormElement<*>) {
        element.setIsGone(false)
        adapter.refresh()
    }

    fun hiddenElement(element: BaseFormElement<*>) {
        element.setIsGone(true)
        adapter.refresh()
    }

    /**
     * Goes through the adapter, so only a shown element is updated and the value-changed listener
     * is told; a hidden or unknown tag is ignored without notice.
     */
    fun doPick(tag: String, value: String?) {
        adapter.updateValue(tag, value)
    }

    /**
     * The date is stored as its epoch milliseconds in decimal text, so 1000 becomes "1000".
     */
    fun doPick(tag: String, dateInMillis: Long) {
        doPick(tag, dateInMillis.toString())
    }

    /**
     * A table row came back from its editor: it replaces the row at index, or is added when the
     * index is -1.
     */
    fun doPickWithProxy(type: PickType?, tag: String, record: String?, index: Int) {
        // An unknown tag, a type other than TABLE or a null record leave the element unchanged.
        val element = getFormElement(tag) ?: return
        if (type != PickType.TABLE || record == null) return
        // The value is a JSON array of rows, each row itself a JSON array; a blank value starts an
        // empty table.
        val rows = if (element.value.isBlank()) JSONArray() else JSONArray(element.value)
        val row = JSONArray(record)
        // Any index outside 0 until the row count appends, not only -1: with two rows, index 1
        // replaces the second row while index 5 adds a third.
        if (index in 0 until rows.length()) rows.put(index, row) else rows.put(row)
        doPick(tag, rows.toString())
    }

    /**
     * Used where other data names a field by code instead of tag (validation errors, option
     * updates, values); the first match wins.
     */
    private fun getElementByCode(code: String) = elements.firstOrNull { it.code == code }

    /**
     * Options sent back by a validation address replace a choice field's options.
     */
    fun updateFieldOptions(code: String, options: List<String>) {
        // Only the two choice types take options; any other element or an unknown code changes
        // nothing, though the list is still refreshed.
        when (val element = getElementByCode(code)) {
            is FormElementPickerSingle -> element.options = options
            is FormElementPickerMulti -> element.options = options
        }
        adapter.refresh()
    }

    /**
     * Returns the raw value of the first element with the code, or null when no element has it.
     */
    fun getValueOrTitle(code: String): String? = getElementByCode(code)?.value

    fun updateValueOrTitle(code: String, value: String) {
        // Routed through doPick by the element's tag, so the listener fires and a hidden element
        // is left as it was.
        getElementByCode(code)?.let { doPick(it.tag, value) }
    }

    fun setErrorMsg(element: BaseFormElement<*>, errorMsg: String?) {
        element.setErrorMsg(errorMsg)
        adapter.refresh()
    }

    /**
     * Marks each listed element of this page with the message of its fault; the validation
     * address's errors are matched by code.
     */
    fun setErrorMsg(
        emptyRequiredElements: List<BaseFormElement<*>>?,
        notValidElements: List<BaseFormElement<*>>?,
        notAllowedTypeElements: List<BaseFormElement<*>>?,
        invalidSizeElements: List<BaseFormElement<*>>?,
        invalidDurationElements: List<BaseFormElement<*>>?,
        invalidCountElements: List<BaseFormElement<*>>?,
        errors: List<Error>? = null
    ) {
        // Strings come from AndroidContext's context rather than the builder's, which may be null.
        val res = AndroidContext.getContext()
        fun mark(list: List<BaseFormElement<*>>?, message: Int) =
            list?.forEach { it.setErrorMsg(res.getString(message)) }
        // Order matters: an element in two lists keeps the message set last, and the address's
        // errors below overwrite all of these. No message is cleared here, so an element absent
        // from every list keeps the one it had.
        mark(emptyRequiredElements, R.string.form_element_error_required)
        mark(notValidElements, R.string.form_element_error_not_valid)
        mark(notAllowedTypeElements, R.string.form_element_error_type)
        mark(invalidSizeElements, R.string.form_element_error_size)
        mark(invalidDurationElements, R.string.form_element_error_duration)
        mark(invalidCountElements, R.string.form_element_error_count)
        // Each error's messages are joined one per line, so ["too short", "taken"] gives "too
        // short\ntaken"; an error whose code matches no element is dropped.
        errors?.forEach { error ->
            getElementByCode(error.code)?.setErrorMsg(error.message.joinToString("\n"))
        }
        adapter.refresh()
    }

    fun computeCalculationElementIfNeeded() {
        // Without a context no computation runs and the list is not refreshed.
        val ctx = context ?: return
        // Each computation gets the full element list, hidden ones included; its result is set
        // directly, so the value-changed listener is not told.
        elements.filterIsInstance<FormElementComputation>().forEach {
            it.setValue(it.getComputationResult(ctx, elements))
        }
        adapter.refresh()
    }

    companion object {

        /**
         * The builder for one page of a form being filled in (all elements when pageTag is blank).
         * The elements are the caller's own objects, so what is filled here is read there too.
         * Fields for admins are left out for other users.
         */
        fun buildFromJson(
            context: Context?,
            collection: RecyclerView?,
            items: List<BaseFormElement<*>>,
            isAdmin: Boolean,
            isEdit: Boolean,
            valueChangedListener: OnFormElementValueChangedListener?,
            validateListener: ValidateListener?,
            needExecuteAutoCompleteRequest: Boolean,
            pageTag: String?
        ): FormBuilder {
            // The peer starts null and is set later through the builder's peer property.
            val adapter = FormAdapter(null, valueChangedListener, validateListener, needExecuteAutoCompleteRequest, isAdmin)
            val builder = FormBuilder(context, adapter)
            // A null collection still gives a working builder, just with no list on screen.
            collection?.layoutManager = LinearLayoutManager(context)
            collection?.adapter = adapter
            // A null or empty pageTag keeps every page; non-admins lose forAdmin fields here,
            // while readOnlyForNonAdmins fields stay and the adapter shows them locked.
            builder.addFormElements(items.filter {
                (pageTag.isNullOrEmpty() || it.pageTag == pageTag) && (isAdmin || !it.forAdmin())
            })
            return builder
        }

        /**
         * A builder with no listeners, for entering the default value of a field being designed.
         */
        fun buildForDefaultValue(context: Context?, collection: RecyclerView?): FormBuilder =
            buildFromJson(context, collection, emptyList(), true, false, null, null, false, null)

        /**
         * Any exception while parsing or converting gives an empty list after the stack trace is
         * printed, so callers cannot tell a bad schema from an empty one.
         */
        fun extractElementFromJson(json: String?): ArrayList<BaseFormElement<*>> {
            if (json.isNullOrBlank()) return ArrayList()
            return try {
                Gson().fromJson(json, Array<FormElement>::class.java)
                    .mapTo(ArrayList()) { it.toBaseFormElement(null) }
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
        }

        /**
         * Same fallback as extractElementFromJson: blank or unparsable input gives an empty list.
         */
        fun extractPagesFromJson(json: String?): List<Page> {
            if (json.isNullOrBlank()) return emptyList()
            return try {
                Gson().fromJson(json, Array<Page>::class.java).toList()
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }

        /**
         * Parses the whole schema on every call; null when the tag is absent or the schema does
         * not parse.
         */
        fun findObjectFromJsonByTag(tag: String, schema: String?): BaseFormElement<*>? =
            extractElementFromJson(schema).firstOrNull { it.tag == tag }

        fun findObjectFromJsonByType(type: Int, schema: String?): List<BaseFormElement<*>> =
            extractElementFromJson(schema).filter { it.type == type }

        /**
         * Tag and value of each element; unless ignoreLogic, the hidden ones are left out.
         */
        fun exportToJson(elements: List<BaseFormElement<*>>, ignoreLogic: Boolean): JSONArray {
            val array = JSONArray()
            // Hidden elements are kept only with ignoreLogic; the order follows the element list.
            elements.filter { ignoreLogic || !it.isGone }.forEach { array.put(it.toJson(false)) }
            return array
        }

        /**
         * The elements to check: shown, on the page (all pages when pageTag is null), and, for
         * fields only admins may fill, only when an admin edits.
         */
        private fun checked(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean) =
            elements.filter {
                // With pageTag "p1" and isAdminAndEdit false, a shown forAdmin field on p1 is
                // skipped, as is every field on p2; each check below starts from this subset.
                !it.isGone && (pageTag.isNullOrEmpty() || it.pageTag == pageTag) &&
                        (isAdminAndEdit || !(it.forAdmin() || it.readOnlyForNonAdmins()))
            }

        /**
         * Blank counts as empty, so a value of only spaces fails the required check.
         */
        fun getEmptyRequiredElements(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean): List<BaseFormElement<*>> =
            checked(elements, pageTag, isAdminAndEdit).filter { it.isRequired && it.value.isBlank() }

        /**
         * Filled text fields whose value breaks their rules: e-mail and number form, the ext
         * bounds minValidation/maxValidation (the number itself, or the text length), a mobile
         * number, and regexValidation.
         */
        fun getNotValidElements(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean): List<BaseFormElement<*>> =
            checked(elements, pageTag, isAdminAndEdit).filter { it.value.isNotBlank() && !isValid(it) }

        private fun isValid(element: BaseFormElement<*>): Boolean {
            val value = element.value
            // Bounds that do not parse as whole numbers, such as "2.5", are ignored.
            val min = element.getExt("minValidation")?.toIntOrNull()
            val max = element.getExt("maxValidation")?.toIntOrNull()
            val regex = element.getExt("regexValidation")
            // Types not listed below get only the regex check.
            when (element.type) {
                BaseFormElement.TYPE_EDITTEXT_EMAIL ->
                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(value).matches()) return false
                BaseFormElement.TYPE_EDITTEXT_NUMBER -> {
                    // Text that is not a number fails at once; the bounds compare the numeric
                    // value, so min 3 and max 10 reject "12" but accept "7.5".
                    val number = value.toDoubleOrNull() ?: return false
                    if (min != null && number < min) return false
                    if (max != null && number > max) return false
                    // The pattern must match the whole text: an 11-digit value starting with 09 or
                    // a 10-digit one starting with 9 passes, while a leading + fails.
                    if (element.getExt("isMobileValidation") == "true" && !Pattern.matches("0?9\\d{9}", value)) return false
                }
                BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, BaseFormElement.TYPE_EDITTEXT_TEXT_MULTILINE -> {
                    // Here the bounds limit the length in characters, so min 2 rejects "a".
                    if (min != null && value.length < min) return false
                    if (max != null && value.length > max) return false
                }
            }
            // The regex, when set, applies to every type and must match the whole value, since
            // Pattern.matches anchors both ends.
            return regex.isNullOrBlank() || Pattern.matches(regex, value)
        }

        /**
         * Only document elements with a non-blank value; empty ones are left to the required
         * check.
         */
        private fun documents(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean) =
            checked(elements, pageTag, isAdminAndEdit).filter { it is BaseElementDocument && it.value.isNotBlank() }

        fun getNotEmptyDocumentElementsWithAllowedTypeLimit(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean): List<BaseFormElement<*>> =
            documents(elements, pageTag, isAdminAndEdit).filter { element ->
                val allowed = (element as BaseElementDocument).allowedTypesList
                // An empty allowed list accepts every type; only local paths are checked, and the
                // extension is lowercased first, so "SCAN.PDF" needs "pdf" in the list.
                allowed.isNotEmpty() && FilesUtil.getLocalPaths(element.value).any {
                    !allowed.contains(File(it).extension.lowercase())
                }
            }

        fun getNotEmptyDocumentElementsWithInvalidSize(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean): List<BaseFormElement<*>> =
            documents(elements, pageTag, isAdminAndEdit).filter { element ->
                val limit = (element as BaseElementDocument).fileSizeLimit
                // A null limit means no limit; the comparison is in bytes from File.length, which
                // is 0 for a missing file.
                limit != null && FilesUtil.getLocalPaths(element.value).any { File(it).length() > limit }
            }

        fun getNotEmptyVideoElementsWithInvalidDuration(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean): List<BaseFormElement<*>> =
            documents(elements, pageTag, isAdminAndEdit).filter { element ->
                element is FormElementVideo && FilesUtil.getLocalPaths(element.value).any {
                    // Only video elements are checked, each local file against that element's
                    // durationLimit.
                    !FilesUtil.isVideoDurationValid(it, element.durationLimit)
                }
            }

        fun getNotEmptyDocumentElementsWithInvalidCount(elements: List<BaseFormElement<*>>, pageTag: String?, isAdminAndEdit: Boolean): List<BaseFormElement<*>> =
            documents(elements, pageTag, isAdminAndEdit).filter { element ->
                val max = (element as BaseElementDocument).maxFileCount
                // Unlike the type and size checks, the count includes uploaded files: with max 3,
                // two remote and two local files fail.
                val (remote, local) = FilesUtil.getRemoteAndLocal(element.value)
                max != null && remote.size + local.size > max
            }
    }
}
