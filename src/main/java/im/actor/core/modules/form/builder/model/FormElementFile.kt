/*
 * Describes a file-upload form element that stores its limits as strings in ext. Each getter
 * parses its value back and treats a missing or blank entry, or the literal text "null", as null.
 * Assigning null removes the key instead of storing an empty value.
 */
package im.actor.core.modules.form.builder.model

import im.actor.core.util.StringUtil

class FormElementFile : BaseFormElement<FormElementFile>(), BaseElementDocument {
    companion object {
        @JvmStatic
        fun createInstance(): FormElementFile {
            return FormElementFile().apply { type = 13 }
        }
    }

    override var maxFileCount: Int?
        get() {
            val value = getExt("maxFileCount")
            if(!StringUtil.isEmptyBlankOrNull(value) && value != "null") {
                // A non-integer stored value, such as "5MB" or "1.5", makes toInt throw instead of
                // returning null.
                return value!!.toInt()
            }

            return null
        }
        set(value) {
            if(value == null) {
                removeExt("maxFileCount")
            } else {
                addExt("maxFileCount", value.toString())
            }
        }

    override var fileSizeLimit: Int?
        get() {
            val limitFileSize = getExt("fileSizeLimit")

            if(!StringUtil.isEmptyBlankOrNull(limitFileSize) && limitFileSize != "null") {
                return limitFileSize!!.toInt()
            }

            return null
        }
        set(value) {
            if(value == null) {
                removeExt("fileSizeLimit")
            } else {
                addExt("fileSizeLimit", value.toString())
            }
        }

    override var allowedTypes: String?
        get() {
            val value = getExt("allowedTypes")
            // Turns a stored JSON-style array into a plain comma list: "[\"PDF\", \"Docx\"]"
            // becomes "pdf,docx".
            val result = value?.replace(" ", "")?.replace("\"", "")?.replace("[", "")?.replace("]", "")?.lowercase()

            if(!result.isNullOrBlank() && result != "null") {
                return result
            }
            return null
        }
        set(value) {
            if(value == null) {
                removeExt("allowedTypes")
            } else {
                // The setter only lowercases and removes spaces and keeps any brackets or quotes,
                // which the getter strips when reading.
                addExt("allowedTypes", value.lowercase().replace(" ", ""))
            }
        }
}
