package im.actor.core.modules.meeting.util

import android.content.Context

import im.actor.sdk.R

class Formatter {

    companion object {
        /**
         * Chooses a localized template by which parts are zero. For example, hrs=0, min=45 uses
         * duration_min_hint with "45", and hrs=2, min=30 uses duration_min_hrs_hint. When both are
         * zero it returns a plain "0" with no resource.
         */
        fun formatDuration(context: Context, hrs: Int, min: Int): String {
            val durationHint = when {
                min == 0 && hrs == 0 -> "0"
                hrs == 0 -> context.getString(R.string.duration_min_hint, min.toString())
                min == 0 -> context.getString(R.string.duration_hrs_hint, hrs.toString())
                else -> context.getString(
                    R.string.duration_min_hrs_hint,
                    hrs.toString(),
                    min.toString()
                )
            }
            return durationHint
        }
    }
}
