/*
 * Runs as a queued background job that walks the address rows returned by
 * AddressesTable.getNotProcessedItems and moves each one toward a push subscription.
 * startActionCheck stores the caller's foreground choice in a static flag and enqueues an
 * ACTION_CHECK intent. onCreate reads that flag, and onHandleWork then dispatches to
 * handleActionCheck. Rows without a slug go to the slug-suggest REST call, and a case-insensitive
 * exact match stores the slug and full address and queues SubscribeAddressService. Rows that
 * already have a slug go straight to SubscribeAddressService, and the same foreground flag is
 * passed on to every subscription job queued.
 */
package offo.vl.ru.offo.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.model.AddressCompleteItem;
import offo.vl.ru.offo.model.SlugItem;
import offo.vl.ru.offo.rest.AutoCompleteItem;
import offo.vl.ru.offo.rest.JsonSlugResult;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.ui.fragment.AddressEditorFragment;

import retrofit2.Response;

/**
 * Background job that completes stored addresses and subscribes them to pushes.
 */
public class CompleteAddressService extends JobIntentService {
    private static final String ACTION_CHECK = "offo.vl.ru.offo.service.action.CHECK";

    /**
     * All checks use this one fixed job id, so they go into a single JobIntentService queue and
     * run one after another.
     */
    static int JOB_ID = Constants.JobsId.COMPLADDR_JOB_ID;

    /**
     * This flag is shared by all instances and each startActionCheck call overwrites it, so the
     * last caller wins. onCreate reads it only when a new instance is created, so work queued into
     * an instance that is already running keeps that instance's mode.
     */
    static AtomicBoolean useForeground = new AtomicBoolean(false);

    public static void startActionCheck(Context context, boolean useForegroundArg) {
        // The flag is set before enqueueWork so that the value is already in place when onCreate
        // runs for a newly started instance.
        useForeground.set(useForegroundArg);
        Log.e(App.TAG,"CompleteAddressService startActionCheck");
        Intent intent = new Intent(context, CompleteAddressService.class);
        intent.setAction(ACTION_CHECK);
        enqueueWork(context, CompleteAddressService.class, JOB_ID, intent);
    }


    public CompleteAddressService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later, startForeground with the progress notification is called only
        // when the last caller asked for it. Below O, or with the flag false, the job runs without
        // a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && useForeground.get()) {
            startForeground(Constants.INPROGRESS_NOTIFICATION, App.getInstance().getProgressNotification(this));
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // A null intent, or an intent with any other action, is ignored.
            if (ACTION_CHECK.equals(action)) {
                handleActionCheck();
            }
        }
    }


    /**
     * Resolves slugs for addresses that have none and starts subscription for the ones that already have a slug.
     */
    private void handleActionCheck() {
        Log.e(App.TAG,"CompleteAddressService handleActionCheck");
        // Rows are sorted into two lists and the cursor is closed before any network call, so no
        // cursor stays open during the blocking REST requests.
        List<AddressCompleteItem> notProcecced = new ArrayList<>();
        List<AddressCompleteItem> notSigned = new ArrayList<>();
        Cursor c = AddressesTable.getInstance().getNotProcessedItems();
        while (c.moveToNext()) {
            final AddressCompleteItem aItem = new AddressCompleteItem(
                    AddressesTable.getAddress(c),
                    AddressesTable.getId(c),

                    AddressesTable.getSlug(c),
                    AddressesTable.getCompleteAddress(c),
                    AddressesTable.getIsSUbscribed(c),
                    AddressesTable.getApparment(c),
                    AddressesTable.getIsPersonalAppartment(c),
                    null,
                    AddressesTable.getCheckComplete(c),
                    AddressesTable.getCity(c),
                    AddressesTable.getColdSms(c),
                    AddressesTable.getHotSms(c),
                    AddressesTable.getElectroSms(c),
                    AddressesTable.getGasSms(c),
                    AddressesTable.getPageUrl(c),
                    AddressesTable.getHeaterSms(c),
                    AddressesTable.getIsPushEnabled(c)
                    );
            // The slug decides the branch. An empty slug means the address still needs a lookup,
            // and any non-empty slug means only the subscription step remains.
            if (aItem.slug.isEmpty()) {
                Log.e(App.TAG,"CompleteAddressService handleActionCheck notProcecced add " + aItem.address + " " + aItem.id);
                notProcecced.add(aItem);
            } else {
                Log.e(App.TAG,"CompleteAddressService handleActionCheck notSigned add " + aItem.address + " " + aItem.id);
                notSigned.add(aItem);
            }

        }
        c.close();

        // Each address has its own try block. A failure on one address is passed to
        // App.logCrashlytics and the loop moves on to the next address.
        for (AddressCompleteItem aItem : notProcecced) {
            try {
                Log.e(App.TAG,"CompleteAddressService handleActionCheck nproceeded # " + aItem.address + " " + aItem.id);
                // The trimmed text is used both for the request and for the match test below, so
                // the comparison checks the same string that was sent.
                String trimmedAddress = AddressEditorFragment.trimSpaces(aItem.address);
                Response<JsonSlugResult> response =
                        RestClient.getInstance().getOFFOClient()
                                .getSlugSuggest(trimmedAddress, App.getInstance().getCurrenDate().getTime(),
                                        aItem.city.equals(
                                                "\u0412\u043b\u0430\u0434\u0438\u0432\u043e\u0441\u0442\u043e\u043a") ? 1 : 2)
                                .execute();
                // An unsuccessful HTTP response leaves the row unchanged and posts nothing on the
                // bus.
                if (response.isSuccessful()) {
                    if (response.body().getAddresses() != null && response.body().getAddresses().size() > 0) {
                        Log.e(App.TAG,"CompleteAddressService handleActionCheck nproceeded # succsfull" + aItem.address + " " + aItem.id);
                        AutoCompleteItem addressComplete = response.body().getAddresses().get(0);
                        // Only the first suggestion is checked, and it must equal the trimmed
                        // address ignoring case. For example, a stored "lenina 5" matches a
                        // suggestion "Lenina 5", but "Lenina 5a" does not.
                        if (addressComplete.getAddress().toLowerCase().equals(trimmedAddress.toLowerCase())) {
                            Log.e(App.TAG,"CompleteAddressService handleActionCheck nproceeded # autocomplete equals" + aItem.address + " " + aItem.id);
                            // The server's slug and its spelling of the address are saved to the
                            // row, and the same two values are handed to the subscription job.
                            AddressesTable.getInstance().updateAddressCOmpleteAndSlug(aItem.id,
                                    addressComplete.getSlug(), addressComplete.getAddress());
                            SubscribeAddressService.startActionSubscribe(getApplicationContext(), addressComplete.getAddress(), addressComplete.getSlug(), aItem.id, aItem.city, useForeground.get());
                        } else {
                            Log.e(App.TAG,"CompleteAddressService handleActionCheck nproceeded # autocomplete not equals" + aItem.address + " " + aItem.id);
                            // When the first suggestion differs, the row is marked check-complete
                            // with no slug. A SlugItem with an empty slug is then posted, carrying
                            // the trimmed address in both address positions.
                            AddressesTable.getInstance().updateCheckComplete(aItem.id, true);

                            BusProvider.getInstance().post(new SlugItem(trimmedAddress, "", trimmedAddress, ""));
                        }
                    } else {
                        // A missing or empty suggestion list is handled exactly like a
                        // non-matching suggestion.
                        AddressesTable.getInstance().updateCheckComplete(aItem.id, true);

                        BusProvider.getInstance().post(new SlugItem(trimmedAddress, "", trimmedAddress, ""));
                    }

                }
            } catch (Exception e) {
                App.logCrashlytics(e);
            }
        }
        // These rows skip the lookup and are subscribed with their stored full address and slug.
        for (AddressCompleteItem aItem : notSigned) {
            Log.e(App.TAG,"CompleteAddressService handleActionCheck notSigned # start sign service" + aItem.address + " " + aItem.id);
            SubscribeAddressService.startActionSubscribe(getApplicationContext(), aItem.completeAddress, aItem.slug, aItem.id, aItem.city, useForeground.get());
        }
    }

}
