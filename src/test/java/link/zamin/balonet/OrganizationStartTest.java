/*
 * Drives the app in Robolectric against a local StubServer: a user signs in, organization groups
 * are built either by the messenger or by another user's direct requests, and the real screens are
 * then walked from launch to check what they show and what they send. Before each test,
 * startServer sets the messenger's endpoint property to a new server. After each test, stopServer
 * wipes the storages' databases and the property. The helpers share one path: root() steps through
 * intro and slider to the root screen, and open, openFromTheChatList, openInfoFromTheChatList and
 * openFromTheDrawer branch from it, each returning the activity reported by StartRunner.next.
 * Checks read screen texts, toasts, dialogs and the messenger's modules, mostly inside
 * StartRunner.await conditions.
 */
package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.collect;
import static link.zamin.balonet.StartRunner.launch;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import im.actor.core.AndroidMessenger;
import im.actor.core.Awaits;
import im.actor.core.Configuration;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiJsonMessage;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.rpc.RequestCreateGroup;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.ApiMapValue;
import im.actor.core.api.ApiMapValueItem;
import im.actor.core.api.ApiStringValue;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.core.entity.content.system.TaskStatus;
import im.actor.core.modules.chats.storage.ChatStorage;
import im.actor.core.modules.forum.storage.ForumStorage;
import im.actor.core.modules.network.storage.NetworkStorage;
import im.actor.core.utils.loadhistory.storage.LoadHistoryStorage;
import im.actor.core.modules.groups.entity.Shortcut;
import im.actor.core.modules.mailbox.entity.Mail;
import im.actor.core.modules.mailbox.util.JsonProcessor;
import im.actor.core.modules.mailbox.view.entity.MailVM;
import im.actor.runtime.Zip;
import im.actor.sdk.view.adapters.ContextMenuItem;
import im.actor.core.modules.network.util.NetworkConstants;
import im.actor.core.modules.project.entity.Task;
import im.actor.core.modules.workspace.calendar.view.WorkspaceMonthView;
import im.actor.core.modules.workspace.storage.EventType;
import im.actor.core.modules.workspace.storage.WorkspaceStorage;
import im.actor.core.util.RandomUtils;
import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.Intents;
import im.actor.sdk.util.colors.picker.ColorPalette;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.persian.calendar.core.models.CivilDate;
import im.actor.sdk.util.persian.calendar.core.models.PersianDate;
import im.actor.sdk.util.persian.calendar.helpers.DateConverter;
import stubserver.StubServer;

/**
 * The groups of an organization (networks, organs, mailboxes, forums, signals) as a signed-in
 * user reaches them from the program's start: the chat list opens each in its own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OrganizationStartTest {

    /**
     * Created anew for each test; sign-in codes and OtherUser sessions are taken from it.
     */
    private StubServer server;
    /**
     * Fetched only after the endpoint property is set; tests sign it in through signIn.
     */
    private AndroidMessenger messenger;

    @Before
    public void startServer() throws Exception {
        // The endpoint below is built from whatever port this server reports, not from the
        // argument given here.
        server = new StubServer(0);
        // Set before the messenger is fetched; stopServer clears the same property.
        System.setProperty(Configuration.ENDPOINT_SETTING, "tcp://127.0.0.1:" + server.getPort());
        messenger = ActorSDKMessenger.messenger();
    }

    @After
    public void stopServer() throws Exception {
        // The databases outlive the test's messenger, and the next server numbers its groups anew
        Awaits.off(() -> {
            // Each storage keeps its own database, so each one is cleared separately; the lambda
            // returns null only because Awaits.off takes a block that yields a value.
            ChatStorage.getDatabase().clearAllTables();
            LoadHistoryStorage.Companion.getDatabase().clearAllTables();
            ForumStorage.Companion.getDatabase().clearAllTables();
            NetworkStorage.Companion.getDatabase().clearAllTables();
            WorkspaceStorage.Companion.getDatabase().clearAllTables();
            return null;
        });
        // Undoes the endpoint set in startServer before the server is closed.
        System.clearProperty(Configuration.ENDPOINT_SETTING);
        server.close();
    }

    /**
     * Signs in by username and returns the new uid. Any current session is signed out first, so a
     * test may call this twice to pick up changes made on the server after the first sign-in.
     */
    private int signIn(String name) throws Exception {
        if (messenger.isLoggedIn()) {
            messenger.signOut();
        }
        // The code that the server recorded for this name is read back and passed to validateCode,
        // so no code is typed by hand.
        Awaits.await(messenger.requestStartUsernameAuth(name));
        Awaits.await(messenger.validateCode(server.getSentCode(name)));
        return messenger.myUid();
    }

    /**
     * A group of the type with a first message, so that the chat list shows it.
     */
    private Peer group(String title, ApiGroupType type, int... uids) throws Exception {
        // The new group's id is awaited because sendMessage needs the Peer; the send itself is not
        // awaited, so later await conditions wait for it to show.
        Peer peer = Peer.group(Awaits.await(messenger.createGroup(title, null, uids, type, null, null, null)));
        messenger.sendMessage(peer, "welcome");
        return peer;
    }

    /**
     * The program's start for the signed-in user, to the root screen.
     */
    private static Activity root() throws Exception {
        // The intro finishes by itself; next(intro) then gives the slider, whose skip button leads
        // to the root screen.
        Activity intro = next(launch());
        await(intro::isFinishing);
        Activity slider = next(intro);
        slider.findViewById(R.id.skipBtn).performClick();
        return next(slider);
    }

    /**
     * Opens the group from the root screen as the program opens a chat (a notification, a link):
     * in the screens of its type.
     */
    private static Activity open(Peer peer) throws Exception {
        Activity root = root();
        // Uses the same intent that a link or notification would build, with its flag passed as
        // false; next(root) is the screen that the group's type selects.
        root.startActivity(Intents.openDialog(peer, false, root));
        return next(root);
    }

    /**
     * The program's start for the signed-in user, to the chat list, where the row titled so is
     * tapped; returns the screen that it opens.
     */
    private Activity openFromTheChatList(String title) throws Exception {
        // Selects tab 0, the chat list, and waits for the title before scanning, because a
        // RecyclerView has children only for the rows it has bound.
        Activity root = root();
        ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(0).select();
        await(() -> texts(root).contains(title));
        RecyclerView list = root.findViewById(R.id.collection);
        // Any shown row whose collected texts include the title is clicked; collect fills shown
        // with the texts of the row and its descendants.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            collect(list.getChildAt(i), shown);
            if (shown.contains(title)) {
                list.getChildAt(i).performClick();
            }
        }
        // The screen started by the tapped row.
        return next(root);
    }

    /**
     * The program's start for the signed-in user, to the chat list, where the row titled so is
     * long-pressed and its "View" picked; returns the info screen that it opens.
     */
    private static Activity openInfoFromTheChatList(String title) throws Exception {
        // Selects tab 0, the chat list, before the titled row is long-pressed.
        Activity root = root();
        ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // The long press raises a dialog; idle lets it appear before its decor view is searched
        // for the ListView.
        StartRunner.row(root, R.id.collection, title).performLongClick();
        StartRunner.idle();
        ((ListView) StartRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView))
                .performItemClick(null, 1, 1);
        // Position 1 of that dialog's list is the entry clicked above, so a change in the menu's
        // order changes which screen comes back here.
        return next(root);
    }

    /**
     * The program's start for the signed-in user, to the root's drawer, whose entry opens a list
     * where the row titled so is tapped; returns the screen that it opens.
     */
    private static Activity openFromTheDrawer(int entry, String title) throws Exception {
        // performIdentifierAction runs the drawer entry as if it were tapped.
        Activity root = root();
        ((NavigationView) root.findViewById(R.id.navView)).getMenu().performIdentifierAction(entry, 0);
        // The list screen it starts goes to openRow, which taps the titled row and returns the
        // screen that opens.
        return StartRunner.openRow(next(root), R.id.collection, title);
    }

    /**
     * By a plain member of the network's mailbox, to the network's owner picked on its members tab:
     * the letter takes the mailbox's first out number, which the member raises its counter to.
     */
    @Test
    public void aMemberWritesALetterToAMemberOfTheNetworkAndItsSubjectIsRequired() throws Exception {
        // Alice is the signed-in member; bob owns both groups through direct requests and adds
        // alice as a member, so the groups are not alice's own.
        int alice = signIn("alice");
        OtherUser bob = new OtherUser(server, "bob");
        int acme = bob.request(new RequestCreateGroup(1, "Acme", List.of(new ApiUserOutPeer(alice, 0)),
                ApiGroupType.NETWORK, null, null, null)).getGroup().getId();
        // The mailbox gets acme as its parent, so it is listed on the network's screen, where
        // openRow finds it.
        Peer office = Peer.group(bob.request(new RequestCreateGroup(2, "Office", List.of(new ApiUserOutPeer(alice, 0)),
                ApiGroupType.MAILBOX, acme, null, null)).getGroup().getId());
        // Waiting for the draft label shows that the mailbox screen has built its tabs.
        Activity mailbox = StartRunner.openRow(openFromTheChatList("Acme"), R.id.collection, "Office");
        await(() -> texts(mailbox).contains(mailbox.getString(R.string.mailbox_draft)));

        // The floating button starts the compose screen.
        StartRunner.touch(mailbox.findViewById(R.id.fab));
        Activity compose = next(mailbox);
        // With an empty subject, next leaves compose open and sets mailbox_error_subject on the
        // subject field.
        shadowOf(compose).clickMenuItem(R.id.next);
        EditText subject = compose.findViewById(R.id.mailboxTitleET);
        assertEquals(compose.getString(R.string.mailbox_error_subject), String.valueOf(subject.getError()));

        subject.setText("Budget");
        // Receivers are picked in a separate activity; its tab 1 lists the network's members, bob
        // among them.
        StartRunner.touch(compose.findViewById(R.id.mailboxReceiversTV));
        Activity pick = next(compose);
        StartRunner.touch(((TabLayout) pick.findViewById(R.id.tabLayout)).getTabAt(1).view);
        await(() -> texts(pick).contains("bob"));
        // The member row is matched as a direct ListView child whose text starts with bob, since
        // the row may show more than the name; the cast assumes the match is a TextView.
        View bobRow = StartRunner.find(pick.getWindow().getDecorView(),
                v -> v.getParent() instanceof ListView && ((TextView) v).getText().toString().startsWith("bob"));
        StartRunner.touch(bobRow);
        shadowOf(pick).clickMenuItem(R.id.next);
        // Once the picker finishes, its result code and intent are handed to compose by hand,
        // under the picker's own intent.
        await(pick::isFinishing);
        // Robolectric does not route the result to the calling activity on its own, which is why
        // receiveResult is called here.
        shadowOf(compose).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Compose shows mailbox_receivers formatted with bob once the result is taken; the second
        // next sends the letter and closes compose.
        await(() -> texts(compose).contains(compose.getString(R.string.mailbox_receivers, "bob")));
        shadowOf(compose).clickMenuItem(R.id.next);
        await(compose::isFinishing);

        ((TabLayout) mailbox.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Looked for on the mailbox's tab 1 after sending.
        await(() -> texts(mailbox).contains("Budget"));
        // out_id is held as text, so the first number is the string 1; get(0) relies on this being
        // the only sent letter.
        assertEquals("1", messenger.getMailboxModule().getSentMails(office).get(0).out_id);
        await(() -> messenger.getMailboxModule().getCountOut(office) == 1);
    }

    @Test
    public void aMemberReadsALetterRepliesToItAndArchivesAndRestoresIt() throws Exception {
        // Alice creates the mailbox herself this time, with bob as its member.
        signIn("alice");
        OtherUser bob = new OtherUser(server, "bob");
        Peer office = group("Office", ApiGroupType.MAILBOX, bob.uid);
        // The letter is addressed to alice's own uid, so it lands in her received letters.
        Mail letter = new Mail();
        letter.title = "Budget";
        letter.to_uids = new int[]{messenger.myUid()};
        // Bob sends it as a JSON message with rid 41, so that updates about this exact message can
        // be picked out later.
        bob.sendJson(office.getPeerId(), 41, JsonProcessor.toJson(letter), null);
        // Goes straight to the mailbox through Intents.openDialog instead of the chat list.
        Activity mailbox = open(office);

        letterRow(mailbox, "Budget").performClick();
        Activity viewer = next(mailbox);
        // Opening the letter makes alice's client rewrite the message; bob receives
        // UpdateMessageContentChanged for rid 41, whose Mail now carries in_id 1.
        Mail seen = mail(bob.update(UpdateMessageContentChanged.class, u -> u.getRid() == 41).getMessage());
        // The in counter then follows: the first incoming letter gives a count of 1.
        assertEquals("1", seen.in_id);
        await(() -> messenger.getMailboxModule().getCountIn(office) == 1);
        // Reply fills in bob as receiver, so only the subject is set before sending.
        shadowOf(viewer).clickMenuItem(R.id.reply);
        Activity reply = next(viewer);
        await(() -> texts(reply).contains(reply.getString(R.string.mailbox_receivers, "bob")));
        ((EditText) reply.findViewById(R.id.mailboxTitleET)).setText("Re: Budget");
        shadowOf(reply).clickMenuItem(R.id.next);
        // The reply is the first JSON message that bob gets with a rid other than 41. Its history
        // holds the letter it answers, so history[0] is titled Budget.
        Mail answer = mail(bob.update(UpdateMessage.class, u -> u.getMessage() instanceof ApiJsonMessage && u.getRid() != 41).getMessage());
        assertEquals("Re: Budget", answer.title);
        assertEquals("Budget", answer.history[0].title);

        // Position 2 of the long-press dialog archives the letter, so the received list for office
        // empties.
        letterRow(mailbox, "Budget").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Tab 3 shows the archive, where the archived row is long-pressed next.
        TabLayout folders = mailbox.findViewById(R.id.tabLayout);
        StartRunner.touch(folders.getTabAt(3).view);
        // Both conditions are awaited together so that the next long press lands on the archive's
        // row.
        await(() -> folders.getSelectedTabPosition() == 3 && messenger.getMailboxModule().getReceivedMails(office).isEmpty());
        letterRow(mailbox, "Budget").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Position 0 restored the letter: the archive is empty and the received list holds one
        // letter again.
        await(() -> messenger.getMailboxModule().getArchiveMails(office).isEmpty()
                && messenger.getMailboxModule().getReceivedMails(office).size() == 1);
    }

    /**
     * The shown row of a folder's list that shows the text, once it shows.
     */
    private static View letterRow(Activity mailbox, String text) throws Exception {
        // Waits for the text, then returns the view whose parent is a RecyclerView and whose
        // collected texts include it: the whole row, not the TextView inside it.
        await(() -> texts(mailbox).contains(text));
        return StartRunner.find(mailbox.getWindow().getDecorView(), v -> {
            List<String> shown = new ArrayList<>();
            collect(v, shown);
            return v.getParent() instanceof RecyclerView && shown.contains(text);
        });
    }

    /**
     * Parses the raw JSON of a message as a letter.
     */
    private static Mail mail(Object message) {
        // The message must be an ApiJsonMessage, and the parse must yield a Mail, or the casts
        // throw ClassCastException.
        return (Mail) JsonProcessor.parse(Zip.getRawJson((ApiJsonMessage) message));
    }

    @Test
    public void aForumSubjectIsAddedAndItsTitleIsRequiredAndAMembersQuestionIsMarkedAnswered() throws Exception {
        // Carol creates the forum; frank is the member who later posts in a subject's discussion.
        signIn("carol");
        OtherUser frank = new OtherUser(server, "frank");
        Peer questions = group("Questions", ApiGroupType.FORUM, frank.uid);
        Activity forum = openFromTheChatList("Questions");
        // The floating button must exist and be shown before it is clicked.
        await(() -> forum.findViewById(R.id.fab) != null && forum.findViewById(R.id.fab).isShown());

        forum.findViewById(R.id.fab).performClick();
        StartRunner.idle();
        // The button opens a choice dialog; its item 1 starts the subject editor.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        Activity editor = next(forum);
        // Saving with no title leaves forum_error_title on the title field.
        shadowOf(editor).clickMenuItem(R.id.next);
        EditText title = editor.findViewById(R.id.forumTitleET);
        assertEquals(editor.getString(R.string.forum_error_title), String.valueOf(title.getError()));
        title.setText("Opening hours");
        shadowOf(editor).clickMenuItem(R.id.next);
        await(editor::isFinishing);
        await(() -> texts(forum).contains("Opening hours"));

        RecyclerView items = forum.findViewById(R.id.collection);
        // The new subject is the list's first child; tapping it opens its discussion.
        items.getChildAt(0).performClick();
        Activity discussion = next(forum);
        await(() -> texts(discussion).contains("Opening hours"));

        // a member asks in the subject's discussion and answers; its admin marks both from the messages' menu
        long subject = discussion.getIntent().getLongExtra("parent_id", 0);
        // The discussion carries the subject's id as the long extra parent_id, read with a default
        // of 0. Frank's messages pass it as their parent and use their text length as rid: 17 for
        // "When do you open?" and 7 for "At nine", so the two differ.
        for (String text : List.of("When do you open?", "At nine")) {
            frank.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, questions.getPeerId(), 0), text.length(),
                    new ApiTextMessage(text, new ArrayList<>()), subject, null));
        }
        // Carol, as admin, marks the question and then the best answer through the message menu;
        // both labels then show in the discussion.
        menu(discussion, "When do you open?", R.string.forum_question);
        menu(discussion, "At nine", R.string.forum_best_answer);
        await(() -> texts(discussion).containsAll(List.of(discussion.getString(R.string.forum_question),
                discussion.getString(R.string.forum_best_answer))));
    }

    /**
     * Opens the menu of the message that shows the text and picks the item.
     */
    private static void menu(Activity chat, String text, int item) throws Exception {
        // Long-presses the message's row, and idle lets the menu dialog appear.
        StartRunner.row(chat, R.id.collection, text).performLongClick();
        StartRunner.idle();
        ListView list = (ListView) StartRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Entries are matched by their ContextMenuItem title rather than by position; idle after
        // the click lets the chosen action run.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (chat.getString(item).equals(((ContextMenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                StartRunner.idle();
                return;
            }
        }
        // If no entry has the title, the test ends with an AssertionError naming it.
        throw new AssertionError("no menu item " + chat.getString(item));
    }

    /**
     * The colours of the circles that the month draws (Robolectric's canvas records them): its
     * days' event marks among them.
     */
    private static List<Integer> marks(View month) {
        // Draws onto a bitmap the size of the laid-out view. A zero width or height makes
        // createBitmap throw, so the month must already be measured.
        Canvas canvas = new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888));
        month.draw(canvas);
        List<Integer> colors = new ArrayList<>();
        // The colour of every drawn circle's paint is listed in drawing order, so the list holds
        // all circles, not only the event marks.
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            colors.add(shadowOf(canvas).getDrawnCircle(i).paint.getColor());
        }
        return colors;
    }

    @Test
    public void theSignalFeedShowsTheGroupsPosts() throws Exception {
        // Dave creates the signal group with no other members and posts to it himself, after its
        // welcome message.
        signIn("dave");
        Peer signal = group("Alerts", ApiGroupType.SIGNAL);
        messenger.sendMessage(signal, "Road closed");
        // The feed is reached through the drawer's signals entry.
        Activity feed = openFromTheDrawer(R.id.nav_signals, "Alerts");
        await(() -> texts(feed).contains("Road closed"));
    }

    /**
     * The entries that the group's info screen lists, opened as a tap there opens them.
     */
    private Activity openShortcut(Activity screen, Peer peer, String id) throws Exception {
        // Looks up the GROUP_INFO shortcuts for the group as the messenger holds it, starts the
        // intent of the one with this id, and returns the screen that next reports.
        for (Shortcut shortcut : messenger.getGroupShortcuts().getShortcuts(screen, messenger.getGroup(peer.getPeerId()), "GROUP_INFO")) {
            if (shortcut.id.equals(id)) {
                screen.startActivity(shortcut.intent);
                return next(screen);
            }
        }
        throw new AssertionError("no shortcut " + id);
    }

    @Test
    public void aNetworkListsItsGroupsAndOnlyTheBrandsAdminsCreateThere() throws Exception {
        // Alice creates Acme and a plain GROUP whose parent is Acme; the network screen then lists
        // Sales.
        signIn("alice");
        Peer acme = group("Acme", ApiGroupType.NETWORK);
        messenger.sendMessage(Peer.group(Awaits.await(messenger.createGroup("Sales", null, new int[0], ApiGroupType.GROUP,
                acme.getPeerId(), null, null))), "hi");
        Activity network = openFromTheChatList("Acme");
        await(() -> texts(network).contains("Sales"));
        // Alice has no brand admin role here, so the network's add button stays hidden.
        assertFalse(network.findViewById(R.id.fabButton).isShown());
    }

    @Test
    public void aNetworkAdminAddsASubGroupFromItsButton() throws Exception {
        int alice = signIn("alice");
        // The admin_roles value is set on the server after the first sign-in, so alice signs in
        // again, and signIn signs her out first.
        server.setUserExt(alice, new ApiMapValue(List.of(new ApiMapValueItem("admin_roles", new ApiStringValue("admin")))));
        signIn("alice");
        // The network is created in the renewed session.
        Peer acme = group("Acme", ApiGroupType.NETWORK);
        Activity network = openFromTheChatList("Acme");
        await(() -> network.findViewById(R.id.fabButton) != null && network.findViewById(R.id.fabButton).isShown());

        // The button opens a dialog whose newDialogsGeneral list offers what can be created; its
        // first child starts the group form.
        network.findViewById(R.id.fabButton).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.newDialogsGeneral);
        await(() -> items.getChildCount() > 0);
        items.getChildAt(0).performClick();
        Activity create = next(network);
        ((EditText) create.findViewById(R.id.createGroupTitleTIET)).setText("Sales");
        shadowOf(create).clickMenuItem(R.id.next);
        // Success is read from the groups engine: a GROUP titled Sales whose parent id is acme's.
        await(() -> ActorSDKMessenger.groups().getEngine().getValuesWithGroupType(GroupType.GROUP.getValue()).stream()
                .anyMatch(g -> g.getTitle().equals("Sales") && g.getParentId() == acme.getPeerId()));
    }

    @Test
    public void aSubGroupRefusedToAMemberWhoIsNotTheNetworksAdminIsToldSo() throws Exception {
        // Alice is a brand admin, but bob owns Acme and adds her only as a member.
        server.addBrandAdmin("alice");
        int alice = signIn("alice");
        new OtherUser(server, "bob").request(new RequestCreateGroup(1, "Acme", List.of(new ApiUserOutPeer(alice, 0)),
                ApiGroupType.NETWORK, null, null, null));
        // The add button shows for her, but creating the sub-group is refused.
        Activity network = openFromTheChatList("Acme");
        await(() -> network.findViewById(R.id.fabButton) != null && network.findViewById(R.id.fabButton).isShown());

        network.findViewById(R.id.fabButton).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.newDialogsGeneral);
        await(() -> items.getChildCount() > 0);
        items.getChildAt(0).performClick();
        Activity create = next(network);
        ((EditText) create.findViewById(R.id.createGroupTitleTIET)).setText("Sales");
        shadowOf(create).clickMenuItem(R.id.next);
        // The refusal arrives as a toast. String.valueOf turns a missing toast into the text null,
        // so the condition stays false until the error toast is shown.
        await(() -> create.getString(R.string.create_net_organ_admin_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Also the network's calendar, the one this brand offers (its root has no workspace tab): the
     * holiday that the server publishes and the mark and the lists of a task due today in a
     * project of the network.
     */
    @Test
    public void aNetworksColourAndFeaturesAreSetFromItsShortcuts() throws Exception {
        // The holiday is published for today's Persian month and day, converted from the current
        // civil date, so it falls on the day the calendar opens to.
        PersianDate today = DateConverter.INSTANCE.civilToPersian(new CivilDate());
        server.getCollections().putOccasion(1, today.getMonth(), today.getDayOfMonth(), "Stand-in holiday", true);
        int alice = signIn("alice");
        // The calendar reads every group's events: those of earlier tests' servers are gone
        Awaits.off(() -> {
            WorkspaceStorage.Companion.getDatabase().clearAllTables();
            return null;
        });
        // Acme, a project inside it, and a task assigned to alice follow.
        Peer acme = group("Acme", ApiGroupType.NETWORK);
        Peer launch = Peer.group(Awaits.await(messenger.createGroup("Launch", null, new int[0], ApiGroupType.PROJECT, acme.getPeerId(), null, null)));
        // The task carries System.currentTimeMillis() among its fields, which makes it due today
        // for the calendar checks; RandomUtils.nextRid gives the add a fresh rid.
        messenger.getProjectModule().addTask(launch, new Task("Write the plan", null, TaskStatus.NOT_STARTED, 0L, new int[]{alice}, null, 0L,
                null, null, null, System.currentTimeMillis(), null, null, null, null, null, null, null, null, null, null, null), RandomUtils.nextRid());
        Activity network = openFromTheChatList("Acme");
        // Only the button's presence is awaited, as a sign that the network screen is built.
        await(() -> network.findViewById(R.id.fabButton) != null);

        Activity color = openShortcut(network, acme, "NETWORK_COLOR");
        ColorPalette palette = color.findViewById(R.id.color);
        // The palette's first swatch is the colour that the assertion below expects to read as
        // ActorStyle.Theme.RED.
        palette.getChildAt(0).performClick();
        shadowOf(color).clickMenuItem(R.id.next);
        await(color::isFinishing);
        assertEquals(ActorStyle.Theme.RED, messenger.getNetworkModule().getNetworkColor(acme));

        Activity calendar = openShortcut(network, acme, "NETWORK_CALENDAR");
        // The calendar view must be shown before its texts are checked.
        await(() -> calendar.findViewById(R.id.calendarView) != null && calendar.findViewById(R.id.calendarView).isShown());
        // the agenda that the calendar opens on, then today's list, hold the task
        await(() -> texts(calendar).contains("Write the plan"));
        // Going to today switches to the month and today's list.
        calendar.findViewById(R.id.calendarGoToTodayIV).performClick();
        // The month view is found by type so that marks() can draw it.
        View month = StartRunner.find(calendar.getWindow().getDecorView(), v -> v instanceof WorkspaceMonthView);
        // The month's circles must include the PROJECT_TASK colour, the spinner must be hidden,
        // and the task must be listed again with the published holiday.
        await(() -> texts(calendar).contains("Stand-in holiday") && marks(month).contains(EventType.PROJECT_TASK.getColor(calendar))
                && !calendar.findViewById(R.id.calendarLoadDataPB).isShown() && texts(calendar).contains("Write the plan"));

        Activity features = openShortcut(network, acme, "NETWORK_FEATURES");
        ((CheckBox) features.findViewById(R.id.settingsFeatureCalendarCB)).setChecked(false);
        // With calendar unchecked, saving leaves performance then notifications. assertEquals
        // compares lists element by element, so the order counts too.
        shadowOf(features).clickMenuItem(R.id.next);
        await(features::isFinishing);
        assertEquals(List.of(NetworkConstants.Features.PERFORMANCE, NetworkConstants.Features.NOTIFICATIONS),
                messenger.getNetworkModule().getNetworkFeatures(acme));

        // The notifications entry shows only coming_soon.
        Activity notifications = openShortcut(network, acme, "NETWORK_NOTIFICATIONS");
        await(() -> texts(notifications).contains(notifications.getString(R.string.coming_soon)));
    }

    /**
     * Robolectric's native graphics mode is used so that the PNG below decodes and draws as a real
     * bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNetworksBannerIsPickedOnItsInfoScreen() throws Exception {
        signIn("alice");
        Peer acme = group("Acme", ApiGroupType.NETWORK);
        // The info screen is reached through the chat list's long-press menu, and its action bar
        // carries the network's title.
        Activity info = openInfoFromTheChatList("Acme");
        assertEquals("Acme", ((AppCompatActivity) info).getSupportActionBar().getTitle().toString());

        // Touching the banner area opens a dialog; its item 1 starts an activity for a result.
        StartRunner.touch(info.findViewById(R.id.netInfoBackgroundFL));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // That request is answered with a real 80 by 40 PNG written with ImageIO into the cache
        // directory.
        File photo = new File(info.getCacheDir(), "banner.png");
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The picked image makes the info screen start a crop screen for a result; its intent is
        // peeked first so that the crop's result can be returned under it.
        Intent cropImage = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity crop = next(info);
        // The control clicked is reached by position: content's first child, that view's first
        // child, then its third child. A change in that layout moves the click.
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(0)).getChildAt(2).performClick();
        // With the crop's result handed back, the module holds a banner and the info background
        // becomes a BitmapDrawable.
        shadowOf(info).receiveResult(cropImage, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        await(() -> messenger.getNetworkModule().getNetworkBanner(acme) != null);
        await(() -> info.findViewById(R.id.netInfoBackgroundFL).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aMemberChecksInOnceAtATime() throws Exception {
        signIn("alice");
        Peer acme = group("Acme", ApiGroupType.NETWORK);
        Activity network = openFromTheChatList("Acme");
        await(() -> network.findViewById(R.id.fabButton) != null);
        // Performance is one of the network's info shortcuts.
        Activity performance = openShortcut(network, acme, "NETWORK_PERFORMANCE");

        // The button asks for confirmation; its positive button checks alice in, after which she
        // is listed and the active presence points at Acme.
        performance.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> texts(performance).contains("alice"));
        assertEquals(acme.getPeerId(), messenger.getNetworkModule().getActivePresent().peer_id);

        // A second press while checked in shows a toast.
        performance.findViewById(R.id.fab).performClick();
        // The toast is matched by a prefix: net_performance_present_already_active formatted with
        // an empty argument and then trimmed, so whatever the real toast fills in there does not
        // matter.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(
                performance.getString(R.string.net_performance_present_already_active, "").trim()));
    }

    @Test
    public void anOrgansHeaderOpensTheLettersOfItsNetworksMailboxes() throws Exception {
        signIn("alice");
        // Board is an organ, North is a network inside it, and Office is a mailbox inside North.
        Peer board = group("Board", ApiGroupType.ORGAN);
        int net = Awaits.await(messenger.createGroup("North", null, new int[0], ApiGroupType.NETWORK, board.getPeerId(), null, null));
        Peer office = Peer.group(Awaits.await(messenger.createGroup("Office", null, new int[0], ApiGroupType.MAILBOX, net, null, null)));
        // The organ's counter is switched on and awaited before the letter is made.
        Awaits.await(messenger.getOrganModule().setCounter(board, true));
        // The letter is created locally in Office with random_id 51; the organ's out count
        // reaching 1 shows that the organ counted it.
        MailVM letter = new MailVM();
        letter.random_id = 51;
        letter.title = "Minutes";
        messenger.getMailboxModule().create(office, letter);
        await(() -> messenger.getOrganModule().getCountOut(board) == 1);
        // The organ is reached through the drawer's organs entry and is known by its mailbox
        // label.
        Activity organ = openFromTheDrawer(R.id.nav_organs, "Board");
        await(() -> texts(organ).contains(organ.getString(R.string.mailbox)));

        // The header's inbox control opens the letters of the network's mailboxes.
        organ.findViewById(R.id.inbox).performClick();
        Activity inbox = next(organ);
        ((TabLayout) inbox.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Minutes is on tab 1, and its screen shows mailbox_number formatted with 1.
        letterRow(inbox, "Minutes").performClick();
        Activity letterScreen = next(inbox);
        await(() -> texts(letterScreen).contains(letterScreen.getString(R.string.mailbox_number, "1")));

        // The organ's id-format shortcut is saved as the literal text B-${out}.
        Activity format = openShortcut(organ, board, "ORGAN_SETTINGS_ID_FORMAT");
        ((EditText) format.findViewById(R.id.outFormat)).setText("B-${out}");
        shadowOf(format).clickMenuItem(R.id.next);
        await(format::isFinishing);
        // It is read back through the mailbox, so a format set on the organ reaches the mailboxes
        // of its networks.
        assertEquals("B-${out}", messenger.getMailboxModule().getOutIdFormat(office));
    }

    @Test
    public void aMemberChecksInFromAnOrgansHeader() throws Exception {
        // The same check-in as on a network, reached here from the organ header's performance
        // control.
        signIn("alice");
        Peer board = group("Board", ApiGroupType.ORGAN);
        Activity organ = openFromTheDrawer(R.id.nav_organs, "Board");
        await(() -> organ.findViewById(R.id.performance) != null);
        organ.findViewById(R.id.performance).performClick();
        Activity performance = next(organ);

        performance.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> texts(performance).contains("alice"));
        // The active presence then carries the organ's id.
        assertEquals(board.getPeerId(), messenger.getNetworkModule().getActivePresent().peer_id);
    }

    @Test
    public void aNetworksInfoShowsItsEntriesAndItsOrgansRowOpensTheOrgan() throws Exception {
        signIn("alice");
        Peer board = group("Board", ApiGroupType.ORGAN);
        // North's parent is Board, so its info screen shows Board as the parent row.
        messenger.sendMessage(Peer.group(Awaits.await(messenger.createGroup("North", null, new int[0], ApiGroupType.NETWORK,
                board.getPeerId(), null, null))), "hi");
        Activity info = openInfoFromTheChatList("North");

        // The labels of the info screen's entries must show.
        await(() -> texts(info).containsAll(List.of("Board", info.getString(R.string.group_add_members),
                info.getString(R.string.group_administration), info.getString(R.string.group_blocked_members))));
        // Beyond their texts, each entry's view must have been laid out with a non-zero width and
        // height.
        for (int id : new int[]{R.id.netInfoBackgroundFL, R.id.netInfoParentContainerLL, R.id.netInfoAddMemberTV,
                R.id.netInfoAdministrationTV, R.id.netInfoBlockedMembersTV}) {
            View view = info.findViewById(id);
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        }
        // Tapping the parent row opens the organ, known by its mailbox label.
        info.findViewById(R.id.netInfoParentContainerLL).performClick();
        Activity organ = next(info);
        await(() -> texts(organ).contains(organ.getString(R.string.mailbox)));
    }

    @Test
    public void aNetworkIsCreatedInTheOrganPickedOnItsNameStep() throws Exception {
        // Alice is made a brand admin on the server before she signs in.
        server.addBrandAdmin("alice");
        signIn("alice");
        Peer board = group("Board", ApiGroupType.ORGAN);
        Activity root = root();
        ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(0).select();
        StartRunner.idle();
        // The root's floating button opens a dialog of things to create.
        root.findViewById(R.id.fabButton).performClick();
        StartRunner.idle();
        // The entry is found by its network label. The label itself is not clickable, so the loop
        // climbs through its parents until it reaches the clickable row.
        View item = StartRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals(root.getString(R.string.network)));
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        Activity create = next(root);

        // The form's avatar button must carry an icon and have been laid out.
        MaterialButton pickAvatar = create.findViewById(R.id.createGroupPickAvatarIB);
        assertTrue(pickAvatar.getIcon() != null && pickAvatar.getWidth() > 0);
        // The organ selector shows for a network. Position 1 is picked, and the final check
        // expects it to be Board.
        Spinner organs = create.findViewById(R.id.createGroupOrganSelectorSP);
        assertTrue(organs.isShown());
        organs.setSelection(1);
        ((EditText) create.findViewById(R.id.createGroupTitleTIET)).setText("North");
        shadowOf(create).clickMenuItem(R.id.next);
        // getParentId may be null, so it is checked before being compared with board's id;
        // unboxing a null Integer in == would throw.
        await(() -> ActorSDKMessenger.groups().getEngine().getValuesWithGroupType(GroupType.NETWORK.getValue()).stream()
                .anyMatch(g -> g.getTitle().equals("North") && g.getParentId() != null && g.getParentId() == board.getPeerId()));
    }
}
