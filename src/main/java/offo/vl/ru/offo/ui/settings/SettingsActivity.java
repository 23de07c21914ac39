/*
 * Runs the settings screen. After ButterKnife fills the view fields, onCreate sets up the
 * new-version push switch and the debug push-info dialog, and it shows or hides the debug, backup
 * and custom-URL rows according to App flags. Clicks on the help, feedback, notification and
 * backup rows open other activities. The custom-URL row opens a dialog whose Save button writes
 * three preference strings and then resets the RestClient. onResume refreshes what can change
 * while the screen is hidden: the debug notify time, the backup row colour and the custom host
 * texts. All preferences go through Util against the default SharedPreferences.
 */
package offo.vl.ru.offo.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.model.AddressCompleteItem;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.ui.BackupActivity;
import offo.vl.ru.offo.ui.BaseActivity;
import offo.vl.ru.offo.ui.FeedBackActivity;
import offo.vl.ru.offo.ui.help.HelpActivityGreen;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.Util;

public class SettingsActivity extends BaseActivity {

    /**
     * Preference keys under which the custom-URL dialog stores the base URL and the two REST
     * paths. They are public, so code outside this class can use the same keys.
     */
    public static final String SAVED_BASE_URL = "savedBaseUrl";
    public static final String SAVED_REST_PATH_SEND = "savedRestPathSend";
    public static final String SAVED_REST_PATH_INFO = "savedRestPathInfo";
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch2)
    SwitchCompat newverSettings;

    @BindView(R.id.buildInfoArea)
    View buildInfoArea;

    @BindView(R.id.notifyTimeDebug)
    View notifyTimeDebugArea;

    @BindView(R.id.notifyTimeText)
    TextView notifyTimeText;

    @BindView(R.id.buildTime)
    TextView buildTime;

    @BindView(R.id.backupArea)
    View backupArea;

    @BindView(R.id.backupItem)
    TextView backupItem;

    @BindView(R.id.customUrlArea)
    View customUrlArea;

    @BindView(R.id.customBaseUrl)
    TextView customBaseUrl;

    @BindView(R.id.customRestPathSend)
    TextView customRestPathSend;

    @BindView(R.id.customRestPathInfo)
    TextView customRestPathInfo;

    @BindView(R.id.versiontext)
    TextView versiontext;

    LinearLayoutManager mLayoutManager;

    /**
     * Read only by the push debug dialog, which lists each item's slug in single quotes, one per
     * line. An empty list gives empty text.
     */
    final List<AddressCompleteItem> addressesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Fills every @BindView field, including notificationArea and pushDebug, which are
        // declared further down, and attaches the @OnClick handlers. It must run after
        // setContentView and before any bound field is touched.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Настройки");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }
        Util.setUpAppBarShadow(appbar);

        mLayoutManager = new LinearLayoutManager(this);

        // The switch starts from the stored value, or true when nothing has been saved. The
        // listener is attached only afterwards, so this first setChecked neither rewrites the
        // preference nor logs an event.
        newverSettings.setChecked(Util.getBooleanSetting(this, "prefence_newver_push_notification",
                true, PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this)));
        newverSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is stored first in both cases. Turning the switch on also checks
                // whether the system allows notifications and may show a dialog. Each direction
                // logs its own analytics event.
                Util.saveBooleanSettingsApply(SettingsActivity.this, "prefence_newver_push_notification", isChecked, PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this));
                if (isChecked) {
                    checkAvailablePush();
                    FA.getInstance(SettingsActivity.this.getApplicationContext()).logEvent(getString(R.string.ga_option_newver_push_on));
                } else
                    FA.getInstance(SettingsActivity.this.getApplicationContext()).logEvent(getString(R.string.ga_option_newver_push_off));
            }
        });

        pushDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog content is inflated without a parent and filled with the push token
                // under one header and the slug list under another. It is then shown with an empty
                // title and message.
                View dialogContent = ((LayoutInflater) v.getContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_counter_card, null);
                ((TextView) dialogContent.findViewById(R.id.counterInfoNumberHeader)).setText("push id");
                ((TextView) dialogContent.findViewById(R.id.counterInfoNumber)).setText(GcmUtils.getToken(SettingsActivity.this));
                ((TextView) dialogContent.findViewById(R.id.counterInfoHeader)).setText("slugs");
                String text = "";
                for (AddressCompleteItem item: addressesList) {
                    text += "'"+item.slug + "'\n";
                }
                ((TextView) dialogContent.findViewById(R.id.counterInfo)).setText(text);
                MaterialAlertDialogBuilder builder = DialogsHelper.getCustomDialogBuilder(SettingsActivity.this, "", "", dialogContent, null, true);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // The debug-only rows are set to GONE unless App.DEBUG_BEHAVIOUR is set, and their texts
        // are filled only in that case.
        pushDebug.setVisibility(App.DEBUG_BEHAVIOUR ? View.VISIBLE : View.GONE);
        buildInfoArea.setVisibility(App.DEBUG_BEHAVIOUR ? View.VISIBLE : View.GONE);
        if (App.DEBUG_BEHAVIOUR) {
            buildTime.setText(getBuildTime());
        }
        notifyTimeDebugArea.setVisibility(App.DEBUG_BEHAVIOUR ? View.VISIBLE : View.GONE);
        if (App.DEBUG_BEHAVIOUR) {
            notifyTimeText.setText(getNotifyTime());
        }

        // The backup row is only ever made visible here. When App.useBackup is false it keeps the
        // visibility declared in the layout, and onBackup ignores clicks anyway.
        if (App.useBackup) {
            backupArea.setVisibility(View.VISIBLE);
        }

        // Visibility of the custom URL row follows App.SHOW_CUSTOM_URLS, while updateCustomHost
        // fills the texts inside it under App.DEBUG_CONSTANTS.
        customUrlArea.setVisibility(App.SHOW_CUSTOM_URLS ? View.VISIBLE : View.GONE);
        versiontext.setText("Версия приложения: 2.12");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home, which shows the close icon set in onCreate, finishes the activity. The item is
        // still passed on to the superclass.
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading on every resume keeps the debug notify time current after the user returns
        // from another screen.
        if (App.DEBUG_BEHAVIOUR) {
            notifyTimeText.setText(getNotifyTime());
        }

        // A stored backup-failure flag, false when absent, turns the backup item text to the
        // theme's offoError colour, or red if that attribute is missing. Otherwise the text uses
        // offoTextBackupDefault, or black as the fallback.
        boolean backupFail = Util.getBooleanSetting(App.getInstance(), Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, false, PreferenceManager.getDefaultSharedPreferences(App.getInstance()));
        int color = MaterialColors.getColor(backupItem, R.attr.offoTextBackupDefault, Color.BLACK);
        backupItem.setTextColor(backupFail ? MaterialColors.getColor(this, R.attr.offoError, Color.RED) : color);

        updateCustomHost();
    }

    /**
     * Shows App's current base URL and REST paths only when App.DEBUG_CONSTANTS is set; otherwise
     * the three TextViews keep their previous text. Called from onResume and after the dialog
     * saves.
     */
    public void updateCustomHost() {
        if (App.DEBUG_CONSTANTS) {
            customBaseUrl.setText(App.getInstance().getOffoBaseUrl());
            customRestPathSend.setText(App.getInstance().getOffoRESTPathSend());
            customRestPathInfo.setText(App.getInstance().getOffoRESTPathInfo());
        }
    }

    @OnClick(R.id.customUrlArea)
    public void onClickCustomUrlArea(View v) {
        // A fresh dialog is built on each click, and its three fields start from App's current
        // values.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_urls_layout, null);

        final EditText baseUrl = view.findViewById(R.id.editBaseUrl);
        final EditText restPathSend = view.findViewById(R.id.editRestPathSend);
        final EditText restPathInfo = view.findViewById(R.id.editRestPathInfo);
        final Button defaultButton = view.findViewById(R.id.defaultButton);

        baseUrl.setText(App.getInstance().getOffoBaseUrl());
        restPathSend.setText(App.getInstance().getOffoRESTPathSend());
        restPathInfo.setText(App.getInstance().getOffoRESTPathInfo());

        // The default button only refills the edit fields with App's default values. Nothing is
        // stored until Save is pressed, and Cancel discards the edits.
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseUrl.setText(App.getInstance().getDefaultOffoBaseUrl());
                restPathSend.setText(App.getInstance().getDefaultOffoRESTPathSend());
                restPathInfo.setText(App.getInstance().getDefaultOffoRESTPathInfo());
            }
        });

        MaterialAlertDialogBuilder builder = DialogsHelper.getCustomDialogBuilder(v.getContext(), "", "", view, null, true);
        builder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The three strings are stored as typed, with no checking. The writes come before
                // updateCustomHost and resetClients, so both of those run after the new values are
                // written.
                Util.saveStringSettingsApply(SettingsActivity.this.getBaseContext(), SAVED_BASE_URL, baseUrl.getText().toString(), PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this.getBaseContext()));
                Util.saveStringSettingsApply(SettingsActivity.this.getBaseContext(), SAVED_REST_PATH_SEND, restPathSend.getText().toString(), PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this.getBaseContext()));
                Util.saveStringSettingsApply(SettingsActivity.this.getBaseContext(), SAVED_REST_PATH_INFO, restPathInfo.getText().toString(), PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this.getBaseContext()));
                updateCustomHost();
                RestClient.getInstance().resetClients();
            }
        });
        builder.setNegativeButton("Отмена", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @BindView(R.id.notificationArea)
    View notificationArea;

    @BindView(R.id.pushDebug)
    View pushDebug;

    @OnClick(R.id.helpArea)
    public void onClick(View view) {
        startActivity(HelpActivityGreen.getIntent(this, null));
    }

    @OnClick(R.id.feedbackArea)
    public void onClickFeedback(View view) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    @OnClick(R.id.notificationArea)
    public void onClickNotification(View view) {
        startActivity(new Intent(this, SettingsNotifyActivity.class));
    }

    /**
     * Returns whether the system lets this app post notifications. When it does not,
     * DialogsHelper.ask asks the user whether to open the settings.
     */
    private boolean checkAvailablePush() {
        boolean isPush = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isPush) {
            DialogsHelper.ask(this, "Проблема", "Уведомления отключены для данного приложения в настройках. Перейти в настройки?");
        }
        return isPush;
    }

    /**
     * Formats a fixed millisecond timestamp held in the code through Util.getDateForLog, so the
     * text is the same on every run.
     */
    public String getBuildTime() {
        Date date = new Date(1693984364969L);
        return "build time: "+Util.getDateForLog(date.getTime());
    }

    /**
     * Reads the hour and minute with defaults 18 and 0 and joins them without padding. The
     * defaults give "notify time: 18:0", and an hour of 9 with a minute of 5 gives "9:5".
     */
    public String getNotifyTime() {
        int notifyHour = Util.getIntSetting(this, "pref_notify_hour", 18, PreferenceManager.getDefaultSharedPreferences(this));
        int notifyMinute = Util.getIntSetting(this, "pref_notify_minutes", 0, PreferenceManager.getDefaultSharedPreferences(this));
        return "notify time: "+notifyHour+":"+notifyMinute;
    }

    /**
     * Checks App.useBackup again, so a click does nothing when backup is off, even if the row is
     * visible.
     */
    @OnClick(R.id.backupArea)
    public void onBackup(View v) {
        if (App.useBackup) {
            BackupActivity.startActivity(SettingsActivity.this);
        }
    }
}
