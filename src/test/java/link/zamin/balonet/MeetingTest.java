/*
 * Drives the meeting screens end to end with JUnit 4 under Robolectric. Before each test,
 * StartTest starts a server and signs a user in to the chat list. The create screen's three steps
 * then make a meeting group, a second client is invited, and the test waits for the meetings
 * screen. Each test acts through touches, menu items and sheets, then checks what the screens show
 * and which JSON records reach the second client, parsed back by record. Records the second client
 * sends itself go through bobSays with fixed rids, so agendas, decisions, tags and guests can
 * refer to one another by those rids.
 */
package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.collect;
import static link.zamin.balonet.StartRunner.idle;
import static link.zamin.balonet.StartRunner.next;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import im.actor.core.Awaits;
import im.actor.core.OtherUser;
import im.actor.core.ShadowPdfDocument;
import im.actor.core.api.ApiJsonMessage;
import im.actor.core.api.ApiOutPeer;
import im.actor.core.api.ApiDocumentExPhoto;
import im.actor.core.api.ApiDocumentMessage;
import im.actor.core.api.ApiFileLocation;
import im.actor.core.api.ApiPeerType;
import im.actor.core.api.ApiTextMessage;
import im.actor.core.api.rpc.RequestSendMessage;
import im.actor.core.api.updates.UpdateMessage;
import im.actor.core.api.updates.UpdateMessageContentChanged;
import im.actor.core.api.updates.UpdateMessageDelete;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Peer;
import im.actor.core.modules.meeting.entity.Agenda;
import im.actor.core.modules.meeting.entity.Decision;
import im.actor.core.modules.meeting.entity.GuestUser;
import im.actor.core.modules.meeting.entity.Location;
import im.actor.core.modules.meeting.entity.Meeting;
import im.actor.core.modules.meeting.entity.Tag;
import im.actor.core.modules.meeting.util.JsonProcessor;
import im.actor.runtime.Zip;
import im.actor.sdk.R;
import im.actor.sdk.controllers.compose.CreateGroupActivity;
import im.actor.sdk.controllers.compose.GroupUsersFragment;
import im.actor.sdk.controllers.conversation.inputbar.InputBarFragment;
import im.actor.sdk.controllers.group.GroupTypeFragment;
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.FileUtil;

/**
 * A meeting group as its admin drives it from the program's start: alice makes the group from the
 * chat list and schedules, records and exports its meetings; bob, a member on a second client of
 * the stand-in server, gets each record, and what he records shows to alice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MeetingTest {

    /**
     * Owns the server and the signed-in client; the setup and teardown methods start and stop it
     * around each test.
     */
    private final StartTest start = new StartTest();
    /**
     * The second client, a group member whose received updates are the evidence that a record was
     * sent.
     */
    private OtherUser bob;
    /**
     * The meeting group, read back from the intent that opened the meetings screen.
     */
    private Peer group;
    /**
     * The meetings screen that the group's creation opens; most tests start from its list or its
     * add button.
     */
    private Activity home;

    @Before
    public void makeAMeetingGroupFromTheChatList() throws Exception {
        // Runner state from an earlier test is dropped before a new server starts.
        StartRunner.forgetAll();
        start.startServer();
        bob = new OtherUser(start.server, "bob");
        // The second client exists on the server before the group is made, so it can be invited
        // right after.
        Activity root = start.reachTheChatList("alice");
        // what the chat list's compose button starts for a meeting box
        root.startActivity(new Intent(root, CreateGroupActivity.class).putExtra("type", GroupType.MEETING.getValue()));
        // next returns the activity that the given one started, here the group creation screen.
        Activity create = next(root);
        ((EditText) create.findViewById(R.id.createGroupTitleTIET)).setText("Board");
        // Three presses of next walk the title, type and members steps; each wait below makes sure
        // the step's fragment is in place before the next press, since a press on the wrong step
        // would act on the wrong page.
        shadowOf(create).clickMenuItem(R.id.next);
        await(() -> content(create) instanceof GroupTypeFragment);
        shadowOf(create).clickMenuItem(R.id.next);
        await(() -> content(create) instanceof GroupUsersFragment);
        shadowOf(create).clickMenuItem(R.id.next);
        // The creation screen finishes only after the group exists, and only then is the screen it
        // opened looked up.
        await(create::isFinishing);
        home = next(create);
        assertEquals("im.actor.core.modules.meeting.controller.MeetingActivity", home.getClass().getName());
        // The group travels as a unique id in the chat_peer extra; 0 is read if the extra is
        // missing.
        group = Peer.fromUniqueId(home.getIntent().getLongExtra("chat_peer", 0));
        // Awaits.await blocks until the invite completes, so the second client is a member before
        // any record is sent.
        Awaits.await(ActorSDKMessenger.messenger().inviteMember(group.getPeerId(), bob.uid));
        // The add button shows only once the meetings list is ready, and every test either presses
        // it or reads the list.
        await(() -> home.findViewById(R.id.meetingAdd) != null && home.findViewById(R.id.meetingAdd).isShown());
    }

    @After
    public void stopServer() throws Exception {
        StartRunner.closeAll();
        start.stopServer();
        StartRunner.forgetFileProviderFolders();
    }

    @Test
    public void aMeetingIsScheduledWithItsPlaceAttendeesAndTagsOnceItHasATitle() throws Exception {
        // A third member joins the group but is never picked, so the single member id asserted
        // below shows that only picked members go into the meeting.
        Awaits.await(ActorSDKMessenger.messenger().inviteMember(group.getPeerId(), new OtherUser(start.server, "carol").uid));
        home.findViewById(R.id.meetingAdd).performClick();
        Activity edit = next(home);
        Fragment editor = content(edit);
        // With no title yet, next must show the required-title toast and leave the editor open.
        shadowOf(edit).clickMenuItem(R.id.next);
        assertEquals(edit.getString(R.string.meeting_title_required), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) view(editor, R.id.meetingEditTitleET)).setText("Budget review");
        click(editor, R.id.meetingEditEmptyLocationTV);
        Fragment place = sheet(editor, "MeetingEditLocationFragment");
        ((EditText) view(place, R.id.editLocationAddressET)).setText("Hall 2");
        ((EditText) view(place, R.id.editLocationLinkET)).setText("https://meet.example/board");
        click(place, R.id.editLocationDoneIV);

        // The member picker is opened, cancelled and awaited until it leaves, then opened again,
        // so the second opening must work after a cancel.
        click(editor, R.id.meetingEditEmptyMembersTV);
        click(sheet(editor, "MeetingMemberPickerFragment"), R.id.cancelBtn);
        await(() -> editor.getChildFragmentManager().findFragmentByTag("MeetingMemberPickerFragment") == null);
        click(editor, R.id.meetingEditEmptyMembersTV);
        Fragment people = sheet(editor, "MeetingMemberPickerFragment");
        // Two guests are added by name, but only one is picked below, and the sent meeting must
        // hold exactly one guest id.
        for (String guest : new String[]{"Dr. Guest", "Ms. Visitor"}) {
            ((EditText) view(people, R.id.meetingPickMemberGuestUserNameET)).setText(guest);
            click(people, R.id.meetingPickMemberAddGuestUserIV);
        }
        pick(view(people, R.id.memberList), "Dr. Guest");
        pick(view(people, R.id.memberList), "bob");
        click(people, R.id.nextBtn);

        click(editor, R.id.meetingEditEmptyTagTV);
        Fragment tags = sheet(editor, "MeetingPickTagFragment");
        ((EditText) view(tags, R.id.tagNameET)).setText("Finance");
        click(tags, R.id.tagAddBT);
        pick(view(tags, R.id.tagRV), "Finance");
        click(tags, R.id.tagDoneBT);

        // With a title set, next finishes the editor at once and sends the meeting.
        shadowOf(edit).clickMenuItem(R.id.next);
        assertTrue(edit.isFinishing());
        // bobGets accepts any meeting here, since setup sends no meeting of its own.
        Meeting sent = bobGets(Meeting.class, m -> true);
        assertEquals("Budget review", sent.getTitle());
        assertEquals("Hall 2", sent.getLocation());
        assertEquals("https://meet.example/board", sent.getLink());
        assertEquals(Collections.singletonList(bob.uid), sent.getMember_user_ids());
        assertEquals(1, sent.getGuest_user_ids().size());
        assertEquals(1, sent.getTags().size());
        // The meetings list must show the new title too, not only the second client.
        await(() -> texts(home).contains("Budget review"));
    }

    @Test
    public void aMeetingsMapPointIsRemovedInItsLocationSheet() throws Exception {
        // the point's map image, as an earlier download kept it: the map service can't be had
        ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", new File(home.getCacheDir(), "357,514_map"));
        // The meeting has an address and map coordinates; the test checks that removing the map
        // point drops only the coordinates.
        ActorSDKMessenger.messenger().getMeetingModule().addMeeting(group, new Meeting("Site visit",
                System.currentTimeMillis(), null, null, "Hall 2", new Location(35.7, 51.4), null, null, 1L, null, null, null));
        Activity view = open("Site visit");
        shadowOf(view).clickMenuItem(R.id.edit);
        Activity edit = next(view);
        Fragment editor = content(edit);
        // The location mark shows only after the editor has loaded the meeting, so touching
        // earlier could miss it.
        await(() -> view(editor, R.id.meetingEditAddLocationIV).isShown());
        click(editor, R.id.meetingEditAddLocationIV);
        Fragment place = sheet(editor, "MeetingEditLocationFragment");
        click(place, R.id.editLocationRemoveIV);
        // After removal, neither the remove mark nor the map image may show.
        assertFalse(view(place, R.id.editLocationRemoveIV).isShown() || view(place, R.id.editLocationContainerSDV).isShown());
        click(place, R.id.editLocationDoneIV);
        shadowOf(edit).clickMenuItem(R.id.next);
        await(edit::isFinishing);
        // An edit of an existing meeting reaches members as a content change of its message, not
        // as a new message.
        Meeting changed = (Meeting) record(bob.update(UpdateMessageContentChanged.class,
                u -> u.getMessage() instanceof ApiJsonMessage && record(u.getMessage()) instanceof Meeting).getMessage());
        assertEquals("Hall 2", changed.getLocation());
        assertNull(changed.getLocation_coordinates());
    }

    @Test
    public void agendasAndDecisionsAreRecordedInTheEditedMeeting() throws Exception {
        ActorSDKMessenger.messenger().getMeetingModule().addMeeting(group,
                new Meeting("Budget review", System.currentTimeMillis(), null, 60, null, null, null, null, 1L, null, null, null));
        Activity view = open("Budget review");
        shadowOf(view).clickMenuItem(R.id.edit);
        Activity edit = next(view);
        Fragment editor = content(edit);
        // The agenda add mark showing means the editor has loaded the meeting it edits.
        await(() -> view(editor, R.id.meetingEditAddAgendaIV).isShown());

        agenda(editor, "Income");
        agenda(editor, "Costs");
        // Agenda positions count from 1: decision 1 goes to Income and decision 2 to Costs, the
        // second agenda added.
        decision(editor, "Raise fees", 1, Decision.Status.DONE);
        decision(editor, "Cut travel", 2, Decision.Status.CANCELED);
        // Decisions refer to agendas by the agenda message's rid, so the rid of the Costs record
        // is what the Cut travel decision must hold.
        long costs = bob.update(UpdateMessage.class, u -> record(u) instanceof Agenda && ((Agenda) record(u)).getTitle().equals("Costs")).getRid();
        Decision cut = bobGets(Decision.class, d -> d.getTitle().equals("Cut travel"));
        assertEquals(costs, cut.getAgenda_id());
        // Status travels as the enum's int value, so the boxed Integer is unboxed for comparison.
        assertEquals(Decision.Status.CANCELED.getValue(), (int) cut.getStatus());
        assertEquals(Collections.singletonList(bob.uid), cut.getMember_user_ids());

        ((EditText) view(editor, R.id.meetingEditTitleET)).setText("Budget review 2");
        shadowOf(edit).clickMenuItem(R.id.next);
        await(edit::isFinishing);
        Object changed = record(bob.update(UpdateMessageContentChanged.class,
                u -> u.getMessage() instanceof ApiJsonMessage && record(u.getMessage()) instanceof Meeting).getMessage());
        assertEquals("Budget review 2", ((Meeting) changed).getTitle());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMembersMeetingShowsWithItsDecisionsIsExportedAndDeleted() throws Exception {
        // The rids are fixed because records point to each other by them: tags 97 to 99, the
        // meeting 100 listing tags 99, 98 and 97 in that order, agenda 101 under meeting 100, and
        // decision 102 under agenda 101.
        bobSays(98, new Tag("Travel", "#ffffeb3b", 1L));
        bobSays(99, new Tag("Finance", "#ff2196f3", 1L));
        String volunteers = "Neighbourhood volunteers coordination and logistics";
        bobSays(97, new Tag(volunteers, "#ff4caf50", 1L));
        // 86,400,000 ms puts the meeting one day ahead.
        bobSays(100, new Meeting("Planning", System.currentTimeMillis() + 86_400_000L, null, null, null, null, null, null, 1L, List.of(99L, 98L, 97L), null, null));
        bobSays(101, new Agenda(100, "Roadmap", null, null, 1L, null, null));
        bobSays(102, new Decision(101, "Ship in May", null, Decision.Status.DONE.getValue(), null, null, null, 1L));
        // The status title is resolved through the screen's context, matching the text the screens
        // render.
        String done = Decision.Status.Companion.getTitle(home, Decision.Status.DONE);

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // The second tab lists decisions with their status; the test then goes back to the
        // meetings tab.
        tabs.getTabAt(1).select();
        await(() -> texts(home).contains("Ship in May") && texts(home).contains(done));
        tabs.getTabAt(0).select();
        RecyclerView filters = home.findViewById(R.id.meetingFiltersRV);
        // Under the held filter, the meeting a day ahead must vanish and the empty-list text show;
        // picking the all tag brings it back.
        pick(filters, Meeting.Status.Companion.getTitle(home, Meeting.Status.HELD));
        await(() -> texts(home).contains(home.getString(R.string.meeting_empty)) && !texts(home).contains("Planning"));
        pick(filters, home.getString(R.string.all_tag));

        // the row's two short tags stand side by side and the long one whole in the row, each title
        // on its tag's colour; a touch on them opens the meeting
        await(() -> texts(home).containsAll(List.of("Finance", "Travel", volunteers)));
        // The tags are listed as the meeting orders them, 99 then 98, so Finance must share
        // Travel's top edge and end at or before Travel's left edge.
        Rect finance = tagShown("Finance", 0xff2196f3), travel = tagShown("Travel", 0xffffeb3b);
        assertTrue(finance.top == travel.top && finance.right <= travel.left);
        tagShown(volunteers, 0xff4caf50);
        // Touching the tag strip, rather than the row's text, must still open the meeting.
        StartRunner.touch(row(home.findViewById(R.id.meetingItems), "Planning").findViewById(R.id.meetingItemTagContainer));
        Activity view = next(home);
        await(() -> texts(view).containsAll(List.of("Roadmap", "Ship in May")));
        shadowOf(view).clickMenuItem(R.id.exportPdf);
        Activity export = next(view);
        await(() -> texts(export).containsAll(List.of("Planning", "Roadmap", "Ship in May", done)));
        // as on a device, the public folders lie in external storage, the file provider's root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        StartRunner.forgetFileProviderFolders();
        export.findViewById(R.id.meetingExportPdfPrintBTN).performClick();
        // The exported file is read as text lines, and each title, agenda, decision and status is
        // expected as a line of its own; the first file ending in .pdf in the download folder is
        // taken.
        File[] pdfs = new File(FileUtil.getDownloadDirectory(export)).listFiles((folder, name) -> name.endsWith(".pdf"));
        List<String> minutes = java.nio.file.Files.readAllLines(pdfs[0].toPath());
        assertTrue(minutes.toString(), minutes.containsAll(List.of("Planning", "Roadmap", "Ship in May", done)));
        export.findViewById(R.id.meetingExportPdfCancelBTN).performClick();

        // Deleting asks for confirmation; only the positive button sends the delete.
        shadowOf(view).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(view::isFinishing);
        // The delete must name only the meeting's rid 100, not its agenda or decision.
        assertEquals(Collections.singletonList(100L), bob.update(UpdateMessageDelete.class, u -> true).getRids());
        await(() -> !texts(home).contains("Planning"));
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMeetingOfGuestsOnlyListsThemInItsExport() throws Exception {
        // Guest 110 is sent before the meeting that lists its id in the guest slot, so the export
        // can resolve the name.
        bobSays(110, new GuestUser("Dr. Guest", 1L));
        bobSays(111, new Meeting("Visit", System.currentTimeMillis() + 86_400_000L, null, null, null, null, null, null, 1L, null, null, List.of(110L)));
        Activity view = open("Visit");
        shadowOf(view).clickMenuItem(R.id.exportPdf);
        Activity export = next(view);
        await(() -> texts(export).containsAll(List.of("Visit", "Dr. Guest")));
    }

    @Test
    public void aMessageInTheMeetingsThreadReachesTheMember() throws Exception {
        ActorSDKMessenger.messenger().getMeetingModule().addMeeting(group,
                new Meeting("Budget review", System.currentTimeMillis(), null, null, null, null, null, null, 1L, null, null, null));
        // The meeting's message rid is kept to compare with the parent id of the thread message.
        long meeting = bob.update(UpdateMessage.class, u -> record(u) instanceof Meeting).getRid();
        Activity view = open("Budget review");
        // Touching the chat panel opens the meeting's own thread, not the group chat.
        StartRunner.touch(view.findViewById(R.id.meetingReadOnlyShowChatBgCL));
        Activity thread = next(view);
        Fragment chat = content(thread);
        // The send button appears only once the thread's input bar is built.
        await(() -> thread.findViewById(R.id.send) != null);
        ((InputBarFragment) chat.getChildFragmentManager().findFragmentById(R.id.sendFragment)).getMessageEditText().setText("see the costs");
        thread.findViewById(R.id.send).performClick();
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getMessage() instanceof ApiTextMessage);
        assertEquals("see the costs", ((ApiTextMessage) sent.getMessage()).getText());
        // A message in the meeting's thread carries the meeting's rid as its parent id.
        assertEquals(meeting, (long) sent.getParentId());
    }

    @Test
    public void aFileAttachedToTheMeetingReachesTheMember() throws Exception {
        ActorSDKMessenger.messenger().getMeetingModule().addMeeting(group,
                new Meeting("Budget review", System.currentTimeMillis(), null, null, null, null, null, null, 1L, null, null, null));
        long meeting = bob.update(UpdateMessage.class, u -> record(u) instanceof Meeting).getRid();
        Activity view = open("Budget review");
        shadowOf(view).clickMenuItem(R.id.edit);
        Activity edit = next(view);
        // The attach mark showing means the editor has loaded the meeting.
        await(() -> edit.findViewById(R.id.meetingEditEmptyAttachTV).isShown());
        sendFile(edit, R.id.meetingEditEmptyAttachTV, "minutes.txt");
        UpdateMessage sent = bob.update(UpdateMessage.class, u -> u.getMessage() instanceof ApiDocumentMessage);
        assertEquals("minutes.txt", ((ApiDocumentMessage) sent.getMessage()).getName());
        assertEquals(meeting, (long) sent.getParentId());
        // The editor counts attachments, so one sent file shows as 1 followed by the hint text.
        await(() -> texts(edit).contains("1 " + edit.getString(R.string.meeting_attachment_hint)));
    }

    /**
     * bob's photo in the meeting's thread is listed on the meeting's screen; its download mark
     * fetches it.
     */
    @Test
    public void aPhotoAttachedByAMemberIsListedOnTheMeetingAndDownloadedByItsMark() throws Exception {
        // Media permissions are granted up front so that opening and downloading the photo raises
        // no permission screen.
        shadowOf(home.getApplication()).grantPermissions(
                PermissionDisclosureActivity.Companion.getMEDIA_PERMISSIONS().toArray(new String[0]));
        ActorSDKMessenger.messenger().getMeetingModule().addMeeting(group, new Meeting("Site visit",
                System.currentTimeMillis() + 86_400_000L, null, null, null, null, null, null, 1L, null, null, null));
        long meeting = bob.update(UpdateMessage.class, u -> record(u) instanceof Meeting).getRid();
        // The bytes are not a real image; the photo extension claims 2 by 1, enough for the list
        // to treat the document as a photo.
        byte[] photo = "plan".getBytes();
        ApiFileLocation file = bob.upload(photo);
        // The meeting's rid is passed where bobSays passes null, as the parent id that places the
        // photo in the meeting's thread.
        bob.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, group.getPeerId(), 0), 7, new ApiDocumentMessage(file.getFileId(),
                file.getAccessHash(), photo.length, "plan.png", "image/png", null, new ApiDocumentExPhoto(2, 1), null), meeting, null));

        Activity view = open("Site visit");
        // The download mark shows only once the attachment row is bound, so the view is found
        // after the wait.
        await(() -> StartRunner.find(view.findViewById(R.id.meetingReadOnlyAttachmentsRV), v -> v.getId() == R.id.mediaViewCenterActionFL) != null);
        View mark = StartRunner.find(view.findViewById(R.id.meetingReadOnlyAttachmentsRV), v -> v.getId() == R.id.mediaViewCenterActionFL);
        StartRunner.scrollToAndTouch(mark);
        // The mark hides once the download is under way or done.
        await(() -> !mark.isShown());
        View tile = StartRunner.find(view.findViewById(R.id.meetingReadOnlyAttachmentsRV), v -> v.getId() == R.id.mediaViewImageDV);
        // Both the mark and the image tile must be at least 48 pixels on each side checked.
        assertTrue(mark.getWidth() >= 48 && tile.getWidth() >= 48 && tile.getHeight() >= 48);
    }

    @Test
    public void aTagIsRenamedInTheTagsSettings() throws Exception {
        // The tag is added directly through the module so the test starts at the tag picker.
        ActorSDKMessenger.messenger().getMeetingModule().addTag(group, new Tag("Finance", "#ff2196f3", 1L));
        home.findViewById(R.id.meetingAdd).performClick();
        Fragment editor = content(next(home));
        click(editor, R.id.meetingEditEmptyTagTV);
        Fragment tags = sheet(editor, "MeetingPickTagFragment");
        click(tags, R.id.tagEditBT);
        // The tag edit button opens the tag settings from the editor's activity, so next is asked
        // of that activity.
        Activity settings = next(editor.requireActivity());
        pick(settings.findViewById(R.id.tagItems), "Finance");
        Activity form = next(settings);
        // The form loads the tag's title asynchronously; typing before it shows could be
        // overwritten.
        await(() -> "Finance".contentEquals(((EditText) form.findViewById(R.id.title)).getText()));
        ((EditText) form.findViewById(R.id.title)).setText("Budget");
        shadowOf(form).clickMenuItem(R.id.next);
        await(form::isFinishing);
        // A renamed tag reaches members as a content change of its message.
        Object renamed = record(bob.update(UpdateMessageContentChanged.class,
                u -> u.getMessage() instanceof ApiJsonMessage && record(u.getMessage()) instanceof Tag).getMessage());
        assertEquals("Budget", ((Tag) renamed).getTitle());
        await(() -> texts(settings).contains("Budget"));
    }

    // Helpers

    private static Fragment content(Activity activity) {
        // Returns the fragment in the activity's content frame, or null if none is there yet.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The sheet that the fragment opened under the tag, once it shows.
     */
    private static Fragment sheet(Fragment parent, String tag) throws Exception {
        // The sheet must be resumed and have a view, since view and click call requireView on it.
        await(() -> {
            Fragment f = parent.getChildFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed() && f.getView() != null;
        });
        // Looked up again because the lambda cannot hand back the fragment it found.
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends View> T view(Fragment fragment, int id) {
        // requireView throws if the fragment has no view yet, so callers wait for the sheet first.
        return fragment.requireView().findViewById(id);
    }

    /**
     * A finger scrolls the control into sight, then taps it.
     */
    private static void click(Fragment fragment, int id) throws Exception {
        // A plain performClick would skip the scroll, and controls below the fold in a sheet would
        // get no touch.
        StartRunner.scrollToAndTouch(view(fragment, id));
    }

    /**
     * Sends a text file of the phone's media store, by name, from the attach sheet that a touch on
     * the editor's mark opens.
     */
    static void sendFile(Activity edit, int mark, String name) throws Exception {
        // The file's content is its own name, enough for a text file and for matching it in the
        // list.
        File file = new File(edit.getFilesDir(), name);
        java.nio.file.Files.write(file.toPath(), name.getBytes());
        // The file is registered in the media store under the provider class the chat tests use,
        // so the attach sheet's file list can show it.
        Robolectric.setupContentProvider(ChatTest.MediaStoreProvider.class, MediaStore.AUTHORITY)
                .add(file, "text/plain", MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        shadowOf(edit.getApplication()).grantPermissions(
                PermissionDisclosureActivity.Companion.getMEDIA_PERMISSIONS().toArray(new String[0]));
        StartRunner.scrollToAndTouch(edit.findViewById(mark));
        TabLayout tabs = edit.findViewById(R.id.attachShareMenuTL);
        await(tabs::isShown);
        // Tab 1 is the files page.
        StartRunner.touch(tabs.getTabAt(1).view);
        // the tab's smooth page scroll does not settle under Robolectric: the page is shown at once
        ((ViewPager2) edit.findViewById(R.id.attachVP)).setCurrentItem(1, false);
        // The file list exists only once the files page is created.
        await(() -> edit.findViewById(R.id.attachFileRV) != null);
        pick(edit.findViewById(R.id.attachFileRV), name);
        StartRunner.touch(edit.findViewById(R.id.attachSend));
    }

    /**
     * Taps the row of the list that shows the text, once it shows: a finger scrolls the list
     * through its rows until it does.
     */
    private static void pick(RecyclerView list, String text) throws Exception {
        // A one-cell array holds the scroll position, since a lambda cannot change a local int.
        int[] at = {0};
        await(() -> {
            // With no adapter or no items, nothing is scrolled and the wait simply polls again.
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (row(list, text) == null && count > 0) {
                // Positions cycle through the list, so with 5 items the scroll goes to 0, 1, 2, 3,
                // 4, then 0 again until the row is attached.
                list.scrollToPosition(at[0]++ % count);
            }
            return row(list, text) != null;
        });
        // row is asked again because the row found in the wait may have been rebound since.
        row(list, text).performClick();
        // Lets the click's posted work run before the caller checks its effects.
        idle();
    }

    private static View row(RecyclerView list, String text) {
        // Only attached child views are searched, so a row scrolled out of the list is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            collect(list.getChildAt(i), shown);
            // Each collected text must equal the given text exactly; a longer text containing it
            // does not match.
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the meeting by a touch at its row's centre in the meetings list; returns its screen.
     */
    private Activity open(String title) throws Exception {
        RecyclerView list = home.findViewById(R.id.meetingItems);
        // Waits until the meeting's row is attached in the list, which the touch below needs.
        await(() -> row(list, title) != null);
        StartRunner.touch(row(list, title));
        return next(home);
    }

    /**
     * Where the tag's title shows in the meetings list, once it is seen within its card, which
     * shows the tag's colour and stands whole within its row, its title's lines neither cut nor
     * wider than the title.
     */
    private Rect tagShown(String title, int color) {
        RecyclerView list = home.findViewById(R.id.meetingItems);
        // Finds the first TextView in the list whose text equals the title.
        TextView text = (TextView) StartRunner.find(list, v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        // The card is looked up among the text's siblings, so it is the card of this tag only.
        MaterialCardView card = ((View) text.getParent()).findViewById(R.id.tagMainContainerCV);
        Rect shown = new Rect(), behind = new Rect();
        // The title's visible area must lie inside the card's and have some height.
        assertTrue(text.getGlobalVisibleRect(shown) && card.getGlobalVisibleRect(behind) && behind.contains(shown) && shown.height() > 0);
        // The card's colour must equal the one the tag was sent with, here the same hex digits as
        // an ARGB int.
        assertEquals(color, card.getCardBackgroundColor().getDefaultColor());
        View row = row(list, title);
        int[] at = new int[2], rowAt = new int[2];
        card.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        // The card must start at or after the row's left edge and end at or before its right edge.
        assertTrue(title, at[0] >= rowAt[0] && at[0] + card.getWidth() <= rowAt[0] + row.getWidth());
        for (int line = 0; line < text.getLayout().getLineCount(); line++) {
            // No line may be ellipsized or wider than the text's width minus its padding.
            assertTrue(title, text.getLayout().getEllipsisCount(line) == 0
                    && text.getLayout().getLineWidth(line) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
        }
        // Returned so the caller can compare where tags stand relative to each other.
        return shown;
    }

    private static void agenda(Fragment editor, String title) throws Exception {
        click(editor, R.id.meetingEditAddAgendaIV);
        Fragment sheet = sheet(editor, "MeetingEditAgendaFragment");
        ((EditText) view(sheet, R.id.editAgendaTitleET)).setText(title);
        click(sheet, R.id.editAgendaDoneIV);
        // Waits until the agenda shows in the editor's draggable list, so the next agenda or
        // decision sees it.
        await(() -> row(((DragListView) view(editor, R.id.meetingEditAgendasDLV)).getRecyclerView(), title) != null);
    }

    /**
     * Records a decision of the agenda at the position (from 1) with the status and bob attending.
     */
    private static void decision(Fragment editor, String title, int agenda, Decision.Status status) throws Exception {
        click(editor, R.id.meetingEditAddDecisionIV);
        Fragment sheet = sheet(editor, "MeetingEditDecisionFragment");
        ((EditText) view(sheet, R.id.editDecisionTitleET)).setText(title);
        Spinner agendas = view(sheet, R.id.editDecisionAgendaSelectorSP);
        // Three entries means the two agendas plus the entry at position 0, which is why agenda
        // positions start at 1.
        await(() -> agendas.getCount() == 3);
        agendas.setSelection(agenda);
        // Lets the selection's listener run before the status picker opens.
        idle();
        click(sheet, R.id.editDecisionStatusBT);
        // The status picker and member picker are opened by the decision sheet, so they are looked
        // up among its children.
        Fragment statuses = sheet(sheet, "MeetingStatusPicker");
        pick(view(statuses, R.id.meetingStatusRV), Decision.Status.Companion.getTitle(sheet.requireContext(), status));
        click(sheet, R.id.editDecisionEmptyMembersTV);
        Fragment people = sheet(sheet, "MeetingMemberPickerFragment");
        pick(view(people, R.id.memberList), "bob");
        click(people, R.id.nextBtn);
        click(sheet, R.id.editDecisionDoneIV);
        // Waits until the decision shows in the editor's decision list.
        await(() -> row(((DragListView) view(editor, R.id.meetingEditDecisionsDLV)).getRecyclerView(), title) != null);
    }

    private static Object record(UpdateMessage update) {
        return record(update.getMessage());
    }

    private static Object record(im.actor.core.api.ApiMessage message) {
        // Returns null for any message that is not JSON, so instanceof checks on text or document
        // messages fail.
        return message instanceof ApiJsonMessage ? JsonProcessor.INSTANCE.parse(Zip.getRawJson((ApiJsonMessage) message)) : null;
    }

    /**
     * The first record of the type in the group that bob got and the test accepts.
     */
    private <T> T bobGets(Class<T> type, Predicate<T> test) throws Exception {
        // bob.update yields the update matching the lambda; the record is parsed once to test type
        // and predicate, and once more to return it.
        return type.cast(record(bob.update(UpdateMessage.class, u -> type.isInstance(record(u)) && test.test(type.cast(record(u))))));
    }

    private void bobSays(long rid, Object record) throws Exception {
        // Sent from the second client's own connection with the given rid, so the meetings screen
        // gets it like any member's record; both trailing arguments are null.
        Awaits.await(bob.api.request(new RequestSendMessage(new ApiOutPeer(ApiPeerType.GROUP, group.getPeerId(), 0), rid,
                Zip.createApiJsonMessage(JsonProcessor.INSTANCE.toJson(record)), null, null)));
    }
}
