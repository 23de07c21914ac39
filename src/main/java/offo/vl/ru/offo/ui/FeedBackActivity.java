/*
 * Lets the user write feedback and an optional contact email, then posts it to a feedback endpoint
 * with Retrofit, together with a snapshot of the local database. onCreate builds a caption from
 * the saved addresses, wires the text fields and restores a draft from default shared preferences.
 * The home button saves that draft; the send menu item first prunes old log and notification rows
 * and then calls send. send checks the input, shows a blocking progress overlay and builds the
 * payload through the static getFeedbackInfo, fillLog and fillAccountsData helpers. Success clears
 * the draft and closes the screen, while both HTTP and network failures go through runFail, which
 * resets the sendInProgress flag and offers a retry.
 */
package offo.vl.ru.offo.ui;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.AccountPicker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.atomic.AtomicBoolean;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.BuildConfig;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.LogTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.rest.AddressLineObj;
import offo.vl.ru.offo.rest.CountersListObj;
import offo.vl.ru.offo.rest.JsonCommon;
import offo.vl.ru.offo.rest.JsonLogAccountInfo;
import offo.vl.ru.offo.rest.JsonLogIInfoAddress;
import offo.vl.ru.offo.rest.JsonLogItem;
import offo.vl.ru.offo.rest.JsonLogList;
import offo.vl.ru.offo.rest.JsonNotifyLog;
import offo.vl.ru.offo.rest.JsonPayload;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.rest.SimpleResult;
import offo.vl.ru.offo.rest.ValueItemObj;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state: addressesForCaption is built once in onCreate and reused for every send and retry,
 * sendInProgress blocks a second request while one is pending, and handler is cleared in onDestroy
 * so late network callbacks no longer post UI work.
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Request code for the account picker, matched again in onActivityResult; results for any
     * other request code are ignored there.
     */
    private static final int REQUEST_CODE_EMAIL = 0;
    /**
     * Comma-joined "city: address" list of all saved addresses, sent as obj_name; stays empty when
     * no address is stored.
     */
    String addressesForCaption= "";
    /**
     * Set at the start of send and cleared only when the email is rejected or in runFail, so taps
     * during a pending request are dropped.
     */
    AtomicBoolean sendInProgress=new AtomicBoolean(false);
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * runFail touch views on that thread; set to null in onDestroy.
     */
    Handler handler=new Handler();
    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.feedbackedit)
    TextInputEditText feedbackedit;

    @BindView(R.id.feedbackemail)
    TextInputEditText feedbackemail;

    @BindView(R.id.emailHint)
    TextView emailHint;

    @BindView(R.id.progressArea)
    View progressArea;

    @BindView(R.id.emailArea)
    View emailArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Util.setUpAppBarShadow(appbar);

        // Reads every address row to build the caption; for two rows the result has the form "A:
        // addr1 , B: addr2", and a fixed city name is used when a row has none.
        Cursor c= AddressesTable.getInstance().list();
        while (c.moveToNext()) {
            String city=AddressesTable.getCity(c);
            if (city.isEmpty())
                city="Владивосток";
            if (!addressesForCaption.isEmpty())
                addressesForCaption+=" , ";
            addressesForCaption+=city+": "+ AddressesTable.getAddress(c);
        }
        c.close();

        // Keeps the send action enabled only while the feedback text is non-empty; before the menu
        // exists sendItem is null and the check is skipped, and onCreateOptionsMenu applies the
        // initial state instead.
        feedbackedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sendItem!=null)
                    setMenuSendItem(feedbackedit.getText().toString().length() != 0);
            }
        });

        // When the empty email field gains focus, opens the account chooser limited to Google
        // accounts so an address can be picked instead of typed; if no activity handles the intent
        // the error is only logged and the field stays editable.
        feedbackemail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && feedbackemail.getText().length()==0) {
                    try {
                        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                                new String[]{"com.google"}, false, null, null, null, null);
                        startActivityForResult(intent, REQUEST_CODE_EMAIL);
                    } catch (ActivityNotFoundException e) {
                        App.logCrashlytics(e);
                    }
                }
            }
        });

        // Shows the label above the email field only while the field holds text.
        feedbackemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()==0)
                    emailHint.setVisibility(View.INVISIBLE);
                else
                    emailHint.setVisibility(View.VISIBLE);

            }
        });

        // An empty click listener makes the progress overlay clickable, so while it is visible it
        // takes the taps that would otherwise reach the form beneath it.
        progressArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Runs after the listeners are attached, so restoring a saved email through setText also
        // updates the email hint.
        loadData();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the account picker fills the field; a cancelled picker
        // leaves it unchanged. The account name extra holds the chosen email.
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {

            String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            feedbackemail.setText(email);
        }
    }

    /**
     * Assigned in onCreateOptionsMenu and null until the menu exists, which is why setMenuSendItem
     * and the text watcher check it.
     */
    MenuItem sendItem;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        sendItem = menu.findItem(R.id.action_send);
        // Sets the initial enabled state from text that loadData may already have restored.
        setMenuSendItem(!feedbackedit.getEditableText().toString().isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up navigation keeps the current text and email as a draft before closing.
            case android.R.id.home:
                saveData();
                finish();
                break;
            // Pruning runs before send, so the payload later built from those tables contains only
            // the rows that remain.
            case R.id.action_send:
                clearLargeData();
                send(addressesForCaption);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the form and then queues the request; the caption is passed along so runFail can
     * retry with the same value. Calls made while sendInProgress is set return at once.
     */
    public void send(String addressesCaption) {
        if (sendInProgress.get())
            return;

        sendInProgress.set(true);

        Log.e(App.TAG,"send started");
        final String email;
        // A blank or whitespace-only email becomes an empty string, is sent as no contact and
        // skips the pattern check below.
        if (feedbackemail.getText().toString().trim().length()==0)
            email="";
        else
            email=feedbackemail.getText().toString().trim();
        final String body = feedbackedit.getText().toString().trim();
        // An empty body sends nothing: the saved draft is cleared and the screen closes.
        if (body.isEmpty()) {
            clearData();
            finish();
            return;
        }

        // The pattern is matched against the trimmed value that is sent, so surrounding spaces
        // do not make a valid address fail.
        if (email.length()>0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            Toast.makeText(this, "Введенный email адрес неверный", Toast.LENGTH_LONG).show();
            sendInProgress.set(false);
            return;
        }

        // The overlay stays visible until the activity finishes or runFail hides it.
        progressArea.setVisibility(View.VISIBLE);

        // The payload is built on the calling thread before the request is queued, reading all log
        // and address data synchronously.
        final JsonCommon jsonCommon=getFeedbackInfo(this, email, addressesCaption, body);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // enqueue runs the request asynchronously; on Android, Retrofit delivers these
                // callbacks on the main thread, so they can finish the activity directly.
                RestClient.getInstance().getOFFOFeedbackClient().sendFeedback(jsonCommon).enqueue(new Callback<SimpleResult>() {
                    @Override
                    public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                        // Any status outside 2xx counts as a failure and goes to runFail, the same
                        // as a network error.
                        if (response.isSuccessful()) {

                            FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_feedbacksend_succ));

                            // Clearing the saved draft before finishing means the next visit
                            // starts with empty fields.
                            clearData();
                            finish();
                        } else {
                            runFail(addressesCaption);
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResult> call, Throwable t) {
                        runFail(addressesCaption);
                    }
                });
            }
        });



    }

    /**
     * Assembles the request envelope: the fixed type "app_offo", the email as contact (possibly
     * empty), the address caption as obj_name, the body, and a payload holding the SMS log and the
     * account snapshot. It is static and needs only a Context, so it does not depend on this
     * screen's views.
     */
    public static JsonCommon getFeedbackInfo(Context context, String email, String addressesCaption, String body)
    {

        JsonLogList log_list=fillLog();
        JsonLogAccountInfo account_info=fillAccountsData(context);

        JsonCommon common=new JsonCommon();

        JsonPayload payload=new JsonPayload();

        payload.account_info=account_info;
        payload.log_list=log_list;

        common.type="app_offo";
        common.contact=email;
        common.obj_name=addressesCaption;
        common.body=body;
        common.payload=payload;

        return common;
    }

    /**
     * Converts every LogTable row, in cursor order, into a JsonLogItem and marks the list state
     * "filled"; an empty table still yields a "filled" list with no entries.
     */
    public static JsonLogList fillLog()
    {
        JsonLogList list=new JsonLogList();
        list.state="filled";

        Cursor c=LogTable.getInstance().list();

        while (c.moveToNext())
        {
            // The timestamp is passed twice: once raw and once formatted by Util.getDateForLog.
            JsonLogItem item= new JsonLogItem(LogTable.getAddress(c), LogTable.getSmsNumber(c), LogTable.getSmsData(c),
                    LogTable.getTimestamp(c), LogTable.getResult(c), Util.getDateForLog(LogTable.getTimestamp(c)), LogTable.getResultOnline(c));

            list.getSmsList().add(item);
        }

        c.close();
        return list;
    }
    /**
     * Builds the device and account snapshot: OS and app versions, push token, user id, Play
     * services availability, notification settings, and one entry per saved address with its
     * rooms, counters, latest values and notifications. Each query opens its own cursor and closes
     * it after its loop.
     */
    public static JsonLogAccountInfo fillAccountsData(Context context)
    {
        boolean hasPlayServices;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        JsonLogAccountInfo account_info=new JsonLogAccountInfo();

        account_info.android_ver=Build.VERSION.RELEASE;
        // The device string grows as manufacturer, model, release and then the SDK code name,
        // separated by spaces; if the model part throws, only the manufacturer comes before the
        // code name.
        String deviceName = Build.MANUFACTURER;
        try {
            deviceName+= " " + Build.MODEL+" "+ Build.VERSION.RELEASE;
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
        try {
            // Looks up the release name of the running SDK level: the VERSION_CODES field whose
            // value it is. If the lookup throws, the exception is logged and the name is left off.
            for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields())
                if (field.getInt(null) == android.os.Build.VERSION.SDK_INT) {
                    deviceName+= " " + field.getName();
                    // Stops at the first field whose value matches, in getFields order.
                    break;
                }
        } catch (Exception e) {
            App.logCrashlytics(e);
        }

        account_info.device_model=deviceName;

        account_info.token=GcmUtils.getToken(context);
        account_info.user_id=App.getUserId(context);

        // A failing Play services check is reported as "false" instead of aborting the snapshot.
        try {
            hasPlayServices = GcmUtils.checkPlayServices(context);
        } catch (Exception e) {
            App.logCrashlytics(e);
            hasPlayServices = false;
        }
        account_info.google_service_exist=hasPlayServices?"true":"false";
        account_info.app_version=BuildConfig.VERSION_NAME;
        account_info.app_version_numeric=BuildConfig.VERSION_CODE;

        // Defaults used when a preference is missing: true for the three notification flags, 18
        // for the hour and 0 for the minutes.
        account_info.setting_notify_off = Util.getBooleanSetting(context, "off_preference_push_notification", true, prefs);
        account_info.setting_notify_period_off = Util.getBooleanSetting(context, "prefence_push_notification", true, prefs);
        account_info.setting_notify_new_version= Util.getBooleanSetting(context, "prefence_newver_push_notification", true, prefs);
        account_info.setting_notify_hour= Util.getIntSetting(context, "pref_notify_hour", 18, prefs);
        account_info.setting_notify_minutes=Util.getIntSetting(context, "pref_notify_minutes", 0, prefs);


        Cursor cAdr= AddressesTable.getInstance().list();
        while (cAdr.moveToNext()) {
            long idAdress = AddressesTable.getId(cAdr);

            JsonLogIInfoAddress data_item=new JsonLogIInfoAddress();

            boolean isPersonalAppartment=AddressesTable.getIsPersonalAppartment(cAdr);
            // The address text is city, address and, unless the row is a personal apartment, "-"
            // plus the apartment: city "C", address "S 5" and apartment "12" on a non-personal row
            // give "C S 5-12". The last argument lists the five SMS settings as "cold: …|hot:
            // …|electro: …|gas: …|heater: …".
            AddressLineObj addressLine=new AddressLineObj(AddressesTable.getCity(cAdr)+" "+AddressesTable.getAddress(cAdr)+(isPersonalAppartment ? "" : "-"+ AddressesTable.getApparment(cAdr)),
                    String.valueOf(AddressesTable.getCheckComplete(cAdr)), String.valueOf(AddressesTable.getIsSUbscribed(cAdr)), AddressesTable.getSlug(cAdr),
                    "cold: "+AddressesTable.getColdSms(cAdr)+"|hot: "+AddressesTable.getHotSms(cAdr)+"|electro: "+AddressesTable.getElectroSms(cAdr)+"|gas: "+AddressesTable.getGasSms(cAdr)+"|heater: "+AddressesTable.getHeaterSms(cAdr));

            data_item.address_line=addressLine;

            // Rooms of this address are joined as "title id:N; ", leaving a trailing "; "; the
            // text is empty when the address has no rooms.
            String room_line="";
            Cursor cRoom= RoomTable.getInstance().getByAddressId(AddressesTable.getId(cAdr));
            while (cRoom.moveToNext()) {
                room_line+= RoomTable.getTitle(cRoom)+" id:"+ RoomTable.getId(cRoom)+"; ";
            }
            cRoom.close();

            data_item.rooms_line=room_line;

            Cursor cCounters= CounterTable.getInstance().getByAddressId(AddressesTable.getId(cAdr));

            while (cCounters.moveToNext()) {
                CountersListObj counters_list=new CountersListObj();
                counters_list.counter_type=CounterItem.getTitle(CounterTable.getCounterType(cCounters), false, "");
                counters_list.counter_account=CounterTable.getCounterAccountFirst(cCounters);
                counters_list.counter_account_vldc=CounterTable.getCounterAccountVLDC(cCounters);
                counters_list.counter_number=CounterTable.getCounterNumber(cCounters);
                counters_list.counter_number_vldc=CounterTable.getCounterNumberVLDC(cCounters);

                // A send mode is described only for hot water counters: 0 and 1 select two labels
                // and any other value a third; every other counter type gets "not defined".
                if (CounterTable.getCounterType(cCounters)== CounterTable.TYPE_HOT_WATER) {
                    int vldcSend = CounterTable.getVLDC_send(cCounters);
                    counters_list.counter_send_mode= vldcSend == 0 ? "Отправлять" : vldcSend == 1 ? "Отправлять с другим реквизитами" : "не отправлять";
                }
                else
                    counters_list.counter_send_mode= "not defined";

                counters_list.counter_room=""+CounterTable.getRoomId(cCounters);
                counters_list.DIP_ended=String.valueOf(CounterTable.getDeepComplete(cCounters));
                counters_list.DIP_status= getDeepStatusText(CounterTable.getDeepResult(cCounters));
                counters_list.DIP_message=CounterTable.getDeepMessage(cCounters, true);
                counters_list.confirmed_value_dec=CounterTable.getLastValueAcceptedDec(cCounters);
                counters_list.confirmed_value_date_dec=CounterTable.getLastValueAcceptedDateDec(cCounters);
                counters_list.confirmed_value_vldc=CounterTable.getLastValueAcceptedVLDC(cCounters);
                counters_list.confirmed_value_date_vldc=CounterTable.getLastValueAcceptedDateVLDC(cCounters);
                counters_list.confirmed_value_vldc_way=CounterTable.getLastValueAcceptedWay(cCounters);
                counters_list.vldc_shipped_value=CounterTable.getLastVLDCShippedValue(cCounters);
                counters_list.when_confirmed_was=CounterTable.getLastValueCheckDate(cCounters);
                counters_list.confirmed_period=CounterTable.getLastValuePeriod(cCounters);
                counters_list.counter_status=CounterTable.getLastValueCheckStatus(cCounters);

                //values
                int count=0;
                Cursor cValues = CounterValueTable.getInstance().getByCounterId(CounterTable.getId(cCounters));
                while (cValues.moveToNext() && count <2)
                {
                    count++;

                    ValueItemObj value=new ValueItemObj();

                    value.time=Util.getDateForLog(CounterValueTable.getTimestamp(cValues));
                    value.dayv=""+CounterValueTable.getValueDay(cValues);
                    value.nightv=""+CounterValueTable.getValueNight(cValues);
                    CounterValueTable.SmsState smsState = CounterValueTable.SmsState.fromId(CounterValueTable.getSMSStatus(cValues));
                    // The SMS state is first mapped onto a ValueState: sent, ready and no-settings
                    // map directly and anything else becomes STATUS_UNFILLED. getValueStatus then
                    // combines that with the online state into a label.
                    value.status=getValueStatus(smsState == CounterValueTable.SmsState.SMS_VALUE_SENDED ? ValueItem.ValueState.STATUS_OK_SENDED
                                    : smsState == CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND ? ValueItem.ValueState.STATUS_READY_TOSEND
                                    : smsState == CounterValueTable.SmsState.SMS_VALUE_NOSETTINGS ? ValueItem.ValueState.STATUS_NOSETTINGS : ValueItem.ValueState.STATUS_UNFILLED,
                            CounterValueTable.OnlineState.fromId(CounterValueTable.getOnlineStatus(cValues)));
                    value.daydiff=""+CounterValueTable.getDayDiff(cValues);
                    value.nightdiff=""+CounterValueTable.getNightDiff(cValues);
                    counters_list.values_list.add(value);
                }
                cValues.close();

                data_item.counters_list.add(counters_list);
            }
            cCounters.close();

            // Every notification stored for the address is added with its title, its sent and
            // created times, and its url.
            Cursor cNotify= NotificationsTable.getInstance().getByAddressIdAll(idAdress);

            while (cNotify.moveToNext()) {
                data_item.z_notification_list.add(new JsonNotifyLog(NotificationsTable.getTitle(cNotify), Util.getDateForLog(NotificationsTable.getTimestampSended(cNotify)),
                        Util.getDateForLog(NotificationsTable.getTimestamp(cNotify)), NotificationsTable.getUrl(cNotify)));
            }
            cNotify.close();

            account_info.data_list.add(data_item);

        }

        cAdr.close();

        return account_info;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets sendInProgress so a retry can run and logs the failed-send event. It then hides the
     * overlay on the main thread and shows a dialog whose retry button calls send again with the
     * same caption. After onDestroy the handler is null and no dialog is shown.
     */
    public void runFail(String addressesCaption) {
        sendInProgress.set(false);
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_feedbacksend_unsucc));
        if (handler!=null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressArea.setVisibility(View.GONE);
                    DialogInterface.OnClickListener retryListener=new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            send(addressesCaption);
                        }
                    };
                    DialogsHelper.getBuilderWithButtons(FeedBackActivity.this, "Произошла ошибка при отправке отзыва. Повторить отправку?", "Не удалось отправить", retryListener, null).show();
                }
            });
    }

    /**
     * Enables or disables the send action and dims its icon to alpha 130 of 255 while disabled;
     * does nothing until the menu exists.
     */
    private void setMenuSendItem(boolean isEnabled) {
        if (sendItem==null)
            return;
        sendItem.setEnabled(isEnabled);
        sendItem.getIcon().setAlpha(isEnabled ? 255 : 130);
    }

    /**
     * Stores the current text and email under the draft keys that loadData reads back.
     */
    private void saveData()
    {
        Util.saveStringSettingsApply(this, "feedback_saved_email", feedbackemail.getText().toString(), PreferenceManager.getDefaultSharedPreferences(this));
        Util.saveStringSettingsApply(this, "feedback_saved", feedbackedit.getText().toString(), PreferenceManager.getDefaultSharedPreferences(this));
    }

    /**
     * Empties both draft keys, so loadData finds empty strings and leaves the fields blank.
     */
    private void clearData()
    {
        Util.saveStringSettingsApply(this, "feedback_saved", "", PreferenceManager.getDefaultSharedPreferences(this));
        Util.saveStringSettingsApply(this, "feedback_saved_email", "", PreferenceManager.getDefaultSharedPreferences(this));
    }

    /**
     * Fills each field only when its saved value is non-empty, and places the text cursor after
     * the restored feedback.
     */
    private void loadData()
    {
        String currEmail=Util.getStringSetting(this, "feedback_saved_email", "", PreferenceManager.getDefaultSharedPreferences(this));
        if (!currEmail.isEmpty())
            feedbackemail.setText(currEmail);
        String currText=Util.getStringSetting(this, "feedback_saved", "", PreferenceManager.getDefaultSharedPreferences(this));
        if (!currText.isEmpty()) {
            feedbackedit.setText(currText);
            feedbackedit.setSelection(currText.length());
        }
    }

    /**
     * Turns a value's SMS-side state and online state into a status label for the log payload. A
     * sent value reads as sent by SMS when the online state is undefined and as plainly sent
     * otherwise. In-progress and error states share one error label, and a ready value is labelled
     * by its online state. Any state not listed, including STATUS_NOSETTINGS, gives "default".
     */
    public static String getValueStatus(ValueItem.ValueState state, CounterValueTable.OnlineState onlineState) {
        switch (state)
        {
            case STATUS_OK_SENDED:
                return onlineState==CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED ? "Отправленно по смс" : "Отправленно";
            case STATUS_INPROGRESS:
            case STATUS_ERROR_OTHER:
            case STATUS_ERROR_VALUE:
            case STATUS_ERROR_COUNTER:
                return "Ошибка при отправлении";
            case STATUS_READY_TOSEND:
                switch (onlineState)
                {
                    case ONLINE_STATUS_INPROGRESS:
                        return "Отправляется";
                    case ONLINE_STATUS_OK_SENDED:
                        return "Отправленно";
                    case ONLINE_STATUS_TIMEOUT_UNSENDED:
                    case ONLINE_STATUS_UNDEFINED:
                        return "Ошибка при отправлении undefined";
                    case ONLINE_STATUS_READY_TO_SEND:
                        return "Готово к отправке";
                    default:
                        return "Ошибка при отправлении";
                }
            case STATUS_UNFILLED:
                // An unfilled value whose online state is undefined gets the same label as a value
                // sent by SMS; otherwise the label is the raw name "STATUS_UNFILLED".
                return onlineState==CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED ? "Отправленно по смс" : "STATUS_UNFILLED";
            default:
                return "default";
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler before super.onDestroy makes runFail skip posting its dialog to a
        // destroyed screen.
        handler=null;
        super.onDestroy();
    }

    /**
     * Pruning errors are logged and swallowed, so a failing delete does not stop the send that
     * follows.
     */
    public void clearLargeData()
    {
        try {
            NotificationsTable.getInstance().delete3MonthLate();
            LogTable.getInstance().delete6MonthLate();
        } catch (Exception e)
        {
            App.logCrashlytics(e);
        }
    }

    /**
     * Maps a CounterTable DIP state constant to a short English code; any value not listed gives
     * "default".
     */
    private static String getDeepStatusText(int status) {
        switch (status)
        {
            case CounterTable.DIP_STATE_IN_PROGRESS:
                return "in_progress";
            case CounterTable.DIP_STATE_OK:
                return "OK";
            case CounterTable.DIP_STATE_ERROR_COUNTERN:
                return "error_counter";
            case CounterTable.DIP_STATE_ERROR_ACCOUNTN:
                return "error_account";
            case CounterTable.DIP_STATE_ERROR_ACCOUNTVLADVC:
                return "error_account_vldc";
            case CounterTable.DIP_STATE_ERROR_NUMBER_VLADVC:
                return "error_number_vldc";
            case CounterTable.DIP_STATE_UNDEFINED:
                return "undefined";
        }
        return "default";
    }
}
