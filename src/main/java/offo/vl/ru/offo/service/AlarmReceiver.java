/*
 * Handles the app's alarm broadcasts. A version-update action is forwarded to VersionCheckService,
 * and any other broadcast runs check. Inside the monthly calculation window, check refreshes the
 * calculation state, shows a reminder when it is incomplete and push is enabled, then re-arms the
 * common alarm. showPush stores the time it showed, records a notification row for the first
 * address, and builds a notification that opens MainActivity. It then wakes the screen briefly,
 * posts the notification and logs an analytics event. clearPush removes the same notification by
 * its shared id.
 */
package offo.vl.ru.offo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.util.Calendar;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.ui.MainActivity;
import offo.vl.ru.offo.util.Util;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra key set on the MainActivity intent so the activity can tell it was opened from this
     * reminder.
     */
    public static String INTENT_STARTED_FROM = "started_from_push";

    static int curnotificationId;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(App.TAG,"Alarm received common AlarmReceiver");
        // The update action returns early, so check never runs for that broadcast.
        if (VersionCheckService.ACTION_UPDATE.equals(intent.getAction())) {
            JobIntentService.enqueueWork(context, VersionCheckService.class, VersionCheckService.JOB_ID, new Intent(VersionCheckService.ACTION_UPDATE));
            return;
        }
        check(context);
    }


    public void check(final Context context) {

        int dayOfMonth = App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH);

        // Both bounds are inclusive, and outside the window nothing happens, not even re-arming
        // the alarm.
        if (dayOfMonth >= Constants.calculationDayOfMounthStart && dayOfMonth <= Constants.calculationDayOfMounthEnd) {

            App.getInstance().updateCalculateInfo();
            // updateCalculateInfo has to run first so that isCalculateComplete reflects current
            // data.
            if (!App.getInstance().isCalculateComplete) {

                SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
                // When the setting was never stored it counts as enabled.
                if(Util.getBooleanSetting(context, "prefence_push_notification", true, spref)) {
                    showPush(context);
                }
            }
            // The alarm is re-armed on every in-window run, whether or not a push was shown.
            App.getInstance().setCommonAlarm(true, false);
        }
    }

    public static void showPush(Context context){

        Log.e(App.TAG,"showPush alarm");

        int d = App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH);

        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(context);
        // Records the show time from App's current date rather than from the system clock.
        spref.edit().putLong(Constants.Settings.SHOWED_ALARM_TIMESTAMP, App.getInstance().getCurrenDate().getTime()).apply();

        final long timeMills = System.currentTimeMillis();
        NotificationManager notificationManager = App.getNotificationManager();

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(INTENT_STARTED_FROM, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across pushes and
        // updates its extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // For daysLeft 3 the title is "У вас 3 дня". For 0 or less it is the last-day text.
        int daysLeft = App.daysBeforeCalcPeroid();
        String strDaysLeft = daysLeft > 0 ?
                "У вас " + (daysLeft) + " " + getPrefix(daysLeft) :
                "Сегодня последний день";

        try {
            Cursor cursor = AddressesTable.getInstance().list();
            // Only the first address row gets a notification entry, and an empty table adds none.
            // Failures here go to the crash log, and the push is still posted.
            if (cursor.moveToFirst()) {
                long address_id = AddressesTable.getId(cursor);

                long timestamp = App.getInstance().getCurrenDate().getTime();

                NotificationsTable.getInstance().add(address_id, strDaysLeft, timestamp, "nourl",timestamp);
            }
            cursor.close();
        }catch (Exception ex){
            App.logCrashlytics(ex);
        }

        Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setContentTitle(strDaysLeft)
                        .setContentText("Снимите показания счетчиков")
                        .setAutoCancel(true)
                        .setWhen(timeMills)
                        .setContentIntent(pIntent);

        mBuilder.setSmallIcon(R.drawable.icon_home_24);


        mBuilder.setColor(context.getResources().getColor(R.color.design_fab_send_daytheme));


        // Notification channels exist only from Android O. Creating one with an existing id again
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = App.getInstance().ALARM_CHANNEL_ID;
            NotificationChannel channel = new NotificationChannel(channelId, "Отчетный период", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Отчетный период");
            channel.enableVibration(false);
            channel.setSound(null, null);

            App.getNotificationManager().createNotificationChannel(channel);


            mBuilder.setChannelId(channelId);
        }

        PowerManager pm = null;
        PowerManager.WakeLock wl = null;

        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {

            // These flags turn the screen on. The lock holds at most one second and is released
            // right after notify.
            wl = pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ON_AFTER_RELEASE), "alarmWakeLock");

        }
        if (wl != null) {
            wl.acquire(1 * 1000L);
        }

        // Uses a fixed id, so a new reminder replaces the previous one, and clearPush cancels it
        // by that same id.
        notificationManager.notify(Constants.PERIODIC_NOTIFICATION, mBuilder.build());

        if (wl != null) {
            wl.release();
        }


        FA.getInstance(App.getInstance()).logEvent("NOTIFY_ALARM");
    }

    public static void clearPush(Context context) {

        NotificationManager notifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(Constants.PERIODIC_NOTIFICATION);
    }

    /**
     * Picks the Russian noun form: 1 gives "день", 2 to 4 give "дня", and 5 or more give "дней".
     * For example, 21 yields "дней".
     */
    static String getPrefix(int days) {
        if (days == 1)
            return "день";
        if (days < 5)
            return "дня";
        return "дней";


    }

}
