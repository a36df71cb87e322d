/*
 * Tests letters in MAILBOX groups between the messenger signed in as alice and an OtherUser for
 * bob, who sends and receives raw letters over his own API connection. A letter is a Mail object
 * turned into JSON by JsonProcessor and zipped into an ApiJsonMessage, and the mail helper
 * reverses that to read what bob receives. One test follows a letter through reading, reply,
 * archive and restore. The other checks that an organ's out-id format and counter, set two levels
 * above a mailbox, override the mailbox's own. Chat and history tables are emptied after each
 * test.
 */
package im.actor.core.modules.mailbox;

import static im.actor.core.Awaits.await;
import static im.actor.core.Awaits.off;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import im.actor.core.AndroidMessenger;
import im.actor.core.Configuration;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiJsonMessage;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.entity.Peer;
import im.actor.core.modules.chats.storage.ChatStorage;
import im.actor.core.modules.mailbox.entity.Mail;
import im.actor.core.modules.mailbox.util.JsonProcessor;
import im.actor.core.modules.mailbox.view.entity.MailVM;
import im.actor.core.utils.loadhistory.storage.LoadHistoryStorage;
import im.actor.runtime.Zip;
import im.actor.sdk.util.ActorSDKMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Letters of a mailbox group between the program's messenger (alice) and another user of the
 * stand-in server (bob), who writes and reads the letters' messages himself.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxModuleTest {

    private StubServer server;
    private OtherUser bob;

    @Before
    public void start() throws Exception {
        server = new StubServer(0);
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
        // bob is created on the server before alice signs in, so his uid can be added to the
        // groups she creates.
        bob = new OtherUser(server, "bob");
    }

    @After
    public void stop() throws Exception {
        // Both databases are emptied so that letters from this test do not show up in the next
        // one; the callable returns null only because off expects a value.
        off(() -> {
            ChatStorage.getDatabase().clearAllTables();
            LoadHistoryStorage.Companion.getDatabase().clearAllTables();
            return null;
        });
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    @Test
    public void aLetterIsReadRepliedToArchivedAndRestored() throws Exception {
        AndroidMessenger alice = ActorSDKMessenger.messenger();
        await(alice.requestStartUsernameAuth("alice"));
        await(alice.validateCode(server.getSentCode("alice")));
        MailboxModule mailbox = alice.getMailboxModule();
        // Two mailboxes, both with bob as a member, so the test can check that each home counts
        // only its own letters.
        Peer office = Peer.group(await(alice.createGroup("Office", null, new int[]{bob.uid}, ApiGroupType.MAILBOX, null, null, null)));
        Peer desk = Peer.group(await(alice.createGroup("Desk", null, new int[]{bob.uid}, ApiGroupType.MAILBOX, null, null, null)));

        // bob's letter is addressed to alice alone. Its random id, 41, is used later to match the
        // updates about it.
        Mail letter = new Mail();
        letter.title = "Budget";
        letter.to_uids = new int[]{alice.myUid()};
        // Sent by bob through the raw API as a JSON message in the Office group, so alice's
        // messenger receives it as an incoming letter.
        await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, office.getPeerId(), 0), 41,
                Zip.createApiJsonMessage(JsonProcessor.toJson(letter)), null, null)));
        await(() -> mailbox.getReceivedMails(office).size() == 1);
        // Each mailbox's home shows its own letters.
        await(() -> mailbox.getHome(office).getReceivedMails().getSize() == 1);
        assertEquals(0, mailbox.getHome(desk).getReceivedMails().getSize());
        MailVM received = mailbox.getReceivedMails(office).get(0);
        // from_uid is boxed, hence the cast to int before comparing.
        assertEquals(bob.uid, (int) received.from_uid);

        // Read: seen, and numbered in by the mailbox's counter in its format
        await(mailbox.seen(office, received));
        // Marking the letter seen edits its content, and bob gets this as a content change for rid
        // 41. In it seen_at is set and in_id is "1", the first number from the Office counter.
        Mail seen = mail(bob.update(UpdateMessageContentChanged.class, u -> u.getRid() == 41).getMessage());
        assertNotNull(seen.seen_at);
        assertEquals("1", seen.in_id);

        // Random id 42 lets bob's UpdateMessage for the reply be picked out; its out_id is "1",
        // the first sent letter of Office.
        MailVM reply = new MailVM();
        reply.random_id = 42;
        reply.title = "Re: Budget";
        reply.to_uids = new int[]{bob.uid};
        // create is not awaited; the test waits on bob's update instead.
        mailbox.create(office, reply);
        Mail sent = mail(bob.update(UpdateMessage.class, u -> u.getRid() == 42).getMessage());
        assertEquals("1", sent.out_id);
        assertArrayEquals(new int[]{bob.uid}, sent.to_uids);
        await(() -> mailbox.getSentMails(office).size() == 1);

        // The letter is looked up again by rid 41 and its archive flag toggled. Setting the flag
        // moves it from received to archive, and clearing it moves it back.
        received = mailbox.getMail(office, 41);
        received.archive = true;
        await(mailbox.update(office, received));
        await(() -> mailbox.getArchiveMails(office).size() == 1 && mailbox.getReceivedMails(office).isEmpty());
        received.archive = false;
        await(mailbox.update(office, received));
        await(() -> mailbox.getArchiveMails(office).isEmpty() && mailbox.getReceivedMails(office).size() == 1);
    }

    @Test
    public void theOrgansLetterNumbersOverrideTheMailboxesOwn() throws Exception {
        AndroidMessenger alice = ActorSDKMessenger.messenger();
        await(alice.requestStartUsernameAuth("alice"));
        await(alice.validateCode(server.getSentCode("alice")));
        MailboxModule mailbox = alice.getMailboxModule();
        // An organ, then a network whose parent is the organ, then a mailbox whose parent is the
        // network.
        Peer organ = Peer.group(await(alice.createGroup("Board", null, new int[0], ApiGroupType.ORGAN, null, null, null)));
        int network = await(alice.createGroup("North", null, new int[0], ApiGroupType.NETWORK, organ.getPeerId(), null, null));
        Peer office = Peer.group(await(alice.createGroup("Office", null, new int[0], ApiGroupType.MAILBOX, network, null, null)));

        // The mailbox reports its own format while the organ has none. Once the organ sets one,
        // the mailbox reports the organ's format instead.
        await(mailbox.setOutIdFormat(office, "M-${out}"));
        assertEquals("M-${out}", mailbox.getOutIdFormat(office));
        await(alice.getOrganModule().setOutIdFormat(organ, "B-${out}"));
        await(() -> "B-${out}".equals(mailbox.getOutIdFormat(office)));
        // Turning on the organ's counter makes the mailbox report it as active. Both organ changes
        // reach the mailbox only after a while, hence the waits.
        await(alice.getOrganModule().setCounter(organ, true));
        await(() -> mailbox.isOrganCounterActive(office));
    }

    /**
     * Unzips the raw JSON of an ApiJsonMessage and parses it back into a Mail. The casts fail if
     * the message is not a JSON message or the JSON does not describe a Mail.
     */
    private static Mail mail(Object message) {
        return (Mail) JsonProcessor.parse(Zip.getRawJson((ApiJsonMessage) message));
    }
}
