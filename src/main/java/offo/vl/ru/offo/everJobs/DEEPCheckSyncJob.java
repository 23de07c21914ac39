/*
 * Schedules and runs a one-time background worker that, once a network connection is available,
 * clears every counter's completion flag when the month has changed and then runs a check for the
 * current day. `schedule` cancels pending requests tagged with the class name before enqueueing a
 * new delayed request, so a repeated call replaces pending work instead of adding to it. `doWork`
 * keeps the last checked month in default shared preferences under "pref_lastcheckmonth". When the
 * day check returns true, it sets the alarm on a background runner two seconds later.
 */
package offo.vl.ru.offo.everJobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.dip.DeepService;

public class DEEPCheckSyncJob extends Worker {

    /**
     * Key in the worker's input Data under which `schedule` stores the reschedule flag and
     * `doWork` reads it back, defaulting to false.
     */
    public static final String PARAM_RESCHEDULE = "param_isreschedule";

    public static final String TAG = "job_deep_tag";

    public DEEPCheckSyncJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(@NonNull Context context, long interval, boolean reschedule) {
        Log.e(App.TAG, "BackupDailyJob schedule");
        try {
            // The tag is the class name, not `TAG`, and it matches the `addTag` call below, so
            // this drops any request queued by an earlier call.
            WorkManager.getInstance(context).cancelAllWorkByTag(DEEPCheckSyncJob.class.getName());

            final Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();


            final Data data = new Data.Builder().putBoolean(PARAM_RESCHEDULE, reschedule).build();

            WorkRequest syncWorkRequest =
                    new OneTimeWorkRequest.Builder(DEEPCheckSyncJob.class)
                            .setConstraints(constraints)
                            .setInputData(data)
                            .addTag(DEEPCheckSyncJob.class.getName())
                            .setInitialDelay(interval, TimeUnit.MILLISECONDS)
                            .build();

            WorkManager.getInstance(context).enqueue(syncWorkRequest);
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(App.TAG, "JobSchServiceDEEPCheck onStartJob");
        int dayOfMonth = App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH);
        boolean isReschedule = getInputData().getBoolean(PARAM_RESCHEDULE, false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // `Calendar.MONTH` is zero-based, so a missing stored value reads as 0 and equals January:
        // in January the first run finds no change and skips the reset.
        int defVal = 0;

        //проверяем полный сброс полноты
        int lastCheckMonth = sp.getInt("pref_lastcheckmonth", defVal);
        int currentMonth = App.getInstance().getCurrenCalendar().get(Calendar.MONTH);
        // Fires once per month change. For example, a stored 4 and a current 5 clears the flags
        // for all counters and stores 5, so later runs in the same month skip this block.
        if (lastCheckMonth != currentMonth) {
            CounterTable.getInstance().updateAllDipComplete(false);
            sp.edit().putInt("pref_lastcheckmonth", currentMonth).apply();
        }

        // The day of the month, 1 to 31, is handed to the check, and the alarm is set only when
        // the check returns true.
        if (DeepService.handleActionDEEPCheck(dayOfMonth, getApplicationContext())) {
            Runnable alarmRunnable = new Runnable() {
                @Override
                public void run() {
                    App.getInstance().setDeepAlarm(true, false);
                }
            };
            App.getInstance().runInBackgroundDelay(alarmRunnable, 2000L);



        }


        // Success is returned on every path, so WorkManager never retries this request.
        return Result.success();
    }

}
