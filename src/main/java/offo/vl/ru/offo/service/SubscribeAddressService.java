/*
 * Queued background job that subscribes and unsubscribes address slugs through the push REST
 * client and keeps the address rows in step. Three static starters enqueue intents under one job
 * id, and onHandleWork picks the handler by action. A subscribe first removes the row's stored old
 * slug, then subscribes the new slug. On success it marks the row complete and subscribed, records
 * the slug as the row's old slug and posts a SlugItem. When GcmUtils reports that Play services
 * are available but the app is not registered, subscribe and unsubscribe only start
 * RegistrationIntentService.
 */
package offo.vl.ru.offo.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.model.SlugItem;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.push.newpush.RegistrationIntentService;
import offo.vl.ru.offo.rest.RestClient;

public class SubscribeAddressService extends JobIntentService {

    /**
     * All three actions share this single job id, so subscribe and unsubscribe requests are
     * handled one after another in a single queue.
     */
    static int JOB_ID = Constants.JobsId.SUBCRADDR_JOB_ID;

    private static final String ACTION_SUBSCRIBE = "offo.vl.ru.offo.service.action.SUBSCRIBE";
    private static final String ACTION_UNSUBSCRIBESLUG
            = "offo.vl.ru.offo.service.action.UNSUBSCRIBESLUG";
    private static final String ACTION_UNSUBSCRIBEALL
            = "offo.vl.ru.offo.service.action.UNSUBSCRIBEALL";
    private static final String EXTRA_ADDRESSSTRING
            = "offo.vl.ru.offo.service.extra.addressstring";
    private static final String EXTRA_SLUGSTRING
            = "offo.vl.ru.offo.service.extra.slugstring";


    private static final String EXTRA_CITY
            = "offo.vl.ru.offo.service.extra.city";

    private static final String EXTRA_ID = "offo.vl.ru.offo.service.extra.id";

    /**
     * The subscribe and slug-unsubscribe starters write this flag, and it is read in onCreate and
     * when registration is started. startActionUnsubscribeAll leaves it as the last caller set it.
     */
    static AtomicBoolean useForeground = new AtomicBoolean(false);

    /**
     * Queues subscription of the given address slug to pushes.
     */
    public static void startActionSubscribe(Context context, String addressString,
                                            String slugString, long id, String city, boolean useForegroundArg) {
        useForeground.set(useForegroundArg);
        Intent intent = new Intent(context, SubscribeAddressService.class);
        intent.setAction(ACTION_SUBSCRIBE);
        intent.putExtra(EXTRA_ADDRESSSTRING, addressString);
        intent.putExtra(EXTRA_SLUGSTRING, slugString);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_CITY, city);
        enqueueWork(context, SubscribeAddressService.class, JOB_ID, intent);
    }

    /**
     * Queues unsubscription of the given slug from pushes.
     */
    public static void startActionUnsubscribeSlug(Context context, String slugString, String city, boolean useForegroundArg) {
        useForeground.set(useForegroundArg);
        Intent intent = new Intent(context, SubscribeAddressService.class);
        intent.setAction(ACTION_UNSUBSCRIBESLUG);
        intent.putExtra(EXTRA_SLUGSTRING, slugString);
        intent.putExtra(EXTRA_CITY, city);
        enqueueWork(context, SubscribeAddressService.class, JOB_ID, intent);
    }

    public static void startActionUnsubscribeAll(Context context) {
        Intent intent = new Intent(context, SubscribeAddressService.class);
        intent.setAction(ACTION_UNSUBSCRIBEALL);
        enqueueWork(context, SubscribeAddressService.class, JOB_ID, intent);
    }

    public SubscribeAddressService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && useForeground.get()) {
            startForeground(Constants.INPROGRESS_NOTIFICATION, App.getInstance().getProgressNotification(this));
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SUBSCRIBE.equals(action)) {
                final String addressString = intent.getStringExtra(EXTRA_ADDRESSSTRING);
                final String slugString = intent.getStringExtra(EXTRA_SLUGSTRING);
                // If the id extra is missing, it reads as 0.
                final long id = intent.getLongExtra(EXTRA_ID, 0);
                final String city = intent.getStringExtra(EXTRA_CITY);
                handleActionSubscribe(addressString, slugString, id, city);
            } else if (ACTION_UNSUBSCRIBESLUG.equals(action)) {
                final String slugString = intent.getStringExtra(EXTRA_SLUGSTRING);
                final String city = intent.getStringExtra(EXTRA_CITY);
                handleActionUnsubscribeSlug(slugString, city);
            } else if (ACTION_UNSUBSCRIBEALL.equals(action)) {
                unsubscribeAll();
            }
        }
    }


    /**
     * The row id is used twice: first to find and drop the old slug, then to update the row after
     * a successful subscribe.
     */
    private void handleActionSubscribe(String addressString, String slugString, long id, String city) {
        Log.e(App.TAG,"SubscribeAddressService handleActionSubscribe " + id + " "  + slugString);
        // In this branch the requested slug is not sent during this run. The only action taken is
        // queueing registration.
        if (GcmUtils.checkPlayServices(this) && !GcmUtils.getAppRegistered(this)) {
            RegistrationIntentService.startRegService(getApplicationContext(), false, useForeground.get());
        } else {
            final String regId = GcmUtils.getToken(this);
            final String authToken = getAuthToken(city);
            Log.e(App.TAG,
                    "SubscribeAddressService handleActionSubscribe sign with:" +
                            " slug " + slugString);
        // The row's old slug is unsubscribed before the new one is subscribed, using the same
        // token and key. This step runs even when the new slug turns out to be empty.
        unsubscribeIfNeed(id, regId, authToken);
            try {
                // A null or empty slug skips the request and is only logged, and the row's flags
                // stay as they were.
                if (slugString != null && !slugString.isEmpty()) {

                    retrofit2.Response<?> response = RestClient.getInstance()
                            .getPushClient()
                            .subscribe(slugString, regId, authToken)
                            .execute();
                    // An unsuccessful response changes nothing in the table and posts no event.
                    // Exceptions from the call are only logged.
                    if (response.isSuccessful()) {

                        Log.e(App.TAG,"SubscribeAddressService handleActionSubscribe subscr SUCCESS " + id + " " + slugString);
                        AddressesTable.getInstance().updateCheckComplete(id, true);

                        AddressesTable.getInstance().updateAddressisSubscribed(id, true);
                        // The slug just subscribed is stored as the row's old slug, so the next
                        // subscribe for this row unsubscribes it first in unsubscribeIfNeed.
                        AddressesTable.getInstance().updateOldSlug(id, slugString);

                        BusProvider.getInstance().post(new SlugItem(
                                addressString, slugString, addressString, ""));


                    }
                } else {
                    Log.e(App.TAG,"SubscribeAddressService handleActionSubscribe EMPTY SLUG" + id + " " + slugString);
                }
            } catch (Exception e) {
                Log.e(App.TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Nothing is sent when there is no row for the id or its old slug is empty. The old slug is
     * cleared only after a successful unsubscribe, so a failed attempt stays recorded and is tried
     * again at the next subscribe for this row.
     */
    private void unsubscribeIfNeed(long id, String regId, String authToken) {
        String oldSlug = "";
        Cursor c = AddressesTable.getInstance().getAddressById(id);
        if (c.moveToFirst()) {
            oldSlug = AddressesTable.getOldSlug(c);
        }
        c.close();
        if (!oldSlug.isEmpty()) {
            if (unsubscribe(regId, authToken, oldSlug)) {
                AddressesTable.getInstance().updateOldSlug(id, "");
            }
        }
    }

    /**
     * Walks every address row and sets its check-complete flag to false, without making any
     * network call.
     */
    private void unsubscribeAll() {
        Cursor c =
                AddressesTable.getInstance().list();
        while (c.moveToNext()) {
            AddressesTable.getInstance().updateCheckComplete(AddressesTable.getId(c), false);
        }
        c.close();
    }

    /**
     * Returns true only for a successful HTTP response. An IOException or an unsuccessful response
     * returns false.
     */
    private boolean unsubscribe(String regId, String authToken, String slugString) {
        try {
            retrofit2.Response<?> response = RestClient.getInstance()
                    .getPushClient()
                    .unsubscribe(slugString, regId, authToken)
                    .execute();
            if (response.isSuccessful()) {
                Log.e(App.TAG,"SubscribeAddressService unsubcr SUCCESS " + slugString);
                return true;
            }
        } catch (IOException e) {

        }
        return false;
    }


    /**
     * Uses the same registration check as subscribe. Otherwise it sends one unsubscribe for the
     * given slug and ignores the result, so no table row changes.
     */
    private void handleActionUnsubscribeSlug(String slugString, String city) {
        Log.e(App.TAG,"SubscribeAddressService handleActionUnsubscribeSlug" + " " + " " + slugString);
        if (GcmUtils.checkPlayServices(this) && !GcmUtils.getAppRegistered(this)) {
            RegistrationIntentService.startRegService(this, false, useForeground.get());
        } else {
            String regId = GcmUtils.getToken(this);

            final String authToken = getAuthToken(city);
            Log.e(App.TAG,
                    "SubscribeAddressService handleActionUnsubscribeSlug sign with:" +
                            " slug " + slugString);
            unsubscribe(regId, authToken, slugString);
        }
    }

    /**
     * Picks one of four keys from Constants.Api.Push. App.DEBUG_TOKEN chooses the debug or prod
     * pair. Within the pair, the fixed city literal gets the plain key and every other city gets
     * the KHAB key. A null city throws NullPointerException.
     */
    public static String getAuthToken(String city) {
        return App.DEBUG_TOKEN ?
                city.equals("\u0412\u043b\u0430\u0434\u0438\u0432\u043e\u0441\u0442\u043e\u043a") ?
                        Constants.Api.Push.NOTIFICATION_DEBUG_KEY :
                        Constants.Api.Push.NOTIFICATION_DEBUG_KEY_KHAB
                :

                city.equals("\u0412\u043b\u0430\u0434\u0438\u0432\u043e\u0441\u0442\u043e\u043a") ?
                        Constants.Api.Push.NOTIFICATION_PROD_KEY :
                        Constants.Api.Push.NOTIFICATION_PROD_KEY_KHAB;
    }

}
