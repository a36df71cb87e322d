/*
 * Holder for messages shown hidden: the constructor marks the item view, which must be a
 * BubbleContainer, as hidden, and binding, reference highlighting and clearing all do nothing.
 */
package im.actor.core.modules.chats.view.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;

import im.actor.core.entity.Peer;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;

public class HiddenHolder extends MessageHolder {

    public HiddenHolder(@NonNull MessagesAdapter adapter, @NonNull View itemView, Peer peer) {
        super(adapter, itemView, true);

        // The cast throws ClassCastException if the row's root view is not a BubbleContainer.
        BubbleContainer bbl = (BubbleContainer)itemView;
        bbl.setHidden(true);

    }


    @Override
    protected void bindData(ChatItemModel.MessageModel message, long readDate,
                            long receiveDate, boolean isUpdated,
                            View badge
                            ) {

    }

    @Override
    public void removeMessageSelectedAsRef() {

    }

    @Override
    public void setMessageSelectedAsRef() {

    }
}
