/*
 * Choices for a date filter: today, recent week, recent month or a period.
 */
package im.actor.core.modules.wallet.view.viewmodel

enum class DateFilterType {
    TODAY,
    RECENT_WEEK,
    RECENT_MONTH,
    PERIOD
}
