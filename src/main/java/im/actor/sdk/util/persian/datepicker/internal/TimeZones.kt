/*
 * The zone is looked up once, when the enum loads.
 */
package im.actor.sdk.util.persian.datepicker.internal

import java.util.TimeZone

enum class TimeZones(id: String) {
    ASIA_TEHRAN("Asia/Tehran");

    val timeZone: TimeZone = TimeZone.getTimeZone(id)
}
