package im.actor.core.modules.form.builder.model

import im.actor.core.modules.form.view.entity.FormElement
import im.actor.runtime.json.JSONObject

/**
 * Text elements that can suggest values fetched from an address, with optional request headers.
 * Both are kept in the element's ext (BaseFormElement getExt/addExt/removeExt).
 */
interface BaseElementText {

    fun getExt(key: String): String?

    fun addExt(key: String, value: String)

    fun removeExt(key: String)

    fun toFormElement(): FormElement

    /**
     * Blank text and the literal "null" count as absent.
     */
    var autoCompleteUrl: String?
        get() = getExt("autoCompleteUrl").takeUnless { it.isNullOrBlank() || it == "null" }
        set(url) = if (url.isNullOrBlank()) removeExt("autoCompleteUrl") else addExt("autoCompleteUrl", url)

    /**
     * Stored as one JSON object text; null or empty headers remove it.
     */
    var autoCompleteHeaders: HashMap<String, String>?
        get() {
            val str = getExt("autoCompleteHeaders")
            if (str.isNullOrBlank() || str == "null") return null
            return try {
                val json = JSONObject(str)
                HashMap(json.keySet().associateWith { json.getString(it) })
            } catch (e: Exception) {
                null
            }
        }
        set(headers) = if (headers.isNullOrEmpty()) removeExt("autoCompleteHeaders")
        else addExt("autoCompleteHeaders", JSONObject().apply { headers.forEach { put(it.key, it.value) } }.toString())
}
