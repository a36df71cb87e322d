package im.actor.sdk.util.persian.calendar.core.models

/**
 * A day of the Persian (solar hijri) calendar; months 1 to 6 have 31 days, 7 to 11 have 30, and
 * Esfand has 29, or 30 in a leap year.
 */
class PersianDate(year: Int, month: Int, dayOfMonth: Int) : AbstractDate(year, month, dayOfMonth)
