package im.actor.core.modules.chats.view.adapter.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.MessageState;
import im.actor.core.entity.Peer;
import im.actor.core.entity.Reaction;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.messages.MessageReactionsListFragment;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.BubbleContainer;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * Holder of one message of the chat: its bubble (the user's own on the mine colour, others' on the
 * others colour), time, state, reactions, reply or forward line and badge. Subclasses bind the
 * content; a tap or long press on the views that they pass to commonClick/commonLongClick goes to
 * the messages screen.
 */
public abstract class MessageHolder extends AbsMessageViewHolder {

    protected final MessagesAdapter adapter;
    protected final Context context;
    protected ChatItemModel.MessageModel currentMessage;
    private final boolean isFullSize;

    public MessageHolder(MessagesAdapter adapter, @NonNull View itemView, boolean isFullSize) {
        super(itemView);
        this.adapter = adapter;
        this.context = itemView.getContext();
        this.isFullSize = isFullSize;
    }

    public MessageHolder(MessagesAdapter adapter, boolean isFullSize, @NonNull View itemView) {
        this(adapter, itemView, isFullSize);
    }

    /**
     * Called by subclasses once their views are found: a full-size holder spans the row, the
     * others sit on the sender's side.
     */
    protected void onConfigureViewHolder() {
        if (itemView instanceof BubbleContainer && isFullSize) {
            ((BubbleContainer) itemView).makeFullSizeBubble();
        }
    }

    @Override
    public final void bindData(@NonNull ChatItemModel item, @Nullable ChatItemModel prev, long readDate,
                               long receiveDate, @Nullable View messageBadge) {
        ChatItemModel.MessageModel message = (ChatItemModel.MessageModel) item;
        boolean isUpdated = currentMessage != null && currentMessage.getRid() == message.getRid();
        currentMessage = message;
        if (itemView instanceof BubbleContainer && !isFullSize) {
            ((BubbleContainer) itemView).setOut(isOut());
        }
        bindData(message, readDate, receiveDate, isUpdated, messageBadge);
        if (adapter.isHighlighted(message.getRid())) {
            setMessageSelectedAsRef();
        }
    }

    protected abstract void bindData(ChatItemModel.MessageModel message, long readDate, long receiveDate,
                                     boolean isUpdated, @Nullable View messageBadge);

    /**
     * Marks the bubble as the message that the chat went to (a reply, a search result).
     */
    public abstract void setMessageSelectedAsRef();

    public abstract void removeMessageSelectedAsRef();

    protected void setMessageSelectedAsRef(View bubble) {
        ViewCompat.setBackgroundTintList(bubble,
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.selector_selected)));
    }

    @Override
    public void unbind() {
    }

    @Override
    public Long getSortDate() {
        return currentMessage != null ? currentMessage.getSortDate() : null;
    }

    public ChatItemModel.MessageModel getCurrentMessage() {
        return currentMessage;
    }

    public Peer getPeer() {
        return adapter.getPeer();
    }

    public MessagesAdapter getAdapter() {
        return adapter;
    }

    protected boolean isOut() {
        return currentMessage != null && currentMessage.getSenderId() == ActorSDKMessenger.myUid();
    }

    /**
     * A tap on the content; the messages screen handles it (its menu) unless a subclass does.
     */
    public void onClick(ChatItemModel.MessageModel currentMessage) {
        adapter.getMessagesFragment().onClick(currentMessage, false);
    }

    protected void commonClick(View view) {
        if (currentMessage != null && !adapter.getMessagesFragment().onClick(currentMessage, view.getId())) {
            onClick(currentMessage);
        }
    }

    protected boolean commonLongClick(View view) {
        return currentMessage != null && adapter.getMessagesFragment().onLongClick(currentMessage);
    }

    protected String getSenderName(ChatItemModel.MessageModel message) {
        return ActorSDKMessenger.users().get(message.getSenderId()).getName().get();
    }

    protected int getMessageColor() {
        return isOut() ? ActorStyle.getMessageColorMine(context) : ActorStyle.getMessageColorOthers(context);
    }

    protected void setBubble(View bubble, int color) {
        bubble.setBackgroundResource(isOut() ? R.drawable.bubble_shape_outbound : R.drawable.bubble_shape_inbound);
        ViewCompat.setBackgroundTintList(bubble, ColorStateList.valueOf(color));
    }

    /**
     * The bubble of a media or file message that has no caption.
     */
    protected void setBubbleInNoCaption(View bubble, int color) {
        setBubble(bubble, color);
    }

    /**
     * Own messages show their state: a clock while sending, a tick once sent, a double tick once
     * the other side read up to it, an error mark on failure.
     */
    protected void updateState(ImageView stateIcon, long readDate) {
        if (!isOut()) {
            stateIcon.setVisibility(View.GONE);
            return;
        }
        stateIcon.setVisibility(View.VISIBLE);
        MessageState state = currentMessage.getMessageState();
        if (state == MessageState.PENDING) {
            stateIcon.setImageResource(R.drawable.ic_clock);
        } else if (state == MessageState.ERROR) {
            stateIcon.setImageResource(R.drawable.ic_error_micro);
        } else if (currentMessage.getSortDate() <= readDate) {
            stateIcon.setImageResource(R.drawable.ic_read);
        } else {
            stateIcon.setImageResource(R.drawable.ic_check);
        }
    }

    protected void setTimeAndReactionsAndEditedLabel(TextView time, @Nullable TextView editedLabel, @Nullable TextView reaction) {
        time.setText(ActorSDKMessenger.messenger().getFormatter().formatTime(currentMessage.getDate()));
        if (editedLabel != null) {
            editedLabel.setText(R.string.message_edited);
            editedLabel.setVisibility(currentMessage.isEdited() ? View.VISIBLE : View.GONE);
        }
        if (reaction != null) {
            StringBuilder text = new StringBuilder();
            List<Reaction> reactions = currentMessage.getReactions();
            if (reactions != null) {
                for (Reaction r : reactions) {
                    if (r.getUsers().isEmpty()) {
                        continue;
                    }
                    if (text.length() > 0) {
                        text.append("  ");
                    }
                    text.append(r.getCode()).append(' ').append(r.getUsers().size());
                }
            }
            reaction.setText(text);
            reaction.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
            reaction.setOnClickListener(v -> MessageReactionsListFragment.Companion.create(currentMessage)
                    .show(adapter.getMessagesFragment().getChildFragmentManager(), "reactions"));
        }
    }

    /**
     * A forwarded message names its origin; a reply shows the quoted message, which a tap goes to.
     */
    protected void manageForwardAndReply(QuoteView quote, View forwardLine, TextView forwardTv, @Nullable MessageQuote messageQuote) {
        if (messageQuote == null) {
            quote.setVisibility(View.GONE);
            forwardLine.setVisibility(View.GONE);
            forwardTv.setVisibility(View.GONE);
        } else if (messageQuote.isForward()) {
            quote.setVisibility(View.GONE);
            forwardLine.setVisibility(View.VISIBLE);
            forwardTv.setVisibility(View.VISIBLE);
            forwardTv.setText(context.getString(R.string.message_forwarded_from, messageQuote.getName()));
        } else {
            forwardLine.setVisibility(View.GONE);
            forwardTv.setVisibility(View.GONE);
            quote.setVisibility(View.VISIBLE);
            quote.bind(messageQuote);
            quote.setOnClickListener(v -> adapter.getMessagesFragment().scrollWithRid(messageQuote.getRid(), true));
        }
    }

    /**
     * Shows the badge the screen gives for this message, if any (full width when matchParent).
     */
    protected void addBadge(FlexboxLayout container, @Nullable View badge, boolean matchParent) {
        container.removeAllViews();
        if (badge == null) {
            container.setVisibility(View.GONE);
            return;
        }
        if (badge.getParent() instanceof ViewGroup) {
            ((ViewGroup) badge.getParent()).removeView(badge);
        }
        container.addView(badge, new FlexboxLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
    }
}
