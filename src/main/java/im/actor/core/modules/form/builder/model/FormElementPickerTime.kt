/*
 * Models a time-picker element whose value is a minute count, split into hours and minutes for the
 * messenger's time formatter.
 */
package im.actor.core.modules.form.builder.model

import im.actor.runtime.android.AndroidContext
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger

/**
 * Element with time picker
 */
class FormElementPickerTime : BaseFormElement<FormElementPickerTime?>() {
    fun getRepresentation(): String {
        return try {
            // For example, value 135 gives hours 2 and minutesLeft 15. A value that fails to parse
            // falls back to the same not-set string the date picker uses.
            val minutes = value.toInt()
            val hours = minutes / 60
            val minutesLeft = minutes % 60
            ActorSDKMessenger.messenger().formatter.formatTime(hours, minutesLeft)
        } catch (e: Exception) {
            AndroidContext.getContext().getString(R.string.project_date_not_set)
        }
    }

    companion object {
        fun createInstance(): FormElementPickerTime {
            val formElement = FormElementPickerTime()
            formElement.type = 8
            return formElement
        }
    }
}
