/*
 * Models a form element for choosing photos. The file-count, size and type limits are kept as
 * string entries in the base element's extension map through getExt, addExt and removeExt. The
 * gallery flag lives in a private field and reaches output only through the two schema
 * serializers. Each serializer first takes the base class result and then appends the flag, so
 * base fields come first. The flag setter returns the element for chaining, and createInstance
 * returns an instance with type code 14 already set.
 */
package im.actor.core.modules.form.builder.model

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import im.actor.core.util.StringUtil
import im.actor.runtime.json.JSONException
import im.actor.runtime.json.JSONObject
import java.util.Locale

/**
 * Element with photo selector
 */
class FormElementPhoto : BaseFormElement<FormElementPhoto?>(), BaseElementDocument {
    /**
     * The flag is written only when it is true; false leaves the key out rather than writing
     * false.
     */
    private var canChooseFromGallery = false

    @Throws(JSONException::class)
    override fun toJson(includeSchema: Boolean): JSONObject {
        val res: JSONObject = super.toJson(includeSchema)
        if (includeSchema && canChooseFromGallery) {
            res.put("canChooseFromGallery", true)
        }
        return res
    }

    @Throws(JsonSyntaxException::class)
    override fun toGsonJson(includeSchema: Boolean): JsonObject {
        val res = super.toGsonJson(includeSchema)
        if (includeSchema && canChooseFromGallery) {
            res.addProperty("canChooseFromGallery", true)
        }
        return res
    }

    override var maxFileCount: Int?
        get() {
            // A missing key and the literal text "null" both give null. For example, a stored "3"
            // gives 3, while non-numeric text such as "3a" makes toInt throw
            // NumberFormatException.
            val ext = getExt("maxFileCount") ?: return null
            return if (!StringUtil.isEmptyBlankOrNull(ext) && ext != "null") {
                ext.toInt()
            } else {
                null
            }
        }
        set(maxFileCount) {
            if (maxFileCount == null) {
                removeExt("maxFileCount")
            } else {
                addExt("maxFileCount", maxFileCount.toString())
            }
        }

    override var fileSizeLimit: Int?
        get() {
            val ext = getExt("fileSizeLimit") ?: return null
            return if (!StringUtil.isEmptyBlankOrNull(ext) && ext != "null") {
                ext.toInt()
            } else {
                null
            }
        }
        set(fileSizeLimit) {
            if (fileSizeLimit == null) {
                removeExt("fileSizeLimit")
            } else {
                addExt("fileSizeLimit", fileSizeLimit.toString())
            }
        }

    override var allowedTypes: String?
        get() {
            val ext = getExt("allowedTypes") ?: return null
            // Turns array-like text into a plain comma list, so ["JPG", "png"] becomes jpg,png.
            // Lowercasing runs before the check, so "NULL" also gives null, as does a blank
            // result.
            val res = ext
                .replace(" ", "")
                .replace("\"", "")
                .replace("[", "")
                .replace("]", "")
                .lowercase(Locale.ROOT)
            return if (res.isBlank() || res == "null") {
                null
            } else res
        }
        set(allowedTypes) {
            if (allowedTypes == null) {
                removeExt("allowedTypes")
            } else {
                addExt("allowedTypes", allowedTypes.lowercase(Locale.ROOT).replace(" ", ""))
            }
        }

    fun canChooseFromGallery(): Boolean {
        return canChooseFromGallery
    }

    fun setCanChooseFromGallery(canChooseFromGallery: Boolean): FormElementPhoto {
        this.canChooseFromGallery = canChooseFromGallery
        return this
    }

    companion object {
        @JvmStatic
        fun createInstance(): FormElementPhoto {
            val formElement = FormElementPhoto()
            formElement.type = 14
            return formElement
        }
    }
}
