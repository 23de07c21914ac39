/*
 * Receives the YES and NO actions. YES opens the store page for a package and broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS, and NO adds nothing. After either action, the notification with id
 * Constants.VERSIONUPD_NOTIFICATION_ID is cancelled.
 */
package offo.vl.ru.offo.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;

public class UpdateVersionReceiver extends BroadcastReceiver {

    public static String ACTION_YES =    "offo.vl.ru.offo.service.UpdateVersionReceiver.YES";
    public static String ACTION_NO =    "offo.vl.ru.offo.service.UpdateVersionReceiver.NO";


    static int JOB_ID = 1005;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction is called without a null check, so the intent must carry an action.
        if (intent.getAction().equals(ACTION_YES)) {
           startGplay(context);
            // This broadcast is sent after the store activity is started. It is sent even when no
            // store app was found.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        } else if (intent.getAction().equals(ACTION_NO)) {

        }
        // The notification is cancelled for YES, NO and any other action.
        closeNotify(context);
    }

    private void closeNotify(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Constants.VERSIONUPD_NOTIFICATION_ID);
    }

    public void startGplay(Context context) {
        try {
            String packageName =
                    App.APP_DEBUG ? "offo.vl.ru.offo" : context.getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
            // startActivity to work here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity starts only if some installed app resolves the market URI. If none
            // does, or if any exception occurs, nothing happens.
            if (context.getPackageManager().queryIntentActivities(i, 0).size() != 0) {
                context.startActivity(i);
            }
        } catch (Exception e) {

        }
    }
}
