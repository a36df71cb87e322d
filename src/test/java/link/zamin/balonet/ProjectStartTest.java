/*
 * Robolectric tests that drive a project group's screens through their views, against a server
 * started before each test and stopped after it. Each test signs a user in through StartTest and
 * makes a project group, usually through the messenger and once through another user's API. It
 * then works the board, task editor, filters, administration screens and chats with clicks, menu
 * items, dialogs and child fragments. Results are checked either in texts polled with await until
 * they show, or in updates the server delivers to an OtherUser member. The private helpers find
 * views by the exact strings their subtrees show, and openProject, addList, addTask and openTask
 * chain these into steps that the tests call in order.
 */
package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.collect;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.scrollToAndTouch;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.woxthebox.draglistview.BoardView;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import im.actor.core.Awaits;
import im.actor.core.OtherUser;
import im.actor.core.api.ApiBoolValue;
import im.actor.core.api.ApiGroup;
import im.actor.core.api.ApiGroupOutPeer;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiUserOutPeer;
import im.actor.core.api.rpc.RequestCreateGroup;
import im.actor.core.api.rpc.RequestEditGroupExt;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.ApiGroupType;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiJsonMessage;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.entity.Peer;
import im.actor.core.modules.form.builder.model.BaseFormElement;
import im.actor.core.modules.project.util.JsonProcessor;
import im.actor.core.modules.project.entity.TaskList;
import im.actor.core.modules.project.storage.TaskListModel;
import im.actor.core.modules.project.util.ProjectIntents;
import im.actor.core.modules.workspace.storage.EventModel;
import im.actor.core.modules.workspace.storage.EventType;
import im.actor.core.modules.workspace.storage.WorkspaceStorage;
import im.actor.runtime.Zip;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * A project group as its members reach it from the chat list: its board of lists and tasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProjectStartTest {

    /**
     * Owns the server for the current test; its server field is handed to each OtherUser, so the
     * extra members live on the same server as the signed-in user.
     */
    private final StartTest start = new StartTest();

    /**
     * Runs before every test, so each test starts from a fresh server rather than sharing one.
     */
    @Before
    public void startServer() throws Exception {
        start.startServer();
    }

    /**
     * Stops the server after every test, whether the test passed or failed.
     */
    @After
    public void stopServer() throws Exception {
        start.stopServer();
    }

    /**
     * Returns the first direct child of the list whose subtree shows the text as one whole string,
     * because matching uses List.contains on the collected strings. For example, a row showing
     * only "Rush order" does not match "Rush". The list must be a ViewGroup, or the cast fails.
     * Only children that currently exist are searched, so for a RecyclerView only the bound rows
     * can match. When no row matches, the AssertionError fails the test and names the missing
     * text.
     */
    private static View row(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            // Each child gets its own list, so texts from earlier rows cannot make a later row
            // match.
            collect(group.getChildAt(i), shown);
            if (shown.contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /**
     * Signs in, makes a project group with the members and a first message, and opens it from the
     * chat list on its board.
     */
    private Activity openProject(String name, String title, int... members) throws Exception {
        // The user reaches the chat list first, so the group created next is expected to show up
        // in that list.
        Activity root = start.reachTheChatList(name);
        // Awaits.await blocks until the group is created and yields its id; the PROJECT type is
        // what makes the chat open as a board instead of a plain chat.
        int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup(title, null, members, ApiGroupType.PROJECT, null, null, null));
        // The group gets a message before the wait that follows, which polls the chat list until
        // the title is shown.
        ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
        await(() -> texts(root).contains(title));
        // The row is found by its shown title and clicked; next(root) then returns the activity
        // that click started.
        row(root.findViewById(R.id.collection), title).performClick();
        Activity project = next(root);
        // The class is compared by name, so the screen is checked without referring to the class
        // itself.
        assertEquals("im.actor.core.modules.project.controller.ProjectActivity", project.getClass().getName());
        // The add-list field being shown is taken as the sign the board is ready. The null check
        // comes first because findViewById is called again for isShown.
        await(() -> project.findViewById(R.id.projectAddListTV) != null && project.findViewById(R.id.projectAddListTV).isShown());
        return project;
    }

    /**
     * Appends a list through the board's add-list field and returns only once the title is on
     * screen, so the lists are in place for later calls. Lists are added in call order, which the
     * drag test relies on when it reads column indexes.
     */
    private static void addList(Activity project, String title) throws Exception {
        project.findViewById(R.id.projectAddListTV).performClick();
        ((EditText) project.findViewById(R.id.projectTitleNewListET)).setText(title);
        project.findViewById(R.id.projectSubmitNewListIV).performClick();
        await(() -> texts(project).contains(title));
    }

    /**
     * Long-presses the card and drags it over the board to the column, where it is let go.
     */
    private static void drag(Activity project, View card, int column) throws Exception {
        // All coordinates are made relative to the board by subtracting the board's window
        // position, because the events are dispatched to the board.
        BoardView board = project.findViewById(R.id.boardView);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        int[] from = new int[2];
        card.getLocationInWindow(from);
        // The press is at the card's centre. For example, with the board at window x 0, a card at
        // x 20 and a width of 200, x is 0 - 0 + 20 + 100 = 120; y is worked out the same way.
        float x = from[0] - at[0] + card.getWidth() / 2f;
        float y = from[1] - at[1] + card.getHeight() / 2f;
        int[] to = new int[2];
        board.getHeaderView(column).getLocationInWindow(to);
        // The target is ten pixels inside the left edge of the column's header, and y stays
        // unchanged, so the drag is purely horizontal.
        float toX = to[0] - at[0] + 10;
        long t = SystemClock.uptimeMillis();
        // The down event puts a touch at the card's centre before the long press starts the drag,
        // so the moves that follow continue that same gesture.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        card.findViewById(R.id.item_layout).performLongClick();
        // The drag is sent as ten moves 20 ms apart, with move i at x + (toX - x) * i / 10. For
        // example, going from x = 120 to toX = 370, move 5 is at 245. StartRunner.idle after each
        // move lets the board handle it before the next one arrives.
        for (int i = 1; i <= 10; i++) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y, 0));
            StartRunner.idle();
        }
        // The up event comes 400 ms after the down, at the target x, and ends the gesture in the
        // chosen column; idle then lets the drop finish.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, y, 0));
        StartRunner.idle();
    }

    /**
     * The chat list's "View" opens the project's own info screen, and its task lists entry the
     * lists of that project.
     */
    @Test
    public void aProjectsInfoFromTheChatListOpensItsTaskLists() throws Exception {
        // This test skips openProject because it opens the group through a long press rather than
        // a click.
        Activity root = start.reachTheChatList("liv");
        int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Launch", null, new int[0], ApiGroupType.PROJECT, null, null, null));
        ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
        await(() -> texts(root).contains("Launch"));
        // A long press on the chat's row opens a dialog of choices, and idle lets that dialog show
        // before it is searched.
        row(root.findViewById(R.id.collection), "Launch").performLongClick();
        StartRunner.idle();
        ((ListView) StartRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView))
                .performItemClick(null, 1, 1);
        // Clicking the dialog item at position 1 starts the project's info screen, and next(root)
        // returns it.
        Activity info = next(root);
        await(() -> info.findViewById(R.id.projectInfoListsTV) != null && info.findViewById(R.id.projectInfoListsTV).isShown());
        // The info screen's action bar title is the group's title.
        assertEquals("Launch", ((AppCompatActivity) info).getSupportActionBar().getTitle().toString());

        // The task lists entry opens one more screen, identified by the settings string for lists.
        info.findViewById(R.id.projectInfoListsTV).performClick();
        Activity lists = next(info);
        await(() -> texts(lists).contains(lists.getString(R.string.project_settings_lists)));
    }

    @Test
    public void aTaskAddedAndAssignedOnTheBoardMovesToAnotherListAndTheOtherMemberSeesIt() throws Exception {
        // Bob is made on the shared server before the project, so his uid can be passed as a
        // member when the group is created.
        OtherUser bob = new OtherUser(start.server, "bob");
        Activity project = openProject("kate", "Launch", bob.uid);
        // The board's intent carries the chat peer as one long unique id, and it is decoded back
        // into a Peer to get the group id.
        int gid = Peer.fromUniqueId(project.getIntent().getLongExtra("chat_peer", 0)).getPeerId();

        // Two lists are added, so the board has exactly columns 0 and 1, and 1 - from below always
        // names the other one.
        addList(project, "Doing");
        addList(project, "Done");

        project.findViewById(R.id.projectAddItemFAB).performClick();
        Activity edit = next(project);
        // A new task's editor has no start date shown yet.
        assertEquals(false, edit.findViewById(R.id.emptyStartDate).isShown());
        // Saving with an empty title keeps the editor open and puts the required-title error on
        // the title field. The assertion compares that error with the string resource.
        shadowOf(edit).clickMenuItem(R.id.next);
        assertEquals(edit.getString(R.string.entity_req_title), ((EditText) edit.findViewById(R.id.titleET)).getError().toString());
        ((EditText) edit.findViewById(R.id.titleET)).setText("Write the plan");
        // The member picker is opened and cancelled first, and the code waits until it is gone. It
        // is then opened again, which checks that a cancelled picker can be opened a second time.
        scrollToAndTouch(edit.findViewById(R.id.emptyMembers));
        Fragment form = ((FragmentActivity) edit).getSupportFragmentManager().findFragmentById(R.id.content);
        await(() -> form.getChildFragmentManager().findFragmentByTag("MemberPicker") != null);
        scrollToAndTouch(form.getChildFragmentManager().findFragmentByTag("MemberPicker").requireView().findViewById(R.id.cancelBtn));
        await(() -> form.getChildFragmentManager().findFragmentByTag("MemberPicker") == null);
        scrollToAndTouch(edit.findViewById(R.id.emptyMembers));
        await(() -> form.getChildFragmentManager().findFragmentByTag("MemberPicker") != null);
        Fragment picker = form.getChildFragmentManager().findFragmentByTag("MemberPicker");
        RecyclerView members = picker.requireView().findViewById(R.id.memberList);
        // Rows bind asynchronously, so the test waits until bob's row shows before using it.
        await(() -> hasText(members, "bob"));
        // Both bob and the signed-in kate are selected, so the task has two assignees.
        row(members, "bob").findViewById(R.id.selected).performClick();
        row(members, "kate").findViewById(R.id.selected).performClick();
        scrollToAndTouch(picker.requireView().findViewById(R.id.nextBtn));
        await(() -> texts(edit).contains("bob"));

        // The date picker's next button is pressed with no day chosen. The time picker it opens is
        // set to 17:00, the time the calendar check below expects on today's date.
        scrollToAndTouch(edit.findViewById(R.id.emptyDueDate));
        await(() -> form.getChildFragmentManager().findFragmentByTag("DatePicker") != null);
        Fragment date = form.getChildFragmentManager().findFragmentByTag("DatePicker");
        date.requireView().findViewById(R.id.nextBtn).performClick();
        await(() -> date.getChildFragmentManager().findFragmentByTag("calendarFragTimePicker") != null);
        MaterialTimePicker time = (MaterialTimePicker) date.getChildFragmentManager().findFragmentByTag("calendarFragTimePicker");
        time.setHour(17);
        time.setMinute(0);
        time.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        StartRunner.idle();

        scrollToAndTouch(edit.findViewById(R.id.projectStatusBT));
        await(() -> form.getChildFragmentManager().findFragmentByTag("StatusPicker") != null);
        // The status picker's rows are matched by shown text, and the row reading "Doing" is
        // chosen.
        View statuses = form.getChildFragmentManager().findFragmentByTag("StatusPicker").requireView().findViewById(R.id.projectTaskStatusRV);
        await(() -> hasText(statuses, "Doing"));
        row(statuses, "Doing").performClick();
        await(() -> texts(edit).contains("Doing"));
        // Each checklist item is typed and added in turn, and the code waits until it shows before
        // the next one is added.
        for (String item : new String[]{"Outline", "Budget"}) {
            ((EditText) edit.findViewById(R.id.checklistItem)).setText(item);
            scrollToAndTouch(edit.findViewById(R.id.addChecklistItem));
            await(() -> texts(edit).contains(item));
        }
        // One of the two items is checked, so the card's progress should read "%50": 1 done of 2
        // is 50.
        row(((com.woxthebox.draglistview.DragListView) edit.findViewById(R.id.checklist)).getRecyclerView(), "Outline")
                .findViewById(R.id.checked).performClick();
        shadowOf(edit).clickMenuItem(R.id.next);
        // The editor finishing after next is the sign the task was accepted and saved.
        await(edit::isFinishing);
        await(() -> texts(project).contains("%50"));

        // The task is due today at 17:00 for its assignee, this user: the workspace calendar has it.
        Calendar due = Calendar.getInstance();
        // The expected start is today at 17:00:00.000 local time. Seconds and milliseconds are
        // cleared so the value equals the stored one exactly, and it is matched as "title@millis"
        // against dueEvents.
        due.set(Calendar.HOUR_OF_DAY, 17);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        await(() -> dueEvents(Peer.group(gid)).contains("Write the plan@" + due.getTimeInMillis()));

        await(() -> texts(project).contains("Write the plan"));
        BoardView board = project.findViewById(R.id.boardView);
        // The card may land in either list, so its column is looked up rather than assumed. For
        // example, from = 0 gives a drag to column 1, and from = 1 gives a drag to column 0.
        int from = column(board, "Write the plan");
        drag(project, row(board.getRecyclerView(from), "Write the plan"), 1 - from);
        // column returns -1 while no column shows the card, and -1 never equals 1 - from, so the
        // wait only ends once the card is in the target column.
        await(() -> column(board, "Write the plan") == 1 - from);

        // The header's tag holds the list's model, and its random id is the value the moved task's
        // JSON carries as _list_id.
        long list = ((TaskListModel) board.getHeaderView(1 - from).getTag()).getRandomId();
        // bob.update returns the first content-changed update whose raw JSON names the target
        // list. Its JSON must still hold the title and the DOING status.
        String moved = Zip.getRawJson((ApiJsonMessage) bob.update(UpdateMessageContentChanged.class, u -> Zip.getRawJson(
                (ApiJsonMessage) u.getMessage()).contains("\"_list_id\":" + list)).getMessage());
        assertEquals(true, moved.contains("Write the plan") && moved.contains("\"_status\":\"DOING\""));
    }

    /**
     * A depth-first search in pre-order: it returns the view itself when it is of the type,
     * otherwise the first match among its descendants, and null when there is none. The instanceof
     * check in the loop condition ends the loop at once for a view that is not a group.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * An exact-string test over every text the view's subtree shows.
     */
    private static boolean hasText(View view, String text) {
        List<String> shown = new ArrayList<>();
        collect(view, shown);
        return shown.contains(text);
    }

    /**
     * Lists the project's calendar events of type PROJECT_TASK as "title@startMillis" strings, in
     * the order the DAO returns them. The DAO query runs inside Awaits.off, and its result is
     * returned here. Events are matched by the peer's unique id. Any exception is rethrown
     * unchecked, so callers such as await lambdas need not declare it.
     */
    private static List<String> dueEvents(Peer project) {
        try {
            return Awaits.off(() -> {
                List<String> events = new ArrayList<>();
                for (EventModel e : WorkspaceStorage.Companion.getDatabase().eventDao().getByPeer(project.getUniqueId())) {
                    if (e.getType() == EventType.PROJECT_TASK) {
                        events.add(e.getTitle() + "@" + e.getStartDate());
                    }
                }
                return events;
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the index of the first column whose shown cards include the title, or -1 when none
     * does, for example while the card is being dragged.
     */
    private static int column(BoardView board, String title) {
        for (int i = 0; i < board.getColumnCount(); i++) {
            if (hasText(board.getRecyclerView(i), title)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aTaskIsFoundByItsTitleAndAnArchivedListLeavesTheBoardForTheArchive() throws Exception {
        // This project has no other members, and the steps run in a fixed order: search, archive a
        // list, then open the archive.
        Activity project = openProject("lena", "Garden");
        addList(project, "Ideas");
        addTask(project, "Plant the roses", null);

        ((EditText) project.findViewById(R.id.projectSearchET)).setText("roses");
        View found = project.findViewById(R.id.projectSearchRV);
        await(() -> found.isShown() && hasText(found, "Plant the roses"));
        ((EditText) project.findViewById(R.id.projectSearchET)).setText("");

        BoardView board = project.findViewById(R.id.boardView);
        // The header's option icon opens a popup window, and the code waits until Robolectric
        // records that popup.
        StartRunner.touch(board.getHeaderView(0).findViewById(R.id.projectListHeaderOptionIV));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The popup's ListView adapter holds MenuItems, and the item whose id is the archive
        // action is clicked by its position.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.project_list_header_menu_archive) {
                items.performItemClick(null, i, i);
            }
        }
        // The board had one list, so a column count of 0 shows that the archived list left it.
        await(() -> board.getColumnCount() == 0);

        // The archive screen, opened from the project's menu, shows both the archived list and its
        // task.
        shadowOf(project).clickMenuItem(R.id.project_archive);
        await(() -> texts(project).contains("Ideas") && texts(project).contains("Plant the roses"));
    }

    /**
     * Adds a task to the board's first list, with the given tag when there is one.
     */
    private static void addTask(Activity project, String title, String tag) throws Exception {
        project.findViewById(R.id.projectAddItemFAB).performClick();
        Activity edit = next(project);
        ((EditText) edit.findViewById(R.id.titleET)).setText(title);
        if (tag != null) {
            scrollToAndTouch(edit.findViewById(R.id.emptyTag));
            Fragment form = ((FragmentActivity) edit).getSupportFragmentManager().findFragmentById(R.id.content);
            await(() -> form.getChildFragmentManager().findFragmentByTag("TagPicker") != null);
            View picker = form.getChildFragmentManager().findFragmentByTag("TagPicker").requireView();
            ((EditText) picker.findViewById(R.id.tagNameET)).setText(tag);
            picker.findViewById(R.id.tagAddBT).performClick();
            // A new tag's row shows up asynchronously, so the code waits for it before choosing
            // it.
            await(() -> hasText(picker.findViewById(R.id.tagRV), tag));
            row(picker.findViewById(R.id.tagRV), tag).performClick();
            picker.findViewById(R.id.tagDoneBT).performClick();
            await(() -> texts(edit).contains(tag));
        }
        shadowOf(edit).clickMenuItem(R.id.next);
        await(edit::isFinishing);
        await(() -> texts(project).contains(title));
    }

    @Test
    public void theBoardFilteredByATagShowsTheTasksThatCarryIt() throws Exception {
        Activity project = openProject("mona", "Kitchen");
        addList(project, "Jobs");
        // Only the first task gets a tag, so the tag filter should keep it and hide the other.
        addTask(project, "Fix the tap", "Urgent");
        addTask(project, "Paint the shelf", null);

        shadowOf(project).clickMenuItem(R.id.project_filter_tag);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View tags = ShadowDialog.getLatestDialog().findViewById(R.id.collection);
        await(() -> hasText(tags, "Urgent"));
        // The tag is chosen by its row's check view, and the dialog's ok applies the filter.
        row(tags, "Urgent").findViewById(R.id.check).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The code waits for the untagged task to go, then confirms the tagged one is still on the
        // board.
        await(() -> !texts(project).contains("Paint the shelf"));
        assertEquals(true, texts(project).contains("Fix the tap"));
    }

    /**
     * The assignee filter keeps its done button in reach with more members than fit: an assignee
     * picked there leaves the board without the unassigned task.
     */
    @Test
    public void theBoardFilteredByAnAssigneeAmongMoreMembersThanFitHidesOtherTasks() throws Exception {
        // Ten extra members are made so the assignee picker holds more rows than the test screen,
        // w360dp-h640dp, can fit.
        int[] members = new int[10];
        for (int i = 0; i < members.length; i++) {
            members[i] = new OtherUser(start.server, "member" + i).uid;
        }
        Activity project = openProject("hana", "Farm", members);
        addList(project, "Jobs");
        addTask(project, "Feed the hens", null);

        shadowOf(project).clickMenuItem(R.id.project_filter_assignee);
        await(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().findViewById(R.id.filterAssigneePickerRV), "member0"));
        // member0 is picked as the filter's assignee. The task was saved with no assignee, so the
        // filter should hide it.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.filterAssigneePickerRV), "member0").performClick();
        // ok is pressed with StartRunner.touch rather than performClick.
        StartRunner.touch(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        await(() -> !texts(project).contains("Feed the hens"));
    }

    /**
     * The status filter keeps its OK in reach below all the statuses: a status picked there leaves
     * the board without the tasks of the others.
     */
    @Test
    public void theBoardFilteredByAStatusHidesTheTasksOfOtherStatuses() throws Exception {
        Activity project = openProject("rana", "Shed");
        addList(project, "Jobs");
        addTask(project, "Fix the door", null);

        // The task was added without a status, so filtering by Doing should hide it.
        shadowOf(project).clickMenuItem(R.id.project_filter_status);
        await(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().findViewById(R.id.filterStatusPickerRV), "Doing"));
        StartRunner.touch(row(ShadowDialog.getLatestDialog().findViewById(R.id.filterStatusPickerRV), "Doing"));
        StartRunner.touch(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        await(() -> !texts(project).contains("Fix the door"));
    }

    /**
     * Idling before lets the dialog show, and idling after lets the positive button's action run
     * before the test goes on.
     */
    private static void confirm() throws Exception {
        StartRunner.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.idle();
    }

    /**
     * A task's card opens the task, which is duplicated there and deleted; the administration
     * screen exports the board to an Excel file with a row for the task.
     */
    @Test
    public void aTaskOpensFromItsCardIsDuplicatedAndDeletedAndTheProjectExportsToExcel() throws Exception {
        Activity project = openProject("nina", "Bakery");
        addList(project, "Orders");
        addTask(project, "Bake the bread", null);

        BoardView board = project.findViewById(R.id.boardView);
        // The card's item_layout is clicked rather than the row itself, and that opens the task's
        // screen.
        row(board.getRecyclerView(0), "Bake the bread").findViewById(R.id.item_layout).performClick();
        Activity task = next(project);
        await(() -> texts(task).contains("Bake the bread"));
        // Duplicating needs a confirmation. After it, the board shows the title twice, counted
        // with Collections.frequency.
        shadowOf(task).clickMenuItem(R.id.duplicate);
        confirm();
        await(() -> Collections.frequency(texts(project), "Bake the bread") == 2);
        // Deleting from the same screen finishes it and leaves one card with the title.
        shadowOf(task).clickMenuItem(R.id.delete);
        confirm();
        await(() -> task.isFinishing() && Collections.frequency(texts(project), "Bake the bread") == 1);

        project.startActivity(ProjectIntents.Companion.openAdministrative(project));
        FragmentActivity admin = (FragmentActivity) next(project);
        admin.findViewById(R.id.projectAdministrationExportContainerLL).performClick();
        StartRunner.idle();
        // The export picker is a child fragment, found by tag inside the fragment in
        // content_frame.
        Fragment export = admin.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag("ProjectExportPickerFragment");
        scrollToAndTouch(export.requireView().findViewById(R.id.projectExportListFilterPlusIV));
        await(() -> export.getChildFragmentManager().findFragmentByTag("ListPicker") != null
                && export.getChildFragmentManager().findFragmentByTag("ListPicker").getView() != null);
        View lists = export.getChildFragmentManager().findFragmentByTag("ListPicker").requireView();
        await(() -> hasText(lists.findViewById(R.id.projectListRV), "Orders"));
        // Only the Orders list is chosen for the export, and the code waits until the filter shows
        // it.
        scrollToAndTouch(row(lists.findViewById(R.id.projectListRV), "Orders"));
        scrollToAndTouch(lists.findViewById(R.id.projectListDoneBT));
        await(() -> hasText(export.requireView().findViewById(R.id.projectExportListFilterFL), "Orders"));
        // The target path is read from the screen before saving, since the saved file is opened
        // from that path afterwards.
        File file = new File(((TextView) export.requireView().findViewById(R.id.projectExportPickerPathExcelTV)).getText().toString());
        export.requireView().findViewById(R.id.projectExportPickerExcelSaveBT).performClick();
        // The path container being shown is taken to mean the file was written. Its first sheet
        // must hold a cell with the task's title.
        await(() -> export.requireView().findViewById(R.id.projectExportPickerPathExcelContainerLL).isShown());
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals("Bake the bread", sheet.findCell("Bake the bread").getContents());
    }

    /**
     * A task's screen shows its status and tags; the status picked there is kept for the task, and
     * the admin accepts the done task in the status picker.
     */
    @Test
    public void aTaskShowsItsStatusAndTagsAndTheStatusPickedThereIsKept() throws Exception {
        Activity project = openProject("tina", "Garage");
        addList(project, "Repairs");
        // The task carries the tag Car, so its screen should list the tag beside the default
        // status "Not started".
        addTask(project, "Change the oil", "Car");
        BoardView board = project.findViewById(R.id.boardView);
        StartRunner.touch(row(board.getRecyclerView(0), "Change the oil").findViewById(R.id.item_layout));
        FragmentActivity task = (FragmentActivity) next(project);
        await(() -> texts(task).containsAll(List.of("Change the oil", "Car", "Not started")));
        // The task has no checklist, and its progress view stays hidden.
        assertEquals(false, task.findViewById(R.id.progress).isShown());

        StartRunner.touch(task.findViewById(R.id.projectStatusBT));
        Fragment screen = task.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> screen.getChildFragmentManager().findFragmentByTag("StatusPicker") != null);
        View statuses = screen.getChildFragmentManager().findFragmentByTag("StatusPicker").requireView().findViewById(R.id.projectTaskStatusRV);
        await(() -> hasText(statuses, "Done"));
        // Picking Done closes the picker and shows the status on the task's screen.
        StartRunner.touch(row(statuses, "Done"));
        await(() -> texts(task).contains("Done") && screen.getChildFragmentManager().findFragmentByTag("StatusPicker") == null);
        StartRunner.touch(task.findViewById(R.id.projectStatusBT));
        await(() -> screen.getChildFragmentManager().findFragmentByTag("StatusPicker") != null
                && screen.getChildFragmentManager().findFragmentByTag("StatusPicker").getView() != null);
        // The picker is opened again to press its accept container, which the code waits to see
        // close the picker.
        StartRunner.touch(screen.getChildFragmentManager().findFragmentByTag("StatusPicker").requireView().findViewById(R.id.projectTaskStatusAcceptContainerCL));
        await(() -> screen.getChildFragmentManager().findFragmentByTag("StatusPicker") == null);
        // The task's screen is finished so that the card can be opened again. The status shown on
        // the new screen then proves the status was kept.
        task.finish();
        StartRunner.touch(row(board.getRecyclerView(0), "Change the oil").findViewById(R.id.item_layout));
        Activity again = next(project);
        // The status button's end drawable, compound index 2, must come from ic_check_circle after
        // the accept.
        await(() -> texts(again).containsAll(List.of("Change the oil", "Done")) && shadowOf(((TextView) again.findViewById(R.id.projectStatusBT))
                .getCompoundDrawables()[2]).getCreatedFromResId() == R.drawable.ic_check_circle);
    }

    /**
     * The budget switched on in the project's features and typed in a new task's editor, where it
     * shows as "250,000", reaches the other member with the task; a new task has no attachments.
     */
    @Test
    public void aBudgetTypedInTheTaskEditorReachesTheMemberWithTheTask() throws Exception {
        OtherUser bob = new OtherUser(start.server, "bob");
        Activity project = openProject("gita", "Shop", bob.uid);
        // The features screen is started from the project's intent. There budget is switched on
        // and saved with next.
        project.startActivity(ProjectIntents.Companion.openSettingsAdvancedFeatures(project));
        Activity features = next(project);
        scrollToAndTouch(features.findViewById(R.id.budget));
        shadowOf(features).clickMenuItem(R.id.next);
        Peer peer = Peer.fromUniqueId(project.getIntent().getLongExtra("chat_peer", 0));
        // The wait ends once the project module reports budget among the special fields.
        // StartRunner.resume then brings the board back before it is used again.
        await(() -> ActorSDKMessenger.messenger().getProjectModule().getSpecialFields(peer).contains("budget"));
        StartRunner.resume(project);
        addList(project, "Orders");
        StartRunner.touch(project.findViewById(R.id.projectAddItemFAB));
        Activity edit = next(project);
        // A new task's editor has no attachment container shown.
        await(() -> !edit.findViewById(R.id.attachmentContainer).isShown());
        ((EditText) edit.findViewById(R.id.titleET)).setText("Buy shelves");
        EditText budget = edit.findViewById(R.id.budget);
        // The field reformats what is typed with grouping separators, so 250000 reads "250,000",
        // while the JSON sent to bob carries the plain number 250000.
        budget.setText("250000");
        assertEquals("250,000", budget.getText().toString());
        shadowOf(edit).clickMenuItem(R.id.next);
        // bob.update returns the first new message that is JSON and holds the task's title.
        String task = Zip.getRawJson((ApiJsonMessage) bob.update(UpdateMessage.class, u -> u.getMessage() instanceof ApiJsonMessage
                && Zip.getRawJson((ApiJsonMessage) u.getMessage()).contains("Buy shelves")).getMessage());
        assertEquals(true, task.contains("\"_budget\":250000"));
    }

    /**
     * Opens the first list's task from its card, once the task's screen shows it.
     */
    private static Activity openTask(Activity project, String title) throws Exception {
        // The card is looked for in column 0 only, so the task must be in the first list.
        StartRunner.touch(row(((BoardView) project.findViewById(R.id.boardView)).getRecyclerView(0), title).findViewById(R.id.item_layout));
        Activity task = next(project);
        await(() -> texts(task).contains(title));
        return task;
    }

    /**
     * A task forwarded from its screen into another chat, a group or the private chat with the
     * other member, shows there; a touch on its message opens the task that the message carries.
     */
    @Test
    public void aTaskForwardedIntoAnotherChatOpensFromItsMessage() throws Exception {
        OtherUser bob = new OtherUser(start.server, "bob");
        Activity project = openProject("hedi", "Farm", bob.uid);
        // Friends is a plain GROUP, and the private chat with bob gets a message, so both chats
        // can be offered as forward targets.
        int friends = Awaits.await(ActorSDKMessenger.messenger().createGroup("Friends", null, new int[0], ApiGroupType.GROUP, null, null, null));
        ActorSDKMessenger.messenger().sendMessage(Peer.group(friends), "hello");
        ActorSDKMessenger.messenger().sendMessage(Peer.user(bob.uid), "hi");
        addList(project, "Jobs");
        addTask(project, "Mend the fence", null);
        // Each pass reopens the task from its card, because the forwarded message opens more
        // screens on top.
        for (String chatTitle : new String[]{"Friends", "bob"}) {
            Activity task = openTask(project, "Mend the fence");
            shadowOf(task).clickMenuItem(R.id.forward);
            // A one-element array carries the view found inside the lambda out to the code that
            // touches it, because a lambda can only capture effectively final locals.
            View[] shown = new View[1];
            // The forward dialog's row is found by a TextView whose text equals the chat's title
            // exactly.
            await(() -> ShadowDialog.getLatestDialog() != null && (shown[0] = StartRunner.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    v -> v instanceof TextView && ((TextView) v).getText().toString().equals(chatTitle))) != null);
            StartRunner.touch(shown[0]);
            Activity chat = next(task);
            // The forwarded message is the fl_bubble view whose subtree shows the task's title,
            // and touching it opens the task it carries.
            await(() -> (shown[0] = StartRunner.find(chat.getWindow().getDecorView(), v -> v.getId() == R.id.fl_bubble && hasText(v, "Mend the fence"))) != null);
            StartRunner.touch(shown[0]);
            Activity forwarded = next(chat);
            await(() -> texts(forwarded).contains("Mend the fence"));
        }
    }

    /**
     * A task's editor lists the files of the task's chat with their count; its empty text opens
     * the attach sheet, whose file reaches the other member in the task's chat.
     */
    @Test
    public void aFileAddedInTheTaskEditorReachesTheMemberInTheTasksChatAndIsListed() throws Exception {
        OtherUser bob = new OtherUser(start.server, "bob");
        Activity project = openProject("ines", "Yard", bob.uid);
        addList(project, "Jobs");
        addTask(project, "Mend the fence", null);
        Activity task = openTask(project, "Mend the fence");
        // The task's screen carries the task id in the PARAM_2 extra, and messages in the task's
        // chat name it as their parent id.
        long taskId = task.getIntent().getLongExtra("PARAM_2", 0);
        shadowOf(task).clickMenuItem(R.id.edit);
        Activity edit = next(task);
        // The editor of a task with no files shows the empty attach view, and that view is what
        // sendFile uses.
        await(() -> edit.findViewById(R.id.emptyAttach).isShown());
        MeetingTest.sendFile(edit, R.id.emptyAttach, "notes.txt");
        // The document bob receives must have the task's id as its parent id.
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getMessage() instanceof ApiDocumentMessage);
        assertEquals(taskId, (long) sent.getParentId());
        // The editor counts the file as "1 " plus the files string, and its attachment list has
        // exactly one item.
        await(() -> texts(edit).contains("1 " + edit.getString(R.string.project_files))
                && ((RecyclerView) edit.findViewById(R.id.attachment)).getAdapter().getItemCount() == 1);
    }

    /**
     * The custom fields' new row opens the field editor; the field made there is saved in the
     * project's schema, the task editor fills it, and the task's screen lists it with its value.
     */
    @Test
    public void aCustomFieldMadeFromTheNewRowIsSavedForTheProjectAndListedOnItsTasks() throws Exception {
        Activity project = openProject("ursula", "Tailor");
        project.startActivity(ProjectIntents.Companion.openSettingsAdvancedFeaturesCustomFields(project));
        Activity fields = next(project);
        await(() -> fields.findViewById(R.id.formAddNewRowIB) != null);
        StartRunner.touch(fields.findViewById(R.id.formAddNewRowIB));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, BaseFormElement.TYPE_EDITTEXT_TEXT_SINGLELINE, 0);
        Activity field = next(fields);
        ((EditText) field.findViewById(R.id.formBuilderTitleET)).setText("Fabric");
        shadowOf(field).clickMenuItem(R.id.next);
        await(field::isFinishing);
        // The fields screen is resumed after the field editor finishes, so it lists "Fabric"
        // before next saves the schema.
        StartRunner.resume(fields);
        await(() -> texts(fields).contains("Fabric"));
        shadowOf(fields).clickMenuItem(R.id.next);
        Peer peer = Peer.fromUniqueId(project.getIntent().getLongExtra("chat_peer", 0));
        // The project module's custom fields are turned into a string and searched for the field's
        // title.
        await(() -> String.valueOf(ActorSDKMessenger.messenger().getProjectModule().getCustomFields(peer)).contains("Fabric"));

        // a task's screen lists the field
        StartRunner.resume(project);
        addList(project, "Orders");
        project.findViewById(R.id.projectAddItemFAB).performClick();
        Activity edit = next(project);
        ((EditText) edit.findViewById(R.id.titleET)).setText("Hem the dress");
        // The new task's editor shows the custom field. The value typed into it shows on the
        // task's screen next to the field's title.
        await(() -> texts(edit).contains("Fabric"));
        ((EditText) edit.findViewById(R.id.formElementValue)).setText("Silk");
        shadowOf(edit).clickMenuItem(R.id.next);
        await(() -> texts(project).contains("Hem the dress"));
        StartRunner.touch(row(((BoardView) project.findViewById(R.id.boardView)).getRecyclerView(0), "Hem the dress")
                .findViewById(R.id.item_layout));
        Activity task = next(project);
        await(() -> texts(task).containsAll(List.of("Hem the dress", "Fabric", "Silk")));
    }

    /**
     * The administration screen clones the project with its tasks: the clone opens with the list
     * and the task.
     */
    @Test
    public void aProjectClonedWithItsTasksOpensWithTheListAndTheTask() throws Exception {
        // vera is made a brand admin before she signs in.
        start.server.addBrandAdmin("vera");
        Activity project = openProject("vera", "Bakery");
        addList(project, "Orders");
        addTask(project, "Bake the bread", null);

        project.startActivity(ProjectIntents.Companion.openAdministrative(project));
        FragmentActivity admin = (FragmentActivity) next(project);
        admin.findViewById(R.id.projectAdministrationCloneContainerLL).performClick();
        StartRunner.idle();
        View picker = admin.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .findFragmentByTag("ProjectClonePickerFragment").requireView();
        ((CompoundButton) picker.findViewById(R.id.projectClonePickerTaskSW)).setChecked(true);
        picker.findViewById(R.id.projectClonePickerNextBtnIV).performClick();
        Activity create = next(admin);
        ((EditText) create.findViewById(R.id.createGroupTitleTIET)).setText("Bakery two");
        // The create flow takes three next presses: the privateSelector appears after the first
        // and is gone after the second, and the third finishes the screen and opens the clone.
        shadowOf(create).clickMenuItem(R.id.next);
        await(() -> create.findViewById(R.id.privateSelector) != null);
        shadowOf(create).clickMenuItem(R.id.next);
        await(() -> create.findViewById(R.id.privateSelector) == null);
        shadowOf(create).clickMenuItem(R.id.next);
        await(create::isFinishing);
        Activity clone = next(create);
        await(() -> texts(clone).containsAll(List.of("Orders", "Bake the bread")));
    }

    /**
     * A member who is no admin gets the board without the add-list field, and the add-task button
     * goes as soon as the admin stops members creating tasks.
     */
    @Test
    public void aMemberAddsNoListAndNoTaskOnceTheAdminTurnsMemberTasksOff() throws Exception {
        OtherUser bob = new OtherUser(start.server, "bob");
        Activity root = start.reachTheChatList("olga");
        // bob creates the group through the raw API with olga as its only other member, so bob is
        // the admin and olga only a member. The numbers 1 and 2 are the two requests' own ids.
        ApiGroup farm = Awaits.await(bob.api.request(new RequestCreateGroup(1, "Farm",
                Collections.singletonList(new ApiUserOutPeer(ActorSDKMessenger.messenger().myUid(), 0)),
                ApiGroupType.PROJECT, null, null, null))).getGroup();
        ApiOutPeer peer = new ApiOutPeer(ApiPeerType.GROUP, farm.getId(), farm.getAccessHash());
        // The list reaches the group as a JSON message of a serialized TaskList, sent by bob.
        Awaits.await(bob.api.request(new RequestSendMessage(peer, 2,
                Zip.createApiJsonMessage(JsonProcessor.INSTANCE.toJson(new TaskList("Fields", 1))), null, null)));
        await(() -> texts(root).contains("Farm"));
        row(root.findViewById(R.id.collection), "Farm").performClick();
        Activity project = next(root);
        await(() -> texts(project).contains("Fields"));
        // The add-list field is hidden for a member who is not an admin, while the add-task button
        // still shows.
        assertEquals(false, project.findViewById(R.id.projectAddListTV).isShown());
        View fab = project.findViewById(R.id.projectAddItemFAB);
        await(fab::isShown);

        // bob changes the group setting that lets members create tasks. The same fab view is then
        // expected to hide without olga leaving the board.
        Awaits.await(bob.api.request(new RequestEditGroupExt(new ApiGroupOutPeer(farm.getId(), farm.getAccessHash()), "meta-project-member-can-create-task", new ApiBoolValue(false))));
        await(() -> !fab.isShown());
    }

    /**
     * A task's own chat, opened from the task, carries a message to the other member under the
     * task.
     */
    @Test
    public void aMessageInATasksChatReachesTheOtherMemberUnderTheTask() throws Exception {
        OtherUser bob = new OtherUser(start.server, "bob");
        Activity project = openProject("pia", "Studio", bob.uid);
        addList(project, "Songs");
        addTask(project, "Record the demo", null);
        BoardView board = project.findViewById(R.id.boardView);
        row(board.getRecyclerView(0), "Record the demo").findViewById(R.id.item_layout).performClick();
        Activity task = next(project);
        await(() -> texts(task).contains("Record the demo"));
        // The task id is read from the PARAM_2 extra, to be matched against the parent id of bob's
        // message.
        long taskId = task.getIntent().getLongExtra("PARAM_2", 0);

        // The task's chat is opened from the task's screen.
        scrollToAndTouch(task.findViewById(R.id.showChatBg));
        Activity chat = next(task);
        await(() -> chat.findViewById(R.id.send) != null);
        // The message field is the first EditText found under the send button's root view.
        find(chat.findViewById(R.id.send).getRootView(), EditText.class).setText("Mic is ready");
        chat.findViewById(R.id.send).performClick();
        // bob.update returns only the message whose parent is the task and whose text is exactly
        // "Mic is ready", so the test does not end until that message reaches him.
        bob.update(UpdateMessage.class, u -> Long.valueOf(taskId).equals(u.getParentId())
                && u.getMessage() instanceof ApiTextMessage && ((ApiTextMessage) u.getMessage()).getText().equals("Mic is ready"));
    }

    /**
     * The tag picker's settings add a tag and rename it; the picker offers it under its new name.
     */
    @Test
    public void aTagAddedAndRenamedInTheTagSettingsIsOfferedInThePicker() throws Exception {
        Activity project = openProject("rita", "Atelier");
        addList(project, "Orders");
        project.findViewById(R.id.projectAddItemFAB).performClick();
        Activity edit = next(project);
        // Here emptyTag gets a plain performClick rather than scrollToAndTouch.
        edit.findViewById(R.id.emptyTag).performClick();
        Fragment form = ((FragmentActivity) edit).getSupportFragmentManager().findFragmentById(R.id.content);
        await(() -> form.getChildFragmentManager().findFragmentByTag("TagPicker") != null);
        View picker = form.getChildFragmentManager().findFragmentByTag("TagPicker").requireView();
        // The picker's edit button opens the tag settings, while the editor stays below it.
        picker.findViewById(R.id.tagEditBT).performClick();
        Activity tags = next(edit);

        // The first pass adds Rush through the add menu, and the second opens Rush's row and
        // renames it to "Rush order".
        for (String title : new String[]{"Rush", "Rush order"}) {
            if (title.equals("Rush")) {
                shadowOf(tags).clickMenuItem(R.id.add);
            } else {
                row(tags.findViewById(R.id.tagItems), "Rush").performClick();
            }
            Activity tag = next(tags);
            ((EditText) tag.findViewById(R.id.title)).setText(title);
            shadowOf(tag).clickMenuItem(R.id.next);
            await(() -> hasText(tags.findViewById(R.id.tagItems), title));
        }
        // After the rename no row shows exactly "Rush". Matching is by whole strings, so "Rush
        // order" does not count.
        assertEquals(false, hasText(tags.findViewById(R.id.tagItems), "Rush"));
        // The picker in the still-open editor shows the tag under its new name.
        await(() -> hasText(picker.findViewById(R.id.tagRV), "Rush order"));
    }
}
