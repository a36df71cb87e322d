/*
 * Default entity chat screen that lets the user show or hide service and entity messages. The
 * initial filter hides both content type groups. A checkable menu item reflects that filter and,
 * when toggled, replaces the local load filter model. When the screen becomes active and seen
 * marking is requested, it passes the loaded messages, or only the service ones, to the module's
 * seenMessages.
 */
package im.actor.core.modules.chats.controller

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import im.actor.core.entity.ContentType
import im.actor.core.modules.chats.view.viewmodel.EntityDefaultChatViewModel
import im.actor.core.modules.chats.view.viewmodel.EntityDefaultChatViewModel.Companion.EntityDefaultChatLocalFilterModel
import im.actor.core.modules.common.ProcessorModule
import im.actor.sdk.R

@Suppress("UNCHECKED_CAST")
open class EntityDefaultChatFragment<M : ProcessorModule<*>>(module: M, root: Boolean) :
    EntityChatFragment<
            EntityDefaultChatViewModel,
            EntityDefaultChatLocalFilterModel,
            M
            >(module, root) {

    // Starts with service and entity types hidden and scoped to parentId, so the menu item starts
    // unchecked.
    override fun getInitialLocalLoadFilterModel(): EntityDefaultChatLocalFilterModel =
            EntityDefaultChatLocalFilterModel(
                parentId = parentId,
                hiddenContentTypes = (ContentType.getServiceTypes() + ContentType.getEntityTypes()).toList()
            )

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.hide_service_messages, menu)
        menu.findItem(R.id.show_service_messages)
            .also {
                // Checked means nothing is hidden; any non-empty hidden list, even a partial one,
                // shows as unchecked.
                it.isChecked =
                    localLoadFilterModel.hiddenContentTypes.isEmpty()
            }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.show_service_messages) {
            // Flips the check state first, then builds the filter from the new state: unchecked
            // hides service and entity types, checked hides none.
            menuItem.isChecked = !menuItem.isChecked

            val hideServiceMessages =
                if (menuItem.isChecked.not()) {
                    (ContentType.getServiceTypes() + ContentType.getEntityTypes()).toList()
                } else {
                    emptyList()
                }

            // A new model is built each time with the same parentId, so its hidden list fully
            // replaces the previous one.
            changeLocalLoadFilterModel(
                EntityDefaultChatLocalFilterModel(
                    parentId = parentId,
                    hiddenContentTypes = hideServiceMessages
                )
            )
            // Returning true marks the item as handled, so the superclass never sees it.
            true
        } else {
            super.onMenuItemSelected(menuItem)
        }
    }

    override suspend fun onActive(
        needSeen: Boolean,
        onlySeenServiceMessage: Boolean
    ) {
        super.onActive(needSeen, onlySeenServiceMessage)
        // Without needSeen, nothing is marked as seen.
        if (!needSeen) return
        // Service-only mode filters by service types alone, so entity-type messages are left out
        // in that case.
        val chatItemModels =
            if (onlySeenServiceMessage.not()) viewModel.getAllChatMessages()
            else viewModel.getAllChatMessagesByContentType(ContentType.getServiceTypes().toList())

        // Messages are converted with toShareModel before the module receives them.
        module.seenMessages(
            peer,
            chatItemModels.map { model -> model.toShareModel() }
        )
    }
}
