/*
 * Acts as the process-wide singleton that starts the app's storage, scheduling and meter-reading
 * send pipeline. Sending runs through fillValueItemForSend, which attaches the address, SMS number
 * and prepared message, then addValueToQueue, which marks the value in progress in
 * CounterValueTable and in sendStarted, then performSending, which hands it to DeepService online
 * or resets its online state; results come back as bus events to updateStateArrive. lastValuesHash
 * and the calculation flags hold each counter's latest value and whether the monthly window is
 * complete. Reminder and check times come from the stored notify hour and minute and are clamped
 * into that monthly window.
 */
package offo.vl.ru.offo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.BusUpdateProgressOnly;
import offo.vl.ru.offo.bus.BusValueStateChangeOnly;
import offo.vl.ru.offo.bus.events.UpdateMainCountersActivity;
import offo.vl.ru.offo.db.DatabaseManager;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.LogTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.dip.DeepService;
import offo.vl.ru.offo.everJobs.AlarmDailyJob;
import offo.vl.ru.offo.everJobs.AlarmSyncJob;
import offo.vl.ru.offo.everJobs.DEEPCheckSyncJob;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.RoomStatusObject;
import offo.vl.ru.offo.model.SendPreparedData;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.service.AlarmReceiver;
import offo.vl.ru.offo.service.AlarmReceiverDEEP;
import offo.vl.ru.offo.service.BootReceiver;
import offo.vl.ru.offo.service.IHttpClient;
import offo.vl.ru.offo.service.ProdOkHttpClient;
import offo.vl.ru.offo.ui.BackupActivity;
import offo.vl.ru.offo.ui.MainActivity;
import offo.vl.ru.offo.util.Util;

public class App extends Application implements Configuration.Provider {
/////////////////////////// DEBUG PARAMS
    public static boolean DEBUG_TOKEN = false;
    public static boolean DEBUG_BEHAVIOUR = false;
    /**
     * When true, isCalcPeroidNow and isPeriodForSendedOnline both return true on any day of the
     * month, so the calculation window checks are bypassed.
     */
    public static boolean DEBUG_ONLINE_PERIOD = false;

    public static boolean DEBUG_CONSTANTS = false;
    /**
     * Takes priority over every other choice in getOffoBaseUrl and getDefaultOffoBaseUrl,
     * replacing the host with a fixed local network address.
     */
    public static boolean useCustomUrlsPCHost = false;
    /**
     * When true, the base URL and both REST paths are read from saved preferences, and the
     * getDefault... methods supply the fallback values.
     */
    public static boolean SHOW_CUSTOM_URLS = false;
    /**
     * Gates Stetho initialisation in onCreate.
     */
    public static boolean APP_DEBUG = false;

    public static boolean useBackup = true;

////////////////////////////

    public static boolean useReleaseSendingBehavoiour = true;
    public static AtomicBoolean isBackupWasRestored = new AtomicBoolean(false);

    /**
     * Held only by cancelSMS, so concurrent cancellations of values are serialised.
     */
    final Object smsProgressChangeLock = new Object();

    public static final int alarm_common = 51;
    /**
     * Request code shared by setDeepAlarm and clearAlarms for the AlarmReceiverDEEP broadcast;
     * both must use the same code for cancel to match the earlier PendingIntent.
     */
    public static final int alarm_deep = 47;
    /**
     * Cache for getUserId; an empty string means it has not yet been read from preferences or
     * generated.
     */
    private static String uuid = "";
    public static String TAG = App.class.getCanonicalName();
    public static boolean newVersionAvailable;
    /**
     * Set in onCreate whenever the stored description id differs from 3.
     */
    public boolean needShowWhatsNew = false;

    public boolean needDisplayPlayReply = false;
    public int dialogId = 0;
    /**
     * isCalculatingPeriod, daysToCalculate and isCalculateComplete are all rewritten together by
     * updateCalculateInfo.
     */
    public boolean isCalculatingPeriod = false;
    public int daysToCalculate = 0;
    public boolean isCalculateComplete = true;

    /**
     * Used as the channel id, the channel name and the channel description in
     * getProgressNotification.
     */
    private final String BG_CHECK_CHANNEL_ID = "Проверка данных";
    public final String ALARM_CHANNEL_ID = "alarm_notify_id";
    public final String SEND_PROGRESS_CHANNEL_ID = "send_notify_id";

    long targetCalculateTimestamp;
    /**
     * Maps counter id to that counter's latest value, or to a placeholder item; rebuilt from
     * scratch by loadLastValuesAndCheckComplete and read by getCalculatesItemStatus.
     */
    final HashMap<Long, ValueItem> lastValuesHash = new HashMap<>();

    /**
     * Memo for getNeedShowSentNotify: the preference is read once, then isSentNeedShow is returned
     * until the process restarts.
     */
    boolean isSentNeedShow = false;
    boolean isSentNeedShowChecked = false;

    /**
     * Assigned at the start of onCreate; getInstance returns null until then, so static helpers
     * that call getInstance must not run earlier.
     */
    private static App app;
    private int mLastJobIdAlarm = -1;
    public static App getInstance() {
        return app;
    }

    private Object isAppOnSreenLock = new Object();


    private AtomicBoolean isAppOnSreen = new AtomicBoolean(false);

    /**
     * The flag is read under isAppOnSreenLock so it is ordered with setAppOnScreen, which also
     * reschedules the backup under that lock.
     */
    public synchronized boolean getAppActive() {
        synchronized (isAppOnSreenLock){
            return isAppOnSreen.get();
        }
    }


    /**
     * Leaving the screen arms backupScheduler to run five seconds later; returning cancels it.
     * Removing callbacks before posting keeps repeated pauses from queuing several backup runs.
     */
    public void setAppOnScreen(boolean v) {
        synchronized (isAppOnSreenLock){
            isAppOnSreen.set(v);

            if (!v) {
                // Допустим, что надо задержать выполение задачи, чтобы не выполнялось сразу после паузы приложения
                backupHandler.removeCallbacks(backupScheduler);
                backupHandler.postDelayed(backupScheduler, 5000L);
            } else {
                backupHandler.removeCallbacks(backupScheduler);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede createDBClasses, which calls App.getInstance().updateCalculateInfo and the
        // table singletons that rely on the application instance.
        app = this;
        Log.e(TAG, "onCreate app");

        // Crash reporting setup is wrapped so a failure there is recorded and startup continues.
        try {
            if (APP_DEBUG) {
                Stetho.initializeWithDefaults(this);
            }

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

            // getUserId reads the stored id or creates and persists a random UUID on first launch,
            // so the crash reports carry a stable user id.
            uuid = getUserId(this);
            if (!TextUtils.isEmpty(uuid)) {
                FirebaseCrashlytics.getInstance().setUserId(uuid);
            }
        } catch (Exception e) {
            App.logCrashlytics(e);
        }

        Log.e(TAG, "onCreate");
        // Loads table classes and the database, then fills lastValuesHash and the calculation
        // flags; everything after this may read those.
        createDBClasses();
        // Re-enables BootReceiver on every start, so schedules are restored after a reboot.
        setBootOnOff(true, this);
        // Schedules the next DEEP check at the stored notify time minus fifteen minutes, or on the
        // window's start day when that time falls outside the window.
        setDeepAlarm(false, false);

        // Registration lets the bus deliver BusValueStateChangeOnly events to updateStateArrive.
        BusProvider.getInstance().register(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        int verNum = Util.getIntSetting(this, "pref_app_newversion_descr_id", 0, settings);
        if (verNum != 3) {
            needShowWhatsNew = true;
        }

        try {
            // When the stored version is missing or differs from "2.12", the new version is stored
            // and the registered session id is cleared, so this reset happens once per version
            // change.
            String updateVersion = Util.getStringSetting(this, "pref_app_current_ver", null, settings);

            if (TextUtils.isEmpty(updateVersion) || (!TextUtils.isEmpty(updateVersion) && !updateVersion.equals("2.12"))) {
                Util.saveStringSettingsApply(this, "pref_app_current_ver", "2.12", settings);
                Util.clearSetting(getApplicationContext(), settings, "pref_registered_session_id");
            }
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }

    /**
     * Tasks run one at a time on the single background thread; an Exception is logged with the
     * task's name and does not reach the caller.
     */
    public void runInBackground(final Runnable runnable) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    Log.e("app", runnable.toString() + e.getMessage());
                }
            }
        });
    }

    /**
     * The sleep happens on the single executor thread, so every task submitted afterwards also
     * waits at least delay milliseconds.
     */
    public void runInBackgroundDelay(final Runnable runnable, final long delay) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    runnable.run();
                } catch (Exception e) {
                    Log.e("app", runnable.toString() + e.getMessage());
                }
            }
        });
    }

    /**
     * The executor is built in the constructor, before onCreate, so it exists before any method
     * can submit work. The thread is a daemon with minimum priority, so it never keeps the process
     * alive.
     */
    public App() {
        Log.e(TAG, "constructor");
        new Handler();
        backgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r,"Background executor service");
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public final ExecutorService backgroundExecutor;

    // WorkManager initialises on demand from this configuration.
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager uses default settings; stopBackupShedule relies on this provider when it
        // calls WorkManager.getInstance.
        return new Configuration.Builder().build();
    }

    /**
     * Fills address, city, SMS number and prepared message on the item. With a non-personal
     * address "Street 1" and apartment "5", address becomes "Street 1-5". If the address row is
     * missing, city keeps its earlier value and must already be non-null for the equals check
     * below.
     */
    public void fillValueItemForSend(ValueItem valueItem, long addressId){

        Cursor addressCursor = AddressesTable.getInstance().getAddressById(addressId);

        if (addressCursor.moveToFirst()) {

            boolean isPersonalApparment = AddressesTable.getIsPersonalAppartment(addressCursor);
            valueItem.address = AddressesTable.getAddress(addressCursor) +
                    (isPersonalApparment ? "" : "-" + AddressesTable.getApparment(addressCursor));
            valueItem.setCity(AddressesTable.getCity(addressCursor));
            valueItem.smsCenter = App.getInstance().getSmsNumber(valueItem, addressCursor);
        }

        addressCursor.close();

        // The format from getSmsTextKhabOnly is chosen only for "Хабаровск" with a counter that is
        // neither day nor night energy; every other city and both energy types use
        // getSmsTextVladAndOther.
        if (!valueItem.city.equals("Хабаровск")
                || valueItem.counterType == CounterTable.TYPE_ENERGO_NIGHT
                || valueItem.counterType == CounterTable.TYPE_ENERGO_DAY) {
            valueItem.sendPreparedData = App.getInstance().getSmsTextVladAndOther(valueItem);
        } else {
            valueItem.sendPreparedData = App.getInstance().getSmsTextKhabOnly(valueItem);
        }
    }

    /**
     * Prepares the item, then stores online status in progress and SMS status ready to send in
     * both the item and the table, and records the start time in sendStarted.
     * checkDelayedMessagesRunnable uses that start time to reset sends stuck for over a minute.
     */
    public void addValueToQueue(final ValueItem valueItem, long addressId, boolean isRetry, Activity activity, final CounterItem counterItem){
        Log.e(TAG, "addValueToQueue " + valueItem.valueDay);

        fillValueItemForSend(valueItem, addressId);

        if (isRetry) {
            Log.e(TAG, "addValueToQueue isRetry");
            // On a retry, a value already sent online is left untouched; any other state is reset
            // to in progress with its error code cleared.
            if (valueItem.getOnlineStatus() != CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED) {
                valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS);
                valueItem.errorCode = 0;
                CounterValueTable.getInstance().updateOnlineStatus(valueItem.id, CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS);

                valueItem.setSMSStatus(CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND);
                CounterValueTable.getInstance().updateSMSStatus(valueItem.id, CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND);

                App.getInstance().addStartedSending(valueItem.id, getCurrenDate().getTime());
                // сделаем повторную попытку
            }
        } else {
            Log.e(TAG, "addValueToQueue isRetry else");
            valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS);
            CounterValueTable.getInstance().updateOnlineStatus(valueItem.id, CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS);

            valueItem.setSMSStatus(CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND);
            CounterValueTable.getInstance().updateSMSStatus(valueItem.id, CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND);


            App.getInstance().addStartedSending(valueItem.id, getCurrenDate().getTime());
        }
        if (App.useReleaseSendingBehavoiour) {
            Log.e(TAG, "addValueToQueue smsQueue.add " + valueItem.valueDay);
            Log.e(TAG, "addValueToQueue call performSending");

            performSending(App.this, null, valueItem, activity, counterItem);
        }
        else {
            // имитация успешной онлайн-отправки через 10 секунд
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    App.getInstance().addStartedSending(valueItem.id, getCurrenDate().getTime());

                    valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED);

                    CounterValueTable.getInstance().updateOnlineStatus(valueItem.id, CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED);

                    try {
                        BusProvider.getInstance().post(new UpdateMainCountersActivity());
                    } catch (Exception e) {
                        App.logCrashlytics(e);
                    }

                    try {
                        BusProvider.getInstance().post(new BusValueStateChangeOnly(valueItem, "", false,null));
                    } catch (Exception e) {
                        App.logCrashlytics(e);
                    }
                 }
            }, 10000);

        }

    }

    /**
     * Synchronized on the App instance, so only one value's send decision runs at a time. Statuses
     * are read again from the table, not from the item, so a value whose row has gone is dropped
     * silently.
     */
    public synchronized void performSending(final Context context, Long logId, ValueItem valueItem, Activity activity, CounterItem counterItem) {
        CounterValueTable.SmsState smsStatus = null;
        Log.e(TAG, "performSending START");
        Log.e(TAG, "performSending smsQueue.peek " + ((valueItem == null) ? "null" : valueItem.valueDay));
        if (valueItem == null) {
            Log.e(TAG, "performSending smsQueue.peek() is null ");
            return;
        }

        // For "Хабаровск" values that DeepService.allowSend rejects, the SMS app is opened at
        // once; activity must be non-null here when an SMS number exists.
        if (valueItem.city.equals("Хабаровск") && !DeepService.allowSend(valueItem, valueItem.city)) {
            sendSmsViaIntent(activity, valueItem, null);
            return;
        }

        Cursor counterCursor = CounterValueTable.getInstance().getById(valueItem.id);
        CounterValueTable.OnlineState onlineState=null;

        if (counterCursor.moveToFirst()){
            smsStatus = CounterValueTable.SmsState.fromId(CounterValueTable.getSMSStatus(counterCursor));
            onlineState = CounterValueTable.OnlineState.fromId(CounterValueTable.getOnlineStatus(counterCursor));
        }
        counterCursor.close();

        if (smsStatus == null || onlineState==null) {
            Log.e(TAG, "performSending one status null no value in DB - call performSending");

            return;
        }

        Log.e(TAG, "performSending  smsStatus = " + smsStatus);
        Log.e(TAG, "performSending  onlineStatus = " + onlineState);

        // progressTimestamp is set to now before the route is chosen, for both the online path and
        // the reset path.
        valueItem.progressTimestamp = getCurrenDate().getTime();

        Log.e(TAG, "performSending clearHandler posted");

        // The online route needs all three: the date falls inside the online window for this
        // counter type and city, the value qualifies for online sending, and the stored online
        // status is still in progress.
        if (isPeriodForSendedOnline(valueItem.counterType, valueItem.city) &&
                isValueNeedBeSendedOnline(valueItem) && onlineState == CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS) {

            Log.e(TAG, "performSending isPeriodForSendedOnline start online");

            sendOnline(valueItem, counterItem);

        } else {

            Log.e(TAG, "performSending isPeriodForSendedOnline else - start sms");

            // Сбрасываем оставшийся онлайн-статус "в процессе"
            if (onlineState == CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS){
                onlineState =  CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED;
                valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED);
                App.getInstance().removeStartedSending(valueItem.id);
                CounterValueTable.getInstance().updateOnlineStatus(valueItem.id, CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED);

                try {
                    BusProvider.getInstance().post(new UpdateMainCountersActivity());
                } catch (Exception e) {
                    logCrashlytics(e);
                }

                try {
                    BusProvider.getInstance().post(new BusValueStateChangeOnly(valueItem, "", false, logId));
                } catch (Exception e) {
                    logCrashlytics(e);
                }

            }

            if (onlineState != CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED && isValueNeedBeSendedSMS(valueItem)) {
                Log.e(TAG, "performSending else - onlineStatus != OnlineState.ONLINE_STATUS_OK_SENDED\n" +
                        "                &&  isValueNeedBeSendedSMS(valueItem)");
                return;
            } else {
                Log.e(TAG, "performSending final clear progress sending next");
            }

            Log.e(TAG, "performSending end - call next performSending");
        }
    }

    /**
     * Creates a log row with status "Отправляется" and passes its id, today's day of month and the
     * counter to DeepService. sendPreparedData must be non-null, which fillValueItemForSend
     * ensures.
     */
    public void sendOnline(ValueItem valueItem, CounterItem counterItem) {
        Log.e(TAG, "sendOnline " + valueItem.valueDay);

        String city = valueItem.city;

        String addressName = valueItem.address;
        String smsText = valueItem.sendPreparedData.message;
        long logId = LogTable.getInstance().add(addressName, valueItem.smsCenter, smsText, getCurrenDate().getTime(), "Отправляется");

        DeepService.startAction_sendValue(this, DeepService.getSendValueIntent(this, valueItem, getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH), city, logId, counterItem));
        BusProvider.getInstance().post(new BusUpdateProgressOnly(valueItem, "send start", false));


    }

    @Subscribe
    public void updateStateArrive(BusValueStateChangeOnly event) {
        if (event.valueItem != null) {
            Log.e(TAG, "updateStateArrive " + event.valueItem.valueDay + " : isSMS: " + event.isThisSMSState + " message: " + event.errorMsg);
            ValueItem valueItem = event.valueItem;

            CounterValueTable.SmsState smsStatus = valueItem.getSmsStatus();

            if (valueItem.getOnlineStatus() == CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED) {
                CounterValueTable.getInstance().setSendedOnlineState(valueItem.id);
                valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED);
            }

            if (smsStatus == CounterValueTable.SmsState.SMS_VALUE_SENDED) {
                CounterValueTable.getInstance().setSendedSMSState(valueItem.id);
                valueItem.setSMSStatus(CounterValueTable.SmsState.SMS_VALUE_SENDED);
            }

            BusProvider.getInstance().post(new BusUpdateProgressOnly(valueItem, "ok", false));

            Log.e(TAG, "BusValueStateChangeOnly final - run performSending");



        }
    }


    /**
     * Writes a log row marked "отменено" with the message, or "null" when none was prepared, plus
     * the online status as text, then resets both statuses to ready to send in the table and item
     * and posts a progress event with its flag set to true.
     */
    public void cancelSMS(ValueItem valueItem) {
        synchronized (smsProgressChangeLock){
            if (valueItem != null) {
                long logId = LogTable.getInstance().add(valueItem.address, valueItem.smsCenter, (valueItem.sendPreparedData != null ? valueItem.sendPreparedData.message : "null"), getCurrenDate().getTime(), "отменено");
                LogTable.getInstance().updateResultOnline(logId,
                        String.valueOf(valueItem.getOnlineStatus()));

                CounterValueTable.getInstance().setReadyToSend(valueItem.id);
                valueItem.setSMSStatus(CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND);
                valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_READY_TO_SEND);
                CounterValueTable.getInstance().updateSMSStatus(valueItem.id, CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND);
                CounterValueTable.getInstance().updateOnlineStatus(valueItem.id, CounterValueTable.OnlineState.ONLINE_STATUS_READY_TO_SEND);
                BusProvider.getInstance().post(new BusUpdateProgressOnly(valueItem, "Отменено", true));
            }
        }
    }

    /**
     * Returns whole days left until the window's end day. If the end day were 25: on the 20th it
     * returns 5; on the 27th of January it counts from now to the 25th of February at the same
     * time of day, 29 days, with the division dropping any partial day.
     */
    public static int daysBeforeCalcPeroid() {
        Calendar calendarEnd = App.getInstance().getCurrenCalendar();
        Calendar calendarStart = App.getInstance().getCurrenCalendar();

        int currDay = calendarStart.get(Calendar.DAY_OF_MONTH);

        if (currDay <= Constants.calculationDayOfMounthEnd) {
            return Constants.calculationDayOfMounthEnd-currDay;
        } else {
            calendarStart.add(Calendar.MONTH, 1);
            calendarStart.set(Calendar.DAY_OF_MONTH, Constants.calculationDayOfMounthEnd);
        }

        Date dateStart = calendarStart.getTime();
        Date dateEnd = calendarEnd.getTime();

        long diffInDayLeft = (dateStart.getTime() - dateEnd.getTime()) / (1000 * 60 * 60 * 24);
        return (int) diffInDayLeft;
    }

    /**
     * Inclusive on both ends: true from the start day through the end day of every month.
     */
    public static boolean isCalcPeroidNow() {
        if (App.DEBUG_ONLINE_PERIOD) {
            return true;
        }

        Calendar calendarStart = App.getInstance().getCurrenCalendar();
        int currDay = calendarStart.get(Calendar.DAY_OF_MONTH);

        if (currDay > Constants.calculationDayOfMounthEnd || currDay < Constants.calculationDayOfMounthStart) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The completeness flag finally comes from loadLastValuesAndCheckComplete, which also rebuilds
     * lastValuesHash for the current month's target.
     */
    public void updateCalculateInfo() {
        daysToCalculate = daysBeforeCalcPeroid();
        isCalculatingPeriod = isCalcPeroidNow();
        if (!isCalculatingPeriod && !isCalculateComplete) {
            isCalculateComplete = true;
        }

        isCalculateComplete = loadLastValuesAndCheckComplete(lastValuesHash, getCurrenDate().getTime());
    }

    /**
     * Clears the map and puts one entry per counter. A counter missing its account or number gets
     * a NOSETTINGS placeholder, one with no value row or a stale value gets an UNFILLED
     * placeholder, otherwise its first value row is used. It returns true when every entry is sent
     * or NOSETTINGS, and also for an empty map.
     */
    public static boolean loadLastValuesAndCheckComplete(HashMap<Long, ValueItem> lastValuesHash, long target){
        lastValuesHash.clear();
        // The target is the window's end day of target's month at 00:00, with seconds and
        // milliseconds left as in target.
        long calcTimestamp = updateTargetCalculateTimestamp(target);

        Cursor counterCursor = CounterTable.getInstance().list();

        while (counterCursor.moveToNext()) {
            long counterId = CounterTable.getId(counterCursor);
            String accountId = CounterTable.getCounterAccountFirst(counterCursor);
            String counterNumber = CounterTable.getCounterNumber(counterCursor);
            // The CounterTable getters must return non-null strings here, as isEmpty is called on
            // them directly.
            boolean isRequiredFieldsEmpty = accountId.isEmpty() || counterNumber.isEmpty();

            if (isRequiredFieldsEmpty) {
                lastValuesHash.put(counterId, new ValueItem(0, 0, 0, 0, -1, 0, 0, 0, counterId, CounterValueTable.SmsState.SMS_VALUE_NOSETTINGS, CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED, "", false, "", 0,0));
                continue;
            }

            Cursor valueCursor = CounterValueTable.getInstance().getByCounterId(counterId);

            ValueItem valueItem;

            if (valueCursor.moveToFirst()) {
                valueItem = new ValueItem(CounterValueTable.getId(valueCursor), // id
                                CounterValueTable.getValueDay(valueCursor), // valueDay
                                CounterValueTable.getValueNight(valueCursor), // valueNight
                                CounterValueTable.getTimestamp(valueCursor), //Timestamp
                                CounterTable.getCounterType(counterCursor), // counterType
                                CounterValueTable.getDayZeros(valueCursor), // dayZeros
                                CounterValueTable.getNightZeros(valueCursor), // nightZeros
                                0, // targetTimestampToSend
                                counterId,
                                CounterValueTable.SmsState.fromId(CounterValueTable.getSMSStatus(valueCursor)),
                                CounterValueTable.OnlineState.fromId(CounterValueTable.getOnlineStatus(valueCursor)),
                                CounterValueTable.getOnlineMessage(valueCursor),
                                CounterValueTable.getValueConfirmed(valueCursor),
                                CounterValueTable.getRawMessage(valueCursor),
                                CounterValueTable.getRawMessageResource(valueCursor),
                                CounterValueTable.getErrorCode(valueCursor));

                // daysDiff returns -1 for a value dated after the target, so such values are kept.
                // A value 20 days before the target gives 20, which is over 14, so it is replaced
                // by an UNFILLED placeholder.
                int daysForCalc = App.daysDiff(valueItem.timestamp, calcTimestamp);
                boolean isNeedClearLastValue = daysForCalc > 14;

                if (isNeedClearLastValue) {
                    // если последнее значение за пределами возможных - то пусто т.к. сбой дат или еще какие пробелмы, иначе автоматом отсрочка может произойти
                    lastValuesHash.put(counterId, new ValueItem(0, 0, 0, 0, -1, 0, 0, 0, counterId, CounterValueTable.SmsState.SMS_VALUE_UNFILLED, CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED, "", false, "", 0,0));
                } else {
                    lastValuesHash.put(counterId, valueItem);
                }

            } else {
                lastValuesHash.put(counterId, new ValueItem(0, 0, 0, 0, -1, 0, 0, 0, counterId, CounterValueTable.SmsState.SMS_VALUE_UNFILLED, CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED, "", false, "", 0,0));
            }
            // Each value cursor is closed before the loop moves to the next counter, so only the
            // counter cursor stays open across iterations.
            valueCursor.close();
            valueCursor.close();
        }
        counterCursor.close();

        boolean isAllSended = true;
        int nosettingCount = 0;

        for (ValueItem valueItem : lastValuesHash.values()) {
            // Any entry that is neither sent nor NOSETTINGS makes the month incomplete.
            if (valueItem.getValueSendStatus() != ValueItem.ValueState.STATUS_OK_SENDED && valueItem.getValueSendStatus() != ValueItem.ValueState.STATUS_NOSETTINGS) {
                isAllSended = false;
            }

            if (valueItem.getValueSendStatus() == ValueItem.ValueState.STATUS_NOSETTINGS) {
                nosettingCount++;
            }
        }

        // When every entry is NOSETTINGS, or the map is empty, the month counts as complete.
        if (nosettingCount == lastValuesHash.size()) {
            isAllSended = true;
        }

        return isAllSended;
    }

    /**
     * A counter with no entry in lastValuesHash is reported as UNFILLED. The status string is
     * built without a type suffix, since displayType is passed as false.
     */
    public RoomStatusObject getCalculatesItemStatus(CounterItem counterItem, boolean onActiveScreen) {
        ValueItem valueItem = lastValuesHash.get(counterItem.counterId);
        ValueItem.ValueState lastValueStatus = ValueItem.ValueState.STATUS_UNFILLED;

        if (valueItem != null) {
            lastValueStatus = valueItem.getValueSendStatus();
        }

        boolean onScreenThatSended =  false;


        return new RoomStatusObject(onScreenThatSended,
                lastValueStatus,
                ValueItem.ValueState.STATUS_UNFILLED,
                getCounterStatus(lastValuesHash.get(counterItem.counterId), onActiveScreen, false, false),
                null);
    }


    /**
     * displayType adds " ХВ" or " ГВ" to several strings. On the active screen a null item asks
     * for readings and error states show onlineError as is. Elsewhere a null item gives "", and
     * UNFILLED or OK_SENDED also give "" because no case matches them.
     */
    String getCounterStatus(ValueItem valueItem, boolean onActiveScreen, boolean displayType, boolean isColdWater) {
        String counterStatusString = "";
        String counterType = "";

        if (displayType) {
            counterType = (isColdWater ? " ХВ" : " ГВ");
        }

        if (onActiveScreen) {
            if (valueItem == null) return "Снимите показания" + counterType;
            else {
                switch (valueItem.getValueSendStatus()) {
                    case STATUS_READY_TOSEND:
                        counterStatusString = "Отправить показания" + counterType;
                        break;
                    case STATUS_ERROR_VALUE:
                        counterStatusString = valueItem.onlineError;
                        break;
                    case STATUS_ERROR_COUNTER:
                        counterStatusString = valueItem.onlineError;
                        break;
                    case STATUS_ERROR_OTHER:
                        counterStatusString = "Ошибка, отправьте еще раз";
                        break;
                    case STATUS_INPROGRESS:
                        counterStatusString = "Отправляется...";
                        break;
                    case STATUS_UNFILLED:
                        counterStatusString = "Снимите показания" + counterType;
                        break;
                    case STATUS_NOSETTINGS:
                        counterStatusString = "Настройте счётчик" + counterType;
                        break;
                    case STATUS_OK_SENDED:
                        counterStatusString = "Готово";
                        break;
                    default:
                        counterStatusString = "Снимите показания" + counterType;
                        break;
                }
            }
        } else {
            if (valueItem == null) return "";

            switch (valueItem.getValueSendStatus()) {
                case STATUS_NOSETTINGS:
                    counterStatusString = "Настройте счётчик" + counterType;
                    break;
                case STATUS_READY_TOSEND:
                    counterStatusString = "Отправьте показания" + counterType;
                    break;
                case STATUS_ERROR_COUNTER:
                case STATUS_ERROR_VALUE:
                case STATUS_ERROR_OTHER:
                    counterStatusString = "Ошибка, отправьте еще раз показания ";
                    break;
                case STATUS_INPROGRESS:
                    counterStatusString = "Отправляется показание" + counterType + "...";
                    break;
            }
        }

        return counterStatusString;
    }


    /**
     * The Random is seeded with the current milliseconds. Morning gives hour 9 or 10, day gives 12
     * to 15, and any other value gives 18 to 20, each with a minute from 0 to 59. Pushes are
     * enabled, the time is stored and the common alarm is rescheduled with it.
     */
    public void setAlarmPrefs(int partDay)//0 - morning, 1 - lunch, 2 - Evening
    {
        Random r = new Random(getCurrenDate().getTime());
        int valueHour;

        switch (partDay) {
            case Constants.NOTIFY_MORNING:
                valueHour = r.nextInt(2) + 9; // 9, 10
                break;
            case Constants.NOTIFY_DAY:
                valueHour = r.nextInt(4) + 12; //12-15
                break;
            default:
                valueHour = r.nextInt(3) + 18; //18-20
                break;
        }

        int valueMinute = r.nextInt(60);
        Log.e(TAG, "Alarm: " + valueHour + ":" + valueMinute);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("prefence_push_notification", true).commit();
        editor.putInt("pref_notify_hour", valueHour).commit();
        editor.putInt("pref_notify_minutes", valueMinute).commit();
        // Recomputes the next reminder from the new hour and minute and schedules both jobs, since
        // showImmediately is false.
        setCommonAlarm(false, false);
    }

    public void setDeepAlarmPrefs()
    {
        Random r = new Random(getCurrenDate().getTime());
        int valueHour = r.nextInt(24);

        int valueMinute = r.nextInt(60);
        Log.e(TAG, "DEEP Alarm: " + valueHour + ":" + valueMinute);

        PreferenceManager.getDefaultSharedPreferences(this).edit();

    }
    /**
     * Always stores the next planned time. With showImmediately and a planned time already stored,
     * if no push was shown today it refreshes completeness, shows the push only when the month is
     * incomplete and today lies in the window, then plans from tomorrow. Without showImmediately
     * it schedules AlarmSyncJob and the daily job.
     */
    public synchronized void setCommonAlarm(boolean fromAlarm, boolean showImmediately) {
        Log.d(TAG, "set Alarm common: fromAlarm:" + fromAlarm+ ":showImmediately" + showImmediately);

        Calendar nextTimeToAlarm = this.getNextCalendarAlarm(fromAlarm, false);
        Log.d(TAG, "set alarm getNext" + nextTimeToAlarm.getTime().toString());
        long deltaT = 0;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        long plannedTimestamp = settings.getLong(Constants.Settings.PLANED_ALARM_TIMESTAMP, 0);
        long showedTimestamp = settings.getLong(Constants.Settings.SHOWED_ALARM_TIMESTAMP, 0);
        long nowTimestamp = getCurrenDate().getTime();

        Log.d(TAG, "set alarm plannedTimeStamp = " + plannedTimestamp);
        Log.d(TAG, "set alarm showedTimestamp = " + showedTimestamp);

        if (plannedTimestamp != 0 && showImmediately) {
            Log.e(TAG, "plannedTimestamp != 0 && onCreate");
            // pushWasToday compares calendar dates in the default time zone; a zero shown time
            // counts as never shown.
            if (!pushWasToday(showedTimestamp, nowTimestamp)) {

                Log.e(TAG, "set alarm  NOT pushWasToday");

                if (nowTimestamp - plannedTimestamp < 0) {
                    deltaT = -(nowTimestamp - plannedTimestamp);
                } else {
                    deltaT = nowTimestamp - plannedTimestamp;
                }

                // Refreshes lastValuesHash and isCalculateComplete first, so the decision uses the
                // current table contents.
                App.getInstance().updateCalculateInfo();
                boolean needDisplayPush = !App.getInstance().isCalculateComplete;

                Log.d(TAG, "set alarm  SHOW PUSH delta < 10 min:" + deltaT);

                if (needDisplayPush) {

                    int currDay = getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH);

                    // Returning here skips storing the planned time and scheduling, leaving the
                    // earlier planned timestamp in preferences.
                    if (currDay < Constants.calculationDayOfMounthStart || currDay > Constants.calculationDayOfMounthEnd) {
                        return;
                    }

                    AlarmReceiver.showPush(getBaseContext());
                    FA.getInstance(App.this).logEvent("Уведомление периода с пуша");
                }
                else {
                    FA.getInstance(App.this).logEvent("Уведомление периода с пуша но период закончен");
                }

                // After a push, the next alarm is forced to tomorrow so the same day does not get
                // a second one.
                nextTimeToAlarm = this.getNextCalendarAlarm(fromAlarm, true);
            }
            else
            {
                Log.d(TAG, "set alarm  pushWasToday");
            }
        }

        settings.edit().putLong(Constants.Settings.PLANED_ALARM_TIMESTAMP, nextTimeToAlarm.getTimeInMillis()).commit();

        if (!showImmediately) {
            // The absolute difference is used as the delay, so a time already in the past yields a
            // delay equal to how far it has passed.
            deltaT = nextTimeToAlarm.getTime().getTime() - getCurrenDate().getTime();

            if (deltaT < 0) {
                deltaT = -deltaT;
            }
            Log.e(TAG, "init job AlarmSyncJob: " + deltaT);

            AlarmSyncJob.schedule(App.this, deltaT);
            Log.e(TAG, "init job AlarmSyncJob new=: " + mLastJobIdAlarm);

            setPeriodicAlarm();
        }

        Log.e(TAG, "set alarm to " + nextTimeToAlarm.getTime().toString());
    }

    /**
     * Schedules the daily job at the stored notify time, 18:00 when nothing is stored.
     */
    public synchronized  void setPeriodicAlarm() {
        Log.e(TAG, "setPeriodicAlarm");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.this);
        int hour = settings.getInt("pref_notify_hour", 18);
        int minute = settings.getInt("pref_notify_minutes", 0);

        AlarmDailyJob.schedule(App.this, hour, minute);
    }

    private boolean pushWasToday(long showedTimestamp, long now) {
        if (showedTimestamp == 0) {
            return false;
        }

        Calendar cal1 = App.getInstance().getCurrenCalendar();
        cal1.setTimeInMillis(now);
        Calendar cal2 = App.getInstance().getCurrenCalendar();
        cal2.setTimeInMillis(showedTimestamp);

        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return sameDay;
    }

    /**
     * On API 23 and newer the check runs as DEEPCheckSyncJob after the absolute time difference.
     * With notify time 10:00 and now 9:50, the target is 9:45, so the delay is five minutes. Older
     * versions cancel the previous broadcast and set an AlarmManager alarm with request code
     * alarm_deep.
     */
    public void setDeepAlarm(boolean skipCurrentCheck, boolean oneHourLater) {
        Log.e(TAG, "setDeepAlarm " + skipCurrentCheck + ":" + oneHourLater);

        Calendar nextTimeToAlarm = this.getNextDeepCalendarAlarm(skipCurrentCheck, oneHourLater);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            long deltaT = nextTimeToAlarm.getTime().getTime() - getCurrenDate().getTime();

            if (deltaT < 0) {
                deltaT = -deltaT;
            }
            this.startDeepJob(deltaT, true);
        } else {
            clearAlarms(App.alarm_deep);

            Intent intent = new Intent(this, AlarmReceiverDEEP.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, App.alarm_deep, intent, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTimeToAlarm.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextTimeToAlarm.getTimeInMillis(), pendingIntent);
            }
        }

        Log.e(TAG, "set DEEP alarm to " + nextTimeToAlarm.getTime().toString());
    }

    /**
     * Scheduling failures are recorded to crash reporting and not passed to the caller.
     */
    public void startDeepJob(long delay, boolean withClear) {
        try{
            Log.e(TAG, "init job DEEPCheckSyncJob: " + delay);
            DEEPCheckSyncJob.schedule(App.this, delay, withClear);
        } catch (Exception e){
            App.logCrashlytics(e);
        }
    }

    /**
     * Starts from now and moves to tomorrow when called from an alarm, when skipCurrentCheck is
     * set, or when today's notify time has been reached, then sets the hour and minute. A day
     * after the window moves to next month's start day; a day before it moves to this month's
     * start day.
     */
    public Calendar getNextCalendarAlarm(boolean fromAlarm, boolean skipCurrentCheck) {

        Calendar calendar = getInstance().getCurrenCalendar();

        calendar.set(Calendar.SECOND, 0);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        int hour = settings.getInt("pref_notify_hour", 18);
        int minute = settings.getInt("pref_notify_minutes", 00);

        calendar.setTimeInMillis(getCurrenDate().getTime());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);


        if (fromAlarm || skipCurrentCheck) {
            calendar.add(Calendar.DATE, 1);
        } else {
            // Equal hours compare minutes: with notify time 18:30, 18:29 stays today and 18:30
            // moves to tomorrow.
            if (currentHour >= hour) {
                if (currentHour == hour) {
                    if (calendar.get(Calendar.MINUTE) >= minute) {
                        calendar.add(Calendar.DATE, 1);
                    }

                } else {
                    calendar.add(Calendar.DATE, 1);
                }
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);


        int currDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (currDay > Constants.calculationDayOfMounthEnd || currDay < Constants.calculationDayOfMounthStart) {
            // With a window of 20 to 25, the 27th at 18:00 becomes the 20th of next month at
            // 18:00, and the 3rd becomes the 20th of this month.
            calendar.add(Calendar.MONTH, currDay > Constants.calculationDayOfMounthEnd ?  1 :  0);
            calendar.set(Calendar.DAY_OF_MONTH,  Constants.calculationDayOfMounthStart);
        }

        Log.e(TAG, "nextAlarm returned" + calendar.getTime().toString());

        return calendar;
    }

    /**
     * oneHourLater returns now plus one hour with no window check. Otherwise it uses the stored
     * notify time, 10:00 if no hour is stored, and picks today or tomorrow the same way
     * getNextCalendarAlarm does.
     */
    public Calendar getNextDeepCalendarAlarm(boolean skipCurrentCheck, boolean oneHourLater) {
        Calendar calendar;
        if (oneHourLater) {
            calendar = getInstance().getCurrenCalendar();

            calendar.add(Calendar.HOUR, 1);

            return calendar;
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        int hour = settings.getInt("pref_notify_hour", -1);
        int minute = settings.getInt("pref_notify_minutes", 00);

        if (hour == -1) {
            hour = 10;
        }

        calendar = getInstance().getCurrenCalendar();
        calendar.setTimeInMillis(getCurrenDate().getTime());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        if (skipCurrentCheck) {
            calendar.add(Calendar.DATE, 1);
        } else {
            if (currentHour >= hour) {
                if (currentHour == hour) {
                    if (calendar.get(Calendar.MINUTE) >= minute) {
                        calendar.add(Calendar.DATE, 1);
                    }
                } else {
                    calendar.add(Calendar.DATE, 1);
                }
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        int currDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Outside the window the check lands on the start day at the notify time exactly, without
        // the fifteen-minute offset applied below.
        if (currDay > Constants.calculationDayOfMounthEnd || currDay < Constants.calculationDayOfMounthStart) {
            calendar.add(Calendar.MONTH, currDay > Constants.calculationDayOfMounthEnd ?  1 :  0);
            calendar.set(Calendar.DAY_OF_MONTH,  Constants.calculationDayOfMounthStart);

            Log.e(TAG, "DEEPnextAlarm returned" + calendar.getTime().toString());

            return calendar;
        }

        Log.e(TAG, "nextDeepAlarm returned DEEP" + calendar.getTime().toString());

        // Inside the window the check runs fifteen minutes before the notify time, for example
        // 17:45 for an 18:00 reminder.
        calendar.add(Calendar.MINUTE, -15);

        return calendar;
    }


    /**
     * Uses the same target class as setDeepAlarm, so only id decides which alarm is cancelled.
     * Exceptions from cancel are logged and ignored.
     */
    public void clearAlarms(int id) {
        Log.e(TAG, "clearAlarms for " + id);
        Intent intent = new Intent(this, AlarmReceiverDEEP.class);

        AlarmManager mgrAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);

        // This looks up the broadcast PendingIntent setDeepAlarm creates for AlarmReceiverDEEP. It
        // matches only alarms created with the same intent, kind and request code.
        PendingIntent prevAlarm = PendingIntent.getBroadcast(this, id, intent, 0);

        try {
            if (null != prevAlarm){
                mgrAlarm.cancel(prevAlarm);
            }
        } catch (Exception e) {
            Log.e(TAG, "AlarmManager update was not canceled. " + e.toString());
        }
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the receiver's enabled state changes.
     */
    public void setBootOnOff(boolean enabled, Context context) {
        Log.e(TAG, "setBootOnOff " + enabled);
        ComponentName componentBootReceiver = new ComponentName(context,
                BootReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(
                componentBootReceiver,
                (enabled) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * Returns whole elapsed days, rounded down, or -1 when the start is after the end. 36 hours
     * gives 1 and 23 hours gives 0.
     */
    public static int daysDiff(long dateStart, long dateEnd) {

        Calendar calendarDateStart = App.getInstance().getCurrenCalendar();
        calendarDateStart.setTimeInMillis(dateStart);

        Calendar calendarDateEnd = App.getInstance().getCurrenCalendar();
        calendarDateEnd.setTimeInMillis(dateEnd);

        if (dateStart > dateEnd) {
            return -1;
        }

        return (int) ((dateEnd - dateStart) / (1000 * 60 * 60 * 24));
    }

    /**
     * Keeps target's year and month and moves to the window's end day at 00:00. If that day were
     * 25 and the target 10 March 14:07, the result is 25 March 00:00 plus target's seconds and
     * milliseconds.
     */
    public static long updateTargetCalculateTimestamp(long target) {
        Calendar c = App.getInstance().getCurrenCalendar();

        c.setTimeInMillis(target);

        c.set(Calendar.DAY_OF_MONTH, Constants.calculationDayOfMounthEnd);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);

        return c.getTimeInMillis();
    }


    /**
     * A number stored on the address wins. Otherwise, for the two known cities, the fallback comes
     * from Constants.smsCenters, where the row is the city and the column is cold 0, hot 1,
     * electricity (default) 2, gas 3 and heater 4. For other cities the result stays empty. The
     * result is also written to valueItem.smsCenter.
     */
    public String getSmsNumber(ValueItem valueItem, Cursor addressCursor) {
        String smsCenterValue = "";

        String cityName = AddressesTable.getCity(addressCursor);

        int centerNumber = -1; // city center number

        if (cityName.equals("Владивосток")) {
            centerNumber = 0;
        } else if (cityName.equals("Хабаровск")) {
            centerNumber = 1;
        }

        switch (valueItem.counterType) {
            case CounterTable.TYPE_COLD_WATER:
                smsCenterValue = AddressesTable.getColdSms(addressCursor);

                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][0];
                }
                break;
            case CounterTable.TYPE_HOT_WATER:
                smsCenterValue = AddressesTable.getHotSms(addressCursor);

                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][1];
                }
                break;
            case CounterTable.TYPE_GAS:
                smsCenterValue = AddressesTable.getGasSms(addressCursor);

                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][3];
                }
                break;
            case CounterTable.TYPE_HEATER:
                smsCenterValue = AddressesTable.getHeaterSms(addressCursor);
                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][4];
                }
                break;
            default:
                smsCenterValue = AddressesTable.getElectroSms(addressCursor);
                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][2];
                }
                break;
        }

        valueItem.smsCenter = smsCenterValue;

        return smsCenterValue;
    }


    /**
     * Same lookup as the cursor variant, with one difference: for a personal apartment in the city
     * of row 0, cold and hot water get no fallback, so an empty stored number stays empty.
     */
    public String getSmsNumber(ValueItem valueItem, AddressItem addresItem) {
        String smsCenterValue = "";
        boolean isPersonalApparment = addresItem.isPersonalApparment;

        String cityName = addresItem.city;

        int centerNumber = -1; // city center number

        if (cityName.equals("Владивосток")) {
            centerNumber = 0;
        } else if (cityName.equals("Хабаровск")) {
            centerNumber = 1;
        }

        switch (valueItem.counterType) {
            case CounterTable.TYPE_COLD_WATER:
                smsCenterValue = addresItem.coldSms;

                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    if (centerNumber == 0 && isPersonalApparment) {
                        // для квартиры
                    } else {
                        smsCenterValue = Constants.smsCenters[centerNumber][0];
                    }
                }
                break;
            case CounterTable.TYPE_HOT_WATER:
                smsCenterValue = addresItem.hotSms;

                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    if (centerNumber == 0 && isPersonalApparment) {
                        // для квартиры
                    } else {
                        smsCenterValue = Constants.smsCenters[centerNumber][1];
                    }
                }
                break;
            case CounterTable.TYPE_GAS:
                smsCenterValue = addresItem.gasSms;
                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][3];
                }
                break;
            case CounterTable.TYPE_HEATER:
                smsCenterValue = addresItem.heaterSms;
                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][4];
                }
                break;
            default:
                smsCenterValue = addresItem.electroSms;
                if (smsCenterValue.isEmpty() && centerNumber!=-1) {
                    smsCenterValue = Constants.smsCenters[centerNumber][2];
                }
                break;
        }

        valueItem.smsCenter = smsCenterValue;

        return smsCenterValue;
    }

    /**
     * Follows value to counter to room to address, closing each cursor before the next query. A
     * missing value or counter row gives a message "error" with id -1 and null fields; a missing
     * room or address row keeps the counter fields but sets the message to "error". hasVLDCAccout
     * is true only when the VLDC send flag equals 2.
     */
    public SendPreparedData getSmsTextVladAndOther(ValueItem valueItem){
        Cursor valueCursor = CounterValueTable.getInstance().getById(valueItem.id);

        if (valueCursor.moveToFirst()) {
            long counterId = CounterValueTable.getCounterId(valueCursor);
            valueCursor.close();
            Cursor counterCursor = CounterTable.getInstance().getById(counterId);

            if (counterCursor.moveToFirst()) {

                int vldcSend = CounterTable.getVLDC_send(counterCursor);

                CounterTable.getCounterType(counterCursor);
                String counterNumber =  CounterTable.getCounterNumber(counterCursor);
                String accountId = CounterTable.getCounterAccountFirst(counterCursor);
                String accountIdVldc  = CounterTable.getCounterAccountVLDC(counterCursor);
                String counterNumberVldc  = CounterTable.getCounterNumberVLDC(counterCursor);
                Boolean hasVLDCAccout = vldcSend == 2;
                long roomId = CounterTable.getRoomId(counterCursor);

                SendPreparedData sendData = new SendPreparedData("", counterNumber, accountId, CounterTable.getId(counterCursor), accountIdVldc, counterNumberVldc, hasVLDCAccout, CounterTable.getVLDC_send(counterCursor));

                counterCursor.close();

                Cursor roomCursor = RoomTable.getInstance().getById(roomId);

                if (roomCursor.moveToFirst()) {
                    long addressId = RoomTable.getAddressId(roomCursor);

                    roomCursor.close();

                    Cursor addressCursor = AddressesTable.getInstance().getAddressById(addressId);

                    if (addressCursor.moveToFirst()) {
                        boolean isPersonalApparment = AddressesTable.getIsPersonalAppartment(addressCursor);
                        String addressName = AddressesTable.getAddress(addressCursor) +
                                (isPersonalApparment ? "" : "-" + AddressesTable.getApparment(addressCursor));

                        addressCursor.close();

                        // Water and heater messages read "address, #number, type, value", where
                        // the type is хвс, гвс or цо and the value is formatted by Util with
                        // leading zeros and a dot.
                        if (valueItem.counterType == CounterTable.TYPE_HOT_WATER || valueItem.counterType == CounterTable.TYPE_COLD_WATER || valueItem.counterType == CounterTable.TYPE_HEATER) {

                            String zeroLeadingValue = Util.getZeroLeadingValueWithDot(valueItem.valueDay, true,
                                    8, R.color.white, false, valueItem.zeros, valueItem.counterType,true);

                            sendData.message =
                                    addressName +
                                            ", #" + counterNumber +
                                            ", " + (valueItem.counterType==CounterTable.TYPE_COLD_WATER?"хвс":(valueItem.counterType == CounterTable.TYPE_HOT_WATER? "гвс" : "цо")) +
                                            ", " + zeroLeadingValue;
                        } else if (valueItem.counterType == CounterTable.TYPE_ENERGO_DAY) {
                            // Energy messages carry only account, number and the day reading; the
                            // night type appends the night reading after the day one.
                            sendData.message = accountId + " " + counterNumber + " " + valueItem.getZeroLeadingValue(true);
                        } else if (valueItem.counterType == CounterTable.TYPE_ENERGO_NIGHT) {
                            sendData.message = accountId + " " + counterNumber + " " + valueItem.getZeroLeadingValue(true) + " " + valueItem.getZeroLeadingValue(false);
                        } else {
                            sendData.message = "error";
                        }

                        return sendData;
                    } else {
                        addressCursor.close();
                        sendData.message = "error";
                        return sendData;
                    }
                } else {
                    roomCursor.close();
                    sendData.message = "error";
                    return sendData;
                }
            } else {
                counterCursor.close();
                return new SendPreparedData("error", null, null, -1, null, null, false, 0);
            }
        } else {
            valueCursor.close();
            return new SendPreparedData("error", null, null, -1, null, null, false, 0);
        }

    }

    /**
     * Builds "1 account last4 value" from the counter row. The number is cut to its last four
     * characters when longer than four. A missing value or counter row gives an "error" message
     * with id -1.
     */
    public SendPreparedData getSmsTextKhabOnly(ValueItem valueItem) {
        Cursor valueCursor = CounterValueTable.getInstance().getById(valueItem.id);

        if (valueCursor.moveToFirst()) {
            long counterId = CounterValueTable.getCounterId(valueCursor);
            valueCursor.close();
            Cursor counterCursor = CounterTable.getInstance().getById(counterId);

            if (counterCursor.moveToFirst()) {
                String counterNumber =  CounterTable.getCounterNumber(counterCursor);
                String accountId = CounterTable.getCounterAccountFirst(counterCursor);
                String accountIdVldc  = CounterTable.getCounterAccountVLDC(counterCursor);
                String counterNumberVldc  = CounterTable.getCounterNumberVLDC(counterCursor);
                boolean hasVLDCAccout = CounterTable.getVLDC_send(counterCursor) == 2;

                SendPreparedData sendData = new SendPreparedData("", counterNumber, accountId, CounterTable.getId(counterCursor), accountIdVldc , counterNumberVldc, hasVLDCAccout, CounterTable.getVLDC_send(counterCursor));

                counterCursor.close();
                // последние 4 цифры номера счётчика
                if (counterNumber.length() > 4) {
                    counterNumber = counterNumber.substring(counterNumber.length() - 4);
                }

                String dayValue = String.valueOf(valueItem.valueDay);

                String formattedDayValue;

                // The string of valueDay gets a dot before its last three characters: "12345"
                // becomes "12.345", "1234" becomes "1.234", and "45" is padded to "045" and
                // becomes "0.045".
                if (dayValue.length() > 3){

                    formattedDayValue = dayValue.substring(0, dayValue.length() - 3) + "." + dayValue.substring(dayValue.length() - 3);

                } else {
                    while (dayValue.length() < 3) {
                        dayValue = "0" + dayValue;
                    }

                    formattedDayValue = "0." + dayValue;
                }

                sendData.message = "1 " + accountId + " " + counterNumber + " " + formattedDayValue;

                return sendData;
            } else {
                counterCursor.close();
                return new SendPreparedData("error", null, null, -1, null, null, false, 0);
            }
        } else {
            valueCursor.close();
            return new SendPreparedData("error", null, null, -1, null, null, false, 0);
        }
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier update broadcast, so only the
     * latest schedule stays. set is inexact on newer Android versions, so delivery may drift.
     */
    public static void setAlarmUpdatePush(Context context) {

        Calendar calendar = getNextUpdateVerAlarm();

        Log.e(TAG, "getNextCalendarAlarm " + calendar.getTime().toString());

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("offo.vl.ru.offo.service.action.UPDATE");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static Calendar getNextUpdateVerAlarm() {
        Calendar calendar = getInstance().getCurrenCalendar();

        calendar.setTimeInMillis(getInstance().getCurrenDate().getTime());

        // The day is read before it is overwritten with 15, which the month decision below depends
        // on.
        int currDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.HOUR_OF_DAY, 19);

        // The alarm lands on the 15th at 19:30: of this month before the 15th, else of next month.
        if (currDay > 14) {
            calendar.add(Calendar.MONTH, 1);// add at next month;
        }

        return calendar;
    }

    /**
     * Static and synchronized so concurrent first calls cannot generate two different ids. apply
     * writes in the background, but the cached field already holds the value.
     */
    public static synchronized String getUserId(Context context) {
        if (uuid.isEmpty()) {
            uuid = Util.getStringSetting(context, "pref_user_id_log_uid", "", PreferenceManager.getDefaultSharedPreferences(context));

            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPreferences.edit().putString("pref_user_id_log_uid", uuid).apply();
            }
        }

        return uuid;
    }

    /**
     * True until the hint preference is set; later calls return the cached answer without reading
     * preferences.
     */
    public boolean getNeedShowSentNotify() {
        if (isSentNeedShowChecked) return isSentNeedShow;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isSentNeedShow = preferences.getBoolean("pref_show_hint_sent_ask", false) == false;
        isSentNeedShowChecked = true;

        return isSentNeedShow;
    }

    /**
     * Clears the cached answer as well as storing the preference, so getNeedShowSentNotify returns
     * false right away.
     */
    public void saveNeedShowSentNotify() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putBoolean("pref_show_hint_sent_ask", true).apply();
        isSentNeedShow = false;
    }

    /**
     * Exceptions raised while recording are logged and swallowed, so this can be called from any
     * catch block.
     */
    public static void logCrashlytics(Exception e) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ee){
            Log.e(TAG, ee.getMessage());
        }
    }

    private static NotificationManager notificationManager = null;
    /**
     * Cached after the first call; it depends on getInstance, so it works only after onCreate has
     * run.
     */
    public static final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getInstance().getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * On API 26 and newer it registers a high-importance channel without sound or vibration and
     * returns a "Проверка данных" notification on it. On older versions it returns null, which
     * callers must handle.
     */
    public Notification getProgressNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(App.getInstance().BG_CHECK_CHANNEL_ID,
                    App.getInstance().BG_CHECK_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription(App.getInstance().BG_CHECK_CHANNEL_ID);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);

            getNotificationManager().createNotificationChannel(notificationChannel);

            return new NotificationCompat.Builder(context, App.getInstance().BG_CHECK_CHANNEL_ID)
                    .setContentTitle("OFFO")
                    .setContentText("Проверка данных")
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_homee)
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setChannelId(BG_CHECK_CHANNEL_ID)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * Posts an ongoing notification that is not auto-cancelled and opens MainActivity with
     * INTENT_STARTED_FROM and CLEAR_TOP. The last setSmallIcon call sets the icon. Using the same
     * notification id replaces the previous progress notice.
     */
    public void showSendProgressNotify(String text, String subText) {
        Log.e(TAG, "showSendProgressNotify");

        NotificationManager  nm = getNotificationManager();
        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.putExtra(AlarmReceiver.INTENT_STARTED_FROM, true);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intentMain, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(text)
                .setContentText(subText)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_homee)
                .setSmallIcon(R.drawable.ic_homee)
                 .setOngoing(true)
                .setSmallIcon(R.drawable.icon_home_24)
                .setColor(getResources().getColor(R.color.design_fab_send_daytheme));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(App.getInstance().SEND_PROGRESS_CHANNEL_ID,
                    "Прогресс отправки",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription("Прогресс отправки");
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);

            getNotificationManager().createNotificationChannel(notificationChannel);
            builder.setChannelId(SEND_PROGRESS_CHANNEL_ID);
        }

        nm.notify(Constants.SENDPROGRESS_NOTIFICATION_ID, builder.build());
    }

    /**
     * Removes the notification shown by showSendProgressNotify, since both use the same id.
     */
    public void hideSendProgressNotify() {
        Log.e(TAG, "hideSendProgressNotify");

        NotificationManager nm = getNotificationManager();
        nm.cancel(Constants.SENDPROGRESS_NOTIFICATION_ID);
    }

    public void cancelSMSsend(ValueItem valueItem, Long logId) {
        Log.e(TAG, "cancelSMSsend " + valueItem.valueDay);
    }

    /**
     * Maps value id to the time its send started. Access goes through the three synchronized
     * methods below; checkDelayedMessagesRunnable uses it to find sends stuck in progress.
     */
    private final HashMap<Long, Long> sendStarted = new HashMap<>();

    public void addStartedSending(long id, long targetTimestamp) {
        synchronized (sendStarted) {
            sendStarted.put(id, targetTimestamp);
        }
    }

    public void removeStartedSending(long id) {
        synchronized(sendStarted) {
            sendStarted.remove(id);
        }
    }

    public Long getStartedSending(long id) {
        synchronized(sendStarted) {
            return sendStarted.get(id);
        }
    }



    /**
     * Created while App is constructed, so backupScheduler runs on that thread's Looper.
     */
    Handler backupHandler = new Handler();

    /**
     * Posted from setAppOnScreen when the app leaves the screen and removed when it returns.
     */
    Runnable backupScheduler = new Runnable() {
        @Override
        public void run() {
            BackupActivity.startScheduleBackup(App.getInstance());
        }
    };

    // сбрасывает онлайн-отправки, зависшие дольше минуты
    Runnable checkDelayedMessagesRunnable  = new Runnable() {
        @Override
        public void run(){
                // Does nothing when no send is being tracked. Only values still in progress in the
                // table and tracked in sendStarted are reset, so entries lost at a process restart
                // are never reset here.
                try {
                    if (sendStarted.size() == 0) {
                        return;
                    }

                            boolean needUpdateAdapter = false;
                            long currentTime = getCurrenDate().getTime();
                            // A send started at time T and checked at T plus 70 seconds has a
                            // start time 10 seconds older than this cutoff, so it is reset to
                            // undefined and its message is cleared.
                            long targetTimestamp = currentTime - 60000;

                            Cursor counterCursor = CounterValueTable.getInstance().getByStateAndTime(CounterValueTable.OnlineState.ONLINE_STATUS_INPROGRESS.ordinal(), targetTimestamp);

                            Log.e(TAG, "now =  = " + currentTime);
                            Log.e(TAG, "targetTimesta = " + targetTimestamp);

                            while (counterCursor.moveToNext()) {
                                long currTimestap = CounterValueTable.getTimestamp(counterCursor);

                                Log.e(TAG, "currTimestap = " + currTimestap);
                                long id = CounterValueTable.getId(counterCursor);

                                Long targetCheckTimestamp = App.getInstance().getStartedSending(id);
                                if (targetCheckTimestamp != null) {
                                    if (targetCheckTimestamp < targetTimestamp) {
                                        CounterValueTable.getInstance().updateOnlineStatus(id, CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED);
                                        CounterValueTable.getInstance().updateOnlineMessage(id, "", "", 0,0);

                                        FA.getInstance(App.this.getApplicationContext()).logEvent("DEEP_отменили_зависшее_показание");
                                        App.getInstance().removeStartedSending(id);
                                        needUpdateAdapter = true;
                                    }
                                }
                            }

                            counterCursor.close();

                            // The UI is refreshed once after the loop, and only when at least one
                            // value was reset.
                            if (needUpdateAdapter) {
                                try {
                                    BusProvider.getInstance().post(new UpdateMainCountersActivity());
                                } catch (Exception e) {
                                    App.logCrashlytics(e);
                                }
                            }
                }
                    catch (Exception e){
                        App.logCrashlytics(e);
                    }
    }};


    /**
     * Runs the stale-send check on the background executor after one second.
     */
    public void checkDelayedMessages() {
        App.getInstance().runInBackgroundDelay(checkDelayedMessagesRunnable, 1000);
    }


    public static void logValue(String TAG, ValueItem valueItem) {
        Log.e(TAG, "clearRunnable delta  > 0 " + valueItem.valueDay + " " + valueItem.getSmsStatus()+ " " + valueItem.getOnlineStatus());
    }

    /**
     * Creates a "Отправляется" log row unless logId is given. Only with a non-empty number does it
     * open the SMS app prefilled with the prepared message, then mark the value as sent by SMS in
     * the log, table and item and post a state event with isSMS true. sendPreparedData must be
     * non-null.
     */
    public void sendSmsViaIntent(Activity activity, ValueItem valueItem, Long logId){
        Log.e(TAG, "smsSend " + valueItem.valueDay);

        long addressLogId = logId == null ? LogTable.getInstance().add(valueItem.address, valueItem.smsCenter,  valueItem.sendPreparedData.message, getCurrenDate().getTime(), "Отправляется") : logId;

        if (valueItem.smsCenter != null && !valueItem.smsCenter.isEmpty()) {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:" + valueItem.smsCenter));
            sendIntent.putExtra("sms_body", valueItem.sendPreparedData.message);

            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                activity.startActivity(sendIntent);
            }

            LogTable.getInstance().updateResultOnline(addressLogId, "отправлено смс");
            CounterValueTable.getInstance().setSendedSMSState(valueItem.id);

            valueItem.setSMSStatus(CounterValueTable.SmsState.SMS_VALUE_SENDED);
            BusProvider.getInstance().post(new BusValueStateChangeOnly(valueItem, "ok", true,  null));

            FA.getInstance(getApplicationContext()).logEventWParam(getString(R.string.ga_option_value_sended_sms), getString(R.string.ga_option_value_sended), getString(getTypeStrSMS(valueItem.counterType)));
            return;
        }
    }

    /**
     * Night energy, heater and any unlisted type all map to the two-rate electricity string.
     */
    public final int getTypeStrSMS(int counterType) {
        switch (counterType) {
            case CounterTable.TYPE_COLD_WATER: return R.string.ga_option_value_send_donecold;
            case CounterTable.TYPE_HOT_WATER: return R.string.ga_option_value_send_donehot;
            case CounterTable.TYPE_ENERGO_DAY: return R.string.ga_option_value_send_doneelectrosingle;
            case CounterTable.TYPE_GAS: return R.string.ga_option_value_send_donegas;
        }

        return R.string.ga_option_value_send_doneelectrotwice;
    }

    /**
     * True for every SMS state except already sent, no settings and unfilled.
     */
    boolean isValueNeedBeSendedSMS(ValueItem valueItem) {
        if (valueItem.getSmsStatus() != CounterValueTable.SmsState.SMS_VALUE_SENDED &&
                valueItem.getSmsStatus() != CounterValueTable.SmsState.SMS_VALUE_NOSETTINGS &&
                valueItem.getSmsStatus() != CounterValueTable.SmsState.SMS_VALUE_UNFILLED) {
            return true;
        }
        return false;
    }

    /**
     * Inside the online window it returns true for any counter of a non-personal address in
     * "Владивосток", for night energy in "Хабаровск", and for day energy, hot water or heater
     * counters in any city.
     */
    public boolean isValueNeedBeSendedOnline(ValueItem valueItem) {
        Log.e(TAG, "performSending isValueNeedBeSendedOnline true");
        if (isPeriodForSendedOnline(valueItem.counterType, valueItem.city) ) {
            if (valueItem.city.equals("Владивосток") && !valueItem.isPersonalApp ||
                    valueItem.city.equals("Хабаровск") && valueItem.counterType == CounterTable.TYPE_ENERGO_NIGHT ||
                    valueItem.counterType == CounterTable.TYPE_ENERGO_DAY ||
                    valueItem.counterType == CounterTable.TYPE_HOT_WATER ||
                    valueItem.counterType == CounterTable.TYPE_HEATER) {
                Log.e(TAG, "performSending isValueNeedBeSendedOnline true");
                return true;
            }
        }

        Log.e(TAG, "performSending isValueNeedBeSendedOnline false");
        return false;
    }

    /**
     * Cold and hot water in "Владивосток" use calculationDayOfMounthStartCold as the first day;
     * every other case uses calculationDayOfMounthStart. The end day is shared and both bounds are
     * inclusive.
     */
    boolean isPeriodForSendedOnline(int counterType, String city) {

        if (App.DEBUG_ONLINE_PERIOD) return App.DEBUG_ONLINE_PERIOD;

        if (city.equals("Владивосток") &&
                (counterType == CounterTable.TYPE_COLD_WATER || counterType == CounterTable.TYPE_HOT_WATER)) {
            return App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH) <= Constants.calculationDayOfMounthEnd &&
                    App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH) >= Constants.calculationDayOfMounthStartCold;
        }
        return App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH) <= Constants.calculationDayOfMounthEnd &&
                App.getInstance().getCurrenCalendar().get(Calendar.DAY_OF_MONTH) >= Constants.calculationDayOfMounthStart;
    }


    /**
     * Both endpoints join the chosen base URL with the matching REST path, so preference overrides
     * apply to each part separately.
     */
    public String getDeepSendUrl(){
        return App.getInstance().getOffoBaseUrl() + App.getInstance().getOffoRESTPathSend();
    }

    public String getDeepInfoUrl(){
        return App.getInstance().getOffoBaseUrl() + App.getInstance().getOffoRESTPathInfo();
    }

    /**
     * Each call returns a new client instance.
     */
    public IHttpClient getOKHttpClient(){
        return new ProdOkHttpClient();
    }

    /**
     * The date logic in this class reads the current time through this method and
     * getCurrenCalendar, which builds a default-zone Calendar at that moment.
     */
    public Date getCurrenDate(){
        return new Date();
    }
    public Calendar getCurrenCalendar(){
        Calendar c = Calendar.getInstance();
        c.setTime(getCurrenDate());
        return c;
    }

    private String getErrorText(int errorCode) {
        switch (errorCode) {
            case -1:
                return "RESULT_OK";
            case 1:
                return "RESULT_ERROR_GENERIC_FAILURE";
            case 2:
                return "RESULT_ERROR_RADIO_OFF";
            case 3:
                return "RESULT_ERROR_NULL_PDU";
            case 4:
                return "RESULT_ERROR_NO_SERVICE";
        }
        return "DEFAULT_ERROR";
    }

    /**
     * Priority order: the local host flag, then the saved preference with getDefaultOffoBaseUrl as
     * its fallback, then the fixed production host.
     */
    public String getOffoBaseUrl(){
      if (App.useCustomUrlsPCHost) {
            return "http://172.16.30.142:29341";
      }

      if (App.SHOW_CUSTOM_URLS) {
            return Util.getStringSetting(getBaseContext(), "savedBaseUrl", App.getInstance().getDefaultOffoBaseUrl(), PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
      }

      return "https://www.meters-portal.example";
    }

    /*For debug Test host*/
    public  String getDefaultOffoBaseUrl(){
        if (App.useCustomUrlsPCHost) {
            return "https://172.16.30.142:29341";
        }

        // DEBUG_CONSTANTS matters only in this default, so it affects the base URL only when
        // SHOW_CUSTOM_URLS is on and no URL is saved.
        if (App.DEBUG_CONSTANTS) {
            return "https://test.meters-portal.example";
        }

        return "https://www.meters-portal.example";}

    /**
     * The getDefault... path serves only as the fallback for the saved preference; without
     * SHOW_CUSTOM_URLS the fixed path is returned.
     */
    public String getOffoRESTPathSend(){
        if (App.SHOW_CUSTOM_URLS) {
            return Util.getStringSetting(getBaseContext(), "savedRestPathSend", App.getInstance().getDefaultOffoRESTPathSend(), PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
        }

        return "/off/o/coin/api/send";
    }
    /*For debug Test host*/
    public String getDefaultOffoRESTPathSend(){ return "/off/api/coin/send";}

    public String getOffoRESTPathInfo(){
        if (App.SHOW_CUSTOM_URLS) {
            return Util.getStringSetting(getBaseContext(), "savedRestPathInfo", App.getInstance().getDefaultOffoRESTPathInfo(), PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
        }

        return "/off/o/coin/api/info";
    }
    /*For debug Test host*/
    public String getDefaultOffoRESTPathInfo(){ return "/off/api/coin/info";}

    /**
     * Class.forName initialises each class named in the managers array, then in the tables array,
     * before DatabaseManager loads. A missing name throws, which the outer catch records, and then
     * the database load and calculation info are skipped.
     */
    private void createDBClasses(){
        try {
            TypedArray typedArray = getResources().obtainTypedArray(R.array.managers);

            try {
                for (int i = 0; i < typedArray.length(); i++) {
                    Class.forName(typedArray.getString(i));
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }

            typedArray.recycle();

            typedArray = getResources().obtainTypedArray(R.array.tables);

            try {
                for (int i = 0; i < typedArray.length(); i++) {
                    Class.forName(typedArray.getString(i));
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }

            typedArray.recycle();

            DatabaseManager.getInstance().onLoad();

            try {
                // Needs the tables loaded above; a failure here is recorded without undoing the
                // database load.
                App.getInstance().updateCalculateInfo();
            } catch (Exception e) {
                App.logCrashlytics(e);
            }
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }

    /**
     * Exposes the same single-thread executor that runInBackground uses, so work submitted through
     * either runs in one queue.
     */
    public Executor getBackgroundExecutor() {
        return  backgroundExecutor;
    }

    /**
     * Cancels all WorkManager work tagged "BackupDailyJob"; the on-screen backup trigger in
     * setAppOnScreen is not affected.
     */
    public void stopBackupShedule(){
        FA.getInstance(App.getInstance()).logEvent("BACKUP_stop_backup_service");
        WorkManager.getInstance(this).cancelAllWorkByTag("BackupDailyJob");
    }
}
