/*
 * Before the base chat fragment is created, adjusts the launching intent according to the user's
 * admin rights and the form group's timeline settings.
 */
package im.actor.core.modules.form.controller

import android.os.Bundle
import im.actor.core.api.ApiLongValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.controller.EntityDefaultChatFragment
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.form.FormModule
import im.actor.core.viewmodel.GroupVM
import im.actor.sdk.util.ActorSDKMessenger

class EntryChatFragment : EntityDefaultChatFragment<FormModule>(ActorSDKMessenger.messenger().formModule, true) {

    override fun onCreate(saveInstance: Bundle?) {
        // A missing "chat_peer" extra falls back to 0.
        val peer = Peer.fromUniqueId(requireActivity().intent.getLongExtra("chat_peer", 0))
        val groupVM = ActorSDKMessenger.groups().get(peer.peerId) as GroupVM
        val receiverId = requireActivity().intent.getIntExtra("rec_user_id", 0)
        // The receiver id is passed on as a "receiver-id" extra only for admins, only when it is
        // non-zero and only if the group allows reading the timeline. In every other case
        // "rec_user_id" is removed from the intent.
        if (groupVM.isCanEditAdmins.get() && receiverId != 0) {
            if (module.getSettings(peer).can_read_timeline)
                addToExtra(ApiMapValueItem("receiver-id", ApiLongValue(receiverId.toLong())))
            else requireActivity().intent.removeExtra("rec_user_id")
        } else requireActivity().intent.removeExtra("rec_user_id")

        // Non-admins without timeline write permission get "force_guest" set on the intent.
        if (groupVM.isCanEditAdmins.get().not()) {
            if (module.getSettings(peer).can_write_timeline.not())
                requireActivity().intent.putExtra("force_guest", true)
        }

        // Called after the intent is adjusted, so anything super.onCreate reads from it already
        // reflects these changes.
        super.onCreate(saveInstance)
    }

}
