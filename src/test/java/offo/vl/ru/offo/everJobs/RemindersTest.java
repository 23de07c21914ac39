/*
 * Tests the reminders the app schedules through WorkManager, AlarmManager and JobScheduler on a
 * clock the tests set by hand through day(). The setup leaves one counter without a reading, so
 * the period is incomplete. The first test schedules the sync and daily jobs, builds the workers
 * by hand from the scheduled work, and runs doWork on chosen days. The other tests fire the
 * version-update alarm and start the start-up service, then check which job is pending. The
 * reminder is found as notification id 2.
 */
package offo.vl.ru.offo.everJobs;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.PeriodStatusTest;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.service.ShowNotifyOnStartService;
import offo.vl.ru.offo.service.VersionCheckService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reading-period reminder: App.setCommonAlarm schedules AlarmSyncJob and AlarmDailyJob, which remind on days 20-25. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeriodStatusTest.ClockApp.class)
public class RemindersTest {

    App app;
    SharedPreferences prefs;
    long addressId;

    @Before
    public void setUp() {
        app = App.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // One configured counter without a reading: the period is incomplete.
        addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        CounterTable.getInstance().updateAccountInfo("12345", "1001", "", "", counterId);
    }

    @Test
    public void jobsRemindOnDays20To25WhileReadingsAreMissing() throws Exception {
        day(18, 12);
        // Cancels and waits for earlier work, so that work() finds only what setCommonAlarm
        // enqueues next; cancelled work is no longer ENQUEUED.
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        app.setCommonAlarm(false, false);
        // Next reminder at the default 18:00 of the 20th; the daily job at 18:00 today.
        assertEquals(TimeUnit.HOURS.toMillis(54), work(AlarmSyncJob.class).getInitialDelayMillis());
        assertEquals(TimeUnit.HOURS.toMillis(6), work(AlarmDailyJob.class).getInitialDelayMillis());
        WorkerParameters sync = params(AlarmSyncJob.class), daily = params(AlarmDailyJob.class);

        // The 18th is before day 20, so nothing is shown.
        new AlarmSyncJob(app, sync).doWork();
        assertNull(reminder());

        day(21, 18);
        // With the push preference off, no reminder is shown even on the 21st.
        prefs.edit().putBoolean("prefence_push_notification", false).commit();
        new AlarmSyncJob(app, sync).doWork();
        assertNull(reminder());

        prefs.edit().putBoolean("prefence_push_notification", true).commit();
        new AlarmSyncJob(app, sync).doWork();
        // From the 21st to the 25th leaves 25 − 21 = 4 days; on the 22nd it is 3.
        assertEquals("У вас 4 дня", reminder().extras.getString(Notification.EXTRA_TITLE));
        Cursor stored = NotificationsTable.getInstance().getByAddressIdAll(addressId);
        stored.moveToFirst();
        assertEquals("У вас 4 дня", NotificationsTable.getTitle(stored));
        stored.close();

        // The daily job reminds at most once a day.
        App.getNotificationManager().cancel(2);
        // The sync job already reminded on this day, so the daily job shows nothing even after the
        // notification is removed.
        new AlarmDailyJob(app, daily).doWork();
        assertNull(reminder());
        day(22, 18);
        new AlarmDailyJob(app, daily).doWork();
        assertEquals("У вас 3 дня", reminder().extras.getString(Notification.EXTRA_TITLE));
    }

    /** The version-update alarm goes to AlarmReceiver, which hands it to VersionCheckService instead of the period check. */
    @Test
    public void updateAlarmEnqueuesVersionCheck() throws Exception {
        day(21, 18);
        App.setAlarmUpdatePush(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Past the 15th the alarm waits for the 15th of next month.
        Calendar april15 = (Calendar) PeriodStatusTest.ClockApp.now.clone();
        // Cloned so that the time zone of the test clock is kept.
        april15.set(2026, Calendar.APRIL, 15, 19, 30);
        assertEquals(april15.getTimeInMillis(), alarm.triggerAtTime);
        // Fires the alarm's PendingIntent; idling the main looper then delivers the broadcast to
        // the receiver.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        assertNull(reminder());
        assertTrue(pendingJob(VersionCheckService.class));
    }

    /** The start service's work goes to the job scheduler, as JobIntentService needs on Android 8+. */
    @Test
    public void startServiceEnqueuesItsWork() {
        ShowNotifyOnStartService.startMe(app);
        assertTrue(pendingJob(ShowNotifyOnStartService.class));
    }

    /**
     * Matches pending jobs by the class name of their service component.
     */
    static boolean pendingJob(Class<?> service) {
        return ((JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(service.getName()));
    }

    static void day(int dayOfMonth, int hour) {
        // Each test moves the shared clock to a day of the same month at the given hour.
        PeriodStatusTest.ClockApp.now.set(2026, Calendar.MARCH, dayOfMonth, hour, 0, 0);
    }

    static Notification reminder() {
        return shadowOf(App.getNotificationManager()).getNotification(2);
    }

    /** The scheduled (ENQUEUED) work of a job, or null. */
    public static WorkInfo work(Class<?> job) throws Exception {
        // Work is tagged with the job's class name; only ENQUEUED entries count, so cancelled or
        // finished runs are skipped.
        for (WorkInfo info : WorkManager.getInstance(App.getInstance()).getWorkInfosByTag(job.getName()).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) return info;
        }
        return null;
    }

    /** What WorkManager hands the worker it runs for the scheduled work. */
    static WorkerParameters params(Class<?> job) throws Exception {
        WorkInfo w = work(job);
        // Carries the scheduled work's id and tags with empty input. The workers are built by hand
        // from these and doWork is called on the test thread.
        return new WorkerParameters(w.getId(), Data.EMPTY, w.getTags(),
                new WorkerParameters.RuntimeExtras(), 1, 0, null, null, null, null, null, null);
    }
}
