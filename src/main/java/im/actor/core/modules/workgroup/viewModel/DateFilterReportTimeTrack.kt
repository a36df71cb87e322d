/*
 * Holds a report period as nullable start and end millis; null means unset.
 */
package im.actor.core.modules.workgroup.viewModel

data class DateFilterReportTimeTrack(
    var startDate: Long? = null,
    var endDate: Long? = null
)
