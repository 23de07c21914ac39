/*
 * Queued background job with three actions, each built by a static starter, all enqueued under one
 * job id. onHandleWork dispatches on the intent action. The app-started action asks AskerControler
 * whether to ask the user, using the current time and default preferences. It stores the answer in
 * App.needDisplayPlayReply and, when the answer is true, posts EventShowReply on the bus. The
 * reply-showed and reply-closed actions pass their two string extras to their handlers. On Android
 * O and later the service runs in the foreground with the shared progress notification.
 */
package offo.vl.ru.offo.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.asker.AskerControler;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.events.EventShowReply;

public class AskerService extends JobIntentService {
    /**
     * Every enqueue uses this id, and JobIntentService expects a single id per service class.
     */
    static int JOB_ID = Constants.JobsId.ASKER_JOB_ID;

    private static final String ACTION_APP_STARTED = "offo.vl.ru.offo.service.action.app_started";
    private static final String ACTION_REPLYSHOWED = "offo.vl.ru.offo.service.action.reply_showed";
    private static final String ACTION_REPLYCLOSED = "offo.vl.ru.offo.service.action.reply_closed";

    private static final String EXTRA_PARAM1 = "offo.vl.ru.offo.service.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "offo.vl.ru.offo.service.extra.PARAM2";

    /**
     * Both params are put on the intent, but the app-started handler reads neither.
     */
    public static void startActionAppStarted(Context context, String param1, String param2) {
        Intent intent = new Intent(context, AskerService.class);
        intent.setAction(ACTION_APP_STARTED);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        enqueueWork(context, AskerService.class, JOB_ID, intent);
    }

    public static void startActionReplyShowed(Context context, String param1, String param2) {
        Intent intent = new Intent(context, AskerService.class);
        intent.setAction(ACTION_REPLYSHOWED);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        enqueueWork(context, AskerService.class, JOB_ID, intent);
    }

    public static void startActionReplyClosed(Context context, String param1, String param2) {
        Intent intent = new Intent(context, AskerService.class);
        intent.setAction(ACTION_REPLYCLOSED);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        enqueueWork(context, AskerService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts foreground in onCreate so the service shows the shared in-progress notification
        // id while it works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.startForeground(Constants.INPROGRESS_NOTIFICATION, App.getInstance().getProgressNotification(this));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

            if (intent != null) {
                final String action = intent.getAction();
                if (ACTION_APP_STARTED.equals(action)) {
                    handleActionAppStarted();
                } else if (ACTION_REPLYSHOWED.equals(action)) {
                    final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                    final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                    handleActionReplyShowed(param1, param2);
                } else if (ACTION_REPLYCLOSED.equals(action)) {
                    final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                    final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                    handleActionReplyClosed(param1, param2);
                }
            }
    }

    private void handleActionAppStarted() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        long now = App.getInstance().getCurrenDate().getTime();
        // The decision is based on App's current date and the default preferences.
        boolean shouldAskStart = AskerControler.shouldAskStart(this, now, sp);

        Log.e("RREEPPLL","shouldAskStart = "+(shouldAskStart?"true":"false"));
        if(shouldAskStart){

            // The flag is set on both branches, so a true value from an earlier run is overwritten
            // when the answer changes.
            App.getInstance().needDisplayPlayReply = true;

            // Posted from the worker thread, not the main thread.
            BusProvider.getInstance().post(new EventShowReply());
        }else{
            App.getInstance().needDisplayPlayReply = false;
        }
    }

    private void handleActionReplyShowed(String param1, String param2) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void handleActionReplyClosed(String param1, String param2) {

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

    }

}
