/*
 * Validates a picked due start day against dueEndDate, then stores it as given or shows an error
 * toast and returns false.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.sdk.R

internal class DueStartDateSelector(private val fragment: ProjectExportPickerFragment): (Long) -> Boolean{
    override fun invoke(p1: Long): Boolean {
        if (fragment.validateDateRang(p1,fragment.dueEndDate)){
            fragment.dueStartDate = p1
            return true
        }else{
            fragment.toast(R.string.date_range_picker_error_not_valid)
            return false
        }
    }
}
