package im.actor.core.modules.project.controller

import android.view.View
import com.google.android.flexbox.FlexboxLayout
import im.actor.sdk.util.visible
import im.actor.sdk.util.view.OvalValueView

class DatePickedListener(
    private val view: OvalValueView,
    private val emptyView: View
) : OnDatePickerJobDone {

    override fun onDatePicked(dateInMillis: Long) {
        view.setDate(dateInMillis)
        view.visible()
        emptyView.isEnabled = false
        (emptyView.layoutParams as FlexboxLayout.LayoutParams).flexGrow = 0f
        emptyView.requestLayout()
    }

    override fun onDismissed() {
    }
}
