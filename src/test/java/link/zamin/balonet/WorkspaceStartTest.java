package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.timepicker.MaterialTimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import im.actor.core.modules.workspace.controller.WorkspaceFragment;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.util.persian.calendar.core.models.CivilDate;
import im.actor.sdk.util.persian.calendar.core.models.PersianDate;
import im.actor.sdk.util.persian.calendar.helpers.DateConverter;

/**
 * The personal calendar of a signed-in user: the holidays that the server publishes and the
 * user's reminders. This brand shows no workspace tab (Brand.hasWorkSpace), so the test puts the
 * calendar over the root screen as the tab would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WorkspaceStartTest {

    private final StartTest start = new StartTest();

    @Before
    public void startServer() throws Exception {
        start.startServer();
    }

    @After
    public void stopServer() throws Exception {
        start.stopServer();
    }

    @Test
    public void theCalendarShowsTodaysHolidayAndKeepsAReminderAtItsHour() throws Exception {
        PersianDate today = DateConverter.INSTANCE.civilToPersian(new CivilDate());
        start.server.getCollections().putOccasion(1, today.getMonth(), today.getDayOfMonth(), "Stand-in holiday", true);
        Activity root = start.reachTheChatList("judy");
        WorkspaceFragment workspace = new WorkspaceFragment();
        ((FragmentActivity) root).getSupportFragmentManager().beginTransaction().add(android.R.id.content, workspace).commitNow();
        workspace.active();
        root.findViewById(R.id.calendarGoToTodayIV).performClick();
        TextView occasion = root.findViewById(R.id.calendarDayOccasionDescTV);
        await(() -> occasion.getText().toString().equals("Stand-in holiday"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        root.findViewById(R.id.workspaceCalendarFabFB).performClick();
        Fragment calendar = workspace.getChildFragmentManager().findFragmentById(R.id.calendar);
        await(() -> calendar.getChildFragmentManager().findFragmentByTag("CalendarAddReminderFragment") != null);
        Fragment sheet = calendar.getChildFragmentManager().findFragmentByTag("CalendarAddReminderFragment");
        sheet.requireView().findViewById(R.id.addReminderNextBtnIV).performClick();
        assertEquals(root.getString(R.string.calendar_add_reminder_title), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.requireView().findViewById(R.id.addReminderTitleET)).setText("Dentist");
        sheet.requireView().findViewById(R.id.addReminderTimeDV).performClick();
        StartRunner.idle();
        MaterialTimePicker picker = (MaterialTimePicker) sheet.getChildFragmentManager().findFragmentByTag("wgTimeTrackFragTimePicker");
        picker.setHour(15);
        picker.setMinute(30);
        picker.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        StartRunner.idle();
        sheet.requireView().findViewById(R.id.addReminderNextBtnIV).performClick();

        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 30);
        String time = ActorSDKMessenger.messenger().getFormatter().formatTime(at.getTimeInMillis());
        await(() -> texts(root).contains("Dentist") && texts(root).contains(time));
    }
}
