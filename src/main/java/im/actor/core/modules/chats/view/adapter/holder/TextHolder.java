/*
 * Shows a text message in a coloured bubble. bindData turns the message text into preprocessed
 * text once and caches it on the message. bindRawText then sets the body, the sender name in group
 * chats, state, time, reactions and the reply or forward line, and setBubbleColor picks text
 * colours that contrast with the bubble. bindRawText and the protected views are open to
 * subclasses, which can show other bodies, set in monospace when raw. Highlighting tints the
 * bubble, and removing the highlight repaints the bubble and its colours.
 */
package im.actor.core.modules.chats.view.adapter.holder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.core.entity.Peer;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.messages.content.preprocessor.PreprocessedTextData;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.util.Fonts;

/**
 * Holder of a text message: the sender's name in groups, the text with its links, time, state,
 * reactions and the reply or forward line.
 */
public class TextHolder extends MessageHolder {

    protected final ViewGroup messageBubble;
    protected final TextView name;
    protected final TextView text;
    protected final TextView time;
    protected final TextView editedLabel;
    protected final TextView reaction;
    protected final AppCompatImageView stateIcon;
    protected final QuoteView quote;
    protected final AppCompatImageView forwardLine;
    protected final TextView forwardTv;
    protected final FlexboxLayout badgeContainer;

    public TextHolder(@NonNull MessagesAdapter adapter, @NonNull View itemView, Peer peer) {
        super(adapter, itemView, false);
        messageBubble = itemView.findViewById(R.id.fl_bubble);
        name = itemView.findViewById(R.id.tv_name);
        text = itemView.findViewById(R.id.tv_text);
        time = itemView.findViewById(R.id.time);
        editedLabel = itemView.findViewById(R.id.editedLabel);
        reaction = itemView.findViewById(R.id.reaction);
        stateIcon = itemView.findViewById(R.id.stateIcon);
        quote = itemView.findViewById(R.id.quote);
        forwardLine = itemView.findViewById(R.id.forwardLine);
        forwardTv = itemView.findViewById(R.id.forwardTv);
        badgeContainer = itemView.findViewById(R.id.badgeContainerFBL);

        name.setTypeface(Fonts.bold());
        time.setTypeface(Fonts.light());
        // The link movement method makes the text view take touches itself, so it gets the same
        // tap and long-press handlers as the row.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setOnClickListener(v -> commonClick(text));
        text.setOnLongClickListener(v -> commonLongClick(text));
        itemView.setOnClickListener(v -> commonClick(itemView));
        itemView.setOnLongClickListener(v -> commonLongClick(itemView));
        // With isFullSize false this leaves the bubble's width alone; the base sets its side on
        // each bind.
        onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel message, long readDate, long receiveDate,
                            boolean isUpdated, View badge) {
        // Processing runs only when the message has no cached text preprocessing, and a null text
        // is processed as an empty string.
        if (!(message.getPreprocessedData() instanceof PreprocessedTextData)) {
            message.setPreprocessedData(PreprocessedTextData.process(context,
                    message.getTextData() != null ? message.getTextData() : ""));
        }
        PreprocessedTextData data = (PreprocessedTextData) message.getPreprocessedData();
        // The spannable form, which carries the links, is preferred, and the plain text is the
        // fallback.
        bindRawText(data.getSpannableString() != null ? data.getSpannableString() : data.getText(),
                readDate, receiveDate, message, false);
        addBadge(badgeContainer, badge, true);
    }

    /**
     * Shows text as the message's body; raw text (a data message shown as it is) is set in
     * monospace.
     */
    protected void bindRawText(CharSequence rawText, long readDate, long receiveDate,
                               ChatItemModel.MessageModel message, boolean isRaw) {
        text.setText(rawText);
        // Every bind sets the typeface, so a holder reused after a raw message returns to the
        // regular font.
        text.setTypeface(isRaw ? Typeface.MONOSPACE : Fonts.regular());
        // The sender name appears only for others' messages in group chats; private chats and own
        // messages hide it.
        if (getPeer().getPeerType() == im.actor.core.entity.PeerType.GROUP && !isOut()) {
            name.setVisibility(View.VISIBLE);
            name.setText(getSenderName(message));
        } else {
            name.setVisibility(View.GONE);
        }
        updateState(stateIcon, readDate);
        setTimeAndReactionsAndEditedLabel(time, editedLabel, reaction);
        manageForwardAndReply(quote, forwardLine, forwardTv, message.getQuote());
        setBubbleColor();
    }

    private void setBubbleColor() {
        // Dark bubbles get white text and the dark grey for secondary lines. Light ones get black
        // text, the primary colour for names and the light grey.
        int color = getMessageColor();
        setBubble(messageBubble, color);
        boolean dark = ActorStyle.isColorDark(color);
        int secondary = dark ? ActorStyle.getDarkGreyColor(context) : ActorStyle.getLightGreyColor(context);
        text.setTextColor(dark ? Color.WHITE : Color.BLACK);
        name.setTextColor(dark ? Color.WHITE : ActorStyle.getPrimaryColor(context));
        time.setTextColor(secondary);
        editedLabel.setTextColor(secondary);
        reaction.setTextColor(secondary);
        quote.setSenderTextColor(dark ? Color.WHITE : ActorStyle.getPrimaryColor(context));
        quote.setBodyTextColor(secondary);
    }

    @Override
    public void setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble);
    }

    @Override
    public void removeMessageSelectedAsRef() {
        // Repainting restores the message colour in place of the highlight tint and resets every
        // text colour along with it.
        setBubbleColor();
    }
}
