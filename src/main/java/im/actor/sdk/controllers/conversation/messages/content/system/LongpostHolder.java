/*
 * Renders a long-post message as a preview card: a bold title, a summary, an optional source line
 * and the post's first embedded image. A "show full" button hands the tap to the messages
 * fragment. The image id is parsed from the first img src attribute in the body and looked up in
 * the content's image map. If that file is already downloaded it is loaded through Coil; otherwise
 * a blurred fast thumbnail is shown and a file binding is kept until the download ends. At that
 * point the adapter rebinds the item, which then takes the downloaded path. Bubble, text and quote
 * colors follow the bubble color's darkness.
 */
package im.actor.sdk.controllers.conversation.messages.content.system;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import coil.Coil;
import coil.request.ImageRequest;
import coil.target.Target;

import com.google.android.flexbox.FlexboxLayout;

import im.actor.core.api.ApiFileLocation;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.LongPostContent;
import im.actor.core.entity.content.LongPostImageContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.view.adapter.MessagesAdapter;
import im.actor.core.modules.chats.view.adapter.holder.MessageHolder;
import im.actor.core.modules.file.entity.Downloaded;
import im.actor.core.viewmodel.FileVM;
import im.actor.core.viewmodel.FileVMCallback;
import im.actor.runtime.Storage;
import im.actor.runtime.crypto.Base64Utils;
import im.actor.runtime.files.FileSystemReference;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.quote.QuoteView;
import im.actor.sdk.controllers.conversation.view.FastThumbLoader;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.Fonts;
import im.actor.sdk.util.Screen;
import im.actor.sdk.util.images.ops.ImageLoading;
import im.actor.sdk.util.images.ops.ImageScaling;

import java.io.File;

public class LongpostHolder extends MessageHolder {
    /**
     * File binding made by the previous bind; it is the only per-message state the holder keeps,
     * and each bind detaches and clears it before anything else loads.
     */
    private FileVM fileVM = null;

    protected QuoteView quote;
    private TextView longpostSourceTitleLinkTV;
    protected AppCompatImageView forwardLine;
    protected TextView forwardTv;
    private TextView longpostHolderTitleTV;
    private TextView longpostHolderBodyTV;
    private Button longpostShowFullBT;
    private AppCompatImageView longpostFirstImageIV;
    private AppCompatImageView stateIcon;
    private TextView time;
    private TextView reaction;
    private TextView editedLabel;
    private ViewGroup messageBubble;
    private final FlexboxLayout badgeContainer;

    public LongpostHolder(@NonNull MessagesAdapter messagesAdapter, View itemView, Peer peer) {
        super(messagesAdapter, true, itemView);

        messageBubble = itemView.findViewById(R.id.fl_bubble);
        stateIcon = itemView.findViewById(R.id.stateIcon);
        time = itemView.findViewById(R.id.time);
        reaction = itemView.findViewById(R.id.reaction);
        editedLabel = itemView.findViewById(R.id.editedLabel);
        longpostSourceTitleLinkTV = itemView.findViewById(R.id.longpostSourceTitleLinkTV);
        longpostHolderTitleTV = itemView.findViewById(R.id.longpostHolderTitleTV);
        // The title typeface does not depend on the message, so it is set once here rather than on
        // every bind.
        longpostHolderTitleTV.setTypeface(Fonts.bold());
        longpostHolderBodyTV = itemView.findViewById(R.id.longpostHolderBodyTV);
        longpostShowFullBT = itemView.findViewById(R.id.longpostShowFullBT);
        longpostFirstImageIV = itemView.findViewById(R.id.longpostFirstImageIV);
        quote = itemView.findViewById(R.id.quote);
        forwardLine = itemView.findViewById(R.id.forwardLine);
        forwardTv = itemView.findViewById(R.id.forwardTv);
        badgeContainer = itemView.findViewById(R.id.badgeContainerFBL);
        // Long press is taken on the whole item view; taps reach onClick through the base holder,
        // and the show-full button gets its own listener in bindData.
        itemView.setOnLongClickListener(v -> commonLongClick(itemView));
        onConfigureViewHolder();
    }

    @Override
    protected void bindData(ChatItemModel.MessageModel message, long readDate, long receiveDate, boolean isUpdated, View messageBadge) {
        // Unchecked cast: only LongPostContent messages may be bound here.
        LongPostContent content = (LongPostContent) message.getContent();
        longpostHolderTitleTV.setText((content.getTitle()));
        longpostHolderBodyTV.setText(content.getSummary());

        // Both flags are true when the value is missing (null or empty), not when it is present.
        boolean sourceTitle = content.getSource() == null || content.getSource().isEmpty();
        boolean sourceLink = content.getSourceLink() == null || content.getSourceLink().isEmpty();

        // With neither a source name nor a link, the whole source line is hidden.
        if (sourceTitle && sourceLink) {
            longpostSourceTitleLinkTV.setVisibility(View.GONE);
        } else {
            longpostSourceTitleLinkTV.setVisibility(View.VISIBLE);
            if (!sourceLink) {
                // Example: source "News" with link present shows "News" as the anchor text; an
                // empty source shows the link text itself.
                String outputTitle = sourceTitle ? content.getSourceLink() : content.getSource(); // if sourceTitle does not exist, showing sourceLink

                String transformedSourceLink;

                // Without this movement method the anchor would be drawn but not respond to taps.
                longpostSourceTitleLinkTV.setMovementMethod(LinkMovementMethod.getInstance());

                if (!content.getSourceLink().toLowerCase().startsWith("http://") && !content.getSourceLink().toLowerCase().startsWith("https://")) {
                    transformedSourceLink = "http://" + content.getSourceLink();
                } else {
                    transformedSourceLink = content.getSourceLink();
                }
                // Both the href and the visible text are HTML-encoded, so quotes or angle brackets
                // in them cannot break the generated anchor markup.
                longpostSourceTitleLinkTV.setText(HtmlCompat.fromHtml("<a href=\"" + TextUtils.htmlEncode(transformedSourceLink) + "\">" + TextUtils.htmlEncode(outputTitle) + "</a>", HtmlCompat.FROM_HTML_MODE_COMPACT));
            } else {
                // Only a source name exists, so it is shown as plain, non-clickable text.
                longpostSourceTitleLinkTV.setText(content.getSource());
            }
        }

        if (fileVM != null) {
            // Detaching stops callbacks for the previous message's image before a recycled holder
            // starts loading a new one.
            fileVM.detach();
            fileVM = null;
        }

        try {
            String body = content.getBody();
            // The marker is 10 characters long, so the id starts at startPos + 10. Example: body
            // "<img src=\"42\">" gives startPos 0, the closing quote is found at 12, and
            // substring(10, 12) yields 42.
            int startPos = body.indexOf("<img src=\"");
            if (startPos != -1) {
                int finishPos = body.indexOf("\"", startPos + 11);
                // A non-numeric id, or a missing closing quote (finishPos -1), throws and is
                // caught below, which hides the image.
                long imageId = Long.parseLong(body.substring(startPos + 10, finishPos));
                // An id absent from the map gives null, and the next line's call on it throws into
                // the outer catch.
                LongPostImageContent imageContent = content.getImageMap().get(imageId);

                Downloaded downloaded = ActorSDKMessenger.messenger().getModuleContext().getFilesModule().getDownloadedEngine().getValue(imageContent.getId());
                FileSystemReference ref;
                // Coil is used only when a download record exists and its file is still present on
                // storage; ref is assigned inside the condition for use in the request.
                if (downloaded != null && (ref = Storage.fileFromDescriptor(downloaded.getDescriptor())).isExist()) {
                    // Coil loads the file off the main path and delivers the drawable to
                    // onSuccess; start and error are ignored, so the image view is left as it was.
                    ImageRequest request = new ImageRequest.Builder(context)
                            .data(new File(ref.getDescriptor()))
                            .target(new Target() {
                                @Override
                                public void onStart(Drawable placeholder) {
                                }

                                @Override
                                public void onSuccess(Drawable result) {
                                    setDrawable(result);
                                }

                                @Override
                                public void onError(Drawable error) {
                                }
                            }).build();
                    // Enqueue returns at once; the drawable arrives later through the target
                    // above.
                    Coil.imageLoader(context).enqueue(request);
                } else {
                    Drawable placeholderDrawable = null;
                    try {
                        // The fast thumbnail is decoded from Base64, blurred with radius 7 and
                        // scaled to the image's declared width and height. Any failure in these
                        // steps leaves no placeholder.
                        Bitmap decodedBmp = ImageLoading.loadBitmap(Base64Utils.fromBase64(imageContent.getFastThumbData()));
                        decodedBmp = FastThumbLoader.blur(decodedBmp, 7);
                        decodedBmp = ImageScaling.scale(decodedBmp, imageContent.getWidth(), imageContent.getHeight());
                        placeholderDrawable = new BitmapDrawable(context.getResources(), decodedBmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (placeholderDrawable != null) {
                        setDrawable(placeholderDrawable);
                    }
                    // The binding is stored in fileVM so the next bind can detach it.
                    fileVM =
                            ActorSDKMessenger.messenger().bindFile(new FileReference(
                                    new ApiFileLocation(imageContent.getId(), imageContent.getHash()), imageContent.getName(), imageContent.getSize()),
                                    true, new FileVMCallback() {
                                        @Override
                                        public void onNotDownloaded() {

                                        }
                                        @Override
                                        public void onDownloading(float progress) {

                                        }
                                        @Override
                                        public void onDownloaded(FileSystemReference reference) {
                                            // Rebinding this position runs bindData again, which
                                            // now finds the downloaded file and loads it through
                                            // Coil.
                                            adapter.notifyItemChanged(getAbsoluteAdapterPosition());
                                        }

                                    });
                }
            } else {
                // The body has no img tag, so the image area is hidden.
                longpostFirstImageIV.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any parse, lookup or decode failure in the block above ends here with the image
            // hidden rather than failing the whole bind.
            longpostFirstImageIV.setVisibility(View.GONE);
            e.printStackTrace();
        }
        // The listener reads currentMessage when tapped rather than capturing the message, so it
        // reports whatever message the holder shows at that moment.
        longpostShowFullBT.setOnClickListener(view -> {
            adapter.getMessagesFragment().onClick(currentMessage, view.getId());
        });
        // Per-message status and colors are applied after the content, on every bind, including
        // binds where loading the image failed.
        updateState(stateIcon, readDate);
        setTimeAndReactionsAndEditedLabel(time, editedLabel, reaction);
        setBubbleColor();
        manageForwardAndReply(quote, forwardLine, forwardTv, message.getQuote());
        addBadge(badgeContainer, messageBadge, true);
    }

    /**
     * Sets the image's bounds from the bubble's width, so the image must wait until the bubble has
     * been laid out.
     */
    private void setDrawable(Drawable drawable) {
        // A width of 0 means the bubble has not been measured yet; the call retries every 50 ms
        // until it has a width.
        if (messageBubble.getWidth() == 0) {
            messageBubble.postDelayed(() -> {
                setDrawable(drawable);

            }, 50);
        } else {
            // The image spans the full bubble width with a fixed height of 96 dp.
            drawable.setBounds(0, 0, messageBubble.getWidth(), Screen.dp(96));
            longpostFirstImageIV.setVisibility(View.VISIBLE);
            longpostFirstImageIV.setImageDrawable(drawable);
        }
    }

    @Override
    public void setMessageSelectedAsRef() {
        setMessageSelectedAsRef(messageBubble);
    }

    @Override
    public void removeMessageSelectedAsRef() {
        setBubbleColor();
    }

    private void setBubbleColor() {
        int bubbleColor = getMessageColor();
        setBubble(messageBubble, bubbleColor);

        int accentColor = ActorStyle.getPrimaryColor(context);
        int subhedingColorForBlackBackground = ActorStyle.getDarkGreyColor(context);
        int subhedingColorForWhiteBackground = ContextCompat.getColor(context, R.color.light_grey_dash);

        // A dark bubble gets grey_dash title and body, dark grey time, reactions and edited label,
        // and white button and quote sender. A light bubble gets black title and body,
        // light_grey_dash meta text, and the theme's primary color for the button and quote
        // sender.
        if (ActorStyle.isColorDark(bubbleColor)) {
            longpostHolderTitleTV.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));
            longpostHolderBodyTV.setTextColor(ContextCompat.getColor(context, R.color.grey_dash));
            time.setTextColor(subhedingColorForBlackBackground);
            reaction.setTextColor(subhedingColorForBlackBackground);
            editedLabel.setTextColor(subhedingColorForBlackBackground);
            longpostShowFullBT.setTextColor(Color.WHITE);
            quote.setSenderTextColor(Color.WHITE);
            quote.setBodyTextColor(subhedingColorForBlackBackground);
        } else {
            longpostHolderTitleTV.setTextColor(Color.BLACK);
            longpostHolderBodyTV.setTextColor(Color.BLACK);
            time.setTextColor(subhedingColorForWhiteBackground);
            reaction.setTextColor(subhedingColorForWhiteBackground);
            editedLabel.setTextColor(subhedingColorForWhiteBackground);
            longpostShowFullBT.setTextColor(accentColor);
            quote.setSenderTextColor(accentColor);
            quote.setBodyTextColor(subhedingColorForWhiteBackground);
        }
    }

    @Override
    public void onClick(ChatItemModel.MessageModel model) {
        // A tap on the message is passed to the fragment with false as its flag; the show-full
        // button instead reports its own view id.
        adapter.getMessagesFragment().onClick(model, false);
    }
}
