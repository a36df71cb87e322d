/*
 * Exercises messaging between the messenger signed in as alice and an OtherUser for bob. It covers
 * sending, editing and deleting texts, reloading history after clearing, filling a history gap,
 * read marks, reactions, pins, thread replies and letting go of dropped display lists. Alice's
 * side is read from the module's conversation and dialogs engines and from the chat and
 * load-history databases. Bob's side is read from the updates he receives through bob.update. The
 * load helper turns loadHistory's callback into a future, and database reads run through off.
 */
package im.actor.core.modules.messaging;

import static im.actor.core.Awaits.await;
import static im.actor.core.Awaits.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.actor.core.AndroidMessenger;
import im.actor.core.Configuration;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiListLoadMode;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.updates.UpdateMessageDelete;
import im.actor.core.api.updates.UpdateMessagePinned;
import im.actor.core.api.updates.UpdateMessageRead;
import im.actor.core.api.updates.UpdateReactionsUpdate;
import im.actor.core.entity.Dialog;
import im.actor.core.entity.Message;
import im.actor.core.entity.MessageState;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.TextContent;
import im.actor.core.modules.chats.storage.ChatItemModel;
import im.actor.core.modules.chats.storage.ChatStorage;
import im.actor.core.modules.messaging.actions.entity.MessageLoadHistory;
import im.actor.core.modules.messaging.history.entity.LoadFilterModel;
import im.actor.core.utils.loadhistory.entity.message.MessageGapModel;
import im.actor.core.utils.loadhistory.storage.LoadHistoryStorage;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.promise.Promise;
import im.actor.runtime.storage.ListFilter;
import im.actor.sdk.util.ActorSDKMessenger;

import kotlinx.coroutines.BuildersKt;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Messages between two users of the stand-in server: the program's own messenger (alice) and a
 * second client of the server (bob), which reads the updates that the server keeps for him. A
 * process holds one messenger (its preferences and databases are the application's), hence the
 * second client (OtherUser). The stand-in gives each peer of the process its own id, so the history
 * actors that the process keeps by peer are not shared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesModuleTest {

    private StubServer server;
    private OtherUser bob;
    private int bobUid;

    @Before
    public void start() throws Exception {
        server = new StubServer(0);
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
        bob = new OtherUser(server, "bob");
        // bob's uid is kept so tests can use it as a group member and as a private peer.
        bobUid = bob.uid;
    }

    @After
    public void stop() throws Exception {
        // The databases outlive the test's messenger: the next test starts from empty ones.
        off(() -> {
            ChatStorage.getDatabase().clearAllTables();
            LoadHistoryStorage.Companion.getDatabase().clearAllTables();
            return null;
        });
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    @Test
    public void textsReachTheOtherUserAndHistoryLoadsAgainAfterClearing() throws Exception {
        AndroidMessenger alice = signIn("alice");
        MessagesModule messages = alice.getModuleContext().getMessagesModule();
        int gid = await(alice.createGroup("Team", null, new int[]{bobUid}, ApiGroupType.GROUP, null, null, null));
        Peer group = Peer.group(gid);
        Peer chat = Peer.user(bobUid);

        alice.sendMessage(group, "hello team");
        alice.sendMessage(chat, "hi bob");
        // The two sends are told apart by peer type, not by the order bob receives them.
        UpdateMessage inGroup = bob.update(UpdateMessage.class, u -> u.getPeer().getType() == ApiPeerType.GROUP);
        UpdateMessage inChat = bob.update(UpdateMessage.class, u -> u.getPeer().getType() == ApiPeerType.PRIVATE);
        assertEquals(gid, inGroup.getPeer().getId());
        assertEquals("hello team", ((ApiTextMessage) inGroup.getMessage()).getText());
        // In bob's copy of the private message, the peer is alice, the sender.
        assertEquals(alice.myUid(), inChat.getPeer().getId());
        assertEquals("hi bob", ((ApiTextMessage) inChat.getMessage()).getText());
        // alice's engine stores the message under the same rid bob sees; it turns SENT and carries
        // the date the server gave it.
        await(() -> state(messages, chat, inChat.getRid()) == MessageState.SENT);
        assertEquals(inChat.getDate(), messages.getConversationEngine(chat).getValue(inChat.getRid()).getDate());

        await(alice.updateMessage(chat, "hi bob!", inChat.getRid()));
        UpdateMessageContentChanged edit = bob.update(UpdateMessageContentChanged.class, u -> true);
        assertEquals("hi bob!", ((ApiTextMessage) edit.getMessage()).getText());
        // The edit reaches bob as a content change, and the new text also replaces the local copy.
        await(() -> "hi bob!".equals(text(messages.getConversationEngine(chat).getValue(inChat.getRid()))));

        // deleteMessages is not awaited. bob's delete update lists exactly the group message's
        // rid, after which the message leaves the engine and the group has no synced rows.
        messages.deleteMessages(group, new long[]{inGroup.getRid()});
        assertEquals(Collections.singletonList(inGroup.getRid()), bob.update(UpdateMessageDelete.class, u -> true).getRids());
        await(() -> messages.getConversationEngine(group).getValue(inGroup.getRid()) == null);
        assertTrue(off(() -> dao().getAllSynced(group.getUniqueId())).isEmpty());

        // bob answers with rid 11, so the private chat holds one message from each side on the
        // server.
        await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.PRIVATE, alice.myUid(), 0), 11,
                new ApiTextMessage("hey alice", new ArrayList<>()), null, null)));
        await(() -> messages.getConversationEngine(chat).getValue(11) != null);

        // Clearing empties the stored chat, and load then fetches it again. Rows come back newest
        // first: bob's reply, then alice's edited text with her as sender.
        await(messages.getHistoryActor(chat).clear());
        assertTrue(off(() -> dao().getAllSynced(chat.getUniqueId())).isEmpty());
        load(alice, chat, null);
        List<ChatItemModel.MessageModel> stored = off(() -> dao().getAllSynced(chat.getUniqueId()));
        assertEquals(2, stored.size());
        assertEquals("hey alice", ((TextContent) stored.get(0).getContent()).getText());
        assertEquals("hi bob!", ((TextContent) stored.get(1).getContent()).getText());
        assertEquals(alice.myUid(), stored.get(1).getSenderId());
    }

    /**
     * A page that does not reach the start of the history leaves a gap before its oldest message;
     * loading from the gap fills the history and closes it.
     */
    @Test
    public void aGapBeforeTheLoadedPageIsFilledFromIt() throws Exception {
        AndroidMessenger alice = signIn("alice");
        MessagesModule messages = alice.getModuleContext().getMessagesModule();
        int gid = await(alice.createGroup("Team", null, new int[]{bobUid}, ApiGroupType.GROUP, null, null, null));
        Peer chat = Peer.group(gid);
        // bob sends 45 messages with rids 1 to 45. One backward page does not cover them all,
        // which isLoadCompleted being false confirms.
        int count = 45;
        for (int i = 1; i <= count; i++) {
            await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, gid, 0), i,
                    new ApiTextMessage("message " + i, new ArrayList<>()), null, null)));
        }
        // The last rid, 45, is awaited before the history is cleared.
        await(() -> messages.getConversationEngine(chat).getValue(count) != null);
        await(messages.getHistoryActor(chat).clear());

        MessageLoadHistory first = load(alice, chat, null);
        assertTrue(!first.isLoadCompleted());
        List<ChatItemModel.MessageModel> page = off(() -> dao().getAllSynced(chat.getUniqueId()));
        // Rows are listed newest first, so the last row is the oldest loaded message. The gap's
        // key is one below its sort date; an oldest sort date of 1000 puts the gap at 999.
        long oldest = page.get(page.size() - 1).getSortDate();
        MessageGapModel gap = gapBefore(chat);
        assertNotNull(gap);
        assertEquals(oldest - 1, gap.getSortKey());

        // Loading backward from the gap key completes the history: all 45 rows are stored and no
        // gap remains.
        assertTrue(load(alice, chat, gap.getSortKey()).isLoadCompleted());
        assertEquals(count, off(() -> dao().getAllSynced(chat.getUniqueId())).size());
        assertNull(gapBefore(chat));
    }

    /**
     * This user's read mark, reaction and pin reach the other user as updates and show here at
     * once: the chat's unread count drops, the message holds the reaction, the pin is set.
     */
    @Test
    public void readMarksReactionsAndPinsReachTheOtherUser() throws Exception {
        AndroidMessenger alice = signIn("alice");
        MessagesModule messages = alice.getModuleContext().getMessagesModule();
        Peer chat = Peer.user(bobUid);
        // bob's send returns the server date of message 21, and alice's read mark later carries
        // that same date back to bob.
        long date = await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.PRIVATE, alice.myUid(), 0), 21,
                new ApiTextMessage("one", new ArrayList<>()), null, null))).getDate();
        // The dialog shows one unread message before the read. unread gives -1 while no dialog
        // exists, so the wait keeps going until the dialog appears.
        await(() -> unread(messages, chat) == 1);

        // read is not awaited. bob's UpdateMessageRead carries the same date, and the unread count
        // then drops to zero.
        alice.read(chat, date);
        assertEquals(date, bob.update(UpdateMessageRead.class, u -> true).getDate());
        await(() -> unread(messages, chat) == 0);

        // bob's reaction update lists alice as the only user of the first reaction, and the local
        // message gains a reaction with code "like".
        await(alice.addReaction(chat, 21, "like"));
        assertEquals(Collections.singletonList(alice.myUid()),
                bob.update(UpdateReactionsUpdate.class, u -> true).getReactions().get(0).getUsers());
        await(() -> !messages.getConversationEngine(chat).getValue(21).getReactions().isEmpty());
        assertEquals("like", messages.getConversationEngine(chat).getValue(21).getReactions().get(0).getCode());

        // Once pinMessage resolves, the pinned rid is already set on the conversation view model
        // and is checked without waiting.
        await(alice.pinMessage(chat, 21));
        assertEquals(Long.valueOf(21), bob.update(UpdateMessagePinned.class, u -> true).getRid());
        assertEquals(Long.valueOf(21), alice.getConversationVM(chat).getPinnedMessageRid().get());
    }

    /**
     * A reply reaches the engine of its thread that a screen holds, and the conversation hands on
     * the thread's messages by their parent.
     */
    @Test
    public void repliesReachTheirThread() throws Exception {
        AndroidMessenger alice = signIn("alice");
        MessagesModule messages = alice.getModuleContext().getMessagesModule();
        Peer chat = Peer.user(bobUid);
        ApiOutPeer toAlice = new ApiOutPeer(ApiPeerType.PRIVATE, alice.myUid(), 0);
        // The child engine for parent rid 31 is taken before either message exists, as a screen
        // would hold it.
        ItemsEngine<Message> thread = messages.getConversationChildEngine(chat, 31);
        await(bob.api.request(new RequestSendMessage(toAlice, 31, new ApiTextMessage("task", new ArrayList<>()), null, null)));
        // Message 32 is sent with 31 as its parent, making it a reply in 31's thread.
        await(bob.api.request(new RequestSendMessage(toAlice, 32, new ApiTextMessage("done", new ArrayList<>()), 31L, null)));
        await(() -> thread.getValue(32) != null);
        // The thread engine holds only replies: 32 appears there, while the parent 31 does not.
        assertNull(thread.getValue(31));

        AtomicReference<List<Message>> children = new AtomicReference<>();
        // The result is read right after getChildren returns, so the callback must already have
        // run by then.
        messages.getConversationEngine(chat).getChildren(31, (items, top, bottom) -> children.set(items));
        assertEquals(1, children.get().size());
        assertEquals(32, children.get().get(0).getRid());
    }

    /**
     * A list that its screen drops is let go, while one that a screen holds still shows changes.
     */
    @Test
    public void listsThatTheirScreensDropAreLetGo() throws Exception {
        AndroidMessenger alice = signIn("alice");
        Peer chat = Peer.user(bobUid);
        // kept stays strongly referenced. The other three lists are created only inside weak
        // references, so nothing in the test holds them.
        BindedDisplayList<Message> kept = alice.getMessageDisplayList(chat);
        List<WeakReference<Object>> dropped = List.of(new WeakReference<>(alice.getMessageDisplayList(chat)),
                new WeakReference<>(alice.getAllDialogDisplayList(false, 0)),
                new WeakReference<>(alice.getPinnedDialogsDisplayList(ListFilter.FilterType.NONE, 1, new Long[0], 0, null)));
        // A collection is requested on each check until all three references are cleared.
        await(() -> {
            System.gc();
            return dropped.stream().allMatch(r -> r.get() == null);
        });
        // A new message still reaches the kept list, so lists still in use keep receiving changes
        // after the others are let go.
        alice.sendMessage(chat, "still shown");
        await(() -> kept.getSize() == 1);
    }

    // Helpers

    private static int unread(MessagesModule messages, Peer peer) {
        // Dialogs are keyed by the peer's unique id; -1 stands for "no dialog yet".
        Dialog dialog = messages.getDialogsEngine().getValue(peer.getUniqueId());
        return dialog != null ? dialog.getUnreadCount() : -1;
    }

    private AndroidMessenger signIn(String name) throws Exception {
        // Signs in once by username with the code the server recorded and returns the messenger.
        AndroidMessenger messenger = ActorSDKMessenger.messenger();
        await(messenger.requestStartUsernameAuth(name));
        await(messenger.validateCode(server.getSentCode(name)));
        return messenger;
    }

    /**
     * Loads a page of older history (from the gap, when set) and waits for it.
     */
    private static MessageLoadHistory load(AndroidMessenger messenger, Peer peer, Long gap) throws Exception {
        // onComplete completes the future, and cancel or failure completes it exceptionally;
        // onProgress is ignored. get waits at most ten seconds. A load that never reports ends the
        // test with a TimeoutException, and a failed or canceled one with an ExecutionException.
        CompletableFuture<MessageLoadHistory> done = new CompletableFuture<>();
        // Loads BACKWARD; the tests pass null for the first page and a gap's sort key to continue
        // from that gap.
        messenger.loadHistory(peer, new LoadFilterModel(ApiListLoadMode.BACKWARD, gap, false, null, null, null, false,
                null), null, true, false, new MessagesModule.LoadCallBack() {
            @Override
            public void onProgress(Peer peer, MessageLoadHistory loadHistory) {
            }

            @Override
            public void onComplete(Peer peer, MessageLoadHistory loadHistory, List<Message> hotLoadedMessages,
                                   boolean loadFull) {
                done.complete(loadHistory);
            }

            @Override
            public void onCanceled(Peer peer, MessageLoadHistory loadHistory) {
                done.completeExceptionally(new RuntimeException("canceled"));
            }

            @Override
            public void onFailed(Peer peer, MessageLoadHistory loadHistory) {
                done.completeExceptionally(new RuntimeException("failed"));
            }
        });
        return done.get(10, TimeUnit.SECONDS);
    }

    private static MessageState state(MessagesModule messages, Peer peer, long rid) {
        // Returns null while the engine has no message with this rid, so a wait for SENT keeps
        // going until the message appears.
        Message m = messages.getConversationEngine(peer).getValue(rid);
        return m != null ? m.getMessageState() : null;
    }

    private static String text(Message m) {
        // Returns null unless the message exists and holds text content.
        return m != null && m.getContent() instanceof TextContent ? ((TextContent) m.getContent()).getText() : null;
    }

    private static MessageGapModel gapBefore(Peer peer) throws Exception {
        // Runs the suspending gap DAO call under runBlocking inside off, with the peer's unique id
        // and the bounds 0 and Long.MAX_VALUE. A null result means no gap was found.
        return off(() -> BuildersKt.<MessageGapModel>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                LoadHistoryStorage.Companion.getDatabase().getMessageGapDao()
                        .getClosestBefore(peer.getUniqueId(), 0, Long.MAX_VALUE, c)));
    }

    private static im.actor.core.modules.chats.storage.MessageDao dao() {
        // The chat database's message DAO; the tests call its getAllSynced through off.
        return ChatStorage.getDatabase().messageDao();
    }
}
