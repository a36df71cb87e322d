package link.zamin.balonet;

import static link.zamin.balonet.StartRunner.await;
import static link.zamin.balonet.StartRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.timepicker.MaterialTimePicker;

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

import java.util.Calendar;

import im.actor.core.modules.workspace.WorkspaceModuleTest;
import im.actor.core.modules.workspace.controller.WorkspaceFragment;
import im.actor.sdk.R;
import im.actor.sdk.controllers.root.RootActivity;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * The personal calendar of a signed-in user and its reminders. This brand shows no workspace tab
 * (Brand.hasWorkSpace), the only opener of the reminders, so the test puts the calendar over the
 * root screen as the tab would. (The calendar the brand offers, a network's, with the server's
 * holidays and a project's task: OrganizationStartTest.)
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

    /**
     * A reminder added on the personal calendar, which the workspace tab holds, is there on its
     * day after a restart; sync turned on in the calendar settings writes it into the device's
     * calendar.
     */
    @Test
    public void aReminderIsKeptAtItsHourAndSyncWritesItToTheDevice() throws Exception {
        Activity root = start.reachTheChatList("judy");
        WorkspaceFragment workspace = openCalendar(root);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        root.findViewById(R.id.workspaceCalendarFabFB).performClick();
        Fragment calendar = workspace.getChildFragmentManager().findFragmentById(R.id.calendar);
        await(() -> calendar.getChildFragmentManager().findFragmentByTag("CalendarAddReminderFragment") != null);
        Fragment sheet = calendar.getChildFragmentManager().findFragmentByTag("CalendarAddReminderFragment");
        StartRunner.touch(sheet.requireView().findViewById(R.id.addReminderNextBtnIV));
        assertEquals(root.getString(R.string.calendar_add_reminder_title), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.requireView().findViewById(R.id.addReminderTitleET)).setText("Dentist");
        sheet.requireView().findViewById(R.id.addReminderTimeDV).performClick();
        StartRunner.idle();
        MaterialTimePicker picker = (MaterialTimePicker) sheet.getChildFragmentManager().findFragmentByTag("wgTimeTrackFragTimePicker");
        picker.setHour(15);
        picker.setMinute(30);
        picker.requireView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        StartRunner.idle();
        StartRunner.touch(sheet.requireView().findViewById(R.id.addReminderNextBtnIV));

        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 30);
        String time = ActorSDKMessenger.messenger().getFormatter().formatTime(at.getTimeInMillis());
        await(() -> texts(root).contains("Dentist") && texts(root).contains(time));

        // The app started again (its launcher, signed in, past its intro) keeps the reminder on its day.
        root.finish();
        Activity started = StartRunner.launch();
        while (!(started instanceof RootActivity)) {
            View skip = started.findViewById(R.id.skipBtn);
            if (skip != null) {
                skip.performClick();
            }
            Activity current = started;
            await(current::isFinishing);
            started = StartRunner.next(current);
        }
        Activity again = started;
        openCalendar(again);
        await(() -> texts(again).contains("Dentist") && texts(again).contains(time));

        WorkspaceModuleTest.DeviceCalendar device = Robolectric.setupContentProvider(WorkspaceModuleTest.DeviceCalendar.class, CalendarContract.AUTHORITY);
        again.findViewById(R.id.headerProfile).performClick();
        Activity settings = StartRunner.next(StartRunner.next(again));
        String title = settings.getString(R.string.settings_calendar_title);
        StartRunner.find(settings.getWindow().getDecorView(), v -> v instanceof TextView && title.contentEquals(((TextView) v).getText())).performClick();
        StartRunner.idle();
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        options.findViewById(R.id.calendarSettingSyncCalendarContainerCL).performClick();
        options.findViewById(R.id.calendarSettingDoneBT).performClick();
        await(() -> device.getEvents().stream().anyMatch(e -> "Dentist".equals(e.getAsString(CalendarContract.Events.TITLE))));
    }

    /**
     * Puts the calendar over the root screen, as the workspace tab would, on today.
     */
    private static WorkspaceFragment openCalendar(Activity root) {
        WorkspaceFragment workspace = new WorkspaceFragment();
        ((FragmentActivity) root).getSupportFragmentManager().beginTransaction().add(android.R.id.content, workspace).commitNow();
        workspace.active();
        root.findViewById(R.id.calendarGoToTodayIV).performClick();
        return workspace;
    }
}
