/*
 * Runs the app's exchanges with the reading server as queued background work: an online send of
 * one reading, a check of every counter not yet checked this month, and a one-time registration of
 * this install's addresses and counters that both paths call first. postJson makes every HTTP call
 * and turns transport failures, 5xx answers and unusable replies into two exceptions. The callers
 * map those exceptions and the reply's status to the states stored in CounterValueTable,
 * CounterTable and LogTable, then tell the screens through the main-thread bus. The check's own
 * state lives in default SharedPreferences: the last month checked, the hourly retry count and the
 * session id.
 */
package offo.vl.ru.offo.dip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.BusValueStateChangeOnly;
import offo.vl.ru.offo.bus.events.ConfirmedValue;
import offo.vl.ru.offo.bus.events.DeepMsg;
import offo.vl.ru.offo.bus.events.UpdateMainCountersActivity;
import offo.vl.ru.offo.bus.events.UpdateOnlineValue;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.LogTable;
import offo.vl.ru.offo.dip.model.NoResultException;
import offo.vl.ru.offo.dip.model.receive.ParseProfileResult;
import offo.vl.ru.offo.dip.model.receive.RegisterResultJ;
import offo.vl.ru.offo.dip.model.send.GetCounterInfo;
import offo.vl.ru.offo.dip.model.send.SendValue;
import offo.vl.ru.offo.dip.model.send.SendValueVLDC;
import offo.vl.ru.offo.dip.model.send.resiter.RegisterData;
import offo.vl.ru.offo.dip.model.send.resiter.Register_object_address;
import offo.vl.ru.offo.dip.model.send.resiter.Register_object_counter;
import offo.vl.ru.offo.dip.model.send.resiter.UserDataRegister;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.SendPreparedData;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.util.Util;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Background job for the deep server: sends one reading online and checks the counters' accounts
 * and last accepted readings. Every reply is a ParseProfileResult with status "ok" or "error";
 * errorType 1 is an unknown account, 2 an unknown counter number, 3 a reading below the last
 * accepted one, 4 a malformed reading; stage 2 means the error is about the second (Влад ВЦ)
 * account and counter.
 */
public class DeepService extends JobIntentService {

    /**
     * Every enqueueWork call uses this one id, so send and check jobs go into the same
     * JobIntentService queue and are handled one after another on its worker thread.
     */
    static int JOB_ID = 1005;

    private static final String ACTION_SEND_VALUE = "offo.vl.ru.offo.dip.action.SEND_VALUE";
    private static final String ACTION_CHECK_COUNTERS = "offo.vl.ru.offo.dip.action.CHECK_COUNTERS";
    private static final String EXTRA_VALUE = "offo.vl.ru.offo.dip.extra.value";
    private static final String EXTRA_CITY = "offo.vl.ru.offo.dip.extra.city";
    private static final String EXTRA_LOG_ID = "offo.vl.ru.offo.dip.extra.logid";
    private static final String EXTRA_DAY = "offo.vl.ru.offo.dip.extra.day";

    static final String STATUS_OK = "ok";
    // hourly retries of a check that could not reach the server, inside the reading period only
    static final int RETRY_HOURS_MAX = 3;

    /**
     * Request bodies are serialized with the shared Gson instance below and sent with this content
     * type.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Gson gson = new Gson();

    /**
     * Static, so it outlives a single job. Only startAction_check_counters sets it, and onCreate
     * reads it; startAction_sendValue leaves it at whatever the last check asked for.
     */
    static AtomicBoolean useForeground = new AtomicBoolean(false);

    /**
     * Whether the value goes online at all; when not, the caller hands it to the SMS app.
     */
    public static boolean allowSend(ValueItem valueItem, String city) {
        // The decision rests on the value alone; the city argument does not take part in it.
        return App.getInstance().isValueNeedBeSendedOnline(valueItem);
    }

    public static Intent getSendValueIntent(Context context, ValueItem valueItem, int dayOfMonth, String city, long logId, CounterItem counterItem) {
        Intent intent = new Intent(context, DeepService.class);
        intent.setAction(ACTION_SEND_VALUE);
        intent.putExtra(EXTRA_VALUE, valueItem);
        intent.putExtra(EXTRA_CITY, city);
        intent.putExtra(EXTRA_LOG_ID, logId);
        return intent;
    }

    /**
     * Expects an intent built by getSendValueIntent, since onHandleWork reads the action, value,
     * city and log id from it.
     */
    public static void startAction_sendValue(Context context, Intent intent) {
        enqueueWork(context, DeepService.class, JOB_ID, intent);
    }

    public static void startAction_check_counters(Context context, int dayOfMonth, boolean useForegroundArg) {
        // Set before enqueueing because the service's onCreate, which reads the flag, may run as a
        // result of this very call.
        useForeground.set(useForegroundArg);
        Intent intent = new Intent(context, DeepService.class);
        intent.setAction(ACTION_CHECK_COUNTERS);
        intent.putExtra(EXTRA_DAY, dayOfMonth);
        enqueueWork(context, DeepService.class, JOB_ID, intent);
    }

    public DeepService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android 8.0 and later, a check started with the flag runs as a foreground service
        // showing the app's progress notification; below that, or without the flag, nothing is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && useForeground.get()) {
            startForeground(1, App.getInstance().getProgressNotification(this));
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (ACTION_SEND_VALUE.equals(intent.getAction())) {
            handleActionSendValue((ValueItem) intent.getSerializableExtra(EXTRA_VALUE),
                    intent.getStringExtra(EXTRA_CITY), intent.getLongExtra(EXTRA_LOG_ID, 0));
        } else if (ACTION_CHECK_COUNTERS.equals(intent.getAction())) {
            // the alarm path has no worker that starts the month over, so it is done here
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            int month = App.getInstance().getCurrenCalendar().get(Calendar.MONTH);
            // Calendar.MONTH runs 0 to 11 and the stored default is -1, so the first check ever
            // always resets. Example: stored 4, current 5, so every counter's dip-complete flag is
            // cleared and the check below asks about each counter again, and 5 is stored.
            if (sp.getInt(Constants.DIP.DIP_LAST_MOUNTH_CHECK, -1) != month) {
                CounterTable.getInstance().updateAllDipComplete(false);
                sp.edit().putInt(Constants.DIP.DIP_LAST_MOUNTH_CHECK, month).apply();
            }
            handleActionDEEPCheck(intent.getIntExtra(EXTRA_DAY, 0), this);
        }
    }

    /**
     * The steps run in order: register if needed, build the body, post it, map the reply to an
     * online state, store the state and message, update the log row, clear the app's in-progress
     * marks, and only then post the bus events so subscribers read the stored results.
     */
    void handleActionSendValue(ValueItem valueItem, String city, long logId) {
        Log.e(App.TAG, "DeepService handleActionSendValue " + valueItem.valueDay);
        App app = App.getInstance();
        app.showSendProgressNotify("Отправляем показания…", valueItem.address);
        // Done before the send so the server knows this install's addresses and counters; if
        // registration fails, the send is still attempted and registration is tried again on the
        // next call.
        registerSession(this);

        SendPreparedData data = valueItem.sendPreparedData;
        String value = valueItem.getSendOnlineValue();
        // The plain body is used only when both the VladVC account and counter number are empty;
        // if either is set, the extended body carries both numbers and the preventSecondSending
        // flag.
        Object body = TextUtils.isEmpty(data.accountNumVladVc) && TextUtils.isEmpty(data.counterNumVladVc) ?
                new SendValue(data.accountNum, data.counterNum, valueItem.counterType, city, value) :
                new SendValueVLDC(data.accountNum, data.counterNum, valueItem.counterType, city, value,
                        data.accountNumVladVc, data.counterNumVladVc, data.preventSecondSending);

        String message;
        // Cleared first so a value sent again does not keep the raw message, stage or error code
        // of an earlier attempt when this attempt ends in an exception.
        valueItem.rawMessage = "";
        valueItem.rawMessageResource = 0;
        valueItem.errorCode = 0;
        try {
            ParseProfileResult result = postJson(app.getDeepSendUrl(), body);
            message = result.message;
            valueItem.rawMessage = result.rawMessage;
            if (STATUS_OK.equals(result.status)) {
                valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED);
                applyCounterResult(valueItem.counterId, result);
            } else {
                // A missing errorType counts as 0 and lands in the "other" branch.
                // rawMessageResource holds the reply's stage here, 0 when absent.
                int errorType = result.errorType == null ? 0 : result.errorType;
                valueItem.errorCode = errorType;
                valueItem.rawMessageResource = result.stage == null ? 0 : result.stage;
                // Account and number errors are also written to the counter row, which marks that
                // counter checked for the month with the matching error state; reading errors 3
                // and 4 leave the counter row alone.
                if (errorType == 1 || errorType == 2) {
                    valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_COUNTERS);
                    applyCounterResult(valueItem.counterId, result);
                } else if (errorType == 3 || errorType == 4) {
                    valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_VALUE);
                } else {
                    valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_VALUE_OTHER);
                }
            }
        } catch (RetryableException e) {
            message = e.getMessage();
            valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_TIMEOUT_UNSENDED);
        } catch (NoResultException e) {
            message = e.getMessage();
            valueItem.setOnlineStatus(CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED);
        }
        valueItem.onlineError = message;

        CounterValueTable.getInstance().updateOnlineStatus(valueItem.id, valueItem.getOnlineStatus());
        CounterValueTable.getInstance().updateOnlineMessage(valueItem.id, message, valueItem.rawMessage,
                valueItem.rawMessageResource, valueItem.errorCode);
        // The log row gets the state, the message and the current time in the deep-server date
        // form, all joined by spaces.
        LogTable.getInstance().updateResultOnline(logId, valueItem.getOnlineStatus() + " " + message + " "
                + Util.getDateForDeep(app.getCurrenDate().getTime()));
        app.removeStartedSending(valueItem.id);
        app.hideSendProgressNotify();

        // Posted through BusProvider, so both events reach their subscribers on the main thread
        // even though this runs on the worker.
        BusProvider.getInstance().post(new UpdateOnlineValue(valueItem.getOnlineStatus(), valueItem));
        BusProvider.getInstance().post(new BusValueStateChangeOnly(valueItem, message, false, logId));
    }

    /**
     * Asks the server about every counter not checked yet this month. Returns false when the
     * server could not be reached and a retry in an hour was set instead of the next day's check.
     */
    public static boolean handleActionDEEPCheck(int dayOfMonth, Context context) {
        Log.e(App.TAG, "DeepService handleActionDEEPCheck " + dayOfMonth);
        registerSession(context);

        // The two lists are parallel: index i of one belongs to index i of the other. Both cursors
        // are closed before any network call, so no cursor stays open during the slow requests.
        List<long[]> counters = new ArrayList<>();   // counter id, counter type
        List<String[]> numbers = new ArrayList<>();  // account, counter number, city
        Cursor addresses = AddressesTable.getInstance().list();
        while (addresses.moveToNext()) {
            Cursor c = CounterTable.getInstance().getByAddressId(AddressesTable.getId(addresses));
            while (c.moveToNext()) {
                // Counters already answered this month and counters without a number are skipped.
                if (!CounterTable.getDeepComplete(c) && !TextUtils.isEmpty(CounterTable.getCounterNumber(c))) {
                    counters.add(new long[]{CounterTable.getId(c), CounterTable.getCounterType(c)});
                    numbers.add(new String[]{CounterTable.getCounterAccountFirst(c), CounterTable.getCounterNumber(c),
                            AddressesTable.getCity(addresses)});
                }
            }
            c.close();
        }
        addresses.close();

        boolean needRetry = false;
        for (int i = 0; i < counters.size(); i++) {
            long counterId = counters.get(i)[0];
            GetCounterInfo info = new GetCounterInfo();
            // The counter type was stored as long in the id pair and is narrowed back to int here.
            info.setCounterInfo(numbers.get(i)[0], numbers.get(i)[1], (int) counters.get(i)[1], numbers.get(i)[2]);
            try {
                applyCounterResult(counterId, postJson(App.getInstance().getDeepInfoUrl(), info));
            } catch (RetryableException e) {
                needRetry = true;
            } catch (NoResultException e) {
                CounterTable.getInstance().updateDipResult(counterId, CounterTable.DIP_STATE_UNDEFINED);
                CounterTable.getInstance().updateDipMessage(counterId, e.getMessage(), "", 0);
            }
        }
        // Screens are told only when at least one counter was asked about, whatever the outcome.
        if (!counters.isEmpty()) {
            BusProvider.getInstance().post(new DeepMsg());
            BusProvider.getInstance().post(new UpdateMainCountersActivity());
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int retries = sp.getInt(Constants.DIP.DIP_RETRY_HOUR_COUNT, 0);
        // A retry needs all three conditions. Example: with RETRY_HOURS_MAX 3, failing runs raise
        // the stored count 0 to 1, 1 to 2 and 2 to 3. The fourth failing run sees 3, does not
        // retry, resets the count to 0 and returns true. A run outside the reading days never
        // retries.
        if (needRetry && retries < RETRY_HOURS_MAX
                && dayOfMonth >= Constants.calculationDayOfMounthStart && dayOfMonth <= Constants.calculationDayOfMounthEnd) {
            sp.edit().putInt(Constants.DIP.DIP_RETRY_HOUR_COUNT, retries + 1).apply();
            // After 2000 ms the app re-arms its deep alarm through setDeepAlarm with the second
            // flag set, instead of relying on the regular next-day alarm.
            App.getInstance().runInBackgroundDelay(new Runnable() {
                @Override
                public void run() {
                    App.getInstance().setDeepAlarm(false, true);
                }
            }, 2000L);
            return false;
        }
        // Reached on success, on a failure with no retry left, or outside the reading days; the
        // count always starts again from 0.
        sp.edit().putInt(Constants.DIP.DIP_RETRY_HOUR_COUNT, 0).apply();
        return true;
    }

    /**
     * Registers this install's addresses and counters once per app version (App clears the
     * session id on a version change); a new session makes every counter be checked again.
     */
    static void registerSession(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored session id means this install is already registered, so nothing is sent.
        if (!TextUtils.isEmpty(sp.getString(Constants.Settings.PREF_REGISTERED_SESSION_ID, ""))) {
            return;
        }
        // Both maps are keyed by the row id as a string; each counter entry carries its address
        // row id so the server can link counters to addresses.
        Map<String, Register_object_address> addresses = new HashMap<>();
        Cursor a = AddressesTable.getInstance().list();
        while (a.moveToNext()) {
            addresses.put(String.valueOf(AddressesTable.getId(a)), new Register_object_address(AddressesTable.getAddress(a),
                    AddressesTable.getCity(a), AddressesTable.getApparment(a), AddressesTable.getSlug(a)));
        }
        a.close();
        Map<String, Register_object_counter> counters = new HashMap<>();
        Cursor c = CounterTable.getInstance().list();
        while (c.moveToNext()) {
            counters.put(String.valueOf(CounterTable.getId(c)), new Register_object_counter(CounterTable.getCounterNumber(c),
                    CounterTable.getCounterAccountFirst(c), CounterTable.getCounterType(c), CounterTable.getTitle(c),
                    CounterTable.getAddressID(c)));
        }
        c.close();

        RegisterResultJ result = App.getInstance().getOKHttpClient().register(context,
                new RegisterData(addresses, counters, new UserDataRegister(App.getUserId(context), GcmUtils.getToken(context))));
        // The session id comes back in the reply's message, so it is stored only when the status
        // is ok and the message is non-empty. On any other outcome nothing is stored, and the next
        // call registers again.
        if (result != null && STATUS_OK.equals(result.status) && !TextUtils.isEmpty(result.message)) {
            sp.edit().putString(Constants.Settings.PREF_REGISTERED_SESSION_ID, result.message).apply();
            // A new session drops the old check results and clears every counter's complete flag,
            // so the next check asks about each counter again.
            CounterTable.getInstance().clearDipResult();
            CounterTable.getInstance().updateAllDipComplete(false);
        }
    }

    /**
     * Writes a reply about one counter to its row: dip state, message, error code and the last
     * accepted readings; the reading equal to the last accepted one is marked confirmed.
     */
    static void applyCounterResult(long counterId, ParseProfileResult r) {
        CounterTable table = CounterTable.getInstance();
        // Stage 2 selects the VladVC variant of the account and number errors. Example: status
        // "error", errorType 2, stage 2 gives DIP_STATE_ERROR_NUMBER_VLADVC; the same reply
        // without a stage gives DIP_STATE_ERROR_COUNTERN. Error types 3, 4 or any other non-zero
        // type give DIP_STATE_ERROR_INFO, and an error with no type gives DIP_STATE_UNDEFINED.
        boolean second = r.stage != null && r.stage == 2;
        int errorType = r.errorType == null ? 0 : r.errorType;
        int state;
        if (STATUS_OK.equals(r.status)) {
            state = CounterTable.DIP_STATE_OK;
        } else if (errorType == 1) {
            state = second ? CounterTable.DIP_STATE_ERROR_ACCOUNTVLADVC : CounterTable.DIP_STATE_ERROR_ACCOUNTN;
        } else if (errorType == 2) {
            state = second ? CounterTable.DIP_STATE_ERROR_NUMBER_VLADVC : CounterTable.DIP_STATE_ERROR_COUNTERN;
        } else if (errorType != 0) {
            state = CounterTable.DIP_STATE_ERROR_INFO;
        } else {
            state = CounterTable.DIP_STATE_UNDEFINED;
        }
        long now = App.getInstance().getCurrenDate().getTime();
        table.updateDipResult(counterId, state);
        table.updateDipMessage(counterId, r.message, r.rawMessage, errorType);
        // The counter is marked done for the month whatever the state, so an answered error is not
        // asked about again until the month resets or a new session starts.
        table.updateDipComplete(counterId, true);
        table.updateLastValueCheckDate(counterId, now);
        table.updateLastValueCheckStatus(counterId, r.status);

        // Last accepted readings and dates are written only when the reply has them, so a reply
        // without them keeps the values stored earlier.
        if (!TextUtils.isEmpty(r.previousDec)) {
            table.updateLastValueAcceptedDec(counterId, r.previousDec);
            confirmValue(counterId, r.previousDec);
        }
        if (!TextUtils.isEmpty(r.previousValueDateDec)) {
            table.updateLastValueAcceptedDateDec(counterId, r.previousValueDateDec);
            Date date = Util.parseDateForDeep(r.previousValueDateDec);
            if (date != null) {
                // The period kept is the first seven characters of the short deep-server date form
                // of the accepted reading's date; an unparseable date leaves the period unchanged.
                table.updateLastValuePeriod(counterId, Util.getDateForDeepShort(date.getTime()).substring(0, 7));
            }
        }
        // Each VladVC field is written only when present in the reply.
        if (r.vladvcPreviousValue != null) table.updateLastValueAcceptedVLDC(counterId, r.vladvcPreviousValue);
        if (r.vladvcPreviousValueDate != null) table.updateLastValueAcceptedDateVLDC(counterId, r.vladvcPreviousValueDate);
        if (r.vladvcWay != null) table.updateLastValueAcceptedWayVLDC(counterId, r.vladvcWay);
        if (r.vladvcShippedValue != null) table.updateLastValueAcceptedShippedVLDC(counterId, r.vladvcShippedValue);
    }

    // "day" or "day,night" as ValueItem.getSendOnlineValue sends it
    private static void confirmValue(long counterId, String accepted) {
        // Example: "1234,567" gives day 1234 and night 567, and "1234" gives night 0. A day of 0
        // confirms nothing, and text that is not a number is only logged, with no row changed.
        try {
            String[] parts = accepted.split(",");
            long day = Long.parseLong(parts[0].trim());
            long night = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 0;
            if (day != 0) {
                // The null argument leaves CounterValueTable to find the matching reading by
                // counter and values; the event lets open screens mark it as confirmed.
                CounterValueTable.getInstance().updateConfirmedValue(counterId, null, day, night);
                BusProvider.getInstance().post(new ConfirmedValue(day, night));
            }
        } catch (NumberFormatException e) {
            App.logCrashlytics(e);
        }
    }

    /**
     * Posts the body as JSON. A failed connection or a 5xx answer is retryable; any other answer
     * that is not a ParseProfileResult with a status gives no result.
     */
    static ParseProfileResult postJson(String url, Object body) throws RetryableException, NoResultException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(gson.toJson(body), JSON))
                .build();
        int code;
        String text;
        // Reading the body sits inside the same try as the call, so a failure while reading the
        // body is also reported as a lost connection and is retryable.
        try {
            Response response = App.getInstance().getOKHttpClient().executeRequest(request);
            code = response.code();
            text = response.body() == null ? "" : response.body().string();
            response.close();
        } catch (Exception e) {
            throw new RetryableException("Нет связи с сервером: " + e.getMessage());
        }
        if (code >= 500) {
            throw new RetryableException("Сервер недоступен: " + code);
        }
        ParseProfileResult result = null;
        try {
            result = gson.fromJson(text, ParseProfileResult.class);
        } catch (JsonParseException e) {
            App.logCrashlytics(e);
        }
        if (code < 200 || code >= 300 || result == null || result.status == null) {
            throw new NoResultException("Сервер не дал ответа: " + code);
        }
        return result;
    }
}
