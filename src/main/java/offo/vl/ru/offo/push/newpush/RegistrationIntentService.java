/*
 * Fetches the Firebase messaging token and keeps the push server's registration in step with it,
 * running the work off the main thread as a JobIntentService. Both static starters put the token
 * and a force flag into an Intent and enqueue it; onHandleWork unpacks them and calls
 * performRegisteredAction. That method compares the token with the stored one, unregisters the old
 * token under both auth keys when it changed, stores the new token and then calls
 * sendRegistrationToServer. The static useForeground flag is set by a starter before enqueueing
 * and read later by onCreate and by the follow-up address check, so the most recent starter's
 * value applies. The stored token and registered flag kept through GcmUtils decide whether a run
 * registers again or does nothing.
 */
package offo.vl.ru.offo.push.newpush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.push.model.PushAnswer;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.service.CompleteAddressService;

import retrofit2.Call;
import retrofit2.Response;

public class RegistrationIntentService extends JobIntentService  {
    private static final String TAG = "RegIntentService";
    public static final String GSM_TOKEN = "gsmToken";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String INTENT_START_FROM_UPDATE = "intent_start_from_update";
    public static final String INTENT_TOKEN = "intent_token";
    /**
     * Each topic here is subscribed on every run that gets past the already-registered guard in
     * sendRegistrationToServer.
     */
    private static final String[] TOPICS = {"global"};
    /**
     * JobIntentService needs the same job ID for all work enqueued to one service class, and both
     * starters use this one.
     */
    static int JOB_ID = Constants.JobsId.REGISTATION_JOB_ID;
    /**
     * Static so that the value set by a starter is still there when the service instance is
     * created later; onCreate reads it, and it is passed on to CompleteAddressService.
     */
    static AtomicBoolean useForeground = new AtomicBoolean(false);



    /**
     * The token arrives asynchronously, and work is enqueued only inside the callback, so a failed
     * fetch enqueues nothing and only logs a warning.
     */
    public static void startRegService(final Context context, final boolean fromUpdate, boolean startFromBackground){

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        // Set right before enqueueing, so onCreate of the service sees this
                        // request's flag.
                        useForeground.set(startFromBackground);
                        Log.e(App.TAG, "RegistrationIntentService start");
                        Intent rintent = new Intent(context, RegistrationIntentService.class);
                        rintent.putExtra(INTENT_START_FROM_UPDATE, fromUpdate);
                        rintent.putExtra(INTENT_TOKEN, token);
                        // An exception from enqueueWork is sent to App.logCrashlytics instead of
                        // being thrown out of the completion listener.
                        try {
                            JobIntentService.enqueueWork(context, RegistrationIntentService.class, JOB_ID, rintent);
                        }catch (Exception e1){
                            App.logCrashlytics(e1);
                        }

                    }
                });

    }

    /**
     * Takes a token the caller already holds and enqueues at once, skipping the fetch; unlike
     * startRegService, an exception from enqueueWork reaches the caller.
     */
    public static void startTokenRefreshTask(final Context context, final boolean fromUpdate, boolean startFromBackground, final String token){
        useForeground.set(startFromBackground);
        Log.e(App.TAG, "RegistrationIntentService start");
        Intent rintent = new Intent(context, RegistrationIntentService.class);
        rintent.putExtra(INTENT_START_FROM_UPDATE, fromUpdate);
        rintent.putExtra(INTENT_TOKEN, token);
        JobIntentService.enqueueWork(context, RegistrationIntentService.class, JOB_ID, rintent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground with the app's progress notification only on API 26 and above, and only
        // when the starter set useForeground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && useForeground.get()) {
            startForeground(Constants.INPROGRESS_NOTIFICATION, App.getInstance().getProgressNotification(this));
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            boolean updateFromStart = false;
            // Starts empty, so a missing extra falls through the emptiness check below.
            String token = "";
            if(intent.hasExtra(INTENT_START_FROM_UPDATE))
                updateFromStart = intent.getBooleanExtra(INTENT_START_FROM_UPDATE, false);

            if(intent.hasExtra(INTENT_TOKEN))
                token = intent.getStringExtra(INTENT_TOKEN);

            // A missing, null or empty token ends the work without touching any stored state.
            if(!TextUtils.isEmpty(token))
                performRegisteredAction(updateFromStart, token);
        }

    }

    /**
     * Stores the new token and registers it on the push server; when the token changed,
     * the old one is unregistered first and subscriptions are cleared.
     *
     * @param updatePush force re-registration.
     * @param newToken The new token.
     */

    public void performRegisteredAction(boolean updatePush, String newToken){
        Log.i(TAG, "GCM Registration Token getInstanse: " + newToken);
        // Token saved by an earlier run; it is compared with newToken to detect a change and is
        // the one unregistered below.
        String saveToken = GcmUtils.getToken(this);
        boolean isRegisteredOnServer = GcmUtils.getAppRegistered(this);
        // When the registered flag is off, all local subscription marks are cleared, whether or
        // not an update follows.
        if(!isRegisteredOnServer){
            AddressesTable.getInstance().clearAllSubscribe();
        }
        // Stored "A" and new "B" forces an update. An empty stored token, as on a first run,
        // forces nothing, because there is no old token to unregister.
        if(!saveToken.isEmpty() && !saveToken.equals(newToken))
            updatePush = true;

        if(updatePush){
            try{
                AddressesTable.getInstance().clearAllSubscribe();
                // Only an existing stored token is unregistered. It is sent to the unregister
                // endpoint twice, once with the default key and once with the Khab key, and
                // App.DEBUG_TOKEN picks the debug or prod pair.
                if(!saveToken.isEmpty()){
                    String authKeyDefault = App.DEBUG_TOKEN ? Constants.Api.Push.NOTIFICATION_DEBUG_KEY : Constants.Api.Push.NOTIFICATION_PROD_KEY;
                    String authKeyKhab = App.DEBUG_TOKEN ? Constants.Api.Push.NOTIFICATION_DEBUG_KEY_KHAB: Constants.Api.Push.NOTIFICATION_PROD_KEY_KHAB;
                    Call<PushAnswer> call = RestClient.getInstance().getPushClient().unregister(saveToken, authKeyDefault);
                    Response<PushAnswer> response = call.execute();
                    call = RestClient.getInstance().getPushClient().unregister(saveToken, authKeyKhab);
                    response = call.execute();
                }
            }catch (Exception e){
                App.logCrashlytics(e);
            }


        }

        boolean isError = false;
        String tokensSend = "";
        // Registered and not forced: the stored token is reused, and sendRegistrationToServer then
        // returns at once because the flag is already set.
        if(isRegisteredOnServer && !updatePush) {
            tokensSend = GcmUtils.getToken(this);
        }else {

            try {
                // Clearing the token and the registered flag before storing newToken makes
                // sendRegistrationToServer below do a full registration.
                GcmUtils.setToken(this, "");
                GcmUtils.setAppRegistered(this, false);

                Log.i(TAG, "GCM Registration Token: " + newToken);
                GcmUtils.setToken(this, newToken);
                tokensSend = newToken;
            }catch (Exception e){
                Log.d(TAG, "Failed to complete token refresh", e);
                GcmUtils.setAppRegistered(this, false);
                isError = true;

            }
        }
        // The address check starts only after a forced update or a token change. A first
        // registration (not registered, empty stored token, no force) registers but skips it.
        if(!isError){
            sendRegistrationToServer(tokensSend);
            if(updatePush){
                CompleteAddressService.startActionCheck(App.getInstance(), useForeground.get());
            }
        }
    }


    /**
     * Persist registration to third-party servers.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // This guard is what turns a run with an unchanged, registered token into a no-op.
        if (GcmUtils.getAppRegistered(this)) {
            return;
        }
        // Subscribe to topics
        try {
            subscribeTopics(token);
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
        // Save GCM state at the server end
        try {
            String authKeyDefault = App.DEBUG_TOKEN ? Constants.Api.Push.NOTIFICATION_DEBUG_KEY : Constants.Api.Push.NOTIFICATION_PROD_KEY;
            String authKeyKhab = App.DEBUG_TOKEN ? Constants.Api.Push.NOTIFICATION_DEBUG_KEY_KHAB: Constants.Api.Push.NOTIFICATION_PROD_KEY_KHAB;
            // Registers on the "broadcast" channel with the default auth key. In Retrofit a
            // non-2xx reply does not throw; it only leaves isSuccessful false.
            Call<PushAnswer> call = RestClient.getInstance().getPushClient().register(token, "broadcast", authKeyDefault);
            Response<PushAnswer> response = call.execute();
            boolean isSuccesful = false;
            boolean registerOkKhab = false;
            if( response.isSuccessful()) {
                // Skipped in debug builds; otherwise the token becomes the Crashlytics user id and
                // an FA event is logged.
                if(!App.APP_DEBUG){
                    FirebaseCrashlytics.getInstance().setUserId(token);
                    FA.getInstance(getApplicationContext()).logEvent("onRegisterAppToken");
                }
                isSuccesful = true;

            }

            // The second registration runs even when the first failed, so every attempt tries both
            // keys.
            call = RestClient.getInstance().getPushClient().register(token, "broadcast", authKeyKhab);
            response = call.execute();
            if( response.isSuccessful()) {
                if(!App.APP_DEBUG){
                    FirebaseCrashlytics.getInstance().setUserId(token);
                    FA.getInstance(getApplicationContext()).logEvent("onRegisterAppTokenKhab");
                }
                registerOkKhab =  true;

            }
            // The registered flag is set only when both calls succeed; otherwise it stays false
            // and the next run registers again.
            if(registerOkKhab && isSuccesful) {
                GcmUtils.setAppUpdateChannelRegisterd(getBaseContext(), true);
                GcmUtils.setAppRegistered(this, true);
            }

        }catch (Exception e){
            App.logCrashlytics(e);
        }


    }


    /**
     * subscribeToTopic is asynchronous and returns a Task that is not awaited here, so this
     * returns before the subscriptions complete.
     */
    private void subscribeTopics(String token) throws IOException {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();

        for (String topic : TOPICS) {
            pubSub.subscribeToTopic(topic);
        }
    }
}
