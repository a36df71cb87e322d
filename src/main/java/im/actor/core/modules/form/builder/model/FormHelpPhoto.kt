/*
 * Models a help element with a photo. Its one extra boolean, justShowForNonAdmin, is appended to
 * both the runtime JSONObject and the Gson schema outputs after the base class has built them.
 */
package im.actor.core.modules.form.builder.model

import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import im.actor.runtime.json.JSONException
import im.actor.runtime.json.JSONObject

class FormHelpPhoto : BaseFormElement<FormHelpPhoto?>() {
    /**
     * The flag is written only when schema output is requested and the flag is true, so false
     * never appears as a key.
     */
    private var justShowForNonAdmin = false

    @Throws(JSONException::class)
    override fun toJson(includeSchema: Boolean): JSONObject {
        val res = super.toJson(includeSchema)
        if (includeSchema && justShowForNonAdmin) {
            res.put("justShowForNonAdmin", true)
        }
        return res
    }

    @Throws(JsonSyntaxException::class)
    override fun toGsonJson(includeSchema: Boolean): JsonObject {
        val res = super.toGsonJson(includeSchema)
        if (includeSchema && justShowForNonAdmin) {
            res.addProperty("justShowForNonAdmin", true)
        }
        return res
    }

    fun getJustShowForNonAdmin(): Boolean {
        return justShowForNonAdmin
    }

    /**
     * Returns the same element so the call can be chained after createInstance.
     */
    fun setJustShowForNonAdmin(justShowForNonAdmin: Boolean): FormHelpPhoto {
        this.justShowForNonAdmin = justShowForNonAdmin
        return this
    }

    companion object {
        @JvmStatic
        fun createInstance(): FormHelpPhoto {
            val formElement = FormHelpPhoto()
            formElement.type = 23
            return formElement
        }
    }
}
