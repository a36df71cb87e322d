/*
 * Shows a system tag message as a colored bubble holding the content's title, a delivery-state
 * icon, the time and reactions. The bubble color comes from the base holder's getMessageColor, and
 * every text view and the icon tint are switched to white or black to contrast with it. The same
 * recoloring runs when the bubble stops being highlighted as a reply reference, which is how the
 * highlight is undone.
 */
package im.actor.sdk.controllers.conversation.messages.content.system;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.core.entity.Peer;
import im.actor.core.entity.content.system.AdminTagContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.core.modules.chats.view.adapter.holder.MessageHolder;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;

public class AdminTagHolder extends MessageHolder {

    /**
     * Bubble container that is both colored per message and highlighted when the message is
     * selected as a reference.
     */
    private final ViewGroup messageBubble;
    private final TextView title;
    private final TextView newTxt;
    private final TextView time;
    private final TextView reaction;
    private final AppCompatImageView icon;
    private final AppCompatImageView stateIcon;
    private final FlexboxLayout badgeContainer;

    public AdminTagHolder(MessagesAdapter adapter, View itemView, Peer peer) {
        super(adapter, itemView, false);

        messageBubble =  itemView.findViewById(R.id.fl_bubble);
        title = itemView.findViewById(R.id.title);
        newTxt = itemView.findViewById(R.id.new_txt);
        time = itemView.findViewById(R.id.time);
        reaction=itemView.findViewById(R.id.reaction);
        icon =  itemView.findViewById(R.id.icon);
        stateIcon = itemView.findViewById(R.id.stateIcon);
        badgeContainer = itemView.findViewById(R.id.badgeContainerFBL);
        // Runs only after every view field above has been looked up, so the configuration step
        // sees a complete holder.
        onConfigureViewHolder();
    }

    @Override
    protected  void bindData(ChatItemModel.MessageModel message, long read, long reveiced, boolean isUpdated, View messageBadge){

        // Unchecked cast: binding a message without AdminTagContent throws ClassCastException.
        AdminTagContent src = (AdminTagContent) message.getContent();
        title.setText(src.title);
        updateState(stateIcon, read);
        // Null is passed where an edited-label view would go, because this layout binds none.
        setTimeAndReactionsAndEditedLabel(time, null, reaction);
        setBubbleColor();
        addBadge(badgeContainer, messageBadge, true);
    }

    private void setBubbleColor() {
        int bubbleColor = getMessageColor();
        setBubble(messageBubble, bubbleColor);
        // A dark bubble gets opaque white text (ARGB 0xffffffff) and any other bubble opaque black
        // (0xff000000), so text stays readable on either background.
        int textColor = ActorStyle.isColorDark(bubbleColor) ?0xffffffff:0xff000000;
        title.setTextColor(textColor);
        time.setTextColor(textColor);
        reaction.setTextColor(textColor);
        newTxt.setTextColor(textColor);
        // The icon is tinted with the same contrast color as the text so the two match.
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(textColor));
    }
    @Override
    public void setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble);
    }

    @Override
    public void removeMessageSelectedAsRef() {
        // Reapplies the computed bubble and text colors, which replaces the highlight set by
        // setMessageSelectedAsRef.
        setBubbleColor();
    }
}
