package offo.vl.ru.offo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import offo.vl.ru.offo.App;

/**
 * Enabled by App.setBootOnOff. After a reboot it arms again the period reminder and the counter
 * check, as the app does when it starts.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.e(App.TAG, "BootReceiver: boot completed");
            App.getInstance().setCommonAlarm(false, false);
            App.getInstance().setDeepAlarm(false, false);
        }
    }
}
