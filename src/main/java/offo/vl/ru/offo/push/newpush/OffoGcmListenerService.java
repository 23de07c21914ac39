/*
 * Receives Firebase Cloud Messaging data pushes and token refreshes, filters the pushes, and turns
 * them into stored notices, system notifications and control actions. onMessageReceived hands the
 * data map to onHandleIntentSafe, which guards notifyUser. notifyUser checks the user's push
 * setting and the osVer/appVer ranges, then resolves the target addresses by slug. It runs any
 * requested control actions (alarm, pingUrl, stat, notifyclear, clearCounters). When a title or
 * body is present, it stores a NotificationsTable row per target address and posts one
 * notification through sendNotification. Notification ids come from a static counter behind a
 * synchronized getter.
 */
package offo.vl.ru.offo.push.newpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.rest.JsonCommon;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.rest.SimpleResult;
import offo.vl.ru.offo.service.AlarmReceiver;
import offo.vl.ru.offo.service.VersionCheckService;
import offo.vl.ru.offo.ui.FeedBackActivity;
import offo.vl.ru.offo.ui.MainActivity;
import offo.vl.ru.offo.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffoGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = OffoGcmListenerService.class.getSimpleName();

    /**
     * The token argument is not stored here. Registration is delegated to
     * RegistrationIntentService, which starts only when Play Services report success.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(App.TAG, "GCM Registration Token onNewToken");
        // Check if user has Google Play Services
        boolean canUseRegService = GcmUtils.checkPlayServices(this);

        if (canUseRegService) {
            // Start IntentService to register this application with GCM.
            RegistrationIntentService.startRegService(this, true, true);
        }

        // An analytics failure is logged and swallowed, so it cannot break token handling.
        try {
            FA.getInstance(App.getInstance()).logEvent("TokenRefresh");
        } catch (Exception exc) {
            App.logCrashlytics(exc);
        }

    }

    /**
     * Only the data payload is used. A message whose data map is empty is dropped by
     * onHandleIntentSafe.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // Additional data to extract
        Map<String, String> rawData = message.getData();
        onHandleIntentSafe(rawData);
    }

    /**
     * Tapping the notification opens uri when some activity can view it, and MainActivity
     * otherwise. The method is static so any Context can call it. Every exception is caught and
     * logged, so nothing reaches the caller.
     */
    public static void sendNotification(Context application,
                                        String title,
                                        String message,
                                        String uri) {

        try {
            NotificationManager notificationManager = (NotificationManager) application
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent;
            PendingIntent pIntent;
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(uri));
            // An empty uri, or one that no installed activity can handle, falls back to
            // MainActivity with the INTENT_STARTED_FROM extra set to true.
            if (uri.isEmpty() || !Util.checkIntentCanbeHandled(application, viewIntent)) {
                intent = new Intent(application, MainActivity.class);
                intent.putExtra(AlarmReceiver.INTENT_STARTED_FROM, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pIntent = PendingIntent.getActivity(application, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                pIntent = PendingIntent.getActivity(application, 0, intent, 0);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(application);
            mBuilder.setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pIntent);
            mBuilder.setSmallIcon(R.drawable.icon_home_24);
            mBuilder.setColor(application.getResources().getColor(R.color.colorPrimary));
            // The chosen intent is wrapped in a task stack. This PendingIntent replaces the
            // content intent set in the builder chain, so it is what a tap fires.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(application);

            stackBuilder.addNextIntent(intent);

            mBuilder.setContentIntent(
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
            );

            mBuilder.setColor(application.getResources().getColor(R.color.design_fab_send_daytheme));
            // Android 8+ требует канал уведомлений
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // The same string serves as both channel id and visible name. Creating the channel
                // on every call is allowed; an existing channel keeps the importance and vibration
                // it already has.
                String name = "Отключения";
                String descriptionText = "Отключения";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(name, descriptionText, importance);
                channel.setDescription(message);
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
                mBuilder.setChannelId(name);
            }


            // Each call takes a fresh id, so earlier notifications stay visible until the counter
            // wraps and an id is reused.
            notificationManager.notify(getNoticationId(), mBuilder.build());


        } catch (Exception ex) {
            App.logCrashlytics(ex);
        }
    }

    /**
     * A null or empty map is dropped. Any exception from notifyUser is only logged, so a failure
     * partway leaves the earlier steps (analytics, control actions, stored rows) in effect.
     */
    protected void onHandleIntentSafe(Map<String, String> data) {
        if (data == null || data.isEmpty())
            return;
        try {
            notifyUser(data);
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Order matters: the user setting and version filters run first, then slug matching. A slug
     * that matches no enabled address ends handling before any control action runs.
     */
    private void notifyUser(Map<String, String> data) {
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_push_come));
        // The setting defaults to true, so pushes are handled until the user turns them off.
        Boolean pushNotificationEnable = Util.getBooleanSetting(this,
                "off_preference_push_notification", true, PreferenceManager.getDefaultSharedPreferences(this));
        if (!pushNotificationEnable) {
            return;
        }
        // A missing osVer or appVer key becomes an empty string, which allowOSAppVer treats as no
        // restriction.
        if (!allowOSAppVer(
                data.containsKey("osVer") ? data.get("osVer") : "",
                data.containsKey("appVer") ? data.get("appVer") : "")){
            return;
        }

        // Each field defaults to an empty string when its key is absent, and the checks below test
        // for emptiness.
        String datecr = "";
        if (data.containsKey("createAt")) {
            datecr = data.get("createAt");
        }

        String body = "";
        if (data.containsKey("body")) {
            body = data.get("body");
        }

        String slug = "";
        if (data.containsKey("slug")) {
            slug = data.get("slug");
        }

        String url = "";
        if (data.containsKey("url")) {
            url = data.get("url");
        }

        String title = "";
        if (data.containsKey("title")) {
            title = data.get("title");
        }

        String alarm = data.containsKey("alarm") ? data.get("alarm") : "";
        String pingUrl = data.containsKey("pingUrl") ? data.get("pingUrl") : "";
        String stat = data.containsKey("stat") ? data.get("stat") : "";
        String notifyClear = data.containsKey("notifyclear") ? data.get("notifyclear") : "";
        String clearCounters = data.containsKey("clearCounters") ? data.get("clearCounters") : "";

        // datePush stays -1 when createAt is absent or cannot be parsed, and then falls back to
        // the current date from App.
        Long datePush = -1l;
        if (!datecr.isEmpty()) {
            // The pattern expects a numeric zone offset such as +1000 after the seconds. A parse
            // failure is logged and the fallback date is used.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            try {
                datePush = format.parse(datecr).getTime();
            } catch (ParseException e) {
                App.logCrashlytics(e);
            }
        }
        // dtCreated is the local receipt time. It is stored next to datePush, the push's own
        // creation time when that is known.
        long dtCreated = App.getInstance().getCurrenDate().getTime();
        if (datePush == -1l) datePush = dtCreated;
        long ourAddressId = -1l;

        // A non-empty slug targets one saved address. If checkOurSlug finds no address it accepts,
        // the whole push is dropped after an analytics event.
        if (!slug.isEmpty()) {

            ourAddressId = checkOurSlug(slug);

            if (ourAddressId == -1l) { // никакое не наше
                FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_push_come_not_our));
                return;
            }
        }

        List<Long> ourAddresses = new ArrayList<>();
        // With no slug the push goes to every saved address. A read failure leaves the list short
        // or empty, so fewer rows are stored while the notification is still shown.
        if (ourAddressId == -1l) { // ту из push не нашли, чтоеще искать...
            try {
                Cursor listaddr = AddressesTable.getInstance().list();
                while (listaddr.moveToNext()) {
                    ourAddresses.add(AddressesTable.getId(listaddr));
                }
                listaddr.close();
            } catch (Exception e) {
                App.logCrashlytics(e);
            }
        }

        // A control key only needs a non-empty value. Apart from clearCounters, which is passed
        // on, the values are not inspected.
        if (!alarm.isEmpty()) {
            processAlarm();
        }

        if (!pingUrl.isEmpty()) {
            processPing(pingUrl);
        }

        if (!stat.isEmpty()) {
            processStat();
        }

        if (!notifyClear.isEmpty()) {
            processNotifyClear();
        }

        if (!clearCounters.isEmpty()) {
            processClearCounters(clearCounters);
        }
        String notifyTitle = title;
        // On API 23 and lower the title gets an "OFFO: " prefix. The stored text uses the prefixed
        // form too.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            notifyTitle = "OFFO: " + title;
        // наш адрес или всем
        if (!title.isEmpty() || !body.isEmpty()) {

            // The stored text joins title and body with a colon: title Water and body Off become
            // Water: Off.
            if (ourAddressId != -1l) {
                NotificationsTable.getInstance().add(ourAddressId, notifyTitle + ": " + body, dtCreated, url, datePush);
            } else {
                for (long id : ourAddresses) {
                    NotificationsTable.getInstance().add(id, notifyTitle + ": " + body, dtCreated, url, datePush);
                }
            }

            // The notification is posted once, however many addresses it was stored for.
            sendNotification(this, notifyTitle, body, url);
        }
    }

    /**
     * Shared by all callers. It starts again from OFF_NOTIFICATION whenever the class is loaded in
     * a new process.
     */
    static int curnotificationId = Constants.OFF_NOTIFICATION;

    /**
     * Synchronized on the class, so concurrent callers cannot read and bump the counter at the
     * same time. Ids run from OFF_NOTIFICATION + 1 to OFF_NOTIFICATION_LIMIT + 1. With the counter
     * at the limit, a call returns limit + 1 and the next call returns OFF_NOTIFICATION.
     */
    synchronized public static int getNoticationId() {
        if (curnotificationId > Constants.OFF_NOTIFICATION_LIMIT)
            curnotificationId = Constants.OFF_NOTIFICATION;
        else {
            curnotificationId++;
        }
        return curnotificationId;
    }

    /**
     * Logs the event, then calls App's common and deep alarm setters with fixed flags.
     */
    private void processAlarm() {
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_push_alarm_come));
        App.getInstance().setCommonAlarm(false, true);
        App.getInstance().setDeepAlarm(false, false);
    }

    /**
     * Answers a ping by sending a feedback record labelled ping push. The url only goes through a
     * URI parse, and a parse failure is logged while the request is still sent.
     */
    private void processPing(String url) {
        // The payload is built on the calling thread, so the Runnable captures a finished object.
        final JsonCommon jsonCommon = FeedBackActivity.getFeedbackInfo(getApplicationContext(), "", "", "ping push");

        try {
            URI uri = new URI(url);
            String hostname = uri.getHost();
            boolean isHttp = url.startsWith("http");
            boolean isHttps = url.startsWith("https");
        } catch (Exception e) {
            App.logCrashlytics(e);
        }

        App.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {

                // enqueue runs the call asynchronously; the background Runnable only starts it.
                RestClient.getInstance().getOFFOFeedbackClient().sendFeedback(jsonCommon)
                        .enqueue(new Callback<SimpleResult>() {
                            @Override
                            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                                // A non-successful response and a transport failure both log the
                                // same unsuccessful event.
                                if (response.isSuccessful()) {
                                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_ping_succ));
                                } else {
                                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_ping_unsucc));
                                }
                            }

                            @Override
                            public void onFailure(Call<SimpleResult> call, Throwable t) {
                                FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_ping_unsucc));
                            }
                        });
            }
        });
    }

    /**
     * For each address this logs analytics events for the personal-apartment flag, slug presence
     * and counter counts by type. It then logs one city-mix event and the address total.
     */
    private void processStat() {
        Cursor addr = null, counters = null;
        try {
            int custom = 0;
            int vlad = 0;
            int khab = 0;
            int addressCount = 0;
            addr = AddressesTable.getInstance().list();
            while (addr.moveToNext()) {
                addressCount++;
                String city = AddressesTable.getCity(addr);
                // The two named cities each have their own count; any other city string counts as
                // custom.
                if (city.equals("Владивосток")) {
                    vlad++;
                } else if (city.equals("Хабаровск")) {
                    khab++;
                }
                else custom++;

                boolean isPerappart = AddressesTable.getIsPersonalAppartment(addr);
                FA.getInstance(App.getInstance()).logEvent("STAT_ADDRESS_personal_appartament_" + (isPerappart ? "true" : "false"));

                String slug = AddressesTable.getSlug(addr);
                FA.getInstance(App.getInstance()).logEvent("STAT_ADDRESS_slug_exist_" + (slug.isEmpty() ? "no_slug" : "slug_exists"));

                long countAddrid = AddressesTable.getId(addr);

                int coldC = 0;
                int hotC = 0;
                int energod = 0;
                int energon = 0;
                int gas = 0;
                int heater = 0;
                int counter = 0;

                // Reopened for each address and closed after its inner loop. The catch block
                // closes whichever cursor was opened last.
                counters = CounterTable.getInstance().getByAddressId(countAddrid);
                while (counters.moveToNext()) {
                    // counter counts every row, but the typed counts skip rows that lack a number
                    // or account. For example, three counters with one missing its account log
                    // counter_numbers 3 but only 2 across the typed events.
                    counter++;
                    int counterType = CounterTable.getCounterType(counters);
                    String counterNumber = CounterTable.getCounterNumber(counters);
                    String counterAccount = CounterTable.getCounterAccountFirst(counters);

                    if (counterNumber == null || counterAccount == null || counterNumber.isEmpty() || counterAccount.isEmpty())
                        continue;
                    switch (counterType) {
                        case CounterTable.TYPE_COLD_WATER: { //Холодная вода
                            coldC++;
                            break;
                        }
                        case CounterTable.TYPE_HOT_WATER: { //Горячая вода
                            hotC++;
                            break;
                        }
                        case CounterTable.TYPE_ENERGO_DAY: { //Днев. тариф
                            energod++;
                            break;
                        }
                        case CounterTable.TYPE_ENERGO_NIGHT: { //Ноч. тариф
                            energon++;
                            break;
                        }
                        case CounterTable.TYPE_GAS: { // газ
                            gas++;
                            break;
                        }
                        case CounterTable.TYPE_HEATER: { // отопление
                            heater++;
                            break;
                        }
                    }
                }

                counters.close();

                FA.getInstance(getApplicationContext()).logEventWParam("STAT_ADDRESS_counter_numbers_cold", "counter_numbers_cold", String.valueOf(coldC));
                FA.getInstance(getApplicationContext()).logEventWParam("STAT_ADDRESS_counter_numbers_hot", "counter_numbers_hot", String.valueOf(hotC));
                FA.getInstance(getApplicationContext()).logEventWParam("STAT_ADDRESS_counter_numbers_energo_day", "counter numbers_energo_day", String.valueOf(energod));
                FA.getInstance(getApplicationContext()).logEventWParam("STAT_ADDRESS_counter_numbers_energo_night", "counter_numbers_energo_night", String.valueOf(energon));
                FA.getInstance(getApplicationContext()).logEventWParam("STAT_ADDRESS_counter_numbers_gas", "counter_numbers_gas", String.valueOf(gas));
                FA.getInstance(getApplicationContext()).logEventWParam("STAT_ADDRESS_counter_numbers_heater", "counter_numbers_heater", String.valueOf(heater));
                FA.getInstance(getApplicationContext()).logEventWParam("STAT_ADDRESS_counter_numbers", "counter_numbers", String.valueOf(counter));
            }
            addr.close();


            // The summary lists the buckets that are present. The first city plus a custom one
            // gives "vlad custom"; no addresses gives "no addresses".
            String citys = "";
            if (vlad != 0) citys += "vlad ";
            if (khab != 0) citys += "khab ";
            if (custom != 0) citys += "custom";
            if (citys.isEmpty()) citys = "no addresses";

            FA.getInstance(getApplicationContext()).logEventWParam("STAT_CITY_city_types", "city_types", citys);
            FA.getInstance(getApplicationContext()).logEventWParam("STAT_CITY_address_number", "address_number", String.valueOf(addressCount));
        } catch (Exception exc) {
            // Events logged before the failure stay sent. The cursors are closed here because the
            // normal path closes them inline.
            App.logCrashlytics(exc);
            if (addr != null) addr.close();
            if (counters != null) counters.close();
        }
    }

    /**
     * Returns false when a non-empty range excludes the current OS or app version.
     */
    private boolean allowOSAppVer(String pushOSVer, String pushAppVer){

        if (!pushOSVer.isEmpty()) {
            if (!filterMinMax(pushOSVer, VersionCheckService.getOSVersion()))
                return false;
        }

        if (!pushAppVer.isEmpty()) {
            if (!filterMinMax(pushAppVer, VersionCheckService.getAppVersion()))
                return false;
        }

        return true;
    }

    /**
     * Takes the text before the last comma: 1.0.0,2.0.0 gives 1.0.0. Without a comma, substring
     * gets -1 and throws.
     */
    static String getVersionStart(String ver) {
        return ver.substring(0, ver.lastIndexOf(","));
    }

    /**
     * Takes the text after the last comma: 1.0.0,2.0.0 gives 2.0.0. Without a comma, the whole
     * string is returned.
     */
    static String getVersionEnd(String ver) {
        return ver.substring(ver.lastIndexOf(",") + 1);
    }

    /**
     * versionRange has the form min,max, and both ends are converted by get3IntValueFromString. An
     * exception here rises to onHandleIntentSafe, and the push is dropped.
     */
    public static boolean filterMinMax(String versionRange, int currVer){
        String strFirst = getVersionStart(versionRange);
        String strSecond = getVersionEnd(versionRange);
        int first = VersionCheckService.get3IntValueFromString(strFirst);
        int second = VersionCheckService.get3IntValueFromString(strSecond);
        // If either end converts to 0, the filter is off and the push passes.
        if (first == 0 || second == 0)
            return true;
        // The bounds are inclusive: a currVer equal to first or second passes.
        return !(currVer < first || currVer > second);
    }

    /**
     * Returns the id of the first saved address with this slug. It returns -1 when none matches,
     * when pushes are off for that address, or when the lookup throws.
     */
    private long checkOurSlug(String slug) {
        if (slug == null || slug.isEmpty()) return -1;
        try {
            long ourAddr = -1l;
            Cursor listaddr = AddressesTable.getInstance().list();
            while (listaddr.moveToNext()) {
                String addrslug = AddressesTable.getSlug(listaddr);
                if (!slug.equals(addrslug)) continue;
                // getCount is the size of the whole address list, so a single saved address
                // accepts the push even when its push flag is off.
                boolean pushOnlyOne = listaddr.getCount() == 1;
                if (pushOnlyOne || AddressesTable.getIsPushEnabled(listaddr)) {
                    ourAddr = AddressesTable.getId(listaddr);
                    break;
                } else {
                    // A matching but disabled address stops the search, so later addresses with
                    // the same slug are not checked.
                    break;
                }
            }
            listaddr.close();
            return ourAddr;
        } catch (Exception e) {
            return -1l;
        }
    }

    /**
     * Calls deleteByNoUrld only once the table holds more than 1000 rows. The moveToFirst check
     * skips an empty table.
     */
    private void processNotifyClear() {
        try {
            Cursor notices = NotificationsTable.getInstance().list();
            if (notices.moveToFirst()) {
                if (notices.getCount() > 1000) {
                    NotificationsTable.getInstance().deleteByNoUrld();
                }
            }
            notices.close();
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }

    /**
     * Any non-empty clearCounters value calls updateAllDipComplete(false) on CounterTable;
     * failures are only logged.
     */
    private void processClearCounters(String clearCounters) {
        try {
            CounterTable.getInstance().updateAllDipComplete(false);
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }
}
