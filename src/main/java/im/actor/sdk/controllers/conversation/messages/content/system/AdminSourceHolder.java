/*
 * Renders a system message whose content carries raw JSON text by passing that JSON to the
 * inherited text-holder rendering, with read and received times, then attaching the badge view the
 * adapter supplied.
 */
package im.actor.sdk.controllers.conversation.messages.content.system;

import android.view.View;

import androidx.annotation.NonNull;

import im.actor.core.entity.Peer;
import im.actor.core.entity.content.system.AdminSourceContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.core.modules.chats.view.adapter.holder.TextHolder;

public class AdminSourceHolder extends TextHolder {
    public AdminSourceHolder(@NonNull MessagesAdapter messagesAdapter, View itemView, Peer peer) {
        super(messagesAdapter, itemView, peer);
        // Runs after the superclass constructor, so the inherited views are already set up when
        // the holder is configured.
        onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel message, long read, long reveiced, boolean isUpdated, View messageBadge) {
        // The cast is unchecked, so only messages with AdminSourceContent may be bound here; other
        // content throws ClassCastException.
        bindRawText(((AdminSourceContent) message.getContent()).getRawJson(), read, reveiced, message, true);
        addBadge(badgeContainer, messageBadge, true );
    }
}
