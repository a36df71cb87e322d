package im.actor.core.modules.workspace.calendar.view

import android.content.Context

/**
 * The seven days of the selected day's week, as the month view draws them.
 */
internal class WorkspaceWeekView(context: Context) : WorkspaceMonthView(context) {
    override val rows = 1
}
