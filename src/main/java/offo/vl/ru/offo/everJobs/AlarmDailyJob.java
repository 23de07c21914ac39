/*
 * WorkManager worker that runs daily and shows a reminder push inside the monthly reading window
 * while readings are still incomplete. schedule computes the delay to the next requested hour and
 * minute, cancels any earlier request carrying this class's tag and enqueues a one-day periodic
 * request. doWork reads the planned and last-shown timestamps from the default SharedPreferences.
 * It skips when nothing was planned or a push was already shown today, refreshes App's calculation
 * state, and then shows the push if the notification preference allows it.
 */
package offo.vl.ru.offo.everJobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.service.AlarmReceiver;
import offo.vl.ru.offo.util.Util;

public class AlarmDailyJob extends Worker {


    public static final String TAG = "MyDailyJob";

    public AlarmDailyJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        FA.getInstance(App.getInstance()).logEvent("DailyAlarmJob_worker_doWork");
        Log.e(App.TAG, "AlarmDailyJob onRunDailyJob");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored 0 means no value: a zero planned time skips the push entirely, and a zero shown
        // time never counts as today.
        long plannedTimestamp = sp.getLong(Constants.Settings.PLANED_ALARM_TIMESTAMP, 0);
        long showedTimestamp = sp.getLong(Constants.Settings.SHOWED_ALARM_TIMESTAMP, 0);
        long currentTimestamp = App.getInstance().getCurrenDate().getTime();

        // reminders are only shown between the 20th and the 25th of the month
        int dayOfMonth = App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH);
        // Outside the window the worker still returns success, so nothing is retried and the next
        // daily run checks again.
        if (!(dayOfMonth >= Constants.calculationDayOfMounthStart && dayOfMonth <= Constants.calculationDayOfMounthEnd)) return Result.success();

        if (plannedTimestamp != 0) {
            Log.e(App.TAG, "AlarmDailyJob plannedTimestamp != 0 ");
            if (!pushWasToday(showedTimestamp, currentTimestamp)) {


                Log.e(App.TAG, "AlarmDailyJob ! pushWasToday");
                // The refresh runs before isCalculateComplete is read, so the check uses freshly
                // computed state.
                App.getInstance().updateCalculateInfo();
                if (!App.getInstance().isCalculateComplete) {
                    // The preference defaults to true, so users who never changed it still get the
                    // push.
                    if (Util.getBooleanSetting(getApplicationContext(), "prefence_push_notification", true, sp)) {
                        AlarmReceiver.showPush(getApplicationContext());
                    }
                }
            } else {
                Log.e(App.TAG, "AlarmDailyJob pushWasToday");
            }
        }

        return Result.success();
    }

    /**
     * Two timestamps count as the same day when their month and day of month match, each read
     * through its own Calendar from App. A zero shown timestamp returns false at once. Example:
     * shown 21 March 10:00 and now 21 March 18:00 gives true; now 22 March gives false.
     */
    private boolean pushWasToday(long showedTimestamp, long currentTimestamp) {
        if (showedTimestamp == 0) return false;

        Calendar currentDate = App.getInstance().getCurrenCalendar();
        currentDate.setTimeInMillis(currentTimestamp);
        Calendar showedDate = App.getInstance().getCurrenCalendar();
        showedDate.setTimeInMillis(showedTimestamp);
        return currentDate.get(Calendar.MONTH) == showedDate.get(Calendar.MONTH) &&
                currentDate.get(Calendar.DAY_OF_MONTH) == showedDate.get(Calendar.DAY_OF_MONTH);
    }

    public static void schedule(Context ctx, int daily_hours, int daily_min) {
        Log.e(App.TAG, "AlarmDailyJob schedule");
        Calendar calendar = App.getInstance().getCurrenCalendar();
        long nowTime = calendar.getTimeInMillis();
        // Only hour and minute are replaced; seconds and milliseconds keep their current values,
        // so the difference below is a whole number of minutes.
        calendar.set(Calendar.HOUR_OF_DAY, daily_hours);
        calendar.set(Calendar.MINUTE, daily_min);
        long timeToTryJob = calendar.getTimeInMillis();


        // shift the first run to the next occurrence of the given time
        long time = timeToTryJob - nowTime;
        // A past target moves forward by whole days until the delay is no longer negative.
        // Example: now 21:30 and target 20:00 gives -1.5 h, plus 24 h is 22.5 h. A target equal to
        // now gives 0 and runs at once.
        if (time <= 0) {
            while (time < 0) {
                time = time + TimeUnit.DAYS.toMillis(1);
            }
        }


        try {
            // Cancelling by the class-name tag first stops repeated calls from stacking several
            // daily requests.
            WorkManager.getInstance(ctx).cancelAllWorkByTag(AlarmDailyJob.class.getName());
            Constraints constraints = new Constraints.Builder()
                    .build();
            PeriodicWorkRequest dailyWork =
                    new PeriodicWorkRequest.Builder(AlarmDailyJob.class,
                            1, TimeUnit.DAYS)
                            .setConstraints(constraints)
                            .addTag(AlarmDailyJob.class.getName())
                            .setInitialDelay(time, TimeUnit.MILLISECONDS)
                            .build();


            WorkManager.getInstance(ctx).enqueue(dailyWork);
        } catch (Exception e) {
            // Errors while building or enqueuing go to Crashlytics and are swallowed, so callers
            // see no exception.
            App.logCrashlytics(e);
        }
    }


}
