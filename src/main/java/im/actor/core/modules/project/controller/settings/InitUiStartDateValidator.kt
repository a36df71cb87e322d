/*
 * Checks a start date against the fragment's creationEndDate with validateDateRang; on success it
 * stores creationStartDate and returns true, otherwise it toasts an error and returns false.
 */
package im.actor.core.modules.project.controller.settings

import im.actor.sdk.R

internal class InitUiStartDateValidator(private val fragment: ProjectExportPickerFragment)
    : (Long) -> Boolean {

    override fun invoke(date: Long): Boolean {
        if (fragment.validateDateRang(date, fragment.creationEndDate)) {
            //valid
            fragment.creationStartDate = date
            return true
        } else {
            //not valid
            fragment.toast(R.string.date_range_picker_error_not_valid)
        }
        return false
    }
}
