/*
 * Models a date-picker element whose stored value is shown by the messenger's date formatter, or
 * by a localized not-set string.
 */
package im.actor.core.modules.form.builder.model

import im.actor.runtime.android.AndroidContext
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Element with date picker
 */
class FormElementPickerDate : BaseFormElement<FormElementPickerDate?>() {
    fun getRepresentation(): String {
        // Any exception, such as a value that does not parse as Long, is caught and replaced by
        // the not-set string resource.
        return try {
            ActorSDKMessenger.messenger().formatter.formatDateGeneric(value.toLong())
        } catch (e: Exception) {
            AndroidContext.getContext().getString(R.string.project_date_not_set)
        }
    }

    companion object {
        fun createInstance(): FormElementPickerDate {
            val formElement = FormElementPickerDate()
            formElement.type = 7
            return formElement
        }
    }
}
