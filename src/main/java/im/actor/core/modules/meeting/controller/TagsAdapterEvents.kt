/*
 * Tag event handlers that ignore their arguments, so tag clicks and add-tag requests have no
 * effect.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.TagModel
import im.actor.core.modules.meeting.view.adapter.MeetingTagAdapter

class TagsAdapterEvents : MeetingTagAdapter.TagsEvents {
    override fun onTagClick(model: TagModel) = Unit
    override fun addTag(selectedTag: MutableList<TagModel>) = Unit
}
