package im.actor.core.modules.project.controller

/**
 * The host of a DateRangePicker picks each end of the range, and gets the submitted range.
 */
interface OnDateRangePickerRequestPick {
    fun onPickFromDate()
    fun onPickUntilDate()
    fun onDateSubmitted(from: Long, until: Long)
}
