/*
 * Backs up the app's local "offo.db" database file to the Google Drive app-data folder, opens the
 * restore screen, and shows details of the last backup. A sign-in started with requestSignIn comes
 * back to onActivityResult, where handleSignInResult builds mDriveServiceHelper for the chosen
 * account. A backup then looks up an existing "offo.db" through getBackupFileId and either updates
 * that file or creates a new one in uploadToDrive. The delayUpload flag carries the wish to upload
 * across these asynchronous callbacks, and mOpenFileId caches the id that was found. Backup date,
 * size, account name and period live in default SharedPreferences; loadSavedValues copies them
 * into fields and showSaveData renders them, while bus events received between onResume and
 * onPause drive the progress area.
 */
package offo.vl.ru.offo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.db.tables.PrefsTable;
import offo.vl.ru.offo.everJobs.BackupJob;
import offo.vl.ru.offo.model.TmpProgress;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.DriveServiceHelper;
import offo.vl.ru.offo.util.Util;

public class BackupActivity extends BaseActivity {

    /**
     * Keys into the default SharedPreferences; they are public and static so that code outside
     * this activity can use them through the static helpers below. This one holds the display date
     * string of the last successful backup, written by updateSavedValuesDate.
     */
    public final static String PREF_LAST_UPDATE_BC = "pref_saved_lastbackup_bc";
    /**
     * Google account display name stored by handleSignInResult; while it is empty, showSaveData
     * hides the account area and shows a placeholder instead.
     */
    public final static String PREF_LAST_UPDATE_ACCOUNT_NAME_BC = "pref_saved_lastbackup_accountname_bc";
    /**
     * Set to true by onBackupSuccess after the first successful backup; onAccountClick offers
     * sign-out only while it is true, and clearBackupSettings leaves it in place.
     */
    public final static String PREF_BACKUP_WAS_LOGGED = "pref_backup_was_logged_bc";

    /**
     * Millisecond timestamp compared with the database file's last-modified time in
     * startScheduleBackup; a stored 0 counts as never uploaded.
     */
    public final static String PREF_LAST_UPDATE_FILE_TMST_BC = "pref_saved_lastbackup_filetmp_bc";
    /**
     * Local byte length of the database file, recorded at the last successful backup; 0 makes
     * showSaveData print the zero-size text.
     */
    public final static String PREF_BACKUP_SIZE_BC = "pref_saved_backup_filesize_bc";
    /**
     * Backup period index, where 0, 1 and 2 map to the day, week and month labels in
     * getBackupPeriod.
     */
    public final static String PREF_BACKUP_PERIOD_BC = "pref_backup_period_bc";

    /**
     * Copies of the stored values, refreshed by loadSavedValues and rendered by showSaveData.
     */
    String lastBackupData;
    String lastBackupDataAccountName = "";
    long lastBackupSize = 0;

    /**
     * Same index as PREF_BACKUP_PERIOD_BC; loadSavedValues falls back to 1 when nothing is stored.
     */
    int selectedTimePeroid = 1;


    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.progressArea)
    View progressArea;
    @BindView(R.id.initProgressArea)
    View initProgressArea;
    @BindView(R.id.buttonArea)
    View buttonArea;


    @BindView(R.id.backPeriodText)
    TextView backPeriodText;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.commonData)
    TextView commonData;
    @BindView(R.id.accountUserText)
    TextView textAccount;

    @BindView(R.id.progressText)
    TextView progressText;

    @BindView(R.id.accountArea)
    View backupAccountArea;
    @BindView(R.id.restoreArea)
    View restoreArea;

    @BindView(R.id.otherTabs)
    View otherTabs;
    @BindView(R.id.backDetails)
    TextView backDetails;
    @BindView(R.id.progressUpload)
    ProgressBar progressUpload;
    @BindView(R.id.cancelUpload)
    ImageButton cancelUpload;


    @BindView(R.id.buttonBackup)
    Button buttonRefresh;

    boolean cancel = false;
    /**
     * Starts this screen from any Context with a plain explicit intent and no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BackupActivity.class);
        context.startActivity(intent);
    }


    /**
     * Stays null until handleSignInResult succeeds; onClickBackup treats null as not signed in and
     * starts a sign-in made for an upload.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Drive id of the "offo.db" file found by getBackupFileId; while it is empty, uploadToDrive
     * creates a new file instead of updating one.
     */
    private String mOpenFileId;
    /**
     * Request codes tell onActivityResult why an activity was started; code 11 is also reused for
     * BackupRestoreActivity in onCheckStart.
     */
    public static final int REQUEST_CODE_SIGN_IN = 0;
    public static final int REQUEST_CODE_SIGN_IN_FOR_RESTORE = 11;
    public static final int REQUEST_CODE_SIGN_IN_FOR_UPLOAD = 12;

    /**
     * Set when an upload has to wait for a sign-in or a file lookup; getBackupFileId clears it
     * just before it calls uploadToDrive.
     */
    boolean delayUpload = false;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_backup);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.backupTitle));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_back);
        }
        Util.setUpAppBarShadow(appbar);

        Util.getBooleanSetting(this, PREF_BACKUP_WAS_LOGGED, false, PreferenceManager.getDefaultSharedPreferences(this));

        // Read once here and set to true on the first upload attempt, so uploadToDrive writes the
        // setting only once per stored state.
        backupShowed = Util.getBooleanSetting(this, SplashScreen.BACKUP_SHOWED, false, PreferenceManager.getDefaultSharedPreferences(this));
        // Sign-in is requested every time the activity is created. The Drive helper is built when
        // this request, or the one made for an upload, returns RESULT_OK.
        requestSignIn(REQUEST_CODE_SIGN_IN);
        // Has to run before showSaveData, which renders only the fields that this method fills.
        loadSavedValues();
        // Passing true means the background-failure dialog appears only on creation, not on every
        // resume.
        showSaveData(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public void updateState() {
        Log.e(App.TAG, "updateState");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
        // The bus subscription lasts from resume to pause, so onProgress gets no events while the
        // screen is paused.
        BusProvider.getInstance().register(this);
        // Renders the stored values again after a resume, without the failure dialog.
        showSaveData(false);

    }


    @Override
    public void onPause() {
        Log.e(App.TAG, "onPause + disconnect");
        BusProvider.getInstance().unregister(this);
        super.onPause();

    }

    @OnClick(R.id.buttonBackup)
    public void onClickBackup(View view) {

        Log.e(App.TAG, "onClickBackup");
        if (mDriveServiceHelper == null) {
            requestSignIn(REQUEST_CODE_SIGN_IN_FOR_UPLOAD);
        } else {
            if (!TextUtils.isEmpty(mOpenFileId)) {
                uploadToDrive(mOpenFileId);
            } else {
                // Must be set before getBackupFileId, whose success callback checks it to decide
                // whether to upload or to report that no file was found.
                delayUpload = true;
                getBackupFileId();
            }
        }
    }


    /**
     * Uploads the whole local database file as the Drive file "offo.db". A non-empty fileId
     * updates that file, and an empty one creates a new file in appDataFolder. A non-null result
     * goes to onBackupSuccess; a null result or a failure hides the progress area with an error
     * snackbar.
     */
    private void uploadToDrive(String fileId) {
        FA.getInstance(App.getInstance()).logEvent("BACKUP_click_perform_backup");
        if (!backupShowed) {
            backupShowed = true;
            Util.saveBooleanSettingsApply(this, SplashScreen.BACKUP_SHOWED, true, PreferenceManager.getDefaultSharedPreferences(this));
        }
        showProgress("uploadToDrive");

        // Rewrites PrefsTable from the current notification settings before the database file is
        // read for upload.
        refreshPrefs(this);

        if (!TextUtils.isEmpty(fileId)) {
            try {
                File metadata = new File();
                metadata.setName("offo.db");
                // getDatabasePath gives the file under the app's own database directory;
                // FileContent streams that file when the request runs.
                java.io.File databaseFile = getApplicationContext().getDatabasePath("offo.db");
                FileContent mediaContent = new FileContent("text/plain", databaseFile);
                mDriveServiceHelper.updateExistingFile(fileId, metadata, mediaContent)
                        .addOnSuccessListener(file -> {
                            if (file != null) {
                                onBackupSuccess();
                            } else {
                                hideProgress("Ошибка при сохранении резервной копии: ");
                            }

                        })
                        .addOnFailureListener(exception -> {

                            App.logCrashlytics(exception);
                            hideProgress("Ошибка при сохранении резервной копии: " + exception.getMessage());
                        });
            } catch (Exception e) {
                App.logCrashlytics(e);
                hideProgress("Ошибка при сохранении резервной копии: " + e.getMessage());
            }

        } else {
            // Parents are set only on this create path: appDataFolder is Drive's hidden per-app
            // folder, the one reachable with the drive.appdata scope that sign-in requests.
            File metadata = new File();
            metadata.setName("offo.db");
            metadata.setParents(Collections.singletonList("appDataFolder"));
            try {
                java.io.File databaseFile = getApplicationContext().getDatabasePath("offo.db");
                FileContent mediaContent = new FileContent("text/plain", databaseFile);
                mDriveServiceHelper.saveNewFile(metadata, mediaContent)
                        .addOnSuccessListener(file -> {
                            if (file != null) {
                                onBackupSuccess();
                            } else {
                                hideProgress("Ошибка при сохранении резервной копии: ");
                            }

                        })
                        .addOnFailureListener(exception -> {

                            App.logCrashlytics(exception);
                            hideProgress("Ошибка при сохранении резервной копии: " + exception.getMessage());
                        });

            } catch (Exception e) {
                Log.e(App.TAG, e.getMessage());
                hideProgress("Ошибка при сохранении резервной копии: " + e.getMessage());
            }
        }

    }




    /**
     * Shows text in a long snackbar; null or empty text shows nothing, so hideProgress(null) only
     * toggles the views.
     */
    public void showDialog(String text) {
        if (text != null && !text.isEmpty())
            Snackbar.make(findViewById(R.id.content_backup), text, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Scope set used by getSignInned to check that the signed-in account actually granted Drive
     * app-data access.
     */
    private Set<Scope> getSignInScope() {
        Scope scopeOne = new Scope("https://www.googleapis.com/auth/drive.appdata");
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(scopeOne);
        return requiredScopes;
    }

    /**
     * Options with the app-data scope, used only to build the clients that sign out.
     */
    private GoogleSignInOptions getSignInOptions() {
        Scope scopeOne = new Scope("https://www.googleapis.com/auth/drive.appdata");
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(scopeOne)
                        .build();
    }

    /**
     * Returns the last signed-in account only when it has every scope from getSignInScope; an
     * account without them counts as not signed in and gives null.
     */
    private GoogleSignInAccount getSignInned() {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
        if (acc == null || !acc.getGrantedScopes().containsAll(getSignInScope())) {
            acc = null;
        }

        return acc;
    }


    /**
     * Swaps the button area for the progress area; INVISIBLE keeps the buttons' layout space, and
     * the message is only logged.
     */
    private void showProgress(String message) {
        progressArea.setVisibility(View.VISIBLE);
        buttonArea.setVisibility(View.INVISIBLE);
        if (message != null) {
            Log.e(App.TAG, message);
        }
    }

    /**
     * Reverses showProgress and clears the progress text; a non-null message is also shown as a
     * snackbar and logged.
     */
    private void hideProgress(String message) {
        progressArea.setVisibility(View.GONE);
        buttonArea.setVisibility(View.VISIBLE);
        progressText.setText("");
        if (message != null) {
            showDialog(message);
            Log.e(App.TAG, message);
        }
    }

    /**
     * Stores the date text shown as the last backup date; loadSavedValues picks it up on its next
     * call.
     */
    public static void updateSavedValuesDate(String text, Context context) {
        Util.saveStringSettingsApply(context, PREF_LAST_UPDATE_BC, text, PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Stores the upload time in milliseconds that startScheduleBackup compares with the database
     * file's last-modified time.
     */
    public static void updateFileBackupedTimestamp(long time, Context context) {
        Util.saveLongSettingsApply(context, PREF_LAST_UPDATE_FILE_TMST_BC, time, PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Fills the display fields with defaults for missing keys: the never-backed-up date text, an
     * empty account name, size 0 and period 1.
     */
    public void loadSavedValues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lastBackupData = prefs.getString(PREF_LAST_UPDATE_BC, "никогда");
        lastBackupDataAccountName = prefs.getString(PREF_LAST_UPDATE_ACCOUNT_NAME_BC, "");
        lastBackupSize = prefs.getLong(PREF_BACKUP_SIZE_BC, 0);
        selectedTimePeroid = prefs.getInt(PREF_BACKUP_PERIOD_BC, 1);
    }

    /**
     * Rebuilds PrefsTable from the notification settings, with each boolean stored as 1 or 0. With
     * nothing stored, it writes pref_hours 18, pref_minutes 0, pref_notify_preiod 1 and
     * pref_notify_off 1.
     */
    public static void refreshPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int hour = prefs.getInt("pref_notify_hour", 18);
        int minutes = prefs.getInt("pref_notify_minutes", 0);
        int notifyPeriod = prefs.getBoolean("prefence_push_notification", true) ? 1 : 0;
        int notifyOff = prefs.getBoolean("off_preference_push_notification", true) ? 1 : 0;
        // Clearing first means the table is rebuilt from scratch on each call rather than added
        // to.
        PrefsTable.getInstance().clear();
        PrefsTable.getInstance().add("pref_hours", "", hour);
        PrefsTable.getInstance().add("pref_minutes", "", minutes);
        PrefsTable.getInstance().add("pref_notify_preiod", "", notifyPeriod);
        PrefsTable.getInstance().add("pref_notify_off", "", notifyOff);

    }

    /**
     * Colors the summary text red-ish when a background backup failure is flagged, and the flag
     * shows a dialog only when showBackupFailed is true. It then shows or hides the account area
     * and writes the date, size, account and period from the fields.
     */
    public void showSaveData(boolean showBackupFailed) {
        if (Util.getBooleanSetting(this, Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, false, PreferenceManager.getDefaultSharedPreferences(this)) ) {
            commonData.setTextColor(MaterialColors.getColor(this, R.attr.offoError, Color.RED));
            if (showBackupFailed) {
                DialogsHelper.getBuilderWithOneOKButton(this, "Ошибка", "Обратите внимание. Резервное копирование в фоне не сработало. Попробуйте запустить его в ручную", null).show();
            }
        } else {
            commonData.setTextColor(MaterialColors.getColor(commonData, R.attr.offoTextBlacky, Color.BLACK));
        }

        if (TextUtils.isEmpty(lastBackupDataAccountName)) {
            backupAccountArea.setVisibility(View.GONE);
        } else {
            backupAccountArea.setVisibility(View.VISIBLE);
        }

        // Util.getStrSize formats a non-zero byte count; 0 gets a fixed zero-bytes text instead.
        commonData.setText("Дата: " + lastBackupData + '\n' + (lastBackupSize != 0 ? "Размер: " + Util.getStrSize(lastBackupSize) : "Размер: ноль байт"));
        textAccount.setText(TextUtils.isEmpty(lastBackupDataAccountName) ? "пусто" : lastBackupDataAccountName);
        backPeriodText.setText(getBackupPeriod(selectedTimePeroid));
    }

    /**
     * Does nothing until at least one backup has been performed. After that, BackupJob is
     * scheduled when no upload time is stored or the database changed since then. For example, a
     * stored 1000 against a file modified at 2000 schedules the job, while a stored 2000 against
     * 2000 does not.
     */
    public static void startScheduleBackup(Context context) {
        boolean wasBackup =  Util.getBooleanSetting(context, Constants.Settings.SETTINGS_BACKUP_WAS_PERFORMED, false, PreferenceManager.getDefaultSharedPreferences(context));
        if (wasBackup) {
            long lastUploadTimestamp = Util.getLongSetting(context, PREF_LAST_UPDATE_FILE_TMST_BC, 0, PreferenceManager.getDefaultSharedPreferences(context));
            // File.lastModified gives 0 for a missing file, so with a non-zero stored time no job
            // is scheduled in that case.
            boolean isNeedUpload = lastUploadTimestamp == 0 ? true : lastUploadTimestamp < context.getDatabasePath("offo.db").lastModified();
            if (isNeedUpload) {
                BackupJob.schedule(context);
            }
        }
    }

    @OnClick(R.id.backPeriodText)
    public void onClickTimeRange(View v) {
    }

    /**
     * Reads the stored period with a default of 0, unlike loadSavedValues, and refreshes the
     * label.
     */
    public void updateTimeRangeSettings() {
        selectedTimePeroid = Util.getIntSetting(this, PREF_BACKUP_PERIOD_BC, 0, PreferenceManager.getDefaultSharedPreferences(this));
        backPeriodText.setText(getBackupPeriod(selectedTimePeroid));
    }

    /**
     * Maps index 0, 1 and 2 to the day, week and month labels; any other value keeps the week
     * label, the same as 1.
     */
    private String getBackupPeriod(int periodInt) {
        String out = "Неделю";
        switch (selectedTimePeroid) {
            case 0:
                out = "День";
                break;
            case 1:
                out = "Неделю";
                break;
            case 2:
                out = "Месяц";
                break;
        }

        return out;
    }


    /**
     * Removes the size, date, account name and upload timestamp keys; the logged flag and the
     * period stay.
     */
    public void clearBackupSettings() {
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Util.clearSetting(getApplicationContext(), prefManager, PREF_BACKUP_SIZE_BC);
        Util.clearSetting(getApplicationContext(), prefManager, PREF_LAST_UPDATE_BC);
        Util.clearSetting(getApplicationContext(), prefManager, PREF_LAST_UPDATE_ACCOUNT_NAME_BC);
        Util.clearSetting(getApplicationContext(), prefManager, PREF_LAST_UPDATE_FILE_TMST_BC);
    }

    @OnClick(R.id.cancelUpload)
    public void onCancelUpload() {
        cancel = true;
    }


    /**
     * Offers sign-out only after a successful backup has been recorded. On confirm, it signs out
     * only an account that has the app-data scope. It then clears the stored backup data and
     * re-renders, which hides the account area because the name is now empty.
     */
    @OnClick(R.id.accountArea)
    public void onAccountClick() {
        boolean isLogged =  Util.getBooleanSetting(this, PREF_BACKUP_WAS_LOGGED, false, PreferenceManager.getDefaultSharedPreferences(this));
        if (isLogged) {
            DialogsHelper.getBuilderWithButtons(this, "Аккаунт", "Выйти из аккаунта?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GoogleSignInAccount acc = getSignInned();
                    if (acc != null) {
                        if (acc != null) {
                            GoogleSignIn.getClient(BackupActivity.this, getSignInOptions()).signOut();
                            clearBackupSettings();
                            loadSavedValues();
                            showSaveData(false);
                        }
                    }
                }
            }, null).show();
        }
    }



    /**
     * Mirrors SplashScreen.BACKUP_SHOWED; onCreate loads it and uploadToDrive sets it.
     */
    boolean backupShowed = false;

    @Subscribe
    public void onProgress(TmpProgress progress) {
        if (progress.isStart) {
            showProgress("");
            progressText.setText("Загружается...");
        } else if (progress.isEnd) {
            progressText.setText("Загружено 100%");
            // The no-argument Handler binds to the looper of the thread that delivers the event,
            // so hideProgress runs on that thread after 1500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress("Готово, резервная копия записана");
                }
            }, 1500);
        }
    }


    //
    // RESTORE
    //




    @OnClick({R.id.restoreArea})
    public void onClickRestore(View v) {
        // Signs out any account that has the app-data scope so that the sign-in flow asks for an
        // account again, then starts a restore sign-in. The init progress stays visible until
        // onActivityResult hides it.
        FA.getInstance(App.getInstance()).logEvent("BACKUP_restore_screen_click_Check");

        GoogleSignInAccount acc = getSignInned();
        if (acc != null) {
            if (acc != null && acc.getGrantedScopes().containsAll(getSignInScope())) {
                GoogleSignIn.getClient(this, getSignInOptions()).signOut();
            }
        }

        requestSignIn(REQUEST_CODE_SIGN_IN_FOR_RESTORE);
        showInitProgress();
    }

    /**
     * Failure path shared by sign-in and file-query errors: it hides the init progress and shows
     * the text in a snackbar.
     */
    public void onCheckFailError(String text) {
        hideInitProgress();
        showSnack(text);
    }


    /**
     * Reached from getBackupFileId when no "offo.db" exists and no upload is pending.
     */
    public void onCheckFailNoFile() {
        hideInitProgress();
        showSnack("Резервная копия не найдена в google drive.");
    }

    private void hideInitProgress() {
        initProgressArea.setVisibility(View.GONE);
    }

    /**
     * Uses the window's content view as the snackbar anchor, unlike showDialog, which anchors to
     * content_backup.
     */
    public void showSnack(String text) {
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }
    private void showInitProgress() {
        initProgressArea.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.check})
    public void onCheckStart(View v) {
        // The view argument is unused, so onActivityResult calls this with null. It starts
        // BackupRestoreActivity in ask mode, and the result returns under the restore request
        // code.
        FA.getInstance(App.getInstance()).logEvent("BACKUP_restore_screen_click_Check");

        Intent backupAskIntent = new Intent(this, BackupRestoreActivity.class);
        backupAskIntent.putExtra(BackupRestoreActivity.EXTRA_ASK, true);
        startActivityForResult(backupAskIntent, REQUEST_CODE_SIGN_IN_FOR_RESTORE);
    }






    /**
     * Each call builds a fresh client asking for email, id and the Drive app-data scope. The
     * chosen account comes back to onActivityResult under requestCode, which is how the caller's
     * purpose is kept.
     */
    private void requestSignIn(int requestCode) {
        Log.d(App.TAG, "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        startActivityForResult(client.getSignInIntent(), requestCode);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        Log.e(App.TAG, "onActivityResult start");
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            // A cancelled or failed sign-in hides the progress with an error; a successful one
            // with data builds the Drive helper.
            case REQUEST_CODE_SIGN_IN:
                if (resultCode != RESULT_OK) {
                    hideProgress("Ошибка при входе в аккаунт");
                    return;
                }
                if (resultCode == RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                } else {
                    hideProgress("Ошибка при входе в аккаунт");
                }
                break;
            case REQUEST_CODE_SIGN_IN_FOR_RESTORE:
                // A sign-in made for a restore (it returns data) opens the restore screen; the
                // result of that screen, which returns none, is ignored apart from the shared
                // hideProgress below.
                hideInitProgress();
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (resultData != null) {
                    onCheckStart(null);
                }
                break;
            case REQUEST_CODE_SIGN_IN_FOR_UPLOAD:
                // Unlike the plain sign-in case, a failure here goes through onCheckFailError,
                // which hides the init progress as well as showing the snackbar.
                if (resultCode != RESULT_OK) {
                    onCheckFailError("Ошибка при входе в google drive. Попробуйте еще раз.");
                    return;
                }
                // Same flow as onClickBackup after a sign-in made for an upload: handleSignInResult
                // builds mDriveServiceHelper, then looks up the file id and uploads since
                // delayUpload is set.
                delayUpload = true;
                handleSignInResult(resultData);
                break;
        }


        // Every result that does not return early also hides the progress area.
        hideProgress(null);
    }

    /**
     * Resolves the account from the sign-in result and builds a Drive client authorized for the
     * app-data scope. It stores and shows the display name, and continues to the file lookup when
     * an upload is pending; on failure it shows the sign-in error.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(App.TAG, "Signed in as " + googleAccount.getEmail());

                    // Use the authenticated account to sign in to the Drive service.
                    Collection<String> scope = new ArrayList<String>();
                    scope.add("https://www.googleapis.com/auth/drive.appdata");
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(BackupActivity.this, scope);
                    // Binding the credential to this account makes the Drive requests use that
                    // account's tokens.
                    credential.setSelectedAccount(googleAccount.getAccount());

                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("DEV OFFO")
                                    .setRootUrl(System.getProperty("offo.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                                    .build();

                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                    lastBackupDataAccountName = googleAccount.getDisplayName();
                    Util.saveStringSettingsApply(getApplicationContext(), PREF_LAST_UPDATE_ACCOUNT_NAME_BC, lastBackupDataAccountName, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
                    textAccount.setText(TextUtils.isEmpty(lastBackupDataAccountName) ? "пусто" : lastBackupDataAccountName);
                    backupAccountArea.setVisibility(View.VISIBLE);
                    // For the sign-in started in onCreate this flag is normally false, so only the
                    // account details update.
                    if (delayUpload) {
                        getBackupFileId();
                    }
                })
                .addOnFailureListener(exception -> onCheckFailError("Ошибка при входе в google drive. Попробуйте еще раз."));
    }

    private void getBackupFileId() {
        // With no Drive helper this returns silently, and no callback or message follows.
        if (mDriveServiceHelper != null) {
            Log.d(App.TAG, "Querying for files.");
            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {
                            Log.e(App.TAG, "-----------------------------------------------------------");
                            File f = null;
                            // Only the first file named "offo.db" is kept, and all files are
                            // logged. For example, a list of a.txt, offo.db with id X and offo.db
                            // with id Y gives id X.
                            for (File file : fileList.getFiles()) {
                                if (f == null && "offo.db".equals(file.getName()))
                                    f = file;
                                Log.e(App.TAG, "file info 0 size:" + file.getSize() + " dateCreate:" + file.getCreatedTime() + " modify:" + file.getModifiedTime());
                            }
                            if (f != null) {
                                mOpenFileId = f.getId();
                                if (delayUpload) {
                                    // Cleared before uploading so that a later lookup started by
                                    // another sign-in does not upload a second time.
                                    delayUpload = false;
                                    uploadToDrive(mOpenFileId);
                                }
                            } else {
                                if (delayUpload) {
                                    delayUpload = false;
                                    // No file was found, so this passes whatever mOpenFileId
                                    // already holds; when it is still empty, uploadToDrive creates
                                    // a new file in appDataFolder.
                                    uploadToDrive(mOpenFileId);
                                } else {
                                    onCheckFailNoFile();
                                }
                            }
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // Query failures use the same path as sign-in failures, which
                                    // hides the init progress and shows a snackbar.
                                    onCheckFailError("Ошибка при сохранении резевной копии в google drive. Попробуйте еще раз.");
                                    Log.e(App.TAG, "Unable to query files.", e);
                                }
                            });
        }
    }


    /**
     * Runs after Drive confirms the upload. It posts a progress event that onProgress handles,
     * records the local file size and sets the logged and performed flags. It clears any
     * background-failure flag and its first-failure time, stores the current date text, then
     * reloads and re-renders.
     */
    private void onBackupSuccess() {
        BusProvider.getInstance().post(new TmpProgress(true, false));
        java.io.File databaseFile = getApplicationContext().getDatabasePath("offo.db");
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Records the byte length of the local file as it stands now, not a size reported by
        // Drive.
        Util.saveLongSettingsApply(getApplicationContext(), PREF_BACKUP_SIZE_BC, databaseFile.length(), prefManager);
        if (!Util.getBooleanSetting(this, PREF_BACKUP_WAS_LOGGED, false, PreferenceManager.getDefaultSharedPreferences(this))) {
            Util.saveBooleanSettingsApply(this, PREF_BACKUP_WAS_LOGGED, true, PreferenceManager.getDefaultSharedPreferences(this));
        }


        if (!Util.getBooleanSetting(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_WAS_PERFORMED, false, prefManager)) {
            Util.saveBooleanSettingsApply(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_WAS_PERFORMED, true, prefManager);
        }

        // Resetting the failure flag also stops showSaveData from coloring the summary red and
        // showing the failure dialog.
        if (Util.getBooleanSetting(this, Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, false, PreferenceManager.getDefaultSharedPreferences(this))) {
            Util.saveBooleanSettingsApply(this, Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, false, PreferenceManager.getDefaultSharedPreferences(this));
            Util.saveLongSettingsApply(this, Constants.Settings.SETTINGS_BACKUP_FAIL_FIRST_TIME, 0, PreferenceManager.getDefaultSharedPreferences(this));
        }
        // The date text comes from Util.getDateForLog on the app's current date; loadSavedValues
        // right after copies it into lastBackupData for display.
        updateSavedValuesDate(Util.getDateForLog(App.getInstance().getCurrenDate().getTime()), getApplicationContext());
        loadSavedValues();
        showSaveData(false);

    }


}
