/*
 * Cancels the notification with id Constants.SEND_ERROR_NOTIFICATION_ID for every broadcast it
 * receives. The action is not checked, so both declared actions, or any other action, have the
 * same effect.
 */
package offo.vl.ru.offo.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.model.ValueItem;

public class SMSActionReceiver extends BroadcastReceiver {

    public static String ACTION_SEND_SMS = "offo.vl.ru.offo.service.SMSActionReceiver.SEND_SMS";
    public static String ACTION_CANCEL_SMS = "offo.vl.ru.offo.service.SMSActionReceiver.CANCEL_SMS";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("value")) {
            final ValueItem item =
                    (ValueItem) intent.getSerializableExtra("value");
            final long id = intent.getLongExtra("logid", -1);
        }
        // The cancel runs whether or not the "value" extra is present.
        closeNotify(context);
    }

    /**
     * The notification is found through NotificationManager.cancel by its fixed id, so only the
     * notification posted under that id is removed.
     */
    private void closeNotify(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Constants.SEND_ERROR_NOTIFICATION_ID);
    }
}
