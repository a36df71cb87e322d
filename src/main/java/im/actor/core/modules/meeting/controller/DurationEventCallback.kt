/*
 * Oval value view callback whose content and remove click handlers both do nothing.
 */
package im.actor.core.modules.meeting.controller

import im.actor.sdk.util.view.OvalValueView

class DurationEventCallback: OvalValueView.EventCallBack {
    override fun onContentClick() {
    }

    override fun onRemoveClick() {
    }
}
