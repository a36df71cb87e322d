/*
 * Report period kinds; the view model maps each one to a start and end date, and SELECTIVE uses
 * caller-given dates.
 */
package im.actor.core.modules.workgroup.viewModel

enum class TypeTimeTrackFilter {
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
    SELECTIVE
}
