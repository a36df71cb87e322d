/*
 * Holds one dialog entry that the direct-share chooser turns into a target.
 */
package im.actor.sdk.controllers.share

import im.actor.core.entity.GroupType

data class DirectShareDialogModel(val peerId: Long, val groupType: GroupType, val name: String, val iconPath: String?)
