/*
 * Restores the app's local database from a backup file named "offo.db" kept in the Google Drive
 * app-data folder. onCreate covers the screen with a progress overlay and always launches the
 * interactive Google sign-in. onActivityResult passes an OK result to handleSignInResult, which
 * builds a Drive client, wraps it in DriveServiceHelper and then queries the folder to show the
 * backup's date, size and account. The restore button calls loadFileFromDrive, which needs both
 * that helper and the file id found by the query. A successful download reloads the database,
 * copies settings into shared preferences, clears address subscriptions and finishes with
 * RESULT_OK.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.db.DatabaseManager;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.PrefsTable;
import offo.vl.ru.offo.push.GcmUtils;
import offo.vl.ru.offo.service.CheckSubscribeOnline;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.DriveServiceHelper;
import offo.vl.ru.offo.util.Util;

public class BackupRestoreActivity extends BaseActivity {

    // коды запросов входа в google-аккаунт
    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * With this request code, a non-OK result is ignored, and an account task that is already
     * successful re-runs the backup query without touching delayShowInfo.
     */
    private static final int REQUEST_CODE_SIGN_IN_SILENTHLY = 11;

    /**
     * Assigned only in handleSignInResult's success listener. While it is null,
     * showBackupFileInfoNew does nothing and loadFileFromDrive shows an error snackbar instead of
     * downloading.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Drive id of the "offo.db" file found by the last successful query. It stays null when no
     * such file exists, and loadFileFromDrive refuses to run without it.
     */
    private String mOpenFileId;
    /**
     * Size in bytes of the found backup. A value of 0 makes showSaveData print fixed zero-size
     * text instead of calling Util.getStrSize.
     */
    long lastBackupSize = 0;
    /**
     * Formatted modified time of the found backup and the name of the signed-in account. Both are
     * filled by showBackupFileInfoNew and printed by showSaveData.
     */
    String lastBackupData;
    String  lastBackupDataAccountName;
    /**
     * Set in onActivityResult just before handleSignInResult, so the asynchronous success listener
     * knows it must run the file query. That listener resets it, so the query runs once per
     * sign-in.
     */
    boolean delayShowInfo = false;
    /**
     * Result passed to setResult by the close button, the up arrow and the post-restore dialog. It
     * stays RESULT_CANCELED unless the user skips or a restore succeeds.
     */
    public int returnResult = RESULT_CANCELED;

    /**
     * Read from EXTRA_ASK. When true, the restore button first shows a warning that current data
     * will be deleted.
     */
    public boolean askRestore = false;


    protected static final String EXTRA_ASK = "extraask";


    @BindView(R.id.existBackupArea)
    View existBackupArea;

    /**
     * Overlay shown during sign-in, the file query and the download. hideInitProgress removes it
     * when sign-in fails, when the query ends or when the download ends.
     */
    @BindView(R.id.initProgressArea)
    View initProgressArea;


    @BindView(R.id.commonData)
    TextView commonData;

    @BindView(R.id.buttonRestore)
    Button buttonRestore;



    /**
     * Holds the action buttons. showRestoreProgress and hideRestoreProgress toggle it against
     * progressArea.
     */
    @BindView(R.id.buttonArea)
    View buttonArea;


    @BindView(R.id.progressArea)
    View progressArea;
    @BindView(R.id.progressUpload)
    ProgressBar progressUpload;
    @BindView(R.id.progressText)
    TextView progressText;

    @BindView(R.id.progressArrow)
    View progressArrow;


    /**
     * Shows whether the query found the backup, found nothing or failed.
     */
    @BindView(R.id.backupCopyInfo)
     TextView backupCopyInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_backup);

        // Fills the @BindView fields and click handlers through BackupRestoreActivity_ViewBinding.
        // showInitProgress just below would touch a null view if it ran before this.
        ButterKnife.bind(this);
        askRestore = getIntent().getBooleanExtra(EXTRA_ASK, false);


        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Настройки");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_back);
        }


        // предворительно покажем весь прогресс
        showInitProgress();



        // The screen stays covered until onActivityResult and the following file query hide the
        // overlay.
        requestSignIn(REQUEST_CODE_SIGN_IN);


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Hands back whatever returnResult holds at this moment, so leaving by the arrow after
            // a skip or restore still reports RESULT_OK.
            setResult(returnResult);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so this activity stays registered on the bus only
        // while it is in the foreground.
        BusProvider.getInstance().register(this);
     }

   @OnClick(R.id.buttonRestore)
   public void onClickRestore(View view){
       Log.e(App.TAG, "onClickRestore");

       // With confirmation on, the download starts only from the dialog's positive button; without
       // it, the download starts at once.
       if (askRestore){
           DialogsHelper.getBuilderWithButtons(BackupRestoreActivity.this, "Внимание!",  "После восстановление резервной копии все текущие данные в приложении будут удалены! Продолжить?",
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           loadFileFromDrive();
                       }
                   }, null).show();
       }else {
           loadFileFromDrive();
       }
   }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(App.TAG, "onPause + disconnect");

        BusProvider.getInstance().unregister(this);
     }

    public void showDialog(String message) {
        // Shows a long Snackbar anchored to the content_backup view; nothing dialog-like is
        // created.
        Snackbar.make(findViewById(R.id.content_backup) , message , Snackbar.LENGTH_LONG).show();
    }




    /**
     * Records an event through FA, switches to the restore progress layout, then starts the same
     * download as the restore button.
     */
    private void startFileFromDrive() {
        FA.getInstance(App.getInstance()).logEvent("BACKUP_restore_file_from_drive_click");
        showRestoreProgress();
        loadFileFromDrive();
    }

    /**
     * Returns a set holding only the DRIVE_APPDATA scope, used with containsAll to test whether an
     * account has already granted it.
     */
    private Set<Scope> getSignInScope(){
        Scope scopeAppFolder = new Scope(DriveScopes.DRIVE_APPDATA);
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(scopeAppFolder);
        return requiredScopes;
    }



    /**
     * Build Google SignIn options.
     */
    public static GoogleSignInOptions getSignInOptions() {

        // Default sign-in plus the app-data scope. requestSignIn builds this client only to sign
        // out; its own sign-in options also request email and id.
        Scope scopeAppFolder = new Scope(DriveScopes.DRIVE_APPDATA);

        return new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(scopeAppFolder)
                    .build();
    }


    private void showInitProgress(){
        initProgressArea.setVisibility(View.VISIBLE);
    }

    private void hideInitProgress(){
        initProgressArea.setVisibility(View.GONE);
    }


    private void showRestoreProgress(){
        progressArea.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button area's layout space, so the rest of the
        // screen does not shift while progress is shown.
        buttonArea.setVisibility(View.INVISIBLE);
        progressArrow.setVisibility(View.VISIBLE);
    }



    /**
     * onCloseArea brings the buttons back after a failure; after success they stay hidden while
     * the final dialog is shown. The init overlay shown for the download is hidden either way.
     */
    private void hideRestoreProgress(String message, boolean onCloseArea){
        hideInitProgress();
        progressArea.setVisibility(View.INVISIBLE);
        if (onCloseArea)
            buttonArea.setVisibility(View.VISIBLE);
        progressArrow.setVisibility(View.INVISIBLE);
        // A null message changes only the visibility, with no snackbar or log line.
        if (message != null){
            showDialog(message);
            Log.e(App.TAG, message);
        }
    }



    /**
     * Runs after the database has been replaced, so PrefsTable returns the restored values. It
     * copies them under different keys into default shared preferences, e.g. pref_hours to
     * pref_notify_hour. The fallbacks are 18 hours, 0 minutes and both notification flags true.
     */
    public void restorePrefs(Context context){


        int hour = PrefsTable.getInstance().getByNameInt("pref_hours",  18);
        int minuts = PrefsTable.getInstance().getByNameInt("pref_minutes",  0);

        boolean prefence_push_enable = PrefsTable.getInstance().getByNameBool("pref_notify_preiod",  true);
        boolean prefence_push_enable_offline = PrefsTable.getInstance().getByNameBool("pref_notify_off",  true);

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_notify_hour", hour)
                .putInt("pref_notify_minutes", minuts)
                .putBoolean("prefence_push_notification" , prefence_push_enable)
                .putBoolean("off_preference_push_notification" , prefence_push_enable_offline)
                .apply();
    }

    public void showSaveData(){


        // For example, a size of 2048 prints "Размер: " followed by Util.getStrSize(2048), while a
        // size of 0 prints the fixed zero-bytes text.
        commonData.setText(
        "Дата: " +  lastBackupData +'\n' +
        (lastBackupSize != 0 ?
                "Размер: " + Util.getStrSize(lastBackupSize) : "Размер: ноль байт" )

        +'\n'+ "Аккаунт: " +  lastBackupDataAccountName );

    }

    /**
     * These keys are taken from BackupActivity, so both screens read and write the same preference
     * entries.
     */
    public static final String PREF_LAST_UPDATE = BackupActivity.PREF_LAST_UPDATE_BC;
    public static final String PREF_LAST_UPDATE_ACCOUNT_NAME = BackupActivity.PREF_LAST_UPDATE_ACCOUNT_NAME_BC;
    public static final String PREF_BACKUP_SIZE = BackupActivity.PREF_BACKUP_SIZE_BC; // размер бакапа




    @OnClick(R.id.close)
    public void onQuit(){

        // Returns the current returnResult unchanged, so closing before any restore or skip
        // reports RESULT_CANCELED.
        setResult(returnResult);
        finish();

    }



    @OnClick(R.id.buttonSkip)
    public void onSkip(){

        // Stores true under SplashScreen.BACKUP_SHOWED before finishing. returnResult is updated
        // as well, so it matches the RESULT_OK set here.
        Util.saveBooleanSettingsApply(this, SplashScreen.BACKUP_SHOWED, true, PreferenceManager.getDefaultSharedPreferences(this));

        // передаем мейн что окно было закрыто по пропуск
        returnResult  = RESULT_OK;
        setResult(RESULT_OK);
        finish();


    }


    /**
     * Static so it can be called with any Context. It writes date, size and account name into
     * default shared preferences through Util's apply helpers.
     */
    public static void updateSavedValues(String date,
                                          String accountname,
                                          long size,
                                          Context context
    ) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            Util.saveStringSettingsApply(context, PREF_LAST_UPDATE, date, sp);
            Util.saveLongSettingsApply(context, PREF_BACKUP_SIZE, size, sp);
            Util.saveStringSettingsApply(context, PREF_LAST_UPDATE_ACCOUNT_NAME, accountname, sp);
    }


    /**
     * Starts a sign-in activity with the given request code.
     */
    private void requestSignIn(int requestCode) {
        Log.d(App.TAG, "Requesting sign-in");

        // An existing account that already holds the app-data scope is signed out before the
        // picker starts. An account without that scope is left signed in.
        GoogleSignInAccount signedAccount = getSignInned();

        if (signedAccount != null){
            if (signedAccount .getGrantedScopes().containsAll(getSignInScope())) {
                GoogleSignIn.getClient(this, getSignInOptions()).signOut();
            }
        }

        // The picker always starts, whether or not an account was signed in, and asks for email,
        // id and the app-data scope.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestId()
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), requestCode);
    }


    private GoogleSignInAccount getSignInned(){

        // Returns the last signed-in account only when its granted scopes include DRIVE_APPDATA.
        // It returns null when nobody is signed in or the scope is missing.
        GoogleSignInAccount signedAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signedAccount != null) {
            if (signedAccount.getGrantedScopes().containsAll(getSignInScope())) {
                return signedAccount;
            }else
                return null;
        }

        return null;
    }


    /**
     * Обработчик результат авторизации (Передача авторизации в сервис диска)
     */
    private void handleSignInResult(Intent result) {
        // Turns the sign-in result into an authenticated Drive client. Failure goes to
        // onCheckFailError, which hides the overlay and shows a toast.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(App.TAG, "Signed in as " + googleAccount.getEmail());

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE_APPDATA));

                    // Binds OAuth2 token requests to the account the user just picked rather than
                    // any other account on the device.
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


                    // When the query runs, it hides the overlay itself on success or failure;
                    // otherwise the overlay is hidden here directly.
                    if (delayShowInfo) {

                        delayShowInfo = false;
                        showBackupFileInfoNew();

                    } else {
                        hideInitProgress();
                     }
                })
                .addOnFailureListener(exception -> onCheckFailError("Ошибка при входе в google drive. Попробуйте еще раз."));
    }



    /**
     * Hides the overlay and shows a fixed "Sign-in failed." toast.
     */
    public void onCheckFailError(String msg){
        hideInitProgress();

        Toast.makeText(getApplicationContext(),
                "Sign-in failed.",
                Toast.LENGTH_LONG).show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(App.TAG, "onActivityResult start");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // A cancelled or failed sign-in hides the init overlay, as the final else branch
                // does.
                if (resultCode != Activity.RESULT_OK) {
                    // A cancelled or failed picker ends here, leaving mDriveServiceHelper null, so
                    // the restore button later shows only the error snackbar.
                    hideInitProgress();

                    Toast.makeText(getApplicationContext(),
                            "Sign-in failed.",
                            Toast.LENGTH_LONG).show();

                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    // Must be set before handleSignInResult, because its success listener reads
                    // the flag asynchronously.
                    delayShowInfo = true;
                    handleSignInResult(data);
                } else {
                    hideInitProgress();

                    Toast.makeText(getApplicationContext(),
                            "Sign-in failed.",
                            Toast.LENGTH_LONG).show();
                }

                break;

            case REQUEST_CODE_SIGN_IN_SILENTHLY:

                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);

                // Checks the task's state immediately instead of adding a listener, so the query
                // runs only when the task has already completed successfully.
                if (getAccountTask.isSuccessful()) {
                    showBackupFileInfoNew();
                }


                break;
        }
    }





    /**
     * Ищем на диске файл резервной копии и показываем сведения о нём.
     */
    private void showBackupFileInfoNew() {
        // With no helper, nothing runs and nothing here hides the overlay.
        if (mDriveServiceHelper != null) {
            Log.d(App.TAG, "Querying for files.");

            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {

                            File file = null;

                            // Takes the first file whose name is exactly "offo.db". Any later file
                            // with that name and any other file are ignored.
                            for (File f : fileList.getFiles()) {
                                if ("offo.db".equals(f.getName())) {
                                    file = f;
                                    break;
                                }
                            }

                            if (file != null) {
                                mOpenFileId = file.getId();

                                // The account name comes from the current sign-in, not from the
                                // file, with "unknown name" as the fallback.
                                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
                                if (account != null) {
                                    lastBackupDataAccountName = account.getDisplayName();
                                } else {
                                    lastBackupDataAccountName = "unknown name";
                                }

                                hideInitProgress();

                                existBackupArea.setVisibility(View.VISIBLE);

                                // getModifiedTime().getValue() gives milliseconds since the epoch,
                                // which Util.getDateForLog formats for display.
                                lastBackupData = Util.getDateForLog(file.getModifiedTime().getValue());
                                lastBackupSize = file.getSize();

                                // Сохраняем данные в настройки.
                                updateSavedValues(lastBackupData, lastBackupDataAccountName, lastBackupSize, App.getInstance());
                                showSaveData();

                                backupCopyInfo.setText("Резервная копия найдена");

                            } else {
                                // A query with no matching file leaves mOpenFileId as it was and
                                // existBackupArea hidden.
                                hideInitProgress();
                                backupCopyInfo.setText("Резервная копия: не найдена");
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideInitProgress();
                            // On a query failure the user is told the lookup failed.
                            backupCopyInfo.setText("Резервная копия: ошибка поиска в google drive. Попробуйте еще раз.");
                            Log.e(App.TAG, "Unable to query files.", e);
                        }
                    });
        }
    }


    private void loadFileFromDrive() {


        // Both values come from sign-in and the query. Tapping restore before they exist gives
        // only the snackbar.
        if ((mDriveServiceHelper == null) || (mOpenFileId == null)) {
            showDialog("что-то пошло не так");
            return;
        }

        showInitProgress();


        // The task yields a Boolean: false means the read did not succeed, while an exception goes
        // to the failure listener below.
        mDriveServiceHelper.readFile(mOpenFileId, getApplicationContext())
                            .addOnSuccessListener(success -> {
                                if (!success) {

                                    FA.getInstance(App.getInstance()).logEvent("BACKUP_restore_file_error_load_file");

                                    hideRestoreProgress("Ошибка при восстановлении резервной копии", true);

                                } else {

                                    FA.getInstance(App.getInstance()).logEvent("BACKUP_restore_file_success");

                                    // Must run before restorePrefs, which reads PrefsTable from
                                    // the newly loaded database.
                                    DatabaseManager.getInstance().onLoad();

                                    // установим сохраненные настройки
                                    restorePrefs(getApplicationContext());

                                    // сбрасываем подписки адресов
                                    AddressesTable.getInstance().clearAllSubscribe();

                                    // clearPreferencies
                                    Util.clearSetting(App.getInstance(), PreferenceManager.getDefaultSharedPreferences(App.getInstance()),  "sentTokenToServer");
                                    // service check online api.
                                    if (GcmUtils.checkPlayServices(this)) {
                                        CheckSubscribeOnline.startActionCheckOnline(this, false);
                                    }

                                    // Sets the shared App.isBackupWasRestored flag so other code
                                    // in the app can see that a restore happened.
                                    App.isBackupWasRestored.set(true);

                                    // onCloseArea is false, so the buttons stay hidden and the
                                    // only way on is the dialog, whose OK finishes with RESULT_OK.
                                    hideRestoreProgress("Резервная копия восстановлена", false);

                                    DialogsHelper.getBuilderWithOneOKButton(this, "Резервное копирование", "Резервная копия восстановлена. Проверьте все ли в порядке, если да то включите резервное копирование в настройках (Настройки - Резервное копирование - кнопка 'сохранить')",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    returnResult = RESULT_OK;
                                                    setResult(returnResult);
                                                    finish();
                                                }
                                            }).show();

                                }
                            })
                            .addOnFailureListener(exception -> {
                                // Passes the exception to App.logCrashlytics, then brings the
                                // buttons back so the user can retry.
                                App.logCrashlytics(exception);
                                hideRestoreProgress("Ошибка при восстановлении резервной копии", true);
                            });

        }


 }
