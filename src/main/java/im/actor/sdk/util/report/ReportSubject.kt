/*
 * Report subjects, each with a display title and a fixed numeric id.
 */
package im.actor.sdk.util.report

enum class ReportSubject(val title: String, val id: Long) {

    SPAM("هرزنامه", 1005L),
    VIOLENCE("خشونت", 1006L),
    CHILD_ABUSE("کودک‌آزاری", 1007L),
    OBSCENE("مستهجن", 1008L),
    OTHERS("دیگر موارد", 1009L)

}
