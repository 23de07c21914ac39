/*
 * Notification settings screen. Two switches save boolean preferences in the default shared
 * preferences, a time row shows and edits the reminder period, and a list shows the stored
 * addresses. onCreate binds the views and restores saved values before it attaches the switch
 * listeners. Each resume reloads the addresses into one shared list. The adapter shows that list
 * together with the blackout-notification flag, and toggling that switch hands the adapter the
 * same list again with the new flag.
 */
package offo.vl.ru.offo.ui.settings;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.model.AddressCompleteItem;
import offo.vl.ru.offo.service.AlarmReceiver;
import offo.vl.ru.offo.ui.BaseActivity;
import offo.vl.ru.offo.ui.adapters.AddressCompletenessListAdapter;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.Util;

public class SettingsNotifyActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.switch1)
    SwitchCompat reportNotifySettings;
    @BindView(R.id.switch3)
    SwitchCompat blackoutNotifyEnable;
    @BindView(R.id.dateRangePicker)
    View dateRangePickerArea;
    @BindView(R.id.timeRangePicker)
    View timeRangePicker;

    @BindView(R.id.rangeDetails)
    TextView rangeDetails;
    @BindView(R.id.rangeDetailsTime)
    TextView rangeDetailsTime;

    @BindView(R.id.addresList)
    RecyclerView addressList;
    LinearLayoutManager mLayoutManager;
    public AddressCompletenessListAdapter addressListAdapter;
    /**
     * The adapter is always given this one list instance. reloadAddressList refills it in place
     * instead of replacing it, so the blackout listener can pass it again without a reload.
     */
    final List<AddressCompleteItem> addressesList = new ArrayList<>();
    /**
     * Starts at 2, the evening index. updateTimeRangeSettings sets it to 0 or 1 only for morning
     * or day hours.
     */
    int selectedTimePeroid = Constants.NOTIFY_EVENING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notify);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Уведомления");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }

        Util.setUpAppBarShadow(appbar);

        mLayoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(mLayoutManager);
        addressListAdapter = new AddressCompletenessListAdapter(this);
        addressList.setAdapter(addressListAdapter);


        // Restoring both switches here, before the listeners exist, means the initial setChecked
        // calls do not save values, schedule or clear alarms, or log events.
        updatePushSettings();
        // When the key has never been saved, the blackout switch starts on because the default is
        // true.
        blackoutNotifyEnable.setChecked(Util.getBooleanSetting(this, "off_preference_push_notification", true, PreferenceManager.getDefaultSharedPreferences(this)));

        reportNotifySettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved before anything else, and the time row is visible only while
                // report notifications are on.
                Util.saveBooleanSettingsApply(SettingsNotifyActivity.this, "prefence_push_notification", isChecked, PreferenceManager.getDefaultSharedPreferences(SettingsNotifyActivity.this));
                timeRangePicker.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Turning the switch on checks system notification permission, which may open a
                // dialog, and then calls setCommonAlarm. Turning it off calls
                // AlarmReceiver.clearPush. Each branch logs its own event through FA.
                if (isChecked) {
                    checkAvailablePush();
                    App.getInstance().setCommonAlarm(false, false);
                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_push_on));
                } else {
                    AlarmReceiver.clearPush(buttonView.getContext());
                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_push_off));
                }
            }
        });

        blackoutNotifyEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Util.saveBooleanSettingsApply(SettingsNotifyActivity.this, "off_preference_push_notification", isChecked, PreferenceManager.getDefaultSharedPreferences(SettingsNotifyActivity.this));
                if (isChecked) {
                    checkAvailablePush();
                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_off_push_on));
                } else {
                    FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_off_push_off));
                }
                // Passes the existing address list with the new flag so the rows redraw without
                // querying the address table again.
                addressListAdapter.setAddressList(addressesList, isChecked);
            }
        });
        updateTimeRangeSettings();
    }

    /**
     * Reads the stored hour (default 18) and shows a period label. Hours 1–11 give the morning
     * label and 12–17 the day label. Everything else, including 0 and 18–23, gives the evening
     * label. For example, the default 18 fails both ranges and shows evening.
     */
    public void updateTimeRangeSettings() {
        int hour = Util.getIntSetting(this, "pref_notify_hour", 18, PreferenceManager.getDefaultSharedPreferences(this));
        Util.getIntSetting(this, "pref_notify_minutes", 0, PreferenceManager.getDefaultSharedPreferences(this));

        String periodName;
        if (hour > 0 && hour < 12) {
            periodName = "Утро";
            selectedTimePeroid = Constants.NOTIFY_MORNING;
        } else if (hour > 11 && hour < 18) {
            periodName = "День";
            selectedTimePeroid = Constants.NOTIFY_DAY;
        } else {
            periodName = "Вечер";
        }
        rangeDetailsTime.setText(periodName);
    }

    /**
     * Uses the same hour ranges as updateTimeRangeSettings and returns 0, 1 or 2. The time dialog
     * uses this as its preselected position, so R.array.period has to list the periods in the same
     * order. For example, hour 0 matches neither range and returns 2.
     */
    public int getCurrentTimeRangeSettings() {
        int hour = Util.getIntSetting(this, "pref_notify_hour", 18, PreferenceManager.getDefaultSharedPreferences(this));

        if (hour > 0 && hour < 12) {
            return Constants.NOTIFY_MORNING;
        } else if (hour > 11 && hour < 18) {
            return Constants.NOTIFY_DAY;
        } else {
            return Constants.NOTIFY_EVENING;
        }
    }


    /**
     * Restores the report switch from "prefence_push_notification", which defaults to true. It
     * then matches the time row's visibility to that value and refreshes the range text.
     */
    public void updatePushSettings() {
        boolean isEnabled = Util.getBooleanSetting(this, "prefence_push_notification", true, PreferenceManager.getDefaultSharedPreferences(this));
        reportNotifySettings.setChecked(isEnabled);
        timeRangePicker.setVisibility(isEnabled ? View.VISIBLE : View.GONE);

        updateRangeArea(isEnabled, 20, 25);
    }

    /**
     * The text is written only when enabled. Otherwise rangeDetails keeps whatever it showed
     * before.
     */
    public void updateRangeArea(boolean enabled, int start, int end) {
        if (enabled) {
            rangeDetails.setText("от " + start + " до " + end + " каждый месяц");
        }
    }

    /**
     * Builds one item for each row the address table's cursor yields. It then swaps the items into
     * the shared list and gives them to the adapter with the current blackout flag.
     */
    public void reloadAddressList() {
        Cursor cursor;
        AddressCompleteItem item;
        ArrayList<AddressCompleteItem> addressList = new ArrayList<>();
        cursor = AddressesTable.getInstance().list();
        while (cursor.moveToNext()) {
            // The arguments follow the AddressCompleteItem constructor's order, and the eighth one
            // is always null here.
            item = new AddressCompleteItem(
                    AddressesTable.getAddress(cursor),
                    AddressesTable.getId(cursor),
                    AddressesTable.getSlug(cursor),
                    AddressesTable.getCompleteAddress(cursor),
                    AddressesTable.getIsSUbscribed(cursor),
                    AddressesTable.getApparment(cursor),
                    AddressesTable.getIsPersonalAppartment(cursor),
                    null,
                    AddressesTable.getCheckComplete(cursor),
                    AddressesTable.getCity(cursor),
                    AddressesTable.getColdSms(cursor),
                    AddressesTable.getHotSms(cursor),
                    AddressesTable.getElectroSms(cursor),
                    AddressesTable.getGasSms(cursor),
                    AddressesTable.getPageUrl(cursor),
                    AddressesTable.getHeaterSms(cursor),
                    AddressesTable.getIsPushEnabled(cursor)
            );
            addressList.add(item);
        }
        cursor.close();

        // The rows are collected in a local list first, so the list the adapter holds changes only
        // once the cursor loop has finished.
        addressesList.clear();
        addressesList.addAll(addressList);
        addressListAdapter.setAddressList(addressesList, Util.getBooleanSetting(this, "off_preference_push_notification", true, PreferenceManager.getDefaultSharedPreferences(this)));
    }

    void fillBackgroundColor() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.design_cold_water));
    }

    /**
     * color is a color resource id, and it is resolved through the resources before it is applied.
     */
    void fillStatusBarColorIfNeeded(int color) {
        getWindow().setStatusBarColor(getResources().getColor(color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, shown as the close icon set in onCreate, finishes the screen. The event
        // is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up address changes made while this screen was not in
        // front.
        reloadAddressList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The dialog preselects the current period. Only OK acts on the choice: tapping an item has no
     * listener, and Cancel just dismisses.
     */
    @OnClick(R.id.timeRangePicker)
    public void onClickTimeRange(View v) {
        new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert_Offo)
                .setTitle("Время напоминания")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position checked when OK is pressed goes to setAlarmPrefs.
                        // updateTimeRangeSettings runs after that call, so the label reads the
                        // preferences as they stand afterwards. SHOWED_ALARM_TIMESTAMP is then
                        // reset to 0.
                        int selectedItem = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        App.getInstance().setAlarmPrefs(selectedItem);
                        updateTimeRangeSettings();
                        Util.saveLongSettingsApply(v.getContext(), Constants.Settings.SHOWED_ALARM_TIMESTAMP, 0L, PreferenceManager.getDefaultSharedPreferences(v.getContext()));
                    }
                })
                .setNegativeButton(R.string.send_cancel, null)
                .setSingleChoiceItems(getResources().getStringArray(R.array.period), getCurrentTimeRangeSettings(), null)
                .show();
    }

    /**
     * Returns whether notifications are enabled for the app at system level. When they are not, it
     * asks through DialogsHelper and does nothing more here. Both callers ignore the returned
     * value.
     */
    private boolean checkAvailablePush() {
        boolean isEnabled = NotificationManagerCompat.from(SettingsNotifyActivity.this).areNotificationsEnabled();
        if (!isEnabled) {
            DialogsHelper.ask(SettingsNotifyActivity.this, "Проблема", "Уведомления отключены для данного приложения в настройках. Перейти в настройки?");
        }
        return isEnabled;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {

    }

    /**
     * Formats a fixed millisecond value with Util.getDateForLog and prefixes it with "build time:
     * ".
     */
    public String getBuildTime() {
        Date buildDate = new Date(1693984364969L);
        return "build time: " + Util.getDateForLog(buildDate.getTime());
    }
}
