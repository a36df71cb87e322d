/*
 * Turns a millisecond duration into a localized text of hours, minutes and seconds. It splits the
 * total into whole units, then appends each non-zero unit in order, putting the splitter string
 * between units. On English locales a plural "s" is added to any unit above one. A duration with
 * no non-zero unit gets its own string.
 */
package im.actor.core.modules.network.util

import android.content.Context
import im.actor.sdk.R
import im.actor.sdk.util.LayoutUtil
import java.util.concurrent.TimeUnit

class Formatter {
    companion object {
        /**
         * Format time from ms to string
         */
        fun formatTotalTime(context: Context, ttm: Long): String {
            // Each unit is truncated, not rounded. For 3,725,000 ms this gives hours 1, minutes 62
            // - 60 = 2 and seconds 3725 - 3600 - 120 = 5.
            val hours = TimeUnit.MILLISECONDS.toHours(ttm)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(ttm) - TimeUnit.HOURS.toMinutes(hours)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(ttm) - TimeUnit.HOURS.toSeconds(hours) -
                    TimeUnit.MINUTES.toSeconds(minutes)

            val builder = StringBuilder()

            // Units that are zero are skipped entirely, so 3,605,000 ms yields only the hour and
            // second parts.
            if (hours != 0L) {
                builder.append(context.getString(R.string.net_performance_present_time_h,
                        LayoutUtil.formatNumber(hours.toInt())))
                if (LayoutUtil.isEN() && hours > 1) builder.append("s")
            }

            if (minutes != 0L) {
                // A non-blank builder means an earlier unit was written, so the splitter goes only
                // between parts and never at the front.
                if (builder.toString().isNotBlank()) {
                    // Add space if needed
                    if (LayoutUtil.isFA() || LayoutUtil.isAR()) builder.append(" ")

                    builder.append(context.getString(R.string.net_performance_present_time_splitter))
                    builder.append(" ")
                }

                builder.append(context.getString(R.string.net_performance_present_time_m,
                        LayoutUtil.formatNumber(minutes.toInt())))
                if (LayoutUtil.isEN() && minutes > 1) builder.append("s")
            }

            if (seconds != 0L) {
                if (builder.toString().isNotBlank()) {
                    // Add space if needed
                    if (LayoutUtil.isFA() || LayoutUtil.isAR()) builder.append(" ")

                    builder.append(context.getString(R.string.net_performance_present_time_splitter))
                    builder.append(" ")
                }

                builder.append(context.getString(R.string.net_performance_present_time_s,
                        LayoutUtil.formatNumber(seconds.toInt())))
                if (LayoutUtil.isEN() && seconds > 1) builder.append("s")
            }

            // A blank builder is reached only when all three units are zero, for example any ttm
            // below 1000 ms.
            return if (builder.toString().isBlank()) {
                context.getString(R.string.net_performance_present_time_n)
            } else {
                builder.toString()
            }
        }
    }
}
