/*
 * At most once per 24 hours, compares each stored address's slug with the push channels the server
 * reports for this device's token. Addresses missing from that list are marked unsubscribed, and
 * if any was marked, CompleteAddressService is started. startActionCheckOnline stores the
 * foreground choice in a static flag before enqueueing, and onCreate and the follow-up start both
 * read that flag. The check timestamp is written after the pass even when requests failed or no
 * address was checked.
 */
package offo.vl.ru.offo.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.concurrent.atomic.AtomicBoolean;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.push.model.PushAnswerTInfo;
import offo.vl.ru.offo.rest.RestClient;

import retrofit2.Response;

public class CheckSubscribeOnline extends JobIntentService {

    /**
     * Shared between the enqueuing caller and the service instance, so a later enqueue overwrites
     * the choice for work still pending.
     */
    static AtomicBoolean useForeground = new AtomicBoolean(false);
    static int JOB_ID = Constants.JobsId.SUBSCR_ONL_JOB_ID;

    private static final String ACTION_CHECK_ONLINE = "offo.vl.ru.offo.service.action.FOO";

    private static String channelId = "Проверка информации";

    public static void startActionCheckOnline(Context context, boolean useForegroundArg) {
        useForeground.set(useForegroundArg);
        Intent intent = new Intent(context, CheckSubscribeOnline.class);
        intent.setAction(ACTION_CHECK_ONLINE);

        enqueueWork(context, CheckSubscribeOnline.class, JOB_ID, intent);
    }


    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (useForeground.get()) {
                this.startForeground(Constants.INPROGRESS_NOTIFICATION, App.getInstance().getProgressNotification(this));
            }
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

            if (intent != null) {
                final String action = intent.getAction();
                if (ACTION_CHECK_ONLINE.equals(action)) {
                    handleActionCheckOnline();
                }
            }
    }

    /**
     * Handle action CheckOnline in the provided background thread.
     */
    private void handleActionCheckOnline() {

        long currentDate = App.getInstance().getCurrenDate().getTime();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long lastcheck = sp.getLong("pref_online_subscr_timestamp", 0);

        // 1000*60*60*24 is 86,400,000 ms, one day, and fits in an int. A stored 0 means the check
        // has never run.
        if (lastcheck == 0 || ((currentDate - lastcheck) >= 1000 * 60 * 60 * 24)) {

            boolean needRunAddressesSub = false;

            // Without Play services or registration no address is checked, but the timestamp below
            // is still updated.
            if (GcmUtils.checkPlayServices(this) && GcmUtils.getAppRegistered(this)) {

                String gToken = GcmUtils.getToken(this);

                for (AddressItem addressItem : AddressesTable.getInstance().getAddresses()) {

                    // Addresses without a slug have no channel to compare, so they are skipped.
                    if (addressItem.slug == null || addressItem.slug.isEmpty())
                        continue;

                    String slug = addressItem.slug;
                    boolean notSubscribed = true;
                    // The auth token is chosen per address by its city.
                    String authToken = SubscribeAddressService.getAuthToken(addressItem.city);
                    try {
                        Response<PushAnswerTInfo> response = RestClient.getInstance().getPushClient().getTokenInfo(gToken, authToken).execute();
                        // An unsuccessful response leaves the address's subscription flag
                        // unchanged.
                        if (response.isSuccessful()) {

                            // The slug must exactly equal one of the returned channel names.
                            for (String channel : response.body().data.channels) {
                                if (slug.equals(channel)) {
                                    notSubscribed = false;
                                    break;
                                }
                            }
                            if (notSubscribed) {
                                needRunAddressesSub = true;
                                AddressesTable.getInstance().updateAddressisSubscribed(addressItem.id, false);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure on one address is logged, and the loop continues with the
                        // next.
                        App.logCrashlytics(ex);
                    }

                }
            }


            if (needRunAddressesSub) {
                CompleteAddressService.startActionCheck(getApplicationContext(), useForeground.get());
            }
            // The timestamp comes from App's current date, the same clock used for the 24-hour
            // comparison above.
            sp.edit().putLong("pref_online_subscr_timestamp", App.getInstance().getCurrenDate().getTime()).apply();
        }

    }
}
