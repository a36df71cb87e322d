/*
 * Callback that receives the list of picked tags.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.TagModel

interface OnTagPicked {
    fun onTagPicked(tags: List<TagModel>)
}
