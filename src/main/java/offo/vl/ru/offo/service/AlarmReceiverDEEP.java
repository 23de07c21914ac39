/*
 * On its alarm, starts DeepService's counter check for today's day of month, sends any failure to
 * the crash log, and then re-arms the deep alarm.
 */
package offo.vl.ru.offo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.dip.DeepService;

public class AlarmReceiverDEEP extends BroadcastReceiver {

    public AlarmReceiverDEEP() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(App.TAG,"Alarm received DEEP AlarmReceiverDEEP");

        int day = App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH);

        try{
            DeepService.startAction_check_counters(context, day, true);
        }catch (Exception ex){
            App.logCrashlytics(ex);
        }
        // Re-arming runs even when starting the check threw.
        App.getInstance().setDeepAlarm(true,false);
    }

}
