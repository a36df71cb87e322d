/*
 * Displays a task-list system message as a colored bubble with its title, state icon, time,
 * reactions, and any reply or forward header. Tapping the bubble goes through the base holder's
 * commonClick, and onClick then opens the task-list settings screen for the message's rid.
 * Forwarded messages never open it. In a group, a message sent by someone else opens it only for a
 * member who is not a guest and may edit admins. Colors are derived from the bubble color, and
 * recomputing them is also how the reference highlight is removed.
 */
package im.actor.sdk.controllers.conversation.messages.content.system;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.entity.content.system.AdminTaskListContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.core.modules.chats.view.adapter.holder.MessageHolder;
import im.actor.core.modules.project.util.ProjectIntents;
import im.actor.core.viewmodel.GroupVM;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.util.ActorSDKMessenger;

public class AdminTaskListHolder extends MessageHolder {

    private final ViewGroup messageBubble;
    private final TextView type;
    private final TextView title;
    private final TextView newTxt;
    private final TextView time;
    private final TextView reaction;
    private final AppCompatImageView newIcon;
    private final AppCompatImageView stateIcon;
    private final QuoteView quote;
    private final TextView forwardTv;
    private final AppCompatImageView forwardLine;
    private final FlexboxLayout badgeContainer;

    public AdminTaskListHolder(MessagesAdapter adapter, View itemView, Peer peer) {
        super(adapter, itemView, false);

        messageBubble =  itemView.findViewById(R.id.fl_bubble);
        type = itemView.findViewById(R.id.type);
        title = itemView.findViewById(R.id.title);
        newTxt = itemView.findViewById(R.id.new_txt);
        time = itemView.findViewById(R.id.time);
        reaction=itemView.findViewById(R.id.reaction);
        newIcon =  itemView.findViewById(R.id.icon);
        stateIcon = itemView.findViewById(R.id.stateIcon);
        quote = itemView.findViewById(R.id.quote);
        forwardTv = itemView.findViewById(R.id.forwardTv);
        forwardLine = itemView.findViewById(R.id.forwardLine);
        // Taps and long presses on the bubble go to the base holder's shared handlers rather than
        // being handled here directly.
        messageBubble.setOnClickListener(v -> commonClick(messageBubble));
        messageBubble.setOnLongClickListener(v -> commonLongClick(messageBubble));
        badgeContainer = itemView.findViewById(R.id.badgeContainerFBL);
        this.onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel message, long read, long receiveDate, boolean isUpdated, View messageBadge) {
        // Unchecked cast: the bound message must carry AdminTaskListContent or a
        // ClassCastException is thrown.
        AdminTaskListContent src = (AdminTaskListContent) message.getContent();

        title.setText(src.title);
        updateState(stateIcon, read);
        setTimeAndReactionsAndEditedLabel(time, null, reaction);
        // Colors are set before the quote is filled in below, so the quote view already has its
        // text colors when its content is shown.
        this.setBubbleThemeColor();
        // Shows or hides the quote, forward line and forward label depending on whether the
        // message has a quote.
        manageForwardAndReply(quote, forwardLine, forwardTv, message.getQuote());
        addBadge(badgeContainer, messageBadge, true);
    }

    @Override
    public void onClick(ChatItemModel.MessageModel model) {

        // A forwarded task list opens nothing.
        if (model.getQuote() != null && model.getQuote().isForward()){
            return;
        }

        // The permission check applies only to another user's message in a group chat; the user's
        // own messages and non-group chats skip straight to opening the screen.
        if(model.getSenderId() != ActorSDKMessenger.myUid() && this.getPeer().getPeerType() == PeerType.GROUP) {
            GroupVM groupVM = ActorSDKMessenger.groups().get(getPeer().getPeerId());

            // Either flag blocks the screen: a guest, or a member whose can-edit-admins value is
            // false.
            if(groupVM.getIsGuest().get() ||
                    !groupVM.getIsCanEditAdmins().get()) {
                return;
            }
        }

        Activity activity = this.getAdapter().getMessagesFragment().getActivity();
        // The fragment may no longer be attached to an activity; in that case the tap does
        // nothing.
        if(activity!=null) {
            // The message's rid tells the settings screen which task list to open.
            activity.startActivity(ProjectIntents.Companion.openSettingsAddTaskList(activity,model.getRid()));
        }
    }

    private void setBubbleThemeColor() {
        int bubbleColor = getMessageColor();
        setBubble(messageBubble, bubbleColor);

        // The same rule decides both the text color and the quote branch below: a dark bubble
        // gives white text, any other bubble black.
        int textColor = ActorStyle.isColorDark(bubbleColor) ? 0xffffffff : 0xff000000;
        int accentColor = ActorStyle.getPrimaryColor(context);
        int accentColorForWhiteBackground = ContextCompat.getColor(context, R.color.white_70_alpha);
        int subhedingColorForBlackBackground = ActorStyle.getDarkGreyColor(context);

        type.setTextColor(textColor);
        newTxt.setTextColor(textColor);
        title.setTextColor(textColor);
        time.setTextColor(textColor);
        reaction.setTextColor(textColor);
        ImageViewCompat.setImageTintList(newIcon, ColorStateList.valueOf(textColor));

        // On a dark bubble the quote sender is white and its body uses the white_70_alpha color.
        // On a light bubble the sender uses the theme's primary color and the body dark grey.
        if(ActorStyle.isColorDark(bubbleColor)) {
            quote.setSenderTextColor(Color.WHITE);
            quote.setBodyTextColor(accentColorForWhiteBackground);
        }
        else {
            quote.setSenderTextColor(accentColor);
            quote.setBodyTextColor(subhedingColorForBlackBackground);
        }
    }

    @Override
    public void setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble);

    }
    @Override
    public void removeMessageSelectedAsRef() {
        // Recomputing the bubble and text colors is what clears the highlight set by
        // setMessageSelectedAsRef.
        this.setBubbleThemeColor();
    }
}
