/*
 * Renders a voucher message as a bubble with a QR code built from the voucher reference, its name,
 * number, validity period, amount text and description, plus a pay button. bindData fills the
 * views from VoucherContent and then calls setBubbleColor, which picks text colors by how dark the
 * bubble is. The amount text depends on how many fixed amounts the voucher lists: none falls back
 * to the optional minimum and maximum bounds, one shows that value, and several show the
 * lowest-to-highest range. Pay-button clicks and bubble taps both go to the messages fragment's
 * onClick, with different arguments.
 */
package im.actor.sdk.controllers.conversation.messages.content.system;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Stream;
import com.google.android.flexbox.FlexboxLayout;

import im.actor.core.entity.Peer;
import im.actor.core.entity.content.VoucherContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.core.modules.chats.view.adapter.holder.MessageHolder;
import im.actor.core.modules.finance.entity.Currency;
import im.actor.core.modules.finance.util.Formatter;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Fonts;
import im.actor.sdk.util.LayoutUtil;

public class VoucherHolder extends MessageHolder {
    private final ViewGroup messageBubble;
    private final AppCompatImageView stateIcon;
    private final TextView time, reaction, editedLabel;
    private final TextView voucherHolderNameTV, voucherHolderNumberTV, voucherHolderExpireTV, voucherHolderAmountTV, voucherHolderDescriptionTV;
    private final Button voucherPayBT;
    private final AppCompatImageView voucherHolderQrIV;
    protected QuoteView quote;
    protected AppCompatImageView forwardLine;
    protected TextView forwardTv;
    private final FlexboxLayout badgeContainer;

    public VoucherHolder(final MessagesAdapter adapter, View itemView, Peer peer) {
        super(adapter, true, itemView);

        messageBubble = itemView.findViewById(R.id.fl_bubble);
        stateIcon = itemView.findViewById(R.id.stateIcon);

        time = itemView.findViewById(R.id.time);
        reaction = itemView.findViewById(R.id.reaction);
        editedLabel = itemView.findViewById(R.id.editedLabel);

        voucherHolderNameTV = itemView.findViewById(R.id.voucherHolderNameTV);
        voucherHolderNameTV.setTypeface(Fonts.bold());
        voucherHolderNumberTV = itemView.findViewById(R.id.voucherHolderNumberTV);
        voucherHolderExpireTV = itemView.findViewById(R.id.voucherHolderExpireTV);
        voucherHolderAmountTV = itemView.findViewById(R.id.voucherHolderAmountTV);
        voucherHolderDescriptionTV = itemView.findViewById(R.id.voucherHolderDescriptionTV);
        voucherPayBT = itemView.findViewById(R.id.voucherPayBT);
        voucherHolderQrIV = itemView.findViewById(R.id.voucherHolderQrIV);

        quote = itemView.findViewById(R.id.quote);
        forwardLine = itemView.findViewById(R.id.forwardLine);
        forwardTv = itemView.findViewById(R.id.forwardTv);

        badgeContainer = itemView.findViewById(R.id.badgeContainerFBL);

        // Called only after every view field has been assigned.
        onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel currentMessage, long readDate, long receiveDate, boolean isAnyUpdated, View messageBadge) {
        final VoucherContent content = (VoucherContent) currentMessage.getContent();
        // Currency.valueOf throws IllegalArgumentException if the stored currency string matches
        // no enum constant, which would abort the bind.
        String currencyTitle = Formatter.INSTANCE.getCurrencyTitle(Currency.valueOf(content.getCurrency()));

        // The cast requires the holder's context to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutUtil.renderQR((Activity) context, content.getReference(), voucherHolderQrIV);

        voucherHolderNameTV.setText(content.getName());

        voucherHolderNumberTV.setText(context.getString(R.string.wallet_voucher_number, LayoutUtil.formatNumber(content.getReference()) ));
        // With an end date the text shows a from–to period; without one it shows only the start
        // date, through a different string resource.
        if(content.getToEffectiveDate() != null)
            voucherHolderExpireTV.setText(
                    context.getString(
                            R.string.wallet_voucher_validity,
                            ActorSDKMessenger.messenger().getFormatter().formatDateGeneric(content.getFromEffectiveDate()),
                            ActorSDKMessenger.messenger().getFormatter().formatDateGeneric(content.getToEffectiveDate())
                    )
            );
        else
            voucherHolderExpireTV.setText(
                    context.getString(
                            R.string.wallet_voucher_validity_from,
                            ActorSDKMessenger.messenger().getFormatter().formatDateGeneric(content.getFromEffectiveDate())
                    )
            );
        // Stays empty only when there are no fixed amounts and neither bound is set; the empty
        // value then hides the amount row below.
        String amount = "";
        switch (content.getAmounts().size()) {
            case 0:
                // Both bounds give a full range, only a maximum gives an "up to" text, only a
                // minimum gives a "from" text. For example, no amounts with min 1000 and no max
                // picks wallet_voucher_amount_range_from with the formatted 1000 and the currency
                // title.
                if(content.getMaxAmount() != null && content.getMinAmount() != null)
                    amount = context.getString(R.string.wallet_voucher_amount_range, im.actor.core.modules.form.util.Formatter.getSeparatedString(LayoutUtil.formatNumber(content.getMinAmount().toString()), false), currencyTitle, im.actor.core.modules.form.util.Formatter.getSeparatedString(LayoutUtil.formatNumber(content.getMaxAmount().toString()), false), currencyTitle);
                else if(content.getMaxAmount() != null)
                    amount = context.getString(R.string.wallet_voucher_amount_range_to, im.actor.core.modules.form.util.Formatter.getSeparatedString(LayoutUtil.formatNumber(content.getMaxAmount().toString()), false), currencyTitle);
                else if(content.getMinAmount() != null)
                    amount = context.getString(R.string.wallet_voucher_amount_range_from, im.actor.core.modules.form.util.Formatter.getSeparatedString(LayoutUtil.formatNumber(content.getMinAmount().toString()), false), currencyTitle);
                break;
            case 1:
                amount = context.getString(R.string.wallet_voucher_amount, im.actor.core.modules.form.util.Formatter.getSeparatedString(LayoutUtil.formatNumber(content.getAmounts().get(0).toString()), false), currencyTitle);
                break;
            default:
                // With at least two entries min and max always exist, so get() cannot fail; for
                // amounts [5000, 1000, 20000] this gives "1000" and "20000".
                String minAmount = Stream.of(content.getAmounts()).min(Long::compareTo).get().toString();
                String maxAmount = Stream.of(content.getAmounts()).max(Long::compareTo).get().toString();
                // Unlike the other branches, formatNumber runs over the whole assembled string
                // here, not over each number before separators are added.
                amount = LayoutUtil.formatNumber(context.getString(R.string.wallet_voucher_amount_range, im.actor.core.modules.form.util.Formatter.getSeparatedString(minAmount, false), currencyTitle, im.actor.core.modules.form.util.Formatter.getSeparatedString(maxAmount, false), currencyTitle));
        }
        if (amount.isEmpty()) voucherHolderAmountTV.setVisibility(View.GONE);
        else {
            // Set to VISIBLE explicitly because a recycled holder may have hidden the row for an
            // earlier voucher.
            voucherHolderAmountTV.setVisibility(View.VISIBLE);
            voucherHolderAmountTV.setText(amount);
        }

        voucherHolderDescriptionTV.setText(content.getDescription());

        // Rebound on every bind so the lambda captures the current message; the button's view id
        // lets the fragment tell a pay press from other clicks on the same message.
        voucherPayBT.setOnClickListener(view -> adapter.getMessagesFragment().onClick(currentMessage, view.getId()));

        updateState(stateIcon, readDate);
        setTimeAndReactionsAndEditedLabel(time, editedLabel, reaction);
        // Runs after all text is set and before the quote and forward views are configured, so the
        // quote's text colors come from this pass.
        setBubbleColor();
        manageForwardAndReply(quote, forwardLine, forwardTv, currentMessage.getQuote());

        addBadge(badgeContainer, messageBadge, true);
    }

    @Override
    public void setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble);
    }

    @Override
    public void removeMessageSelectedAsRef() {
        // Deselecting as a reply reference simply reapplies the normal bubble colors.
        setBubbleColor();
    }

    private void setBubbleColor() {
        int messageColor = getMessageColor();
        setBubble(messageBubble, messageColor);
        int primaryColor = ActorStyle.getPrimaryColor(context);
        int greyColor = ActorStyle.getDarkGreyColor(context);
        int lightGrey = ContextCompat.getColor(context, R.color.light_grey_dash);
        // Dark bubble: voucher text in grey_dash, time, reaction and edited label in the dark grey
        // style color, quote sender white. Light bubble: voucher text black, meta text and quote
        // body in light_grey_dash, quote sender in the primary color.
        if (ActorStyle.isColorDark(messageColor)) {
            voucherHolderNameTV.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));
            voucherHolderNumberTV.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));
            voucherHolderExpireTV.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));
            voucherHolderAmountTV.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));
            voucherHolderDescriptionTV.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));

            time.setTextColor(greyColor);
            reaction.setTextColor(greyColor);
            editedLabel.setTextColor(greyColor);

            quote.setSenderTextColor(Color.WHITE);
            quote.setBodyTextColor(greyColor);
        } else {
            voucherHolderNameTV.setTextColor(Color.BLACK);
            voucherHolderNumberTV.setTextColor(Color.BLACK);
            voucherHolderExpireTV.setTextColor(Color.BLACK);
            voucherHolderAmountTV.setTextColor(Color.BLACK);
            voucherHolderDescriptionTV.setTextColor(Color.BLACK);

            time.setTextColor(lightGrey);
            reaction.setTextColor(lightGrey);
            editedLabel.setTextColor(lightGrey);

            quote.setSenderTextColor(primaryColor);
            quote.setBodyTextColor(lightGrey);
        }
    }

    @Override
    public void onClick(ChatItemModel.MessageModel currentMessage) {
        // A tap on the bubble goes to the fragment's boolean overload, which is separate from the
        // view-id overload the pay button uses.
        adapter.getMessagesFragment().onClick(currentMessage, false);
    }
}
