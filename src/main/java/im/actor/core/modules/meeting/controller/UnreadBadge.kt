package im.actor.core.modules.meeting.controller

import android.widget.TextView
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

fun updateUnreadBadgeCount(fragment: MeetingEditFragment, count: Int) {
    showUnreadBadge(fragment.binding.meetingEditUnreadBadgeTV, count)
}

fun updateUnreadCounter(fragment: MeetingReadOnlyFragment, count: Int) {
    showUnreadBadge(fragment.binding.meetingReadOnlyUnreadBadgeTV, count)
}

/**
 * The meeting chat's unread count beside "show chat"; none hides it, and more than 99 shows 99+.
 */
private fun showUnreadBadge(badge: TextView, count: Int) {
    if (count == 0) {
        badge.gone()
    } else {
        badge.text = if (count > 99) LayoutUtil.formatNumber("99+") else LayoutUtil.formatNumber(count)
        badge.visible()
    }
}
