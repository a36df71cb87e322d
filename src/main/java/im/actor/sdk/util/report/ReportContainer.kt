/*
 * Wraps a Report with a dataType label, which defaults to "report".
 */
package im.actor.sdk.util.report

data class ReportContainer(

    val dataType: String = "report",

    val data: Report,
)
