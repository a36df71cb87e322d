/*
 * Renders a chat message that carries transaction content as a bubble showing the sender, the
 * amount, a direction arrow, an optional title and the date. The constructor looks up every view
 * once. bindData fills them from the message and then calls setBubbleThemeColor, which picks white
 * or black text depending on whether the bubble color is dark. Selecting and deselecting the
 * message as a reply reference swap the bubble between the selection look and the theme colors. A
 * tap opens the transaction screen with the message's rid and raw JSON.
 */
package im.actor.sdk.controllers.conversation.messages.content.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.entity.content.system.TransactionContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.core.modules.chats.view.adapter.holder.MessageHolder;
import im.actor.core.modules.workgroup.util.WorkgroupIntents;
import im.actor.core.util.StringUtil;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Fonts;

public class TransactionHolder extends MessageHolder {

    private final TextView time;
    private final TextView reaction;
    private final TextView sender, date, title, amount;
    private final AppCompatImageView arrow, transActionIv;
    private final TextView forwardTv;
    private final ViewGroup messageBubble;
    private final AppCompatImageView stateIcon;
    private final FlexboxLayout badgeContainer;
    private final QuoteView quote;
    private final AppCompatImageView forwardLine;

    public TransactionHolder(final MessagesAdapter adapter, View itemView, Peer peer) {
        super(adapter, true, itemView);

        // The local context exists only for the constructor; setBubbleThemeColor reads the context
        // field inherited from MessageHolder.
        final Context context = adapter.getMessagesFragment().getContext();

        messageBubble = itemView.findViewById(R.id.fl_bubble);
        stateIcon = itemView.findViewById(R.id.stateIcon);

        // Reply
        quote = itemView.findViewById(R.id.quote);

        // Forward
        forwardLine = itemView.findViewById(R.id.forwardLine);
        forwardTv = itemView.findViewById(R.id.forwardTv);

        time = itemView.findViewById(R.id.time);
        reaction = itemView.findViewById(R.id.reaction);
        sender = itemView.findViewById(R.id.owner);
        // These initial colors for sender and date are overwritten by setBubbleThemeColor on every
        // bind; only the light typeface on date lasts.
        sender.setTextColor(ActorStyle.getPrimaryColor(context));
        date = itemView.findViewById(R.id.date);
        date.setTextColor(ActorStyle.getTextSecondaryColor(itemView.getContext()));
        date.setTypeface(Fonts.light());
        title = itemView.findViewById(R.id.title);
        amount = itemView.findViewById(R.id.amount);
        arrow = itemView.findViewById(R.id.arrow);
        transActionIv = itemView.findViewById(R.id.transActionIv);
        badgeContainer = itemView.findViewById(R.id.badgeContainerFBL);

        // Called last, after every view field has been assigned.
        onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel currentMessage, long readDate, long receiveDate, boolean isAnyUpdated, View messageBadge) {
        TransactionContent content = (TransactionContent) currentMessage.getContent();
        sender.setText(getSenderName(currentMessage));
        // The && short-circuits, so the group is looked up only for group peers; finance groups
        // show the amount in the peer's currency from the finance module, and every other chat
        // uses the flag-based overload.
        if (getPeer().getPeerType() == PeerType.GROUP && ActorSDKMessenger.groups().get(getPeer().getPeerId()).getGroupType() == GroupType.FINANCE) {
            amount.setText(im.actor.core.modules.workgroup.util.Formatter.amount(content.amount, ActorSDKMessenger.messenger().getFinanceModule().getCurrency(getPeer())));
        } else {
            amount.setText(im.actor.core.modules.workgroup.util.Formatter.amount(content.amount, true));
        }
        // The type value decides the color shared by the arrow tint and the amount text;
        // setBubbleThemeColor later resets the amount text to the contrast tint, so only the arrow
        // keeps this color.
        int color = im.actor.core.modules.workgroup.util.Formatter.getTransactionColor(content.type.getValue());
        ImageViewCompat.setImageTintList(arrow, ColorStateList.valueOf(color));
        amount.setTextColor(color);
        // Type 0 shows an up arrow and type 1 a down arrow; any other value leaves the image the
        // recycled view already shows.
        switch (content.type.getValue()) {
            case 0:
                arrow.setImageResource(R.drawable.long_arrow_up);
                break;
            case 1:
                arrow.setImageResource(R.drawable.long_arrow_down);
                break;
        }
        String mTitle = content.title;
        // Hiding the title when it is null or empty stops a blank row from taking space; it is
        // made visible again because a recycled holder may have hidden it.
        if (StringUtil.isNullOrEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(mTitle);
            title.setVisibility(View.VISIBLE);
        }
        date.setText(ActorSDKMessenger.messenger().getFormatter().formatDateGeneric(currentMessage.getDate()));
        updateState(stateIcon, readDate);
        setTimeAndReactionsAndEditedLabel(time, null, reaction);
        // This runs after the amount color is set, so its white or black text color is the one
        // that stays.
        setBubbleThemeColor();

        // Listeners are set again on each bind so the bubble always reports clicks for the current
        // message.
        messageBubble.setOnClickListener(v -> commonClick(messageBubble));

        messageBubble.setOnLongClickListener(v -> commonLongClick(messageBubble));

        manageForwardAndReply(quote, forwardLine, forwardTv, currentMessage.getQuote());

        addBadge(badgeContainer, messageBadge, true);
    }

    @Override
    public void setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble);
    }

    @Override
    public void removeMessageSelectedAsRef() {
        // Leaving reference-selection mode reapplies the normal theme colors instead of keeping a
        // saved state.
        setBubbleThemeColor();
    }

    private void setBubbleThemeColor() {
        int color = getMessageColor();
        setBubble(messageBubble, color);
        int grey = ContextCompat.getColor(context, R.color.white_70_alpha);
        int gray = ActorStyle.getDarkGreyColor(context);
        int primary = ActorStyle.getPrimaryColor(context);
        // Dark bubble: white main text, the translucent white_70_alpha shade for time, reaction,
        // icon and quote body. Light bubble: black main text, dark grey for time, reaction and
        // quote body, primary color for the icon and quote sender.
        int tintColor = ActorStyle.isColorDark(color) ? Color.WHITE : Color.BLACK;
        sender.setTextColor(tintColor);
        date.setTextColor(tintColor);
        title.setTextColor(tintColor);
        amount.setTextColor(tintColor);
        if (ActorStyle.isColorDark(color)) {
            time.setTextColor(grey);
            reaction.setTextColor(grey);
            ImageViewCompat.setImageTintList(transActionIv, ColorStateList.valueOf(grey));
            quote.setSenderTextColor(Color.WHITE);
            quote.setBodyTextColor(grey);
        } else {
            time.setTextColor(gray);
            reaction.setTextColor(gray);
            ImageViewCompat.setImageTintList(transActionIv, ColorStateList.valueOf(primary));
            quote.setSenderTextColor(primary);
            quote.setBodyTextColor(gray);
        }
    }

    @Override
    public void onClick(ChatItemModel.MessageModel currentMessage) {
        Activity activity = getAdapter().getMessagesFragment().getActivity();
        // getActivity returns null when the fragment is not attached, so the click is ignored
        // instead of starting an activity without a context.
        if (activity == null) {
            return;
        }
        TransactionContent content = (TransactionContent) currentMessage.getContent();
        activity.startActivity(WorkgroupIntents.openTransaction(activity, currentMessage.getRid(), content.getRawJson()));
    }
}
