/*
 * Forwards a date chosen in a date picker to a validating handler, and only when the handler
 * accepts it shows the date in an OvalValueView and collapses the placeholder view beside it.
 */
package im.actor.core.modules.project.controller.settings

import android.view.View
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.sdk.util.visible
import im.actor.sdk.util.view.OvalValueView
import java.util.Calendar

class ExportDatePickerCallback(private val pickedHandler: (Long) -> Boolean,
                               private val view: OvalValueView, private val emptyView: View) : OnDatePickerJobDone {

    override fun onDatePicked(dateInMillis: Long) {
        // the handler receives the picked day truncated to midnight
        val cal: Calendar = Calendar.getInstance().apply {
            timeInMillis = dateInMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        if (pickedHandler(cal.timeInMillis)) {
            // The view shows the untruncated dateInMillis, not the midnight value the handler
            // received.
            view.setDate(dateInMillis)
            view.visible()
            emptyView.isEnabled = false
            (emptyView.layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
            emptyView.requestLayout()
        }
    }

    override fun onDismissed() = Unit
}
