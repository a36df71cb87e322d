package im.actor.sdk.controllers.conversation.messages.content.system;

import android.view.View;

import androidx.annotation.NonNull;

import im.actor.core.entity.Peer;
import im.actor.core.entity.content.system.FormContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.core.modules.chats.view.adapter.holder.TextHolder;

/**
 * Shows a form message through TextHolder's text layout; the form's raw JSON is what gets
 * displayed.
 */
public class FormHolder extends TextHolder {
    public FormHolder(@NonNull MessagesAdapter messagesAdapter, View itemView, Peer peer) {
        super(messagesAdapter, itemView, peer);
        onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel message, long read, long reveiced, boolean isUpdated, View messageBadge) {
        // The cast holds only while the adapter routes nothing but FormContent here; anything else
        // throws ClassCastException.
        bindRawText(((FormContent) message.getContent()).getRawJson(), read, reveiced, message, true);
        addBadge(badgeContainer, messageBadge, true );
    }
}
