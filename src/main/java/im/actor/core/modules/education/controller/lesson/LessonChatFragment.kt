/*
 * Runs a lesson chat on the generic entity chat fragment with the education module. The local
 * message filter starts from the parent, receiver, admin-edit flag and all service and entity
 * content types. On create, it tags the extras with the receiver and public flag. Once active, it
 * marks loaded messages as seen.
 */
package im.actor.core.modules.education.controller.lesson

import android.os.Bundle
import android.view.View
import im.actor.core.api.ApiBoolValue
import im.actor.core.api.ApiLongValue
import im.actor.core.api.ApiMapValueItem
import im.actor.core.entity.ContentType
import im.actor.core.modules.chats.controller.EntityChatFragment
import im.actor.core.modules.common.ProcessorModule
import im.actor.core.modules.education.EducationModule
import im.actor.core.modules.education.view.viewmodel.EducationChatViewModel
import im.actor.sdk.util.ActorSDKMessenger

class LessonChatFragment : EntityChatFragment<EducationChatViewModel, EducationChatViewModel.Companion.EducationLocalLoadFilterModel, EducationModule>(ActorSDKMessenger.messenger().educationModule, false) {

    /**
     * parentId must be set before this runs, since the non-null assertion throws otherwise.
     */
    override fun getInitialLocalLoadFilterModel(): EducationChatViewModel.Companion.EducationLocalLoadFilterModel = EducationChatViewModel.Companion.EducationLocalLoadFilterModel(
            parentId!!,
            receiverUserId,
            groupVM.isCanEditAdmins.get(),
            (ContentType.getServiceTypes() + ContentType.getEntityTypes()).toList())


    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)

        // This reduces to a non-null, non-zero receiver; for example, receiver 5 adds receiver-id
        // 5 as a long, while 0 adds nothing.
        if (receiverUserId != null && (receiverUserId == null || receiverUserId != 0)) {
            addToExtra(ApiMapValueItem("receiver-id", ApiLongValue(receiverUserId!!.toLong())))
        }
        if (isForcePublic == true) {
            addToExtra(ApiMapValueItem("is-public", ApiBoolValue(true)))
        }

        // A null force-public flag counts as false, so the chat is an education child unless
        // force-public is true.
        isEducationChild = !(isForcePublic ?: false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onActiveStateAware()
    }

    /**
     * After the base activation, every message the view model holds is mapped to a share model and
     * reported as seen for this peer.
     */
    override suspend fun onActive(needSeen: Boolean, onlySeenServiceMessage: Boolean) {
        super.onActive(needSeen, onlySeenServiceMessage)

        // send seen message
        module.seenMessages(
                peer,
                viewModel
                        .getAllChatMessages()
                        .map { it.toShareModel() }
        )
    }
}
