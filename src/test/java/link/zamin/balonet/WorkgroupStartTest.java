/*
 * Drives a workgroup's screens through Robolectric against a server that StartTest starts before
 * each test and stops after it. openWorkgroup signs in, creates a workgroup with one message and
 * opens it from the chat list. extra opens the chat's extra menu and picks an entry by its
 * position. logTime builds on extra and pickTime to file a time record with whole-hour entrance
 * and exit times. timeTracks reads the stored records back, so a test can wait until they are
 * saved before checking the report, the record's message, the task list or the stream.
 */
package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.collect;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.timepicker.MaterialTimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import im.actor.core.Awaits;
import im.actor.core.api.ApiGroupType;
import im.actor.core.entity.Peer;
import im.actor.core.modules.chats.controller.BaseChatFragment;
import im.actor.core.modules.workgroup.storage.WorkgroupStorage;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * A workgroup as its member reaches it from the chat list: its team chat, the records sent from
 * the chat's extra menu, the lists and the time report of its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WorkgroupStartTest {

    /**
     * Each test instance has its own StartTest, which gives the server and the sign-in up to the
     * chat list.
     */
    private final StartTest start = new StartTest();

    @Before
    public void startServer() throws Exception {
        start.startServer();
    }

    @After
    public void stopServer() throws Exception {
        start.stopServer();
    }

    /**
     * Signs in, makes a workgroup with a first message and opens it from the chat list.
     */
    private Activity openWorkgroup(String name) throws Exception {
        Activity root = start.reachTheChatList(name);
        // Awaits.await blocks until the server returns the new group's id.
        int gid = Awaits.await(ActorSDKMessenger.messenger().createGroup("Crew", null, new int[0], ApiGroupType.WORKGROUP, null, null, null));
        // The test later waits for this message to show inside the opened chat.
        ActorSDKMessenger.messenger().sendMessage(Peer.group(gid), "welcome");
        await(() -> texts(root).contains("Crew"));
        row((RecyclerView) root.findViewById(R.id.collection), "Crew").performClick();
        Activity workgroup = next(root);
        // Checks by class name that the row opened the workgroup screen and not some other chat
        // screen.
        assertEquals("im.actor.core.modules.workgroup.controller.WorkgroupActivity", workgroup.getClass().getName());
        await(() -> texts(workgroup).contains("welcome"));
        return workgroup;
    }

    /**
     * Collects the texts of each child the list has laid out and returns the first child showing
     * the text exactly. A row that is not laid out is never found, and the method throws
     * AssertionError in that case.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            collect(list.getChildAt(i), shown);
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /**
     * Picks the item of the chat's extra menu (the plus of the input bar) and returns the screen
     * that it opens.
     */
    private static Activity extra(Activity workgroup, int position) throws Exception {
        // The chat is the fragment in content_frame. onExtraMessagePressed is called on it
        // directly, which does the same as tapping the plus of the input bar.
        Fragment chat = ((FragmentActivity) workgroup).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((BaseChatFragment<?, ?>) chat).onExtraMessagePressed();
        // The menu dialog can appear after the call returns, so the test waits until the latest
        // dialog exists and is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        // The adapter builds the item's view for performItemClick, and the position doubles as the
        // id. In these tests, 2 opens a task, 3 a transaction and 4 a time record.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        return next(workgroup);
    }

    /**
     * Depth-first search that checks the view itself before its children. It returns the first
     * view of the type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pickTime(Activity screen, int container, int hour, int minute) throws Exception {
        screen.findViewById(container).performClick();
        // The time picker is a child of the form fragment in content_frame, so it is looked up by
        // tag there.
        Fragment form = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> form.getChildFragmentManager().findFragmentByTag("wgTimeTrackFragTimePicker") != null);
        MaterialTimePicker picker = (MaterialTimePicker) form.getChildFragmentManager().findFragmentByTag("wgTimeTrackFragTimePicker");
        picker.setHour(hour);
        picker.setMinute(minute);
        picker.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        // Idling lets the form take in the picked time before the next step.
        StartRunner.idle();
    }

    /**
     * Minutes are always 0, so 9 and 12 give 09:00 to 12:00. The record is submitted with the next
     * menu item, and the method returns only once the form is finishing.
     */
    private Activity logTime(Activity workgroup, int from, int to) throws Exception {
        Activity track = extra(workgroup, 4);
        pickTime(track, R.id.entranceTimeContainer, from, 0);
        pickTime(track, R.id.exitTimeContainer, to, 0);
        shadowOf(track).clickMenuItem(R.id.next);
        await(track::isFinishing);
        return track;
    }

    private static int timeTracks(int group) {
        try {
            // The DAO call suspends, so runBlocking runs it inside Awaits.off. Any exception is
            // rethrown unchecked so the method can be used inside await's lambda.
            List<?> tracks = Awaits.off(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) ->
                    WorkgroupStorage.Companion.getDatabase().workgroupDao().getTimeTracks(group, c)));
            return tracks.size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void workingTimeLoggedInTheChatAddsUpInTheReport() throws Exception {
        Activity workgroup = openWorkgroup("frank");
        Activity track = extra(workgroup, 4);
        // Submitting with no times picked shows the times error toast and leaves the form open.
        shadowOf(track).clickMenuItem(R.id.next);
        assertEquals(track.getString(R.string.wg_time_track_error_times), ShadowToast.getTextOfLatestToast());
        assertTrue(!track.isFinishing());

        logTime(workgroup, 9, 12);
        logTime(workgroup, 13, 14);
        // chat_peer holds the peer as a unique id, and Peer.fromUniqueId turns it back into the
        // group id.
        int group = Peer.fromUniqueId(workgroup.getIntent().getLongExtra("chat_peer", 0)).getPeerId();
        // Waiting for both stored records keeps the report from opening before they are saved.
        await(() -> timeTracks(group) == 2);

        shadowOf(workgroup).clickMenuItem(R.id.wg_report_time_track);
        Activity report = next(workgroup);
        // 9 to 12 is three hours and 13 to 14 is one hour, so the report must show 4:00 as the
        // formatter writes it.
        String total = ActorSDKMessenger.messenger().getFormatter().formatTime(4, 0);
        await(() -> total.equals(((TextView) report.findViewById(R.id.totalHourTimeTrackText)).getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTimeRecordOpensFromItsMessageAndIsEditedThere() throws Exception {
        Activity workgroup = openWorkgroup("henry");
        logTime(workgroup, 9, 12);
        await(() -> netTime(workgroup) != null && netTime(workgroup).isShown());
        // The record message's date has to fit on a single line.
        assertEquals(1, ((TextView) ((View) netTime(workgroup).getParent()).findViewById(R.id.dateTextView)).getLineCount());
        // Touching the message bubble opens its time record for editing.
        StartRunner.scrollToAndTouch(((View) netTime(workgroup).getParent()).findViewById(R.id.fl_bubble));
        Activity track = next(workgroup);
        // Moving the exit to 10:00 leaves 9:00 to 10:00, which is 3600 seconds, so the message
        // must show that duration.
        pickTime(track, R.id.exitTimeContainer, 10, 0);
        shadowOf(track).clickMenuItem(R.id.next);
        await(track::isFinishing);
        String net = ActorSDKMessenger.messenger().getFormatter().formatDuration(3600);
        await(() -> net.equals(netTime(workgroup).getText().toString()));
    }

    /**
     * The net time that the time record's message in the chat shows.
     */
    private static TextView netTime(Activity workgroup) {
        // Searches the whole window for the first view with this id, and returns null while none
        // is shown.
        return (TextView) StartRunner.find(workgroup.getWindow().getDecorView(), v -> v.getId() == R.id.net_time_track_text);
    }

    @Test
    public void tasksAndTransactionsSentFromTheChatAreListedAndStreamed() throws Exception {
        Activity workgroup = openWorkgroup("grace");
        // A task needs only its title to be accepted.
        Activity task = extra(workgroup, 2);
        ((EditText) task.findViewById(R.id.recordTitleET)).setText("Paint the door");
        shadowOf(task).clickMenuItem(R.id.next);
        await(task::isFinishing);

        Activity trans = extra(workgroup, 3);
        ((EditText) trans.findViewById(R.id.recordTitleET)).setText("Paint");
        shadowOf(trans).clickMenuItem(R.id.next);
        // A transaction without an amount shows this toast and stays open. With an amount of 120
        // it is accepted.
        assertEquals(trans.getString(R.string.wg_trans_req_amount), ShadowToast.getTextOfLatestToast());
        ((EditText) trans.findViewById(R.id.recordAmountET)).setText("120");
        shadowOf(trans).clickMenuItem(R.id.next);
        await(trans::isFinishing);

        shadowOf(workgroup).clickMenuItem(R.id.wg_filter_task);
        Activity tasks = next(workgroup);
        await(() -> texts(tasks).contains("Paint the door"));

        shadowOf(workgroup).clickMenuItem(R.id.wg_stream);
        Activity stream = next(workgroup);
        // The stream names the created transaction by its title, using the same format string the
        // app uses.
        String created = stream.getString(R.string.wg_act_create_trans, "Paint");
        await(() -> texts(stream).contains(created));
    }
}
