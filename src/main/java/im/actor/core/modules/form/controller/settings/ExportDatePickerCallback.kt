/*
 * Converts a date chosen in a picker into the start of that day in the device's default time zone
 * and hands it to the onPicked callback. It then shows the chosen date in the oval view and
 * shrinks the placeholder view next to it. Dismissing the picker changes nothing.
 */
package im.actor.core.modules.form.controller.settings

import android.view.View
import com.google.android.flexbox.FlexboxLayout
import im.actor.core.modules.project.controller.OnDatePickerJobDone
import im.actor.sdk.util.visible
import im.actor.sdk.util.view.OvalValueView
import java.util.Calendar

class ExportDatePickerCallback(private val onPicked: (dateInMillis: Long) -> Unit,
                               private val view: OvalValueView,
                               private val emptyView: View): OnDatePickerJobDone {
    override fun onDatePicked(dateInMillis: Long) {
        // start of the picked day
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateInMillis
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0

        // The callback gets the truncated value, so a pick at 15:30 reaches onPicked as
        // 00:00:00.000 of the same local day.
        onPicked(cal.timeInMillis)

        // The view is given the untruncated millis, but it still shows the same calendar day.
        view.setDate(dateInMillis)
        view.visible()

        emptyView.isEnabled = false
        (emptyView.layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
        emptyView.requestLayout()
    }

    override fun onDismissed() {

    }

}
