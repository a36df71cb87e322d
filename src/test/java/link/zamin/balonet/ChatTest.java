/*
 * Drives a group conversation through the app's screens under Robolectric, at a 360x640 dp size,
 * against a test server. Before each test, setup does the following in order: start the server,
 * create bob on it, sign alice in up to the chat list, create the group Team with bob, have bob
 * post "welcome" as rid 1, and open the group from the list into chat. Tests act as alice on views
 * and read what bob receives from his update stream, or act as bob through his API and wait for
 * alice's views to show it. Helpers find rows by their text, open message menus, pick bottom-sheet
 * items, wait for the list to settle, and answer media-store and phone-book queries from tables of
 * their own.
 */
package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.collect;
import static link.zamin.balonet.StartRunner.idle;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.wordpress.aztec.AztecText;
import org.wordpress.aztec.spans.AztecImageSpan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import im.actor.core.Awaits;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiDocumentExPhoto;
import im.actor.core.api.ApiDocumentExVideo;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiFileLocation;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiStickerMessage;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.rpc.RequestMessageSetReaction;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.updates.UpdateMessagePinned;
import im.actor.core.api.updates.UpdateMessageRead;
import im.actor.core.api.updates.UpdateReactionsUpdate;
import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.FileReference;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.LongPostContent;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.core.viewmodel.FileVMCallback;
import im.actor.runtime.Zip;
import im.actor.runtime.files.FileSystemReference;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.inputbar.InputBarFragment;
import im.actor.sdk.controllers.media.player.audio.controller.AudioPlayerService;
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.view.adapters.ContextMenuItem;
import im.actor.sdk.view.emoji.smiles.SmilesData;
import im.actor.sdk.view.emoji.stickers.StickerView;

/**
 * A conversation as its user drives it from the program's start: alice opens the group that she
 * shares with bob from the chat list and acts in it; bob, a second user of the stand-in server,
 * sees each action arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChatTest {

    /**
     * Holds the server and the sign-in steps; bob and carl are created on its server.
     */
    private final StartTest start = new StartTest();
    private OtherUser bob;
    /**
     * The id createGroup returns for Team; bob addresses his messages and API calls to it.
     */
    private int gid;
    /**
     * The conversation screen opened in setup; most lookups and helpers search its views.
     */
    private Activity chat;

    @Before
    public void openTheGroupFromTheChatList() throws Exception {
        start.startServer();
        bob = new OtherUser(start.server, "bob");
        Activity root = start.reachTheChatList("alice");
        // alice creates the group through the messenger with bob as its only invited member. The
        // id is awaited, so it is known before bob writes to it.
        gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Team", null, new int[]{bob.uid}, ApiGroupType.GROUP, null, null, null));
        // rid 1 is the rid that the reply, reaction, pin and reaction-list tests later expect for
        // "welcome".
        say(gid, 1, "welcome");
        // The group reaches the chat list asynchronously, so its row is waited for before being
        // clicked.
        await(() -> texts(root).contains("Team"));
        row(root.findViewById(R.id.collection), "Team").performClick();
        chat = next(root);
        // The chat is ready for the tests only once bob's first message shows in it.
        await(() -> texts(chat).contains("welcome"));
    }

    @After
    public void stopServer() throws Exception {
        start.stopServer();
    }

    @Test
    public void aTextReachesTheOtherUserAndAnEmptyOneIsNotSent() throws Exception {
        // A text of only spaces is tried first; the assertion below expects it to produce no
        // message to bob.
        send("   ");
        send("hello team");
        // the first of alice's messages that bob gets is the text: the blank one before it was not sent
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        assertEquals("hello team", ((ApiTextMessage) sent.getMessage()).getText());
        await(() -> texts(chat).contains("hello team"));
    }

    @Test
    public void withSendByEnterOnEnterSendsTheText() throws Exception {
        // as the chat settings' switch does
        ActorSDKMessenger.messenger().changeSendByEnter(true);
        input().getMessageEditText().setText("hello team");
        // Only the key-down event is dispatched. With send-by-enter on, that alone must send the
        // text.
        input().getMessageEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        assertEquals("hello team", ((ApiTextMessage) sent.getMessage()).getText());
    }

    @Test
    public void aDocumentIsDownloadedAsItShowsWhenItsAutoDownloadIsOn() throws Exception {
        // as the chat settings' switch does
        ActorSDKMessenger.messenger().changeDocAutoDownloadEnabled(true);
        // "minutes" is 7 bytes; bob uploads it and sends it to the group as notes.txt with rid 2.
        byte[] notes = "minutes".getBytes();
        ApiFileLocation file = bob.upload(notes);
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), 2,
                new ApiDocumentMessage(file.getFileId(), file.getAccessHash(), notes.length, "notes.txt", "text/plain", null, null, null),
                null, null)));
        await(() -> texts(chat).contains("notes.txt"));
        AtomicBoolean downloaded = new AtomicBoolean();
        // Nothing in this test starts a download. The flag can only be set if the auto-download
        // switch turned on above makes the file download by itself.
        ActorSDKMessenger.messenger().bindFile(new FileReference(file, "notes.txt", notes.length), false, new FileVMCallback() {
            @Override
            public void onNotDownloaded() {
            }

            @Override
            public void onDownloading(float progress) {
            }

            @Override
            public void onDownloaded(FileSystemReference reference) {
                downloaded.set(true);
            }
        });
        await(downloaded::get);
    }

    @Test
    public void theOpenedChatIsMarkedReadForTheSender() throws Exception {
        // Opening the chat in setup must make the server send bob a read mark for this group
        // carrying a positive date.
        assertTrue(bob.update(UpdateMessageRead.class, u -> u.getPeer().getId() == gid).getDate() > 0);
        // The group's dialog, looked up by its peer's unique id, must reach an unread count of 0.
        await(() -> ActorSDKMessenger.messenger().getModuleContext().getMessagesModule().getDialogsEngine()
                .getValue(Peer.group(gid).getUniqueId()).getUnreadCount() == 0);
    }

    @Test
    public void aMentionPickedFromTheSuggestionsReachesTheOtherUser() throws Exception {
        Fragment conversation = ((FragmentActivity) chat).getSupportFragmentManager().findFragmentById(R.id.chatFragment);
        // The autocomplete fragment's view is the ListView of suggestions.
        ListView suggestions = (ListView) conversation.getChildFragmentManager().findFragmentById(R.id.autocompleteContainer).getView();
        // The text ends in @b; exactly one suggestion is expected before it is clicked.
        input().getMessageEditText().append("hi @b");
        await(() -> suggestions.isShown() && suggestions.getCount() == 1);
        suggestions.performItemClick(null, 0, 0);
        chat.findViewById(R.id.send).performClick();
        ApiTextMessage sent = (ApiTextMessage) bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid).getMessage();
        // Picking the suggestion completes @b to @bob and records bob's uid as the message's only
        // mention.
        assertEquals("hi @bob", sent.getText());
        assertEquals(List.of(bob.uid), sent.getMentions());
    }

    @Test
    public void aReplyReachesTheOtherUserWithItsQuote() throws Exception {
        // The quote panel stays hidden until Reply is picked from the message's menu.
        assertFalse(chat.findViewById(R.id.quoteFragment).isShown());
        menu("welcome", R.string.messages_action_reply);
        assertTrue(chat.findViewById(R.id.quoteFragment).isShown());
        send("thanks");
        UpdateMessage reply = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        // toMessage rebuilds the message from the update's parts, so its quote can be read the way
        // the app reads it.
        MessageQuote quote = MessagesModule.toMessage(reply.getRid(), reply.getDate(), reply.getSenderUid(),
                reply.getMessage(), null, reply.getExt()).getQuote();
        // 1 is the rid of "welcome" from setup.
        assertEquals(1, quote.getRid());
        assertEquals("welcome", quote.getText());
        await(() -> texts(chat).contains("thanks"));
        // "welcome" then shows twice: once as bob's message and once inside the reply's quote.
        assertEquals(2, Collections.frequency(texts(chat), "welcome"));
    }

    @Test
    public void anEditReachesTheOtherUser() throws Exception {
        send("hello team");
        await(() -> texts(chat).contains("hello team"));
        atRest(); // only a message that the server has taken offers Edit
        menu("hello team", R.string.messages_action_edit);
        // Edit puts the message's text back into the input bar, and the next send must change that
        // message rather than add a new one.
        assertEquals("hello team", input().getText());
        send("hello all");
        // bob receives the edit as a content-changed update carrying the new text, not as a new
        // message.
        assertEquals("hello all", ((ApiTextMessage) bob.update(UpdateMessageContentChanged.class, u -> true).getMessage()).getText());
        await(() -> texts(chat).contains("hello all"));
    }

    @Test
    public void aReactionReachesTheOtherUser() throws Exception {
        menu("welcome", R.string.reaction);
        // The reaction picker opens as a dialog whose reactions load into this list
        // asynchronously.
        RecyclerView reactions = ShadowDialog.getLatestDialog().findViewById(R.id.reactionRV);
        await(() -> reactions.getChildCount() > 0);
        reactions.getChildAt(0).performClick();
        UpdateReactionsUpdate update = bob.update(UpdateReactionsUpdate.class, u -> true);
        assertEquals(1, update.getRid());
        // The first item of the picker must be the first of SmilesData's reactions, and bob's
        // update must carry it for rid 1.
        assertEquals(SmilesData.INSTANCE.getReactions()[0], update.getReactions().get(0).getCode());
        // The chat then shows the reaction code in the text of some row.
        await(() -> texts(chat).stream().anyMatch(t -> t.contains(SmilesData.INSTANCE.getReactions()[0])));
    }

    /**
     * The forward sheet and the reaction picker, open as the chat is recreated, close instead of
     * stopping the recreated chat.
     */
    @Test
    public void theForwardSheetAndTheReactionPickerCloseAsTheChatIsRecreated() throws Exception {
        menu("welcome", R.string.menu_forward);
        // The reaction picker is opened while the forward sheet is still open, so both are present
        // when the screen is recreated.
        menu("welcome", R.string.reaction);
        chat.recreate();
        idle();
        // chat still refers to the old instance. The new one is read from the private controller
        // field of the shadow, which recreate() used.
        FragmentActivity again = (FragmentActivity) ((org.robolectric.android.controller.ActivityController<?>)
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(chat), "controller")).get();
        await(() -> texts(again).contains("welcome"));
        List<Fragment> fragments = new ArrayList<>(again.getSupportFragmentManager().getFragments());
        // The list grows while it is walked, so the children of each added fragment are added and
        // checked in turn, to any depth.
        for (int i = 0; i < fragments.size(); i++) fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        assertTrue(fragments.stream().noneMatch(f -> f instanceof im.actor.sdk.controllers.conversation.forward.ForwardFragment
                || f instanceof im.actor.sdk.util.reaction.ReactionPickerDialog));
    }

    /**
     * A text wider than four fifths of the row wraps in its narrowed bubble with each of its lines shown.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongTextWrapsInItsNarrowedBubbleUncut() throws Exception {
        // The text is long enough to pass four fifths of the 360 dp row width; bob sends it as rid
        // 2.
        String text = "a line of text that is longer than four fifths of the row, so that its bubble narrows and it wraps";
        say(gid, 2, text);
        await(() -> row(chat.findViewById(R.id.collection), text) != null);
        // The list must settle first, so the row and text view measured below are the final ones.
        atRest();
        TextView shown = row(chat.findViewById(R.id.collection), text).findViewById(R.id.tv_text);
        // The drawn layout's height must equal the view's height less its paddings, so no wrapped
        // line is clipped.
        assertEquals(shown.getLayout().getHeight(), shown.getHeight() - shown.getTotalPaddingTop() - shown.getTotalPaddingBottom());
    }

    @Test
    public void aPinReachesTheOtherUser() throws Exception {
        menu("welcome", R.string.pin);
        // Pinning "welcome" must reach bob with its rid, 1.
        assertEquals(Long.valueOf(1), bob.update(UpdateMessagePinned.class, u -> true).getRid());
        // After pinning, a text reading "bob: welcome" must appear in the chat.
        await(() -> texts(chat).contains("bob: welcome"));
    }

    @Test
    public void aForwardReachesAnotherChat() throws Exception {
        // A second group serves as the forward target. bob writes in it so it has a row in the
        // forward sheet.
        int other = Awaits.await(ActorSDKMessenger.messenger().createGroup("Other", null, new int[]{bob.uid}, ApiGroupType.GROUP, null, null, null));
        say(other, 2, "hi");
        menu("welcome", R.string.menu_forward);
        // The forward sheet is the latest dialog; its target list and send button are looked up in
        // its window.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView targets = sheet.findViewById(R.id.forwardCollectionRV);
        await(() -> row(targets, "Other") != null);
        row(targets, "Other").performClick();
        sheet.findViewById(R.id.forwardSendBtn).performClick();
        // The filter on the other group's id keeps bob's own messages and any Team traffic out.
        UpdateMessage forward = bob.update(UpdateMessage.class, u -> u.getPeer().getId() == other && u.getSenderUid() != bob.uid);
        assertEquals("welcome", ((ApiTextMessage) forward.getMessage()).getText());
        MessageQuote quote = MessagesModule.toMessage(forward.getRid(), forward.getDate(), forward.getSenderUid(),
                forward.getMessage(), null, forward.getExt()).getQuote();
        // The forwarded message's quote must point back to Team and be marked as a forward.
        assertEquals(Peer.group(gid), quote.getPeer());
        assertTrue(quote.isForward());
    }

    @Test
    public void aFileAndAPhotoReachTheOtherUser() throws Exception {
        File notes = new File(chat.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "minutes".getBytes());
        File photo = new File(chat.getFilesDir(), "photo.png");
        // ImageIO writes a 4x3 RGB PNG, giving the media tab a real image file.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Registers the provider under the media store authority, so the attach sheet's scans read
        // its table.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Grants the permissions listed by the disclosure screen, so the sheet can query media
        // without asking.
        shadowOf(chat.getApplication()).grantPermissions(
                PermissionDisclosureActivity.Companion.getMEDIA_PERMISSIONS().toArray(new String[0]));

        TabLayout tabs = attach();
        // Tab 1 is used here as the file tab; tab 0 is used below for media.
        StartRunner.touch(tabs.getTabAt(1).view);
        // the files come while the file tab, listed empty, is shown
        await(() -> media.selections.contains(MediaStore.Files.FileColumns.MIME_TYPE + " IS NOT NULL"));
        // The rows are added only after the query with the non-null mime type selection is seen,
        // so the sheet's first load finds the table empty.
        media.add(notes, "text/plain", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        media.add(photo, "image/png", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        await(() -> {
            // A change notice is sent on each poll until the row appears, so the file list reloads
            // without depending on a single notification.
            chat.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
            return row(chat.findViewById(R.id.attachFileRV), "notes.txt") != null;
        });
        StartRunner.touch(row(chat.findViewById(R.id.attachFileRV), "notes.txt"));
        send(tabs);
        ApiDocumentMessage file = (ApiDocumentMessage) bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid).getMessage();
        assertEquals("notes.txt", file.getName());
        // 7 is the byte length of "minutes", the content written to notes.txt.
        assertEquals(7, file.getFileSize());

        tabs = attach();
        StartRunner.touch(tabs.getTabAt(0).view);
        // The media list must reach two children; the second one is touched to check the photo.
        await(() -> chat.findViewById(R.id.attachMediaRV) != null
                && ((RecyclerView) chat.findViewById(R.id.attachMediaRV)).getChildCount() == 2);
        StartRunner.touch(((RecyclerView) chat.findViewById(R.id.attachMediaRV)).getChildAt(1));
        send(tabs);
        // Filtering on the file name makes the earlier notes.txt update not count as the photo.
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid
                && "photo.png".equals(((ApiDocumentMessage) u.getMessage()).getName()));
        // The photo is sent with photo extension data rather than as a plain document.
        assertTrue(((ApiDocumentMessage) sent.getMessage()).getExt() instanceof ApiDocumentExPhoto);
    }

    @Test
    public void aVideoPickedFromTheGalleryIsConvertedAndReachesTheOtherUser() throws Exception {
        File clip = new File(chat.getCacheDir(), "clip.mp4");
        // 3000 zero bytes; this size shows up again in the sent message checked below.
        java.nio.file.Files.write(clip.toPath(), new byte[3000]);
        shadowOf(chat.getApplication()).grantPermissions(
                PermissionDisclosureActivity.Companion.getMEDIA_PERMISSIONS().toArray(new String[0]));
        attach();
        chat.findViewById(R.id.openInGalleryBtn).performClick();
        // Answers the gallery request with a FileProvider URI for the clip, under the app's
        // package name plus ".provider".
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(chat, chat.getPackageName() + ".provider", clip)));
        // The app then starts the editor with the picked file's path in arg_file_path, which is
        // used as the metadata key below.
        await(() -> shadowOf(chat).peekNextStartedActivity().hasExtra("arg_file_path"));
        String picked = shadowOf(chat).peekNextStartedActivity().getStringExtra("arg_file_path");
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_DURATION,
                MediaMetadataRetriever.METADATA_KEY_BITRATE};
        // The values given for that path: 1920x1080, rotation 0, 10000 ms and 2000000 bit/s.
        String[] values = {"1920", "1080", "0", "10000", "2000000"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(picked, keys[i], values[i]);
        }
        Activity editor = next(chat);
        // the quality starts at its lowest step: a quarter of 1920x1080, so the video is converted
        editor.findViewById(R.id.send).performClick();
        ApiDocumentMessage video = (ApiDocumentMessage) bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid).getMessage();
        ApiDocumentExVideo ext = (ApiDocumentExVideo) video.getExt();
        // Expected values: 480x270 (1920/4 by 1080/4), 10 from the 10000 ms duration, and the 3000
        // bytes of the clip.
        assertEquals(List.of(480, 270, 10, 3000), List.of(ext.getW(), ext.getH(), ext.getDuration(), video.getFileSize()));
        // Sending must close the editor.
        assertTrue(editor.isFinishing());
        // as the system does with a finished screen (its keyboard listener goes with it)
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(editor);
    }

    @Test
    public void aSearchInTheChatFindsTheText() throws Exception {
        // bob posts the text to search for as rid 2.
        say(gid, 2, "the agenda for monday");
        await(() -> texts(chat).contains("the agenda for monday"));
        MenuItem search = ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Agenda", true);
        TextView count = chat.findViewById(R.id.chatSearchCountTV);
        // The count must read as the media_viewpager_count string formatted with 1 and 1.
        await(() -> count.getText().toString().equals(chat.getString(R.string.media_viewpager_count, 1, 1)));
        // Touching the result bar opens the list of matching messages.
        chat.findViewById(R.id.chatSearchResultLL).performClick();
        RecyclerView results = chat.findViewById(R.id.chatSearchCollectionRV);
        await(() -> row(results, "the agenda for monday") != null);
    }

    @Test
    public void aLongPostReachesTheOtherUser() throws Exception {
        // The current dialog is kept so the wait can tell when the extra button opens a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        chat.findViewById(R.id.extraButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() != before);
        pick(R.string.longpost);
        Activity editor = next(chat);
        ((TextView) editor.findViewById(R.id.longpostTitleET)).setText("Minutes");
        AztecText body = editor.findViewById(R.id.longpostEditorET);
        body.setText("We met on monday.");
        // an image from the gallery, through the editor's media button
        File photo = new File(chat.getCacheDir(), "board.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.formattingToolbar)).getChildAt(0)).getChildAt(3).performClick();
        idle();
        // The media button's bottom menu offers the gallery, whose request is answered below with
        // the PNG's file URI.
        pick(R.string.showcase_input_gallery);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Exactly one image span must appear in the editor body once the picked image is handled.
        await(() -> body.getText().getSpans(0, body.length(), AztecImageSpan.class).length == 1);
        // The next menu item sends the post.
        shadowOf(editor).clickMenuItem(R.id.next);
        UpdateMessage post = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        LongPostContent content = (LongPostContent) MessagesModule.toMessage(post.getRid(), post.getDate(),
                post.getSenderUid(), post.getMessage(), null, post.getExt()).getContent();
        assertEquals("Minutes", content.getTitle());
        assertTrue(content.getBody().contains("We met on monday."));
        // The image map's key is the value that the body's img src refers to.
        long image = content.getImageMap().keySet().iterator().next();
        assertTrue(content.getBody(), content.getBody().contains("src=\"" + image + "\""));
        // Width 40 matches the 40x30 PNG written above.
        assertEquals(Integer.valueOf(40), content.getImageMap().get(image).getWidth());
        assertTrue(editor.isFinishing());
        await(() -> texts(chat).contains("Minutes"));
        // the post's row is bound again once its image is downloaded
        long file = content.getImageMap().get(image).getId();
        // The image's file must be recorded as downloaded before the row is taken as settled.
        await(() -> ActorSDKMessenger.messenger().getModuleContext().getFilesModule().getDownloadedEngine().getValue(file) != null);
        atRest();
        // a long press on the post opens its menu, whose Edit opens the post in the editor
        StartRunner.longPress(StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.longpostHolderTitleTV));
        pick(R.string.messages_action_edit);
        // Edit opens the editor again with the post's title filled in.
        assertEquals("Minutes", ((TextView) next(chat).findViewById(R.id.longpostTitleET)).getText().toString());
    }

    @Test
    public void aTextSharedFromAnotherAppReachesTheChatPickedForIt() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared note");
        // The first activity that resolves the send intent is taken as the share target, and the
        // intent is then aimed at it by class name.
        ActivityInfo target = chat.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo;
        chat.startActivity(send.setClassName(target.packageName, target.name));
        Activity share = next(chat);
        await(() -> row(share.findViewById(R.id.collection), "Team") != null);
        // Picking Team from the share screen's list must send the shared text there.
        row(share.findViewById(R.id.collection), "Team").performClick();
        UpdateMessage shared = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        assertEquals("shared note", ((ApiTextMessage) shared.getMessage()).getText());
        assertTrue(share.isFinishing());
        // The share screen finishes and the next screen is of the same class as the chat.
        assertEquals(chat.getClass(), next(share).getClass());
    }

    @Test
    public void aTapOnAMessagesReactionsShowsWhoReacted() throws Exception {
        String code = SmilesData.INSTANCE.getReactions()[0];
        // bob reacts to rid 1, "welcome", with the first reaction code.
        Awaits.await(bob.api.request(new RequestMessageSetReaction(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), 1, code)));
        await(() -> StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.reaction) != null);
        Dialog before = ShadowDialog.getLatestDialog();
        StartRunner.touch(StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.reaction));
        // A new dialog must open and show bob among those who reacted.
        await(() -> ShadowDialog.getLatestDialog() != before && shown(ShadowDialog.getLatestDialog()).contains("bob"));
        Dialog reactions = ShadowDialog.getLatestDialog();
        StartRunner.touch(reactions.findViewById(R.id.messageReactionsBackBtn));
        // The dialog's back button must close it.
        await(() -> !reactions.isShowing());
    }

    @Test
    public void aLongPostsShowFullButtonShowsThePost() throws Exception {
        // A long post with a title, an HTML body, a summary and an empty image map; bob sends it
        // as rid 2.
        LongPostContent post = LongPostContent.create("Minutes", "<p>We met on monday.</p>", null, null, "We met...", new HashMap<>());
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), 2,
                post.getContentContainer().getMessage(), null, null)));
        await(() -> chat.findViewById(R.id.longpostShowFullBT) != null);
        TextView showFull = chat.findViewById(R.id.longpostShowFullBT);
        // The post's row offers a button labelled with the seeMore string.
        assertEquals(chat.getString(R.string.seeMore), showFull.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        StartRunner.touch(showFull);
        // The dialog must show the title and the body's text without its tags.
        await(() -> ShadowDialog.getLatestDialog() != before
                && shown(ShadowDialog.getLatestDialog()).containsAll(List.of("Minutes", "We met on monday.")));
    }

    @Test
    public void aStickerOfTheServersPackReachesTheOtherUser() throws Exception {
        // The first child of the input bar's view opens the emoji and sticker panel as a popup
        // window.
        StartRunner.touch(((ViewGroup) input().getView()).getChildAt(0));
        View panel = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        ViewPager2 pages = find(panel, ViewPager2.class);
        // The panel's last page is jumped to without animation; the sticker view is looked for
        // there.
        pages.setCurrentItem(pages.getAdapter().getItemCount() - 1, false);
        await(() -> find(panel, StickerView.class) != null);
        find(panel, StickerView.class).performClick();
        ApiStickerMessage sticker = (ApiStickerMessage) bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid).getMessage();
        // The sticker bob receives must have id 1.
        assertEquals(1, sticker.getStickerId());
        await(() -> chat.findViewById(R.id.sticker) != null);
    }

    @Test
    public void aFilesCaptionShowsUnderIt() throws Exception {
        // A document with file id and hash 1 and a size of 7, carrying a text message as its
        // caption.
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), 2,
                new ApiDocumentMessage(1, 1, 7, "notes.txt", "text/plain", null, null,
                        new ApiTextMessage("the minutes", new ArrayList<>())), null, null)));
        await(() -> texts(chat).contains("the minutes"));
    }

    @Test
    public void aPhotoShowsAtItsProportionsAndATouchOpensIt() throws Exception {
        File photo = new File(chat.getCacheDir(), "board.png");
        // 40x30 pixels, so the shown size below must keep a 4:3 ratio.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ActorSDKMessenger.messenger().sendPhoto(Peer.group(gid), photo.getPath(), null, null, null, null, null, null);
        await(() -> StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.image) != null);
        atRest();
        View image = StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.image);
        StartRunner.touch(image);
        // Shown at 240x180, six times 40x30.
        assertEquals(List.of(240, 180), List.of(image.getWidth(), image.getHeight()));
        Activity viewer = next(chat);
        await(() -> StartRunner.find(viewer.getWindow().getDecorView(), v -> v.getId() == R.id.mediaPlayerPhotoItemImageIV) != null);
    }

    /**
     * A video shows its play mark over its small preview, whose place its file's image takes once
     * the file is downloaded; a touch opens its player.
     */
    @Test
    public void aVideoShowsWithItsPlayMarkAndATouchOpensItsPlayer() throws Exception {
        ApiFileLocation clip = bob.upload(new byte[3000]);
        java.io.ByteArrayOutputStream thumb = new java.io.ByteArrayOutputStream();
        // A 48x27 JPEG is sent as the message's fast thumbnail.
        ImageIO.write(new BufferedImage(48, 27, BufferedImage.TYPE_INT_RGB), "jpg", thumb);
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), 2,
                new ApiDocumentMessage(clip.getFileId(), clip.getAccessHash(), 3000, "clip.mp4", "video/mp4",
                        new im.actor.core.api.ApiFastThumb(48, 27, thumb.toByteArray()), new ApiDocumentExVideo(480, 270, 10), null), null, null)));
        await(() -> StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.videoContentIcon) != null);
        com.facebook.drawee.view.SimpleDraweeView image = (com.facebook.drawee.view.SimpleDraweeView)
                StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.image);
        // The preview shows first as a bitmap 48 pixels wide, decoded from the thumbnail.
        await(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48);
        // the file, once downloaded as the player downloads it, takes the preview's place
        ActorSDKMessenger.messenger().startDownloading(new FileReference(clip, "clip.mp4", 3000));
        // Once the file is downloaded, the view draws its image hierarchy's top-level drawable
        // instead of the thumbnail bitmap.
        await(() -> image.getDrawable() == image.getHierarchy().getTopLevelDrawable());
        StartRunner.touch(image);
        // 240x135 keeps the 480x270 ratio at half the size.
        assertEquals(List.of(240, 135), List.of(image.getWidth(), image.getHeight()));
        // The play mark still has a drawable after the preview is replaced.
        assertTrue(((ImageView) StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.videoContentIcon)).getDrawable() != null);
        Activity viewer = next(chat);
        await(() -> StartRunner.find(viewer.getWindow().getDecorView(), v -> v.getId() == R.id.mediaPlayerVideoItemActionBtnIV) != null);
    }

    /**
     * A location, a shared user and a contact show in the chat with something to touch: the
     * location opens the map, the user the user's profile, the contact its message menu. The
     * user's name and the contact's name and numbers are measured as they are drawn, each on a line.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSharedLocationUserAndContactAreTouched() throws Exception {
        View window = chat.getWindow().getDecorView();
        // 51.4 and 35.7 come out reversed in the map intent checked below, as latitude 35.7,
        // longitude 51.4.
        ActorSDKMessenger.messenger().sendLocation(Peer.group(gid), 51.4, 35.7, "Main St", "Cafe", null, null, null, null, null);
        await(() -> StartRunner.find(window, v -> v.getId() == R.id.locationContainer) != null);
        atRest();
        StartRunner.touch(StartRunner.find(window, v -> v.getId() == R.id.locationContainer));
        assertEquals("geo:35.7,51.4?q=35.7,51.4", shadowOf(chat).getNextStartedActivity().getDataString());

        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), 2,
                Zip.createApiJsonMessage("{\"dataType\":\"user\",\"data\":{\"uid\":" + bob.uid + "}}"), null, null)));
        await(() -> StartRunner.find(window, v -> v.getId() == R.id.userAvatar) != null);
        // The avatar's parent is the shared user's view that is touched and measured.
        View user = (View) StartRunner.find(window, v -> v.getId() == R.id.userAvatar).getParent();
        // The shared user's name must fit on one line.
        assertEquals(1, ((TextView) user.findViewById(R.id.tv_name)).getLineCount());
        StartRunner.touch(user);
        // The touch starts the profile screen with bob's uid as its extra.
        assertEquals(bob.uid, shadowOf(chat).getNextStartedActivity().getIntExtra("uid", 0));

        // A contact named Gus Plumber with one phone number and an empty second list.
        ActorSDKMessenger.messenger().sendContact(Peer.group(gid), "Gus Plumber", new ArrayList<>(List.of("+100200300")), new ArrayList<>(),
                null, null, null, null, null, null);
        await(() -> texts(chat).contains("Gus Plumber"));
        atRest();
        // The parent of the view showing the name holds both the name and number views.
        View contact = (View) StartRunner.find(window, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Gus Plumber")).getParent();
        assertEquals(List.of(1, 1), List.of(((TextView) contact.findViewById(R.id.tv_name)).getLineCount(),
                ((TextView) contact.findViewById(R.id.tv_text)).getLineCount()));
        Dialog before = ShadowDialog.getLatestDialog();
        StartRunner.touch(contact);
        // Touching the contact must open a new dialog, its message menu.
        await(() -> ShadowDialog.getLatestDialog() != before);
    }

    /**
     * A song sent in the chat plays from its play button; the player bar above the chat opens the
     * player, whose skip buttons move to the chat's next and previous songs, and whose play button
     * pauses the song.
     */
    @Test
    public void aSongPlaysInThePlayerThatItsBarOpens() throws Exception {
        // the system's part: the player service that binds and starts reach, and the song's media
        AudioPlayerService player = Robolectric.setupService(AudioPlayerService.class);
        // Binding to the player service returns this service's binder, so the app drives the same
        // instance the test checks.
        shadowOf(chat.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(chat, AudioPlayerService.class), player.onBind(new Intent()));
        // Every media source reports a 60000 ms duration to the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Audio auto-download is switched on before the songs are sent.
        ActorSDKMessenger.messenger().changeAudioAutoDownloadEnabled(true);
        // a song's button plays it once the song is sent and kept (a cross cancels the sending)
        Function<String, View> play = name -> StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.musicActionIV
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_play_music
                && ((TextView) ((View) v.getParent()).findViewById(R.id.musicName)).getText().toString().equals(name));
        // Two 64-byte songs are sent, so the player's next and previous buttons have another song
        // to move to.
        for (String name : List.of("song.mp3", "tune.mp3")) {
            File song = new File(chat.getCacheDir(), name);
            java.nio.file.Files.write(song.toPath(), new byte[64]);
            ActorSDKMessenger.messenger().sendDocument(Peer.group(gid), song.getPath(), null, null, null, null, null);
            await(() -> play.apply(name) != null);
        }
        StartRunner.touch(play.apply("song.mp3"));
        // Waits until the service reports that the song is playing.
        await(player::isPlaying);
        await(() -> chat.findViewById(R.id.audioPlayerNotificationTitleTV) != null);
        // The player bar's title opens the player screen.
        StartRunner.touch(chat.findViewById(R.id.audioPlayerNotificationTitleTV));
        Activity screen = next(chat);
        StartRunner.touch(screen.findViewById(R.id.audioPlayerFragmentNextIV));
        // Next moves from song.mp3 to tune.mp3, and previous moves back.
        assertEquals("tune.mp3", player.getCurrentAudioModel().getTitle());
        StartRunner.touch(screen.findViewById(R.id.audioPlayerFragmentPreviousIV));
        assertEquals("song.mp3", player.getCurrentAudioModel().getTitle());
        StartRunner.touch(screen.findViewById(R.id.audioPlayerFragmentPlayIV));
        // Services started by the pause tap are only recorded by Robolectric, so each one is
        // passed to the service by hand until none are left.
        for (Intent start; (start = shadowOf(chat.getApplication()).getNextStartedService()) != null; ) {
            player.onStartCommand(start, 0, 0);
        }
        assertFalse(player.isPlaying());
    }

    // Helpers

    /**
     * Opens the attach sheet from the input bar; returns its tabs.
     */
    private TabLayout attach() throws Exception {
        StartRunner.touch(chat.findViewById(R.id.attachButton));
        TabLayout tabs = chat.findViewById(R.id.attachShareMenuTL);
        // The sheet opens asynchronously, so the tabs are waited for before they are returned.
        await(tabs::isShown);
        return tabs;
    }

    /**
     * Sends what is checked in the attach sheet, once its send bar has taken the tabs' place.
     */
    private void send(TabLayout tabs) throws Exception {
        // The tabs hide once something is checked and the send bar takes their place.
        await(() -> !tabs.isShown());
        StartRunner.touch(chat.findViewById(R.id.attachSend));
    }

    /**
     * The device's media store as the attach sheet's scanners query it: a table of the test's files.
     */
    public static class MediaStoreProvider extends ContentProvider {

        /**
         * A null path gives an in-memory SQLite database holding the file rows.
         */
        private final SQLiteDatabase files = SQLiteDatabase.create(null);
        /**
         * Every selection the sheet queries with is recorded, so a test can wait for a given
         * query. The list is synchronized because the sheet may query from another thread.
         */
        final List<String> selections = Collections.synchronizedList(new ArrayList<>());

        @Override
        public boolean onCreate() {
            // The columns carry the media store's own names, which the sheet's queries use.
            files.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, "
                    + "date_modified INTEGER, _size INTEGER, mime_type TEXT, media_type INTEGER)");
            return true;
        }

        void add(File file, String mimeType, int mediaType) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("_display_name", file.getName());
            // date_modified is in seconds, hence the division of the millisecond timestamp by
            // 1000.
            values.put("date_modified", file.lastModified() / 1000);
            values.put("_size", file.length());
            values.put("mime_type", mimeType);
            values.put("media_type", mediaType);
            files.insert("files", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The selection is recorded before answering, even when no row matches.
            selections.add(selection);
            // The URI is ignored: every query reads the single files table with the caller's
            // projection, selection and sort order.
            return files.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts through the resolver add nothing; rows come only from add().
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Bob writes to the group.
     */
    private void say(int group, long rid, String text) throws Exception {
        // Waits for the server to accept bob's message before returning.
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, group, 0), rid,
                new ApiTextMessage(text, new ArrayList<>()), null, null)));
    }

    private InputBarFragment input() {
        Fragment conversation = ((FragmentActivity) chat).getSupportFragmentManager().findFragmentById(R.id.chatFragment);
        // The input bar is a child fragment of the chat fragment.
        return (InputBarFragment) conversation.getChildFragmentManager().findFragmentById(R.id.sendFragment);
    }

    private void send(String text) throws Exception {
        input().getMessageEditText().setText(text);
        chat.findViewById(R.id.send).performClick();
        // idle() lets the send's work run before the caller checks the result.
        idle();
    }

    private static List<String> shown(Dialog dialog) {
        List<String> shown = new ArrayList<>();
        // Gathers the text shown anywhere in the dialog's window.
        collect(dialog.getWindow().getDecorView(), shown);
        return shown;
    }

    /**
     * Waits till the server has taken each message of the chat and its row has settled, so that a
     * view found in a row is the one that stays (a message's change rebinds it in a new row).
     */
    private void atRest() throws InterruptedException {
        RecyclerView list = chat.findViewById(R.id.collection);
        idle();
        // Waits until the list has stopped animating and StartRunner.pending reports nothing for
        // it.
        await(() -> !list.isAnimating() && !StartRunner.pending(list));
    }

    /**
     * The row of the list that shows the text, if any.
     */
    private static View row(RecyclerView list, String text) {
        // A null list gives null, so callers can poll before the list exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            collect(list.getChildAt(i), shown);
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the menu of the message that shows the text and picks the item.
     */
    private void menu(String text, int item) throws Exception {
        // A long press on the message's row opens its bottom menu.
        row(chat.findViewById(R.id.collection), text).performLongClick();
        idle();
        pick(item);
    }

    /**
     * Picks the item of the menu that shows at the bottom.
     */
    private void pick(int item) throws Exception {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = find(sheet.getWindow().getDecorView(), ListView.class);
        // Items are matched by their title text, resolved from the string resource id.
        String title = chat.getString(item);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((ContextMenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // If no item matches, the test fails and names the missing title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Searches depth-first, the root included, and returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A form entry forwarded to the chat shows its title on a line, its sender and its summary in
     * its bubble, which grows to its widest line: the sender's date and each summary line stand on
     * a line, none cut; a touch on the summary opens the entry.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aForwardedFormsSummaryOpensTheEntry() throws Exception {
        // Both fields are in the summary; the address is long enough to make the summary wrap.
        bobForwardsAForm("[{\"tag\":\"f1\",\"value\":\"Ann\"},{\"tag\":\"f2\",\"value\":\"221 Orchard Lane, North Springfield\"}]",
                "[{\"type\":1,\"tag\":\"f1\",\"title\":\"Name\",\"inSummary\":true},"
                        + "{\"type\":1,\"tag\":\"f2\",\"title\":\"Address\",\"inSummary\":true}]");
        View window = chat.getWindow().getDecorView();
        // Summary lines are joined as title, colon, value, with a newline between fields.
        await(() -> texts(chat).contains("Name: Ann\nAddress: 221 Orchard Lane, North Springfield"));
        atRest();
        assertEquals("bob", ((TextView) StartRunner.find(window, v -> v.getId() == R.id.owner)).getText().toString());
        TextView description = (TextView) StartRunner.find(window, v -> v.getId() == R.id.description);
        // The description is expected on two lines and the date on one.
        assertEquals(List.of(2, 1), List.of(description.getLineCount(),
                ((TextView) StartRunner.find(window, v -> v.getId() == R.id.date)).getLineCount()));
        // The description view is exactly as tall as its text layout, so no line is cut off.
        assertEquals(description.getLayout().getHeight(), description.getHeight());
        assertEquals(1, ((TextView) StartRunner.find(window, v -> v.getId() == R.id.formEntryFormName)).getLineCount());
        StartRunner.touch(StartRunner.find(window, v -> v.getId() == R.id.descContainer));
        // Touching the summary starts an activity whose FRAGMENT_ID extra is 117.
        assertEquals(117, shadowOf(chat).getNextStartedActivity().getIntExtra("FRAGMENT_ID", 0));
    }

    /**
     * Bob sends the group an entry of the form "Visitors" forwarded with its sender.
     */
    private void bobForwardsAForm(String data, String schema) throws Exception {
        im.actor.core.entity.content.ForwardedFormContent form = im.actor.core.entity.content.ForwardedFormContent.create(
                "Visitors", data, schema, bob.uid, 1000L, new HashMap<>());
        // bob sends the forwarded form to Team as rid 2.
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), 2,
                form.getContentContainer().getMessage(), null, null)));
    }

    /**
     * A forwarded form's user field left with no member shows its title without names.
     */
    @Test
    public void aForwardedFormsEmptyUserFieldShowsNoNames() throws Exception {
        // The Guests field's value is an empty JSON array.
        bobForwardsAForm("[{\"tag\":\"f1\",\"value\":\"Ann\"},{\"tag\":\"f2\",\"value\":\"[]\"}]",
                "[{\"type\":1,\"tag\":\"f1\",\"title\":\"Name\",\"inSummary\":true},"
                        + "{\"type\":18,\"tag\":\"f2\",\"title\":\"Guests\",\"inSummary\":true}]");
        // The Guests line keeps its title and colon with nothing after them.
        await(() -> texts(chat).contains("Name: Ann\nGuests: "));
    }

    /**
     * Each user field of a forwarded form names its members once the unknown ones are loaded.
     */
    @Test
    public void aForwardedFormsUserFieldsNameTheirMembersOnceLoaded() throws Exception {
        // A third user, created on the server; alice's app first learns of him from the form.
        int carl = new OtherUser(start.server, "carl").uid;
        bobForwardsAForm("[{\"tag\":\"f1\",\"value\":\"[" + carl + "]\"},{\"tag\":\"f2\",\"value\":\"[" + carl + "]\"}]",
                "[{\"type\":18,\"tag\":\"f1\",\"title\":\"Host\",\"inSummary\":true},"
                        + "{\"type\":18,\"tag\":\"f2\",\"title\":\"Guide\",\"inSummary\":true}]");
        // Both fields must show carl's name in the same message once his user is loaded.
        await(() -> texts(chat).stream().anyMatch(t -> t.contains("Host: carl") && t.contains("Guide: carl")));
    }

    /**
     * A contact of the phone book, picked by a long press in the attach sheet's contact tab,
     * shows picked and is sent from the send bar.
     */
    @Test
    public void aContactPickedInTheAttachSheetShowsPickedAndReachesTheOtherUser() throws Exception {
        // Registers the phone-book provider under the contacts authority, so the contact tab reads
        // Carl.
        Robolectric.setupContentProvider(PhoneBookProvider.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        shadowOf(chat.getApplication()).grantPermissions(
                PermissionDisclosureActivity.Companion.getMEDIA_PERMISSIONS().toArray(new String[0]));
        TabLayout tabs = attach();
        // The last tab is the contact tab.
        StartRunner.touch(tabs.getTabAt(tabs.getTabCount() - 1).view);
        Supplier<View> carl = () -> StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.contactAttachContainer);
        await(() -> carl.get() != null);
        // A long press picks the contact.
        StartRunner.longPress(carl.get());
        // The picked row must show this background color.
        assertEquals(0x332196F3, ((android.graphics.drawable.ColorDrawable) carl.get().getBackground()).getColor());
        send(tabs);
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        // The contact is sent as a JSON message whose raw JSON contains Carl.
        assertTrue(Zip.getRawJson((im.actor.core.api.ApiJsonMessage) sent.getMessage()).contains("Carl"));
    }

    /**
     * The device's phone book as the contact tab reads it: Carl, with one number.
     */
    public static class PhoneBookProvider extends MediaStoreProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single fixed row answers every query, whatever its URI or selection, with values
            // keyed by column name.
            java.util.Map<String, Object> carl = java.util.Map.of("contact_id", 1L, "display_name", "Carl", "data1", "+100");
            android.database.MatrixCursor phones = new android.database.MatrixCursor(projection);
            // Requested columns missing from the map come out as null, since Map.get returns null
            // for them.
            phones.addRow(java.util.Arrays.stream(projection).map(carl::get).toArray());
            return phones;
        }
    }
}
