/*
 * Drives the group, chat-list, filter, search, picker, settings and account screens under
 * Robolectric against a test server that start raises before each test and stops after it. Each
 * test signs a fresh user in through start or straight through the messenger, then works the
 * screens with the helpers at the end, which find views by shown text or by type, climb to a
 * parent that takes the click, pick context-menu rows and accept dialogs. Screens are reached one
 * from another with next, and results of screens started for one are handed back by hand with
 * receiveResult or returnResult. Checks read what the screens show, the messenger's own state, and
 * the updates erin's client is sent.
 */
package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.idle;
import static link.zamin.balonet.StartRunner.launch;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import im.actor.core.AndroidMessenger;
import im.actor.core.Awaits;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiGroupField;
import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiStringValue;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.rpc.RequestCreateGroup;
import im.actor.core.api.rpc.RequestEditGroup;
import im.actor.core.api.updates.UpdateGroupChanged;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.entity.Peer;
import im.actor.core.modules.common.controller.EntityPickMemberForContactsFragment;
import im.actor.core.modules.workspace.storage.CalendarType;
import im.actor.core.viewmodel.GroupVM;
import im.actor.sdk.ActorSDKApplication;
import im.actor.sdk.R;
import im.actor.sdk.controllers.Intents;
import im.actor.sdk.controllers.activity.BaseFragmentActivity;
import im.actor.sdk.controllers.auth.AuthActivity;
import im.actor.sdk.controllers.group.GroupTypeActivity;
import im.actor.sdk.controllers.pickers.document.DocumentPickerActivity;
import im.actor.sdk.controllers.pickers.file.FilePickerViewBindingActivity;
import im.actor.sdk.core.AndroidPhoneBookSynchronizer;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.view.adapters.ContextMenuItem;
import im.actor.sdk.view.dragablerecyclerview.HorizontalDragListView;

/**
 * The group, profile and settings screens from the start; erin, the second user, is on a client
 * of her own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupScreensTest {

    /**
     * Holds the server and the sign-in steps; JUnit 4 builds a new test instance for each test
     * method, so every test gets its own.
     */
    private final StartTest start = new StartTest();
    /**
     * Built in start() rather than here, because it needs start.server, which only exists once the
     * server runs; her uid is what the tests add as a member or look for in results.
     */
    private OtherUser erin;

    @Before
    public void start() throws Exception {
        start.startServer();
        // Must follow startServer, since the second client talks to that server.
        erin = new OtherUser(start.server, "erin");
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, failed ones included, so one test's server never serves the next.
        start.stopServer();
    }

    @Test
    public void aGroupIsCreatedWithAContactAndABlankNameIsPassedOver() throws Exception {
        start.server.addBrandAdmin("dana");
        Activity root = start.reachTheChatList("dana");
        root.findViewById(R.id.fabButton).performClick();
        // The floating button opens a dialog; idle lets it show before getLatestDialog reads it.
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), root.getString(R.string.group));
        Activity create = next(root);

        EditText title = create.findViewById(R.id.createGroupTitleTIET);
        // A title of spaces only: after next the title field is still on screen and no activity
        // was started, so such a title is refused.
        title.setText("  ");
        shadowOf(create).clickMenuItem(R.id.next);
        idle();
        assertTrue(title.isShown());
        assertNull(shadowOf(create).getNextStartedActivity());

        title.setText("Crew");
        shadowOf(create).clickMenuItem(R.id.next);
        // With a real title the same activity moves on to its type step, seen by the private
        // selector appearing; a further next moves to member picking.
        await(() -> create.findViewById(R.id.privateSelector) != null);
        shadowOf(create).clickMenuItem(R.id.next);
        // The member list fills asynchronously, hence the wait before erin can be clicked.
        await(() -> texts(create).contains("erin"));
        click(create.getWindow().getDecorView(), "erin");
        shadowOf(create).clickMenuItem(R.id.next);
        Activity chat = next(create);
        assertEquals("im.actor.sdk.controllers.activity.ChatActivity", chat.getClass().getName());
        await(() -> texts(chat).contains("Crew"));
        // Checks on erin's side that the server sent her the group with this title and her as a
        // member.
        erinSees(g -> g.getTitle().equals("Crew") && g.isMember());
    }

    @Test
    public void aNewGroupShowsInItsCreatorsAndMembersChatListsAtOnce() throws Exception {
        Activity root = start.reachTheChatList("ivy");
        // One group made by ivy through the SDK and one made by erin over the server with ivy as
        // its member, an out-peer with access hash 0; both must appear in ivy's list.
        Awaits.await(ActorSDKMessenger.messenger().createGroup("Own", null, new int[0], ApiGroupType.GROUP, null, null, null));
        erin.request(new RequestCreateGroup(1, "Crew", List.of(new ApiUserOutPeer(ActorSDKMessenger.myUid(), 0)),
                ApiGroupType.CHANNEL, null, null, null));
        await(() -> texts(root).containsAll(List.of("Own", "Crew")));
    }

    @Test
    public void aGroupRenamedByItsOwnerIsRenamedInTheChatList() throws Exception {
        Activity root = start.reachTheChatList("jan");
        // The id and access hash of the returned group are kept because the edit request addresses
        // the group by them.
        ApiGroup crew = erin.request(new RequestCreateGroup(1, "Crew", List.of(new ApiUserOutPeer(ActorSDKMessenger.myUid(), 0)),
                ApiGroupType.GROUP, null, null, null)).getGroup();
        await(() -> texts(root).contains("Crew"));
        // Erin renames the group on the server; jan's list has to follow without any action on
        // jan's side.
        erin.request(new RequestEditGroup(new ApiGroupOutPeer(crew.getId(), crew.getAccessHash()), ApiGroupField.TITLE,
                new ApiStringValue("Crew 2")));
        await(() -> texts(root).contains("Crew 2"));
    }

    @Test
    public void aGroupDeletedByItsOwnerFromTheChatListLeavesIt() throws Exception {
        Activity root = start.reachTheChatList("kim");
        Awaits.await(ActorSDKMessenger.messenger().createGroup("Crew", null, new int[0], ApiGroupType.GROUP, null, null, null));
        await(() -> texts(root).contains("Crew"));
        // Long click opens the chat's context menu; the delete row's title is built from the
        // group-type label, so the same string is built here to match it.
        longClick(root.getWindow().getDecorView(), "Crew");
        pick(root.getString(R.string.dialogs_menu_group_delete, root.getString(R.string.group)));
        // Confirms the deletion dialog; the chat must then leave the list.
        accept();
        await(() -> !texts(root).contains("Crew"));
    }

    @Test
    public void theInfoScreenRunsTheGroupUntilItsOwnerLeaves() throws Exception {
        Activity root = start.reachTheChatList("gil");
        // The group is made with erin as a member so she can later be made admin and take
        // ownership.
        int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Crew", null, new int[]{erin.uid}, ApiGroupType.GROUP, null, null, null));
        ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
        // Kept to read membership at the end, after the owner leaves.
        GroupVM group = ActorSDKMessenger.groups().get(gid);
        await(() -> texts(root).contains("Crew"));
        longClick(root.getWindow().getDecorView(), "Crew");
        pick(root.getString(R.string.dialogs_menu_group_view, root.getString(R.string.group)));
        Activity info = next(root);

        await(() -> texts(info).contains("erin"));
        // A member's context menu: the view row opens her profile, which shows her name and her
        // username with an at sign.
        longClick(info.findViewById(R.id.memberList), "erin");
        pick(info.getString(R.string.group_context_view));
        Activity profile = next(info);
        await(() -> texts(profile).containsAll(List.of("erin", "@erin")));
        // The info screen is still alive behind the profile, so the member list is used again for
        // the make-admin row.
        longClick(info.findViewById(R.id.memberList), "erin");
        pick(info.getString(R.string.group_make_admin));
        // Erin must be sent the group with the right to edit admins.
        erinSees(g -> g.getId() == gid && g.isCanEditAdmins());

        // Administration, then its reaction setting: choosing none and pressing next stores the
        // value in the group's ext under meta-reaction.
        info.findViewById(R.id.groupInfoAdministrationTV).performClick();
        Activity admin = next(info);
        admin.findViewById(R.id.reaction).performClick();
        Activity reactions = next(admin);
        ((RadioButton) reactions.findViewById(R.id.NoneReactionRadioRB)).setChecked(true);
        shadowOf(reactions).clickMenuItem(R.id.next);
        // ext gives an empty string while the key is missing, so the polled equals never meets
        // null.
        await(() -> ext(gid, "meta-reaction").equals("NONE"));

        // The edit screen is opened from the info screen's menu; its first EditText is the title.
        shadowOf(info).clickMenuItem(R.id.edit);
        Activity edit = next(info);
        ((EditText) find(edit.getWindow().getDecorView(), EditText.class)).setText("Crew 2");
        shadowOf(edit).clickMenuItem(R.id.next);
        // Both the still-open info screen and erin's client must show the new title.
        await(() -> texts(info).contains("Crew 2"));
        erinSees(g -> g.getId() == gid && g.getTitle().equals("Crew 2"));

        // The administration screen opened earlier is reused for the ownership row, which opens a
        // member picker.
        admin.findViewById(R.id.ownership).performClick();
        Activity picker = next(admin);
        await(() -> texts(picker).contains("erin"));
        click(picker.getWindow().getDecorView(), "erin");
        // Picking erin asks for a confirmation; accepting it makes the picker finish.
        accept();
        await(picker::isFinishing);

        TextView leave = info.findViewById(R.id.groupInfoLeaveTV);
        // The leave row is waited for until it shows rather than clicked at once.
        await(leave::isShown);
        leave.performClick();
        accept();
        // After leaving, the kept group model reports no membership, and erin's copy has one
        // member and her as owner.
        await(() -> !group.isMember().get());
        erinSees(g -> g.getId() == gid && g.getMembersCount() == 1 && g.getOwnerId() == erin.uid);
    }

    @Test
    public void anInternalGroupMadePrivateIsNoLongerOpenToItsParent() throws Exception {
        Activity root = start.reachTheChatList("hal");
        // Crew is made as a child of the network group Net and opened to it, then the test waits
        // for the model to report that access.
        int net = Awaits.await(ActorSDKMessenger.messenger().createGroup("Net", null, new int[0], ApiGroupType.NETWORK, null, null, null));
        int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Crew", null, new int[0], ApiGroupType.GROUP, net, null, null));
        Awaits.await(ActorSDKMessenger.messenger().editGroupAccessInParent(gid, true));
        GroupVM group = ActorSDKMessenger.groups().get(gid);
        await(() -> group.getAccessInParent().get());
        // as the administration screen's type row starts it
        root.startActivity(new Intent(root, GroupTypeActivity.class).putExtra("group_id", gid));
        Activity type = next(root);
        // Choosing private and pressing next must close the type screen and clear the access to
        // the parent.
        StartRunner.touch(type.findViewById(R.id.privateSelector));
        shadowOf(type).clickMenuItem(R.id.next);
        await(type::isFinishing);
        await(() -> !group.getAccessInParent().get());
    }

    /**
     * Its entries come from the form's module with no form screen open: the new user, who has no
     * ext values, opens the categories among them.
     */
    @Test
    public void aFormsInfoFromTheChatListOpensItsCategories() throws Exception {
        Activity root = start.reachTheChatList("fay");
        int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Poll", null, new int[0], ApiGroupType.FORM, null, null, null));
        ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
        await(() -> texts(root).contains("Poll"));
        longClick(root.getWindow().getDecorView(), "Poll");
        // For a form the context menu's view row is built from the form label instead of the group
        // label.
        pick(root.getString(R.string.dialogs_menu_group_view, root.getString(R.string.form)));
        Activity info = next(root);
        await(() -> texts(info).contains(info.getString(R.string.form_category)));
        // The info screen's action bar carries the form's title.
        assertEquals("Poll", ((AppCompatActivity) info).getSupportActionBar().getTitle().toString());

        click(info.getWindow().getDecorView(), info.getString(R.string.form_category));
        Activity categories = next(info);
        // The categories screen counts as open once its floating button shows.
        await(() -> categories.findViewById(R.id.fabButton) != null && categories.findViewById(R.id.fabButton).isShown());
    }

    @Test
    public void aPinnedChatIsDraggedAboveTheOtherAndKeepsItsPlace() throws Exception {
        Activity root = start.reachTheChatList("pia");
        // After the loop this holds the id of Second, the group the drag moves.
        int gid = 0;
        for (String title : List.of("First", "Second")) {
            gid = Awaits.await(ActorSDKMessenger.messenger().createGroup(title, null, new int[]{erin.uid}, ApiGroupType.GROUP, null, null, null));
            ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
            await(() -> texts(root).contains(title));
            longClick(root.getWindow().getDecorView(), title);
            // Each chat is pinned from its context menu, First and then Second, so Second starts
            // below First in the pinned row.
            pick(root.getString(R.string.pin));
        }
        DragListView pinned = root.findViewById(R.id.pinnedDialogsViewRV);
        await(() -> pinned.getRecyclerView().getChildCount() == 2);
        View first = pinned.getRecyclerView().getChildAt(0);
        View second = pinned.getRecyclerView().getChildAt(1);
        // Makes sure the second child is Second before dragging it.
        assertTrue(find(second, "Second") != null);
        float x = second.getWidth() / 2f;
        // The drag is played by hand: a down at the centre of Second, a long click to start the
        // drag, moves up in steps of 4 pixels and an up just inside First's top.
        pinned.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, second.getTop() + second.getHeight() / 2f, 0));
        second.performLongClick();
        // For example with Second's top at 100, its height 60 and First's top at 40, moves go to
        // 130, 126 and so on down to 42, and the up lands at 41.
        for (int y = second.getTop() + second.getHeight() / 2; y > first.getTop(); y -= 4) {
            pinned.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pinned.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, first.getTop() + 1, 0));
        long secondPeer = Peer.group(gid).getUniqueId();
        // The pinned entry with the smallest sort key must be Second's peer, and the list must
        // then show Second before First.
        await(() -> ActorSDKMessenger.messenger().getPinnedDialogs(0).stream()
                .min((a, b) -> Long.compare(a.getSortKey(), b.getSortKey())).get().getPeerUniqueId() == secondPeer);
        await(() -> texts(root).indexOf("Second") < texts(root).indexOf("First"));
    }

    @Test
    public void aCustomFilterIsMadeOfTheChatsPickedAndDeleted() throws Exception {
        Activity root = start.reachTheChatList("ivy");
        for (String title : List.of("Crew", "Band")) {
            int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup(title, null, new int[]{erin.uid}, ApiGroupType.GROUP, null, null, null));
            ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
            await(() -> texts(root).contains(title));
        }
        // The filters bar is a HorizontalDragListView; its inner RecyclerView is what holds the
        // filter labels.
        RecyclerView filters = ((HorizontalDragListView) root.findViewById(R.id.filters)).getRecyclerView();
        // Long clicking the first filter label comes before the add-filter button is clicked.
        longClick(filters, root.getResources().getStringArray(R.array.filter_labels)[0]);
        root.findViewById(R.id.addFilter).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).setText("Work");
        accept();
        Activity chats = next(root);
        await(() -> texts(chats).contains("Band"));
        click(chats.getWindow().getDecorView(), "Band");
        // After picking Band, next finishes the picker; its result is then handed to root against
        // the intent root started for a result.
        shadowOf(chats).clickMenuItem(R.id.next);
        assertTrue(chats.isFinishing());
        shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent,
                shadowOf(chats).getResultCode(), shadowOf(chats).getResultIntent());
        // Afterwards only Work and Band may be shown, Crew must not.
        root.findViewById(R.id.filtersSetting).performClick();
        await(() -> texts(root).containsAll(List.of("Work", "Band")) && !texts(root).contains("Crew"));

        longClick(filters, "Work");
        // Work is long clicked, then the bar is scrolled to its end before Work is clicked, which
        // shows a popup menu.
        filters.scrollToPosition(filters.getAdapter().getItemCount() - 1);
        idle();
        click(filters, "Work");
        // The popup is shown asynchronously; its ListView rows are MenuItems and the one with the
        // delete id is clicked.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.delete) {
                items.performItemClick(null, i, i);
            }
        }
        // Confirms the deletion; Crew and Band then show again, and Work is gone from the screen
        // and from the stored filter JSON.
        accept();
        root.findViewById(R.id.filtersSetting).performClick();
        await(() -> texts(root).containsAll(List.of("Crew", "Band")) && !texts(root).contains("Work"));
        // Quoted so only a JSON string equal to Work counts, not a longer title containing it.
        assertFalse(ActorSDKMessenger.messenger().getCustomFilterRawJson().contains("\"Work\""));
    }

    @Test
    public void aFilterMadeInTheEditorOfTheFiltersBarShowsThereWithItsChat() throws Exception {
        Activity root = start.reachTheChatList("uma");
        for (String title : List.of("Crew", "Band")) {
            int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup(title, null, new int[]{erin.uid}, ApiGroupType.GROUP, null, null, null));
            ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
            await(() -> texts(root).contains(title));
        }
        root.findViewById(R.id.filtersSetting).performClick();
        // The editor is a separate screen started from the filters-setting button; its add button
        // opens the screen for one filter.
        Activity editor = next(root);
        editor.findViewById(R.id.customFilterAddItemFAB).performClick();
        Activity item = next(editor);
        ((EditText) item.findViewById(R.id.customFilterTitle)).setText("Work");
        item.findViewById(R.id.customFilterEditSubset).performClick();
        Activity chats = next(item);
        await(() -> texts(chats).contains("Band"));
        click(chats.getWindow().getDecorView(), "Band");
        shadowOf(chats).clickMenuItem(R.id.next);
        // These screens receive results through the activity result registry, so returnResult is
        // used instead of receiveResult.
        returnResult(chats, item);
        await(() -> texts(item).contains("Band"));
        shadowOf(item).clickMenuItem(R.id.next);
        returnResult(item, editor);
        DragListView list = editor.findViewById(R.id.customFilterList);
        // Each poll scrolls to the last entry first, because a RecyclerView only has views for the
        // rows it has bound, and the new filter is added last.
        await(() -> {
            list.getRecyclerView().scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(editor).contains("Work");
        });
        shadowOf(editor).clickMenuItem(R.id.next);
        // Next saves the filters and closes the editor; the bar on root must then show Work and
        // filter the list to Band alone.
        await(editor::isFinishing);

        RecyclerView filters = ((HorizontalDragListView) root.findViewById(R.id.filters)).getRecyclerView();
        await(() -> shown(filters).contains("Work"));
        click(filters, "Work");
        await(() -> texts(root).contains("Band") && !texts(root).contains("Crew"));
    }

    @Test
    public void aContactRenamedFromTheChatListShowsUnderItsNewName() throws Exception {
        Activity root = start.reachTheChatList("kim");
        // A message to erin puts a chat with her in the list.
        ActorSDKMessenger.messenger().sendMessage(Peer.user(erin.uid), "hi");
        await(() -> find(root.findViewById(R.id.collection), "erin") != null);
        longClick(root.findViewById(R.id.collection), "erin");
        pick(root.getString(R.string.dialogs_menu_contact_rename));
        Activity edit = next(root);
        EditText name = (EditText) find(edit.getWindow().getDecorView(), EditText.class);
        // The rename screen starts with the name as shown.
        assertEquals("erin", name.getText().toString());
        name.setText("Erin from work");
        shadowOf(edit).clickMenuItem(R.id.next);
        // The new name must replace the old one in the list once the screen closes.
        await(edit::isFinishing);
        await(() -> find(root.findViewById(R.id.collection), "Erin from work") != null);
    }

    @Test
    public void theRootSearchFindsAChatAndAPersonOnTheServer() throws Exception {
        Activity root = start.reachTheChatList("lou");
        int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Crew", null, new int[0], ApiGroupType.GROUP, null, null, null));
        ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
        await(() -> texts(root).contains("Crew"));
        // The root toolbar has the app compat action bar id; expanding its search item adds a
        // fragment tagged search, whose view holds the results for every query.
        MenuItem search = ((Toolbar) root.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        idle();
        View results = ((FragmentActivity) root).getSupportFragmentManager().findFragmentByTag("search").getView();
        ((SearchView) search.getActionView()).setQuery("crew", false);
        await(() -> shown(results).contains("Crew"));
        ((SearchView) search.getActionView()).setQuery("erin", false);
        // A query for erin shows the global header with erin under it and no longer shows Crew;
        // clicking her opens a chat.
        await(() -> shown(results).containsAll(List.of(root.getString(R.string.main_search_global_header), "erin")));
        assertFalse(shown(results).contains("Crew"));
        click(results, "erin");
        assertEquals("im.actor.sdk.controllers.activity.ChatActivity", next(root).getClass().getName());
    }

    @Test
    public void aChatSettingIsKeptAfterARestart() throws Exception {
        Activity root = start.reachTheChatList("hal");
        CheckBox sendByEnter = openChatSettings(root).findViewById(R.id.sendByEnter);
        // The setting starts off, and a click turns it on.
        assertFalse(sendByEnter.isChecked());
        sendByEnter.performClick();
        assertTrue(sendByEnter.isChecked());

        // A new launch goes through the auth and intro screens; next of the finished intro is a
        // root screen on which the setting is read again.
        Activity auth = launch();
        Activity intro = next(auth);
        await(intro::isFinishing);
        assertTrue(((CheckBox) openChatSettings(next(intro)).findViewById(R.id.sendByEnter)).isChecked());
    }

    @Test
    public void aPickedFileComesBackAndIsListedAsPickedLately() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
        docs.mkdirs();
        // A two-byte file in Docs under external storage gives the picker a file to show.
        Files.write(new File(docs, "notes.txt").toPath(), new byte[]{1, 2});
        Activity picker = pickFile();
        // The picker lists the storage by its directory name; opening it, then Docs, then tapping
        // the file finishes the picker.
        click(picker.getWindow().getDecorView(), Environment.getExternalStorageDirectory().getName());
        await(() -> texts(picker).contains("Docs"));
        click(picker.getWindow().getDecorView(), "Docs");
        await(() -> texts(picker).contains("notes.txt"));
        click(picker.getWindow().getDecorView(), "notes.txt");
        assertTrue(picker.isFinishing());
        // The result carries the picked file's path under picked, one entry per file.
        assertEquals(List.of(new File(docs, "notes.txt").getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("picked"));

        Activity again = pickFile();
        // A picker opened again shows the recent header with the file under it.
        assertTrue(texts(again).containsAll(List.of(again.getString(R.string.picker_file_recent), "notes.txt")));
    }

    @Test
    public void aDocumentOfTheChatIsPickedByATap() throws Exception {
        AndroidMessenger messenger = ActorSDKMessenger.messenger();
        // Signs in straight through the messenger with the code the server sent, with no screens.
        Awaits.await(messenger.requestStartUsernameAuth("jo"));
        Awaits.await(messenger.validateCode(start.server.getSentCode("jo")));
        int gid = Awaits.await(messenger.createGroup("Docs", null, new int[0], ApiGroupType.GROUP, null, null, null));
        File plan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(plan.toPath(), new byte[]{1, 2, 3});
        // The document is sent into the group so the picker for that group has one to list.
        messenger.sendDocument(Peer.group(gid), plan.getPath(), null, null, null, null, null);
        Activity picker = Robolectric.buildActivity(DocumentPickerActivity.class,
                DocumentPickerActivity.createIntent(RuntimeEnvironment.getApplication(), Peer.group(gid), "single")).setup().recreate().get();
        await(() -> texts(picker).contains("plan.txt"));
        click(picker.getWindow().getDecorView(), "plan.txt");
        assertTrue(picker.isFinishing());
        // One tap in single mode finishes the picker with one id in RESULT.
        assertEquals(1, shadowOf(picker).getResultIntent().getLongArrayExtra("RESULT").length);
    }

    @Test
    public void aChannelsMemberSignedInAfterItsOwnerMayNotWriteInIt() throws Exception {
        AndroidMessenger messenger = ActorSDKMessenger.messenger();
        Awaits.await(messenger.requestStartUsernameAuth("ola"));
        Awaits.await(messenger.validateCode(start.server.getSentCode("ola")));
        int gid = Awaits.await(messenger.createGroup("News", null, new int[]{erin.uid}, ApiGroupType.CHANNEL, null, null, null));
        messenger.sendMessage(Peer.group(gid), "first post");
        // Waits until erin's client has the post, so it is on the server before the owner signs
        // out.
        erin.update(UpdateMessage.class, u -> u.getPeer().getId() == gid);
        messenger.signOut();

        // The same messenger signs in again as erin; the launch goes through intro and a slider
        // that is skipped to reach the root screen.
        Awaits.await(messenger.requestStartUsernameAuth("erin"));
        Awaits.await(messenger.validateCode(start.server.getSentCode("erin")));
        Activity intro = next(launch());
        await(intro::isFinishing);
        Activity slider = next(intro);
        slider.findViewById(R.id.skipBtn).performClick();
        Activity root = next(slider);
        ((TabLayout) root.findViewById(R.id.tabLayout)).getTabAt(0).select();
        await(() -> texts(root).contains("News"));
        click(root.getWindow().getDecorView(), "News");
        Activity chat = next(root);
        await(() -> texts(chat).contains("first post"));
        // For a member who is not the owner, the input overlay shows in place of the send panel
        // and offers mute.
        await(() -> chat.findViewById(R.id.inputOverlay).isShown());
        assertFalse(chat.findViewById(R.id.sendFragment).isShown());
        assertTrue(texts(chat).contains(chat.getString(R.string.chat_mute)));
    }

    @Test
    public void aLettersReceiverIsPickedAmongTheContacts() throws Exception {
        Activity root = start.reachTheChatList("uma");
        int office = Awaits.await(ActorSDKMessenger.messenger().createGroup("Office", null, new int[]{erin.uid}, ApiGroupType.MAILBOX, null, null, null));
        // Intents.openDialog for a mailbox group opens the mailbox screen; its button opens the
        // compose screen.
        root.startActivity(Intents.openDialog(Peer.group(office), false, root));
        Activity mailbox = next(root);
        await(() -> mailbox.findViewById(R.id.fab) != null);
        mailbox.findViewById(R.id.fab).performClick();
        Activity compose = next(mailbox);
        await(() -> compose.findViewById(R.id.mailboxReceiversTV) != null);
        compose.findViewById(R.id.mailboxReceiversTV).performClick();
        // Peeked, which leaves the intent started, so the picker's result can be delivered against
        // it later.
        Intent pick = shadowOf(compose).peekNextStartedActivity();
        Activity picker = next(compose);
        TabLayout tabs = (TabLayout) find(picker.getWindow().getDecorView(), TabLayout.class);
        // The last tab of the picker is selected before erin is looked for.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        await(() -> texts(picker).contains("erin"));
        click(picker.getWindow().getDecorView(), "erin");
        shadowOf(picker).clickMenuItem(R.id.next);
        assertTrue(picker.isFinishing());
        // Delivers the picker's result to compose by hand; the receivers field must then name
        // erin.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        await(() -> ((TextView) compose.findViewById(R.id.mailboxReceiversTV)).getText().toString().contains("erin"));
    }

    @Test
    public void contactsPickedWithNoPresetSelectionAreReturned() throws Exception {
        start.reachTheChatList("uma");
        // A bare host activity shows the contact picker fragment made with no preset selection.
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        host.showFragment(EntityPickMemberForContactsFragment.createForContact(true, null, null), false);
        await(() -> texts(host).contains("erin"));
        StartRunner.touch(find(host.getWindow().getDecorView(), "erin"));
        shadowOf(host).clickMenuItem(R.id.next);
        // The result holds erin's uid alone under PARAM_1.
        assertEquals(List.of(erin.uid), shadowOf(host).getResultIntent().getIntegerArrayListExtra("PARAM_1"));
    }

    /**
     * The file picker, as the attach panel of a chat opens it.
     */
    private static Activity pickFile() throws Exception {
        // The component is given by class name.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "im.actor.sdk.controllers.pickers.file.FilePickerViewBindingActivity");
        Activity picker = Robolectric.buildActivity(FilePickerViewBindingActivity.class, intent).setup().get();
        // Lets the picker load its lists before the caller reads them.
        idle();
        return picker;
    }

    @Test
    public void theCalendarChosenInTheSettingsIsKept() throws Exception {
        Activity root = start.reachTheChatList("lee");
        root.findViewById(R.id.headerProfile).performClick();
        // Two nexts: the profile first, then the settings screen it opens.
        Activity settings = next(next(root));
        click(settings.getWindow().getDecorView(), settings.getString(R.string.settings_calendar_title));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Whichever type is not current, so the choice always changes the setting: with Persian
        // current, Gregorian is chosen, otherwise Persian.
        CalendarType other = ActorSDKApplication.getCalendarType() == CalendarType.PERSIAN ? CalendarType.GREGORIAN : CalendarType.PERSIAN;
        sheet.findViewById(other == CalendarType.PERSIAN ? R.id.calendarSettingCalendarTypePersianRB : R.id.calendarSettingCalendarTypeGregorianRB).performClick();
        sheet.findViewById(R.id.calendarSettingDoneBT).performClick();
        // The app's calendar type must become the chosen one.
        await(() -> ActorSDKApplication.getCalendarType() == other);
    }

    @Test
    public void anAccountIsDeletedOnlyWithTheCodeItWasSentAndItsContactsLeaveThePhoneBook() throws Exception {
        Activity delete = openSettings(start.reachTheChatList("ivy"), R.string.security_delete_account_title);
        SharedPreferences book = AndroidPhoneBookSynchronizer.Companion.getBalonetContactsPref();
        // Waits until the phone-book store holds erin's uid among pendingAdd, so the later check
        // that it is emptied means something.
        await(() -> book.getStringSet("pendingAdd", Set.of()).contains(String.valueOf(erin.uid)));
        EditText code = delete.findViewById(R.id.et_sms_code_enter);
        delete.findViewById(R.id.deleteAccount).performClick();
        // The first press asks for a code, and the code field shows.
        await(code::isShown);
        String sent = start.server.getSentCode("ivy");
        // A code sure to differ from the one sent: 11111 if 00000 was sent, 00000 otherwise.
        code.setText(sent.equals("00000") ? "11111" : "00000");
        delete.findViewById(R.id.deleteAccount).performClick();
        // A wrong code gives the invalid-code toast and the account stays signed in.
        await(() -> delete.getString(R.string.auth_error_code_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ActorSDKMessenger.messenger().isLoggedIn());

        code.setText(sent);
        delete.findViewById(R.id.deleteAccount).performClick();
        // The sent code signs out and starts the auth screen, and the phone-book store ends empty.
        await(() -> shadowOf(delete).peekNextStartedActivity() != null);
        assertTrue(next(delete) instanceof AuthActivity);
        assertFalse(ActorSDKMessenger.messenger().isLoggedIn());
        await(() -> book.getAll().isEmpty());
    }

    @Test
    public void theTermsAreTheBrandConsolesAndAMissingPageIsAnError() throws Exception {
        // The terms page text is set on the server's console for English before sign-in.
        start.server.getConsole().setText("termsAndConditions", "en", "Be kind to each other");
        Activity root = start.reachTheChatList("kim");
        Activity terms = openSettings(root, R.string.terms_conditions);
        await(() -> texts(terms).contains("Be kind to each other"));
        Activity privacy = openSettings(root, R.string.privacy);
        // No privacy page was set, so that screen shows the connection error.
        await(() -> texts(privacy).contains(privacy.getString(R.string.error_connection)));
    }

    /**
     * From the root screen's drawer, through the user's own profile, to the settings page of the
     * title.
     */
    private static Activity openSettings(Activity root, int title) throws Exception {
        root.findViewById(R.id.headerProfile).performClick();
        // Three screens in turn: the own profile, the settings it opens, and the page whose row
        // has the title.
        Activity profile = next(root);
        Activity settings = next(profile);
        click(settings.getWindow().getDecorView(), settings.getString(title));
        return next(settings);
    }

    private static Activity openChatSettings(Activity root) throws Exception {
        Activity chat = openSettings(root, R.string.settings_chat_title);
        // The chat settings page fills its views asynchronously.
        await(() -> chat.findViewById(R.id.sendByEnter) != null);
        return chat;
    }

    /**
     * Reads the group's stored ext value for key through the groups module; a missing value gives
     * an empty string.
     */
    private static String ext(int gid, String key) {
        ApiStringValue value = (ApiStringValue) ActorSDKMessenger.messenger().getModuleContext().getGroupsModule()
                .getExt(ActorSDKMessenger.messenger().getModuleContext().getGroupsModule().groups().getValue(gid), key);
        return value != null ? value.getText() : "";
    }

    /**
     * Waits until erin is sent a record of the group that holds.
     */
    private void erinSees(Predicate<ApiGroup> test) throws Exception {
        // Waits on erin's client for a group-changed update whose group passes test.
        erin.update(UpdateGroupChanged.class, u -> test.test(u.getGroup()));
    }

    /**
     * Gathers the texts StartRunner.collect finds under view.
     */
    private static List<String> shown(View view) {
        List<String> shown = new java.util.ArrayList<>();
        StartRunner.collect(view, shown);
        return shown;
    }

    /**
     * Depth first, parents before children: returns the first shown TextView whose text has the
     * same characters as text, or null if none does.
     */
    private static View find(View view, String text) {
        // contentEquals compares a String with any CharSequence, styled text included, by its
        // characters.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view that shows the text, or the nearest of its parents that takes clicks.
     */
    private static void click(View root, String text) throws Exception {
        // Climbs from the text's view to the first ancestor that takes clicks, then idles so what
        // the click starts can run.
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static void longClick(View root, String text) throws Exception {
        // The same climb as click, for long clicks, then idles so the context menu can show.
        View view = find(root, text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }

    /**
     * Picks the item of the context menu that was shown last.
     */
    private static void pick(String title) throws Exception {
        // The menu's rows are ContextMenuItems; each row whose title equals title is clicked.
        ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ContextMenuItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                list.performItemClick(list, i, i);
            }
        }
        idle();
    }

    /**
     * Depth first, the start view included: returns the first view of the type, shown or not, or
     * null if none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Hands a finished screen's result to the screen that started it for one, by its request code:
     * Robolectric keeps one code for all the intents of an activity class.
     */
    private static void returnResult(Activity from, Activity to) throws Exception {
        ((ComponentActivity) to).getActivityResultRegistry().dispatchResult(shadowOf(to).getNextStartedActivityForResult().requestCode,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static void accept() throws Exception {
        // Clicks the positive button of the last shown dialog, which must be an androidx
        // AlertDialog, then idles so the action it starts can run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
