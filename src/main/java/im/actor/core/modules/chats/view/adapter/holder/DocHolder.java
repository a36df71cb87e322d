/*
 * Binds a document message into a chat row that shows either an audio player or a generic file
 * view, plus an optional caption, delivery state, time, reactions, a forward or reply header and a
 * badge. bindData reads the DocumentContent and recolors text, icons and the seek bar for the
 * bubble background through setBubbleThemeColor. It then builds or reuses the preprocessed caption
 * and picks AudioView or FileView from the file extension. The caption gets a long-click handler
 * that copies a selected email, link, username, phone number or hashtag, and a touch listener that
 * uses the shared isLongClick flag to swallow the finger-up after such a press. A custom link
 * movement method keeps link taps on the caption and forwards other touches to mainContainer.
 */
package im.actor.core.modules.chats.view.adapter.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.droidkit.progress.CircularView;
import com.google.android.flexbox.FlexboxLayout;

import im.actor.core.entity.Peer;
import im.actor.core.entity.content.DocumentContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.messages.content.preprocessor.PreprocessedTextData;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.media.view.AudioView;
import im.actor.sdk.util.FileTypes;
import im.actor.sdk.util.Fonts;
import im.actor.sdk.view.FileView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View references are found once in the constructor and reused on every bind, so each bind sets
 * both branches of any visibility it changes.
 */
public class DocHolder extends MessageHolder {
    protected TextView forwardTv;
    protected AppCompatImageView forwardLine;
    protected LinearLayout bubbleContainer;
    protected ViewGroup mainContainer;
    protected TextView status;
    protected TextView time;
    protected TextView reaction;
    /**
     * Set true once a caption long press has been consumed, so the touch listener drops the
     * following ACTION_UP; cleared on each ACTION_DOWN and at the start of each setCaption call.
     */
    private boolean isLongClick = false;
    private final LinearLayout docContainer;
    private final AppCompatImageView stateIcon;
    private final TextView editedLabel;
    protected TextView caption;
    private final AudioView audioView;
    private final FileView fileView;
    protected QuoteView quote;
    private final FlexboxLayout badgeContainer;

    public DocHolder(@NonNull MessagesAdapter adapter, @NonNull View itemView, Peer peer) {
        super(adapter, true, itemView);

        quote = itemView.findViewById(R.id.quote);
        forwardLine = itemView.findViewById(R.id.forwardLine);
        forwardTv = itemView.findViewById(R.id.forwardTv);

        bubbleContainer = itemView.findViewById(R.id.bubbleContainer);
        mainContainer = itemView.findViewById(R.id.mainContainer);

        docContainer = itemView.findViewById(R.id.docContainer);

        docContainer.setOnClickListener(v -> commonClick(docContainer));
        docContainer.setOnLongClickListener(v -> commonLongClick(docContainer));

        stateIcon = itemView.findViewById(R.id.cp_stateIcon);
        caption = itemView.findViewById(R.id.caption);
        time = itemView.findViewById(R.id.cp_time);
        reaction = itemView.findViewById(R.id.reaction);
        time.setTypeface(Fonts.light());

        editedLabel = itemView.findViewById(R.id.editedLabel);
        editedLabel.setTypeface(Fonts.light());

        audioView = itemView.findViewById(R.id.dialogAudioFV);
        // Only long clicks are routed to the base handler for the audio and file views; no click
        // listener is set on them here.
        audioView.setOnLongClickListener(v -> commonLongClick(audioView));

        fileView = itemView.findViewById(R.id.dialogDocFV);
        fileView.setOnLongClickListener(v -> commonLongClick(fileView));
        badgeContainer = itemView.findViewById(R.id.badgeContainerFBL);

        // Called last, after every field has been assigned.
        onConfigureViewHolder();
    }


    @Override
    protected void bindData(ChatItemModel.MessageModel message, long readD,
                            long receiveD, boolean isUpdated,
                            View badge
    ) {
        DocumentContent content = (DocumentContent) message.getContent();
        // Recolored on every bind, before content is set, because the same holder is reused for
        // other messages.
        setBubbleThemeColor();

        // The caption is hidden when it is missing or empty. The shown text always comes from the
        // preprocessed data, made from the caption as the text holder makes its own.
        if (content.getCaption() != null && !(message.getPreprocessedData() instanceof PreprocessedTextData)) {
            // The result is cached on the message, so rebinding the same message skips processing;
            // preprocessed data of any other type is replaced.
            message.setPreprocessedData(PreprocessedTextData.process(context, content.getCaption().getText()));
        }
        // A caption that processed to null is hidden too, even when its text is not empty.
        if (content.getCaption() == null || content.getCaption().getText().length() == 0 || message.getPreprocessedData() == null) {
            noCaption();
            caption.setTextIsSelectable(false);
        } else {
            PreprocessedTextData preName = (PreprocessedTextData) message.getPreprocessedData();
            // The spannable form is preferred so its spans reach the TextView; the plain text is
            // the fallback.
            setCaption(preName.getSpannableString() != null ? preName.getSpannableString() : preName.getText());
            // The caption is selectable only while the adapter reports this message as selected,
            // which is what lets the long-press copy logic find a selection.
            caption.setTextIsSelectable(adapter.isSelected(message));
        }
        updateState(stateIcon, readD);

        setTimeAndReactionsAndEditedLabel(time, editedLabel, reaction);

        // An extension for which FileTypes returns -1 gets the audio player; any other extension
        // gets the file view.
        if (FileTypes.getType(content.getExt()) == -1) {
            audioView.setVisibility(View.VISIBLE);
            fileView.setVisibility(View.GONE);
            audioView.setMusic(getPeer(), message.getRid(), false, false);
        } else {
            audioView.setVisibility(View.GONE);
            fileView.setVisibility(View.VISIBLE);
            fileView.setDocument(getPeer(), message.getRid(), true, false);
        }
        manageForwardAndReply(quote, forwardLine, forwardTv, message.getQuote());

        addBadge(badgeContainer, badge, true);
    }

    /**
     * Returns false when audioView is null; otherwise reports whether the audio seek bar is being
     * touched.
     */
    public boolean getIsSeekBarTouching() {
        if (audioView != null) {
            return audioView.getSeekBarIsTouching();
        }
        return false;
    }
    /**
     * Runs on each bind that has a caption; the listeners set here replace those from the previous
     * bind, so only one of each is active.
     */
    private void setCaption(@NonNull CharSequence text) {

        caption.setText(text);
        caption.setVisibility(View.VISIBLE);
        caption.setMovementMethod(new CustomLinkMovementMethod());
        caption.setTypeface(Fonts.light());
        isLongClick = false;
        caption.setOnLongClickListener(v -> {
            String capturedText = null;
            // Text is captured only when there is a non-empty selection and both of its ends are
            // known.
            if (caption.getText().length() > 0 && caption.hasSelection() && (caption.getSelectionStart() != -1 && caption.getSelectionEnd() != -1)) {
                capturedText = caption.getText().subSequence(
                        caption.getSelectionStart(),
                        caption.getSelectionEnd()).toString();
            }
            if (capturedText != null && !capturedText.isEmpty()) {

                String msgType = null;
                String toastMsg = null;
                Matcher urlMatcher = Patterns.WEB_URL.matcher(capturedText);
                Matcher phoneMatcher = Patterns.PHONE.matcher(capturedText);
                Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(capturedText);
                // A username is '@' followed by 5 to 256 letters, digits or underscores, e.g.
                // '@abcde'.
                Matcher userName = Pattern.compile("@[a-zA-Z0-9_]{5,256}").matcher(capturedText);
                // A hashtag is '#' followed by word characters or non-ASCII characters.
                Matcher hashTag = Pattern.compile("(#(?:[^\\x00-\\x7F]|\\w)+)").matcher(capturedText);

                // The order sets priority: the first pattern that finds a match anywhere in the
                // selection picks the clip label and toast, so a selection containing both an
                // email and a link is labeled Email.
                if (emailMatcher.find()) {
                    toastMsg = context.getString(R.string.toast_email_copied);
                    msgType = "Email";
                } else if (urlMatcher.find()) {
                    toastMsg = context.getString(R.string.toast_link_copied);
                    msgType = "Link";
                } else if (userName.find()) {
                    toastMsg = context.getString(R.string.toast_username_copied);
                    msgType = "Username";
                } else if (phoneMatcher.find()) {
                    toastMsg = context.getString(R.string.toast_phone_copied);
                    msgType = "Phone";
                } else if (hashTag.find()) {
                    toastMsg = context.getString(R.string.toast_hash_tag_copied);
                    msgType = "HashTag";
                } else {
                    // No pattern matched, so nothing is copied, but the press is still consumed
                    // and the next ACTION_UP is swallowed.
                    isLongClick = true;
                    return true;
                }

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(msgType, capturedText);
                // Without a clipboard service the handler falls through to return false, leaving
                // the long press unconsumed.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
                    isLongClick = true;
                    return true;
                }
            }
            return false;
        });

        // ACTION_DOWN clears the flag, and an ACTION_UP that follows a consumed long press is
        // dropped so the release does not act as a tap; every other event goes to the view's own
        // onTouchEvent.
        caption.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                isLongClick = false;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isLongClick = false;
                return v.onTouchEvent(event);
            }
            return v.onTouchEvent(event);
        });
    }

    /**
     * Clears the text as well as hiding the view, so a reused holder does not keep the previous
     * message's caption.
     */
    private void noCaption() {
        caption.setText("");
        caption.setVisibility(View.GONE);
    }

    @Override
    public void unbind() {
        super.unbind();
        // The audio view is unbound even when this message showed the file view.
        audioView.unBind();
    }

    @Override
    public void setMessageSelectedAsRef() {
        // Highlights the whole bubble; removeMessageSelectedAsRef undoes this by recoloring the
        // bubble.
        setMessageSelectedAsRef(bubbleContainer);
    }

    @Override
    public void removeMessageSelectedAsRef() {
        setBubbleThemeColor();
    }

    @Override
    public void onClick(ChatItemModel.MessageModel currentMessage) {

    }

    /**
     * Keeps link taps inside the caption while handing every other touch on the caption to the
     * message row.
     */
    class CustomLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(
                TextView widget, Spannable buffer,
                MotionEvent event
        ) {
            // Runs first so spans get their own click handling; its return value is ignored.
            super.onTouchEvent(widget, buffer, event);
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical((int) event.getY()); // y = touch y coord
                int off = layout.getOffsetForHorizontal(line, event.getX()); // x = touch x coord
                // Only DOWN and UP on a character covered by a ClickableSpan stop here, e.g. a tap
                // on a link.
                if (buffer != null && buffer.getSpans(off, off, ClickableSpan.class).length > 0
                        && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)) {
                    return true;
                }
            }
            // Any other touch, including a move over a link, is forwarded to mainContainer, and
            // the event is always reported as handled.
            mainContainer.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Dark bubbles get white and dark-grey accents; light ones get the primary color and light
     * grey. Views inside fileView and audioView are looked up by id on each call.
     */
    private void setBubbleThemeColor() {

        int bg = getMessageColor();
        setBubbleInNoCaption(bubbleContainer, bg);


        int primaryColor = ActorStyle.getPrimaryColor(context);
        int darkGreyColor = ActorStyle.getDarkGreyColor(context);
        int lightGreyColor = ContextCompat.getColor(context, R.color.light_grey_dash);

        TextView name = fileView.findViewById(R.id.name);
        TextView desc = fileView.findViewById(R.id.sizeAndDate);
        AppCompatImageView sign = fileView.findViewById(R.id.sign);

        TextView musicName = audioView.findViewById(R.id.musicName);
        TextView producerName = audioView.findViewById(R.id.singerName);
        TextView musicTimer = audioView.findViewById(R.id.musicTimer);
        AppCompatImageView musicAction = audioView.findViewById(R.id.musicActionIV);
        AppCompatImageView musicCover = audioView.findViewById(R.id.musicCover);
        SeekBar seekBar = audioView.findViewById(R.id.musicSB);
        CircularView seekBarProgress = audioView.findViewById(R.id.musicProgressBar);

        // The play icon, cover and progress ring use the same colors on either background.
        ImageViewCompat.setImageTintList(musicAction,
                ColorStateList.valueOf(primaryColor));
        ImageViewCompat.setImageTintList(musicCover,
                ColorStateList.valueOf(Color.WHITE));

        seekBarProgress.setColor(primaryColor);

        // Both branches set the same views, so recoloring never leaves part of the previous theme
        // behind.
        if (ActorStyle.isColorDark(bg)) {
            caption.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));
            caption.setHighlightColor(ContextCompat.getColor(context, R.color.transparent_black));
            caption.setLinkTextColor(ContextCompat.getColor(context, R.color.link_blue));
            time.setTextColor(darkGreyColor);
            reaction.setTextColor(darkGreyColor);
            editedLabel.setTextColor(darkGreyColor);

            musicName.setTextColor(Color.WHITE);
            name.setTextColor(Color.WHITE);

            producerName.setTextColor(darkGreyColor);
            musicTimer.setTextColor(darkGreyColor);
            desc.setTextColor(darkGreyColor);

            ImageViewCompat.setImageTintList(sign,
                    ColorStateList.valueOf(darkGreyColor));
            // SRC_IN keeps each drawable's shape and replaces its color with the given one.
            seekBar.getProgressDrawable().setColorFilter(Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(Color.WHITE,
                    PorterDuff.Mode.SRC_IN);
            quote.setSenderTextColor(Color.WHITE);
            quote.setBodyTextColor(darkGreyColor);
        } else {
            caption.setTextColor(Color.BLACK);
            caption.setHighlightColor(ContextCompat.getColor(context, R.color.selector_selected));
            caption.setLinkTextColor(primaryColor);
            time.setTextColor(lightGreyColor);
            reaction.setTextColor(lightGreyColor);
            editedLabel.setTextColor(lightGreyColor);

            musicName.setTextColor(primaryColor);
            name.setTextColor(primaryColor);

            producerName.setTextColor(lightGreyColor);
            musicTimer.setTextColor(lightGreyColor);
            desc.setTextColor(lightGreyColor);

            ImageViewCompat.setImageTintList(sign,
                    ColorStateList.valueOf(lightGreyColor));
            seekBar.getProgressDrawable().setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(primaryColor,
                    PorterDuff.Mode.SRC_IN);
            quote.setSenderTextColor(primaryColor);
            quote.setBodyTextColor(lightGreyColor);
        }
    }

}
