/*
 * Kinds of report target, each mapped to a fixed numeric id.
 */
package im.actor.sdk.util.report

enum class ReportType(val id: Long) {

    PUBLIC(1010L),
    USER(1020L),
    GROUP(1030L),
    MESSAGE(1040L)

}
