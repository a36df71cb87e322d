/*
 * Mutable holder for a time-track entry's timestamps, extra duration and description, defaulting
 * to zero and empty.
 */
package im.actor.core.modules.workgroup.viewModel

data class TimeTrackInput(
    var startDate: Long = 0,
    var endDate: Long = 0,
    var miscellaneousDuration: Int = 0,
    var description: String = ""
)
