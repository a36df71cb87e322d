package im.actor.core.modules.project.controller

import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible

fun TaskEditFragment.updateUnreadBadge(badgeCounter: Int) {
    with(binding) {
            with(unreadBadge) {
                if (badgeCounter == 0) {
                    gone()
                } else {
                    text = if (badgeCounter > 99) {
                        if (LayoutUtil.isFA) LayoutUtil.formatNumber("99+") else LayoutUtil.formatNumber("+99")
                    } else {
                        LayoutUtil.formatNumber(badgeCounter)
                    }

                    visible()
                }
            }

    }
}
