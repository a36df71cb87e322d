/*
 * Each public conversion goes through a Julian day number, so every pair of calendars shares one
 * day count. Persian conversions use persianYearInfo to find the Gregorian year and the March day
 * that begin the Persian year.
 */
package im.actor.sdk.util.persian.calendar.helpers

import im.actor.sdk.util.persian.calendar.core.models.CivilDate
import im.actor.sdk.util.persian.calendar.core.models.IslamicDate
import im.actor.sdk.util.persian.calendar.core.models.PersianDate
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

/**
 * Converts days between the Gregorian, Persian and Islamic calendars through their Julian day
 * numbers. The Persian calendar follows the 33-year leap rule between the break years of the
 * astronomical calendar (valid for Persian years -61 to 3177); the Islamic one is the tabular
 * calendar with the 2, 5, 7, 10, 13, 16, 18, 21, 24, 26 and 29 leap years of each 30.
 */
object DateConverter {

    /**
     * Sorted ascending; a year outside its first and last entries makes persianYearInfo throw
     * IllegalArgumentException.
     */
    private val BREAKS = intArrayOf(
        -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
        1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178
    )

    fun civilToPersian(civil: CivilDate): PersianDate = jdnToPersian(civilToJdn(civil.year, civil.month, civil.dayOfMonth))

    fun persianToCivil(persian: PersianDate): CivilDate = jdnToCivil(persianToJdn(persian.year, persian.month, persian.dayOfMonth))

    fun persianToIslamic(persian: PersianDate): IslamicDate = jdnToIslamic(persianToJdn(persian.year, persian.month, persian.dayOfMonth))

    fun islamicToPersian(islamic: IslamicDate): PersianDate = jdnToPersian(islamicToJdn(islamic.year, islamic.month, islamic.dayOfMonth))

    private fun civilToJdn(year: Int, month: Int, day: Int): Int {
        // (month - 8) / 6 truncates to -1 for January and February only, so those months count
        // with the previous year.
        val d = (year + (month - 8) / 6 + 100100) * 1461 / 4 + (153 * ((month + 9) % 12) + 2) / 5 + day - 34840408
        return d - (year + 100100 + (month - 8) / 6) / 100 * 3 / 4 + 752
    }

    private fun jdnToCivil(jdn: Int): CivilDate {
        var j = 4 * jdn + 139361631
        j += (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908
        val i = j % 1461 / 4 * 5 + 308
        val day = i % 153 / 5 + 1
        val month = i / 153 % 12 + 1
        return CivilDate(j / 1461 - 100100 + (8 - month) / 6, month, day)
    }

    private class YearInfo(val leap: Int, val civilYear: Int, val march: Int)

    /**
     * leap is 0 in a leap year; march is the day of March on which the year starts.
     */
    private fun persianYearInfo(year: Int): YearInfo {
        require(year >= BREAKS.first() && year < BREAKS.last()) { "Persian year out of range: $year" }
        val civilYear = year + 621
        var leapPersian = -14
        var previous = BREAKS[0]
        var jump = 0
        /**
         * Each whole interval before the year adds 8 leap years per 33, plus one per 4 left over:
         * the span 9 to 38 adds 29 / 4 = 7.
         */
        for (i in 1 until BREAKS.size) {
            val next = BREAKS[i]
            jump = next - previous
            if (year < next) break
            leapPersian += jump / 33 * 8 + jump % 33 / 4
            previous = next
        }
        var n = year - previous
        leapPersian += n / 33 * 8 + (n % 33 + 3) / 4
        if (jump % 33 == 4 && jump - n == 4) leapPersian++
        val leapCivil = civilYear / 4 - (civilYear / 100 + 1) * 3 / 4 - 150
        val march = 20 + leapPersian - leapCivil
        /**
         * In the last five years before a break, n is re-counted against whole 33-year cycles from
         * the interval's end: jump 29 and n 25 give 25 - 29 + 33 = 29.
         */
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33
        var leap = ((n + 1) % 33 - 1) % 4
        if (leap == -1) leap = 4
        return YearInfo(leap, civilYear, march)
    }

    private fun persianToJdn(year: Int, month: Int, day: Int): Int {
        val info = persianYearInfo(year)
        // Each earlier month adds 31 days, less one per month past the seventh: month 7 starts 186
        // days in, and month 8 starts 216 days in.
        return civilToJdn(info.civilYear, 3, info.march) + (month - 1) * 31 - month / 7 * (month - 7) + day - 1
    }

    private fun jdnToPersian(jdn: Int): PersianDate {
        val civilYear = jdnToCivil(jdn).year
        var year = civilYear - 621
        val info = persianYearInfo(year)
        var k = jdn - civilToJdn(civilYear, 3, info.march)
        if (k >= 0) {
            // The first 186 days fill months 1 to 6: k = 40 gives month 2, day 10.
            if (k <= 185) return PersianDate(year, 1 + k / 31, k % 31 + 1)
            k -= 186
        } else {
            // A day before this year's Farvardin 1 belongs to the year before, counted from its
            // month 7: k = -1 becomes 178, which is Esfand 29, or 179, which is Esfand 30, when
            // info.leap is 1.
            year--
            k += 179
            if (info.leap == 1) k++
        }
        return PersianDate(year, 7 + k / 30, k % 30 + 1)
    }

    private fun islamicToJdn(year: Int, month: Int, day: Int): Int =
        day + ceil(29.5 * (month - 1)).toInt() + (year - 1) * 354 +
                floor((3 + 11 * year) / 30.0).toInt() + 1948439

    private fun jdnToIslamic(jdn: Int): IslamicDate {
        val year = floor((30.0 * (jdn - 1948440) + 10646) / 10631).toInt()
        // The month is capped at 12, so the last days of a year never spill into a thirteenth
        // month.
        val month = min(12, ceil((jdn - 29 - islamicToJdn(year, 1, 1)) / 29.5).toInt() + 1)
        return IslamicDate(year, month, jdn - islamicToJdn(year, month, 1) + 1)
    }
}
