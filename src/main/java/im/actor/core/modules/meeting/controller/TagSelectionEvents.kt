/*
 * Implements the tag adapter's events for the meeting editor, turning an add-tag request into a
 * call to the fragment's pickTag.
 */
package im.actor.core.modules.meeting.controller

import im.actor.core.modules.meeting.storage.TagModel
import im.actor.core.modules.meeting.view.adapter.MeetingTagAdapter

class TagSelectionEvents(
    private val fragment: MeetingEditFragment
) : MeetingTagAdapter.TagsEvents {
    override fun addTag(selectedTag: MutableList<TagModel>){
        fragment.pickTag()
    }

    override fun onTagClick(model: TagModel) {
    }

}
