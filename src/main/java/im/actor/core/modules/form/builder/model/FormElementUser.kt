/*
 * Models a user-selection element whose maximum user count is stored as a string in the base
 * element's extension map.
 */
package im.actor.core.modules.form.builder.model

class FormElementUser : BaseFormElement<FormElementUser?>() {
    var maxUserCount: Int?
        get() {
            val ext = getExt("maxUserCount")
            // A null, empty or literal "null" entry gives null, and assigning null removes the key
            // instead of storing text.
            return if (!ext.isNullOrEmpty() && ext != "null") {
                ext.toInt()
            } else {
                null
            }
        }
        set(maxUserCount) {
            if (maxUserCount == null) {
                removeExt("maxUserCount")
            } else {
                addExt("maxUserCount", maxUserCount.toString())
            }
        }

    companion object {
        fun createInstance(): FormElementUser {
            val formElement = FormElementUser()
            formElement.type = 18
            return formElement
        }
    }
}
