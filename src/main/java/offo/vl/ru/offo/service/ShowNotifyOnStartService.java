/*
 * Queued background job that, on an ACTION_SHOW intent, calls AlarmReceiver.showPush with the
 * application context. startMe starts it through enqueueWork on Android O and later, and through
 * plain startService below O. getStartIntent builds the same ACTION_SHOW intent for callers that
 * start the service themselves. On O and later, onCreate always calls startForeground with the
 * progress notification, with no flag to turn it off.
 */
package offo.vl.ru.offo.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;

/**
 * Background job that shows the start notification.
 */
public class ShowNotifyOnStartService extends JobIntentService {
    private static final String ACTION_SHOW = "offo.vl.ru.offo.service.action.FOO";
    private static final String ACTION_BAZ = "offo.vl.ru.offo.service.action.BAZ";

    /**
     * This fixed id is passed to enqueueWork in startMe. Work queued under it is handled in order
     * by one instance.
     */
    static int JOB_ID = 1007;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, ShowNotifyOnStartService.class);
        intent.setAction(ACTION_SHOW);
        return intent;
    }

    public static void startMe(Context context) {
        Intent service = new Intent(context, ShowNotifyOnStartService.class);
        service.setAction(ACTION_SHOW);

        // enqueueWork is used only from Android O on. Older versions start the service directly
        // with the same intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enqueueWork(context, ShowNotifyOnStartService.class, JOB_ID, service);
        } else {
            context.startService(service);

        }
    }

    private static final String EXTRA_PARAM1 = "offo.vl.ru.offo.service.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "offo.vl.ru.offo.service.extra.PARAM2";


    public ShowNotifyOnStartService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This check depends only on the SDK version, so every instance on O and later shows the
        // progress notification while it works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(Constants.INPROGRESS_NOTIFICATION, App.getInstance().getProgressNotification(this));
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // Only ACTION_SHOW is handled. Any other action, or a null intent, does nothing.
            if (ACTION_SHOW.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionShow(param1, param2);
            }
        }
    }


    /**
     * The result depends only on AlarmReceiver.showPush and the application context. Both string
     * arguments are passed along from the intent as they are.
     */
    private void handleActionShow(String param1, String param2) {
        AlarmReceiver.showPush(getApplicationContext());
    }

}
