/*
 * Shows a JSON message as its raw JSON string, reusing TextHolder's text binding and badge
 * container; strings longer than 10000 characters are cut to 10000 and followed by '...'.
 */
package im.actor.core.modules.chats.view.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;

import im.actor.core.entity.Peer;
import im.actor.core.entity.content.JsonContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;

public class JsonHolder extends TextHolder {
    protected String text;

    public JsonHolder(@NonNull MessagesAdapter adapter, @NonNull View itemView, Peer peer) {
        super(adapter, itemView, peer);
        onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel message, long readDate,
                            long receiveDate, boolean isUpdated,
                            View badge) {

        JsonContent content = (JsonContent) message.getContent();
        String ref = content.getRawJson();

        // For example, a 12000-character string becomes 10003 characters (the first 10000 plus
        // three dots), while one of exactly 10000 is left whole.
        if (ref.length() > 10000) {
            ref = ref.substring(0, 10000) + "...";
        }

        bindRawText(ref, readDate, receiveDate,message, true);
        addBadge(badgeContainer, badge,true);
    }



}
