/*
 * Shows a meeting's chat thread with a generic title at first, then swaps in the meeting's own
 * title once it has been loaded from the module.
 */
package im.actor.core.modules.meeting.controller

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import im.actor.core.modules.chats.controller.EntityDefaultChatFragment
import im.actor.core.modules.meeting.MeetingModule
import im.actor.core.modules.meeting.storage.MeetingModel
import im.actor.sdk.R
import im.actor.sdk.util.ActorSDKMessenger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MeetingChatFragment : EntityDefaultChatFragment<MeetingModule>(ActorSDKMessenger.messenger().meetingModule, true) {
    init {
        // This default title stays in place if the meeting cannot be found.
        setTitle(R.string.title)
    }

    public override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // The meeting is read on the IO dispatcher and the title is set back on Main. parentId
        // must be non-null here, or the !! throws.
        lifecycleScope.launch(Dispatchers.IO) {
            val model: MeetingModel? = module.getMeeting(peer, parentId!!)
            if (model != null) {
                launch(Dispatchers.Main) {
                    setTitle(model.title)
                }
            }
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onActiveStateAware(true)
    }
}
