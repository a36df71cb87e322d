package im.actor.core.modules.chats.controller

import android.view.View

import im.actor.core.entity.content.FastThumb
import im.actor.core.modules.chats.storage.ChatItemModel
import im.actor.sdk.controllers.conversation.messages.MessageMenuItemAction
import im.actor.sdk.controllers.conversation.quote.Quote

/**
 * Callback to inject behaviour customization to messages screens
 * */
interface MessagesFragmentCallback<F> {
    /**
     * Supplies the filter used for the first local load. F is chosen by each implementation.
     */
    fun getInitialLocalLoadFilterModel(): F

    /**
     * Whether the given context menu item should be shown for [message]
     * */
    fun shouldShowContextMenuItem(message: ChatItemModel.MessageModel, itemAction: MessageMenuItemAction) = false

    /**
     * Handle click on context menu item
     * @return true if handled
     * */
    fun onContextMenuItemClicked(message: ChatItemModel.MessageModel, itemAction: MessageMenuItemAction): Boolean = false

    /**
     * Gets [View] with [message]'s badge to override default
     * */
    fun getMessageBadge(message: ChatItemModel, index: Int): View? = null

    /**
     * needHighlight says whether the target message should also be highlighted after scrolling.
     */
    fun onScrollToMessage(message: ChatItemModel.MessageModel, needHighlight: Boolean)

    fun onMessageEdit(message: ChatItemModel.MessageModel, text: String)

    fun onLongpostEdit(rid: Long)

    fun onAvatarLongClick(uid: Int)

    fun onAvatarClick(uid: Int)

    fun onCaptionEdit(message: ChatItemModel.MessageModel, text: String)

    /**
     * showKeyboard says whether input focus should open the keyboard along with the quote.
     */
    fun onMessageQuote(quote: Quote?, senderName: String, fastThumb: FastThumb?, showKeyboard: Boolean)
}
