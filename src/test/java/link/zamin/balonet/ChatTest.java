package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.collect;
import static link.zamin.balonet.StartRunner.idle;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.actor.core.Awaits;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.updates.UpdateMessagePinned;
import im.actor.core.api.updates.UpdateReactionsUpdate;
import im.actor.core.entity.MessageQuote;
import im.actor.core.entity.Peer;
import im.actor.core.modules.messaging.MessagesModule;
import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.inputbar.InputBarFragment;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.view.adapters.ContextMenuItem;
import im.actor.sdk.view.emoji.smiles.SmilesData;

/**
 * A conversation as its user drives it from the program's start: alice opens the group that she
 * shares with bob from the chat list and acts in it; bob, a second user of the stand-in server,
 * sees each action arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChatTest {

    private final StartTest start = new StartTest();
    private OtherUser bob;
    private int gid;
    private Activity chat;

    @Before
    public void openTheGroupFromTheChatList() throws Exception {
        start.startServer();
        bob = new OtherUser(start.server, "bob");
        Activity root = start.reachTheChatList("alice");
        gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Team", null, new int[]{bob.uid}, ApiGroupType.GROUP, null, null, null));
        say(gid, 1, "welcome");
        await(() -> texts(root).contains("Team"));
        row(root.findViewById(R.id.collection), "Team").performClick();
        chat = next(root);
        await(() -> texts(chat).contains("welcome"));
    }

    @After
    public void stopServer() throws Exception {
        start.stopServer();
    }

    @Test
    public void aTextReachesTheOtherUserAndAnEmptyOneIsNotSent() throws Exception {
        send("   ");
        send("hello team");
        // the first of alice's messages that bob gets is the text: the blank one before it was not sent
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        assertEquals("hello team", ((ApiTextMessage) sent.getMessage()).getText());
        await(() -> texts(chat).contains("hello team"));
    }

    @Test
    public void aReplyReachesTheOtherUserWithItsQuote() throws Exception {
        menu("welcome", R.string.messages_action_reply);
        send("thanks");
        UpdateMessage reply = bob.update(UpdateMessage.class, u -> u.getSenderUid() != bob.uid);
        MessageQuote quote = MessagesModule.toMessage(reply.getRid(), reply.getDate(), reply.getSenderUid(),
                reply.getMessage(), null, reply.getExt()).getQuote();
        assertEquals(1, quote.getRid());
        assertEquals("welcome", quote.getText());
        await(() -> texts(chat).contains("thanks"));
        assertEquals(2, Collections.frequency(texts(chat), "welcome"));
    }

    @Test
    public void anEditReachesTheOtherUser() throws Exception {
        send("hello team");
        await(() -> texts(chat).contains("hello team"));
        menu("hello team", R.string.messages_action_edit);
        assertEquals("hello team", input().getText());
        send("hello all");
        assertEquals("hello all", ((ApiTextMessage) bob.update(UpdateMessageContentChanged.class, u -> true).getMessage()).getText());
        await(() -> texts(chat).contains("hello all"));
    }

    @Test
    public void aReactionReachesTheOtherUser() throws Exception {
        menu("welcome", R.string.reaction);
        RecyclerView reactions = ShadowDialog.getLatestDialog().findViewById(R.id.reactionRV);
        await(() -> reactions.getChildCount() > 0);
        reactions.getChildAt(0).performClick();
        UpdateReactionsUpdate update = bob.update(UpdateReactionsUpdate.class, u -> true);
        assertEquals(1, update.getRid());
        assertEquals(SmilesData.INSTANCE.getReactions()[0], update.getReactions().get(0).getCode());
        await(() -> texts(chat).stream().anyMatch(t -> t.contains(SmilesData.INSTANCE.getReactions()[0])));
    }

    @Test
    public void aPinReachesTheOtherUser() throws Exception {
        menu("welcome", R.string.pin);
        assertEquals(Long.valueOf(1), bob.update(UpdateMessagePinned.class, u -> true).getRid());
        await(() -> texts(chat).contains("bob: welcome"));
    }

    @Test
    public void aForwardReachesAnotherChat() throws Exception {
        int other = Awaits.await(ActorSDKMessenger.messenger().createGroup("Other", null, new int[]{bob.uid}, ApiGroupType.GROUP, null, null, null));
        say(other, 2, "hi");
        menu("welcome", R.string.menu_forward);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView targets = sheet.findViewById(R.id.forwardCollectionRV);
        await(() -> row(targets, "Other") != null);
        row(targets, "Other").performClick();
        sheet.findViewById(R.id.forwardSendBtn).performClick();
        UpdateMessage forward = bob.update(UpdateMessage.class, u -> u.getPeer().getId() == other && u.getSenderUid() != bob.uid);
        assertEquals("welcome", ((ApiTextMessage) forward.getMessage()).getText());
        MessageQuote quote = MessagesModule.toMessage(forward.getRid(), forward.getDate(), forward.getSenderUid(),
                forward.getMessage(), null, forward.getExt()).getQuote();
        assertEquals(Peer.group(gid), quote.getPeer());
        assertTrue(quote.isForward());
    }

    // Helpers

    /**
     * Bob writes to the group.
     */
    private void say(int group, long rid, String text) throws Exception {
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, group, 0), rid,
                new ApiTextMessage(text, new ArrayList<>()), null, null)));
    }

    private InputBarFragment input() {
        Fragment conversation = ((FragmentActivity) chat).getSupportFragmentManager().findFragmentById(R.id.chatFragment);
        return (InputBarFragment) conversation.getChildFragmentManager().findFragmentById(R.id.sendFragment);
    }

    private void send(String text) throws Exception {
        input().getMessageEditText().setText(text);
        chat.findViewById(R.id.send).performClick();
        idle();
    }

    /**
     * The row of the list that shows the text, if any.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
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
        row(chat.findViewById(R.id.collection), text).performLongClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = find(sheet.getWindow().getDecorView(), ListView.class);
        String title = chat.getString(item);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((ContextMenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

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
}
