package im.actor.core.modules.project.controller

/**
 * The parent of a DatePickerFragment gets the picked date, or hears that the picker closed without one.
 */
interface OnDatePickerJobDone {
    fun onDatePicked(dateInMillis: Long)
    fun onDismissed()
}
