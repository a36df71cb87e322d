/*
 * Takes a picked day as the end of the due date range, shifted to that day's final millisecond,
 * and validates it against dueStartDate.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.sdk.R

internal class DueEndDateOnContentClick(private val fragment: ProjectExportPickerFragment): (Long) -> Boolean{
    override fun invoke(p1: Long): Boolean {
        // last millisecond of the picked day
        val date = p1+(24*60*60*1000)-(1)
        // The check uses the shifted value, so an end on the same day as the start includes that
        // whole day.
        if (fragment.validateDateRang(fragment.dueStartDate,date)){
            fragment.dueEndDate = date
            return true
        }else{
            fragment.toast(R.string.date_range_picker_error_not_valid)
            return false
        }
    }
}
