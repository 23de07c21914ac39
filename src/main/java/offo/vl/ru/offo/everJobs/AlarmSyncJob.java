/*
 * Daily WorkManager worker for the monthly reading window. It refreshes App's calculation state
 * and shows a reminder push when readings are incomplete and the notification preference allows.
 * It then asks App to set its common alarm again. schedule replaces any earlier request carrying
 * this class's tag with a one-day periodic request whose first run waits timetoCall milliseconds.
 */
package offo.vl.ru.offo.everJobs;

import android.content.Context;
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

public class AlarmSyncJob extends Worker {


    public static final String TAG = "job_alarm_tag";

    public AlarmSyncJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        FA.getInstance(App.getInstance()).logEvent("AlarmSyncJob_worker_doWork");
        int dayOfMonth = App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH);
        // Outside the window doWork returns before the delayed setCommonAlarm call, so that call
        // happens only on days inside the window.
        if (!(dayOfMonth >= Constants.calculationDayOfMounthStart && dayOfMonth <= Constants.calculationDayOfMounthEnd)) return Result.success();
        App.getInstance().updateCalculateInfo();
        if (!App.getInstance().isCalculateComplete) {
            if (Util.getBooleanSetting(getApplicationContext(), "prefence_push_notification", true, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()))) {
                AlarmReceiver.showPush(getApplicationContext());
            }
        }
        // setCommonAlarm(true, false) runs two seconds later through App's background helper,
        // after doWork has already returned success, so the worker's result never depends on it.
        App.getInstance().runInBackgroundDelay(new Runnable() {
            @Override
            public void run() {
                App.getInstance().setCommonAlarm(true, false);
            }
        }, 2000);
        return Result.success();
    }


    /**
     * timetoCall is a delay in milliseconds counted from now, not an absolute time, because it
     * goes straight into setInitialDelay.
     */
    public static void schedule(Context ctx, long timetoCall) {
        Log.e(App.TAG, "AlarmDailyJob schedule");
        try {
            WorkManager.getInstance(ctx).cancelAllWorkByTag(AlarmSyncJob.class.getName());
            Constraints constraints = new Constraints.Builder()
                    .build();
            PeriodicWorkRequest dailyWork =
                    new PeriodicWorkRequest.Builder(AlarmSyncJob.class,
                            1, TimeUnit.DAYS)
                            .setConstraints(constraints)
                            .setInitialDelay(timetoCall, TimeUnit.MILLISECONDS)
                            .addTag(AlarmSyncJob.class.getName())
                            .build();


            WorkManager.getInstance(ctx).enqueue(dailyWork);
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }
}
