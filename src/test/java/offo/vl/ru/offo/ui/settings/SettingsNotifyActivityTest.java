/*
 * Goes from SettingsActivity's notifications area to SettingsNotifyActivity and works its reminder
 * controls: the range text, the switch off and on, and the time dialog. It checks the stored
 * preferences, the posted notification, the jobs and the shown labels. The steps build on each
 * other, so their order matters. A second test counts CloseGuard reports across pause and resume.
 */
package offo.vl.ru.offo.ui.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.everJobs.AlarmDailyJob;
import offo.vl.ru.offo.everJobs.AlarmSyncJob;
import offo.vl.ru.offo.service.AlarmReceiver;

import static offo.vl.ru.offo.everJobs.RemindersTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsNotifyActivityTest {

    /** Settings → notifications: the reminder range, the reminder switch off and on, and the reminder time. */
    @Test
    public void reminderSwitchAndTime() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.notificationArea).performClick();
        SettingsNotifyActivity screen = Robolectric.buildActivity(SettingsNotifyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("от 20 до 25 каждый месяц", screen.rangeDetails.getText().toString());

        // Posts a reminder first, so switching off can be seen to remove notification 2.
        AlarmReceiver.showPush(App.getInstance());
        screen.reportNotifySettings.performClick();
        // Defaulting to true means this passes only if switching off wrote false.
        assertFalse(prefs.getBoolean("prefence_push_notification", true));
        // With reminders off, the time picker row is hidden.
        assertEquals(View.GONE, screen.timeRangePicker.getVisibility());
        assertNull(shadowOf(App.getNotificationManager()).getNotification(2));

        // Cancels and awaits all work, so the lookups below start from an empty queue after
        // switching back on.
        WorkManager.getInstance(App.getInstance()).cancelAllWork().getResult().get();
        screen.reportNotifySettings.performClick();
        assertTrue(prefs.getBoolean("prefence_push_notification", false));
        assertNotNull(work(AlarmSyncJob.class));
        assertNotNull(work(AlarmDailyJob.class));

        screen.timeRangePicker.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks item 0, the first choice, which the label below shows as "Утро".
        dialog.getListView().setItemChecked(0, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        int hour = prefs.getInt("pref_notify_hour", -1);
        // As in the intro, the stored hour must be 9 or 10; -1 means nothing was written.
        assertTrue(hour >= 9 && hour <= 10);
        assertEquals("Утро", screen.rangeDetailsTime.getText().toString());
        // A new time lets today's reminder come again.
        assertEquals(0, prefs.getLong(Constants.Settings.SHOWED_ALARM_TIMESTAMP, -1));
    }

    /** Reloading the address list on resume closes its cursor (each open cursor window holds a CloseGuard). */
    @Test
    public void resumeLeavesNoCursorOpen() {
        ActivityController<SettingsNotifyActivity> screen = Robolectric.buildActivity(SettingsNotifyActivity.class).setup();
        // The baseline counts cursors from the first load, so only a leak on reload changes the
        // total.
        int open = ShadowCloseGuard.getErrors().size();
        screen.pause().resume();
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
