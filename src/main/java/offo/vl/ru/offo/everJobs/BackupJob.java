/*
 * Backs up the app's SQLite file offo.db to the Google Drive app data folder from a one-time
 * WorkManager job. schedule enqueues the job with a one-minute delay and a network constraint, and
 * doWork runs the backup only while App reports the app inactive. backup skips the work when the
 * file's modification time equals the one saved after the last success. Otherwise it builds a
 * Drive client from the last signed-in account, fillBackupFileId looks for an existing offo.db,
 * and uploadToDrive updates that file or creates one. onBackupSuccess and onBackupFail record the
 * outcome in the default SharedPreferences.
 */
package offo.vl.ru.offo.everJobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.ui.BackupActivity;
import offo.vl.ru.offo.util.DriveServiceHelper;
import offo.vl.ru.offo.util.Util;

public class BackupJob extends Worker {


    public static final String TAG = "BackupDailyJob";
    /**
     * backup sets this flag just before the file query, and the query's success callback clears it
     * before uploading, so uploadToDrive runs at most once per backup call.
     */
    boolean delayBackup = false;
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Drive id of the offo.db found by the query; uploadToDrive updates that file in place when
     * this is non-empty.
     */
    private String mOpenFileId;

    public BackupJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        FA.getInstance(App.getInstance()).logEvent("BACKUP_backup_job_started");
        Log.e(App.TAG, "MyBackupDailyJob onRunDailyJob");
        // When the app is active the backup is skipped, but the job still reports success and is
        // not retried.
        if (!App.getInstance().getAppActive()) {
            // backup returns false only when no signed-in account with the app data scope exists.
            // A true result means the asynchronous upload was started or was not needed.
            if (!backup(getApplicationContext())) {
                return Result.failure();
            }
        }
        return Result.success();
    }

    public static void schedule(Context ctx) {
        Log.e(App.TAG, "BackupDailyJob schedule");


        Calendar calendar = App.getInstance().getCurrenCalendar();
        calendar.setTimeInMillis(App.getInstance().getCurrenDate().getTime() + TimeUnit.MINUTES.toMillis(1));
        int daily_hours = calendar.get(Calendar.HOUR_OF_DAY);
        int daily_min = calendar.get(Calendar.MINUTE);
        long time = TimeUnit.HOURS.toMillis(daily_hours) + TimeUnit.MINUTES.toMillis(daily_min);
        if (TimeUnit.HOURS.toMillis(daily_hours) + TimeUnit.MINUTES.toMillis(daily_min) + TimeUnit.MINUTES.toMillis(5) < TimeUnit.DAYS.toMillis(1)) {
            if (time < TimeUnit.DAYS.toMillis(1)) {
                time = TimeUnit.DAYS.toMillis(1);
            }
        }

        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // The request runs about one minute after it is enqueued, and only once a network
            // connection exists, because the upload needs one.
            OneTimeWorkRequest myWorkRequest =
                    new OneTimeWorkRequest.Builder(BackupJob.class)
                            .setConstraints(constraints)
                            .setInitialDelay(1, TimeUnit.MINUTES)
                            .addTag(TAG)
                            .build();


            WorkManager.getInstance(ctx).enqueue(myWorkRequest);
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
    }

    /**
     * Returns the last signed-in Google account only if it was granted the Drive app data scope,
     * and null otherwise, which makes backup fail. No sign-in is attempted here.
     */
    private GoogleSignInAccount getSignInned() {
        Scope scopeAppFolder = new Scope(DriveScopes.DRIVE_APPDATA);
        Set<Scope> requestedScopes = new HashSet<>(2);
        requestedScopes.add(scopeAppFolder);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (signInAccount == null || !signInAccount.getGrantedScopes().containsAll(requestedScopes)) {
        } else {
            return signInAccount;
        }
        return null;
    }

    /**
     * Builds an OAuth2 credential limited to the app data scope for this account and wraps a Drive
     * client in DriveServiceHelper. This must run before fillBackupFileId, which does nothing
     * while the helper is null.
     */
    private void handleSignInResult(GoogleSignInAccount googleSignInAccount) {

        Collection<String> scopes = new ArrayList<String>();
        scopes.add(DriveScopes.DRIVE_APPDATA);

        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), scopes);
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("DEV OFFO")
                        .setRootUrl(System.getProperty("offo.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                        .build();


        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
    }

    /**
     * This is asynchronous, so doWork may report success before the upload finishes. The upload
     * overwrites an existing offo.db, or creates it when none is found.
     */
    private void fillBackupFileId() {
        // With no helper, no query runs, no upload happens and delayBackup stays true.
        if (mDriveServiceHelper != null) {
            Log.d(App.TAG, "Querying for files.");

            mDriveServiceHelper.queryFiles()
                    .addOnSuccessListener(new OnSuccessListener<FileList>() {
                        @Override
                        public void onSuccess(FileList fileList) {

                            File selectedFile = null;
                            // The first file named offo.db in the listing is taken; any later file
                            // with the same name is ignored.
                            for (File fileItem : fileList.getFiles()) {
                                if ("offo.db".equals(fileItem.getName())) {
                                    selectedFile = fileItem;
                                    break;
                                }
                            }
                            if (selectedFile != null) {
                                mOpenFileId = selectedFile.getId();
                            }
                            // delayBackup guards against uploading twice if the query callback
                            // runs more than once. Without a found file mOpenFileId stays empty
                            // and the upload creates a new one.
                            if (delayBackup) {
                                delayBackup = false;
                                uploadToDrive(mOpenFileId, getApplicationContext());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Log.e(App.TAG, "Unable to query files.", exception);
                            // A failed query records a backup failure and no upload is attempted.
                            onBackupFail();
                        }
                    });
        }
    }

    /**
     * Example: the database was last modified at time T and T was saved after the previous
     * success, so nothing is uploaded and App's backup schedule is stopped. A saved 0 means no
     * backup was recorded, and the method goes on to the upload.
     */
    private boolean backup(Context ctx) {
        java.io.File sourceFile = ctx.getDatabasePath("offo.db");
        long timestampSourceFile = sourceFile.lastModified();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        long lastBackupedFileTime = Util.getLongSetting(ctx, BackupActivity.PREF_LAST_UPDATE_FILE_TMST_BC, 0, settings);
        // nothing changed since the last backup
        if (lastBackupedFileTime != 0 && lastBackupedFileTime == timestampSourceFile) {
            App.getInstance().stopBackupShedule();
            return true;
        }
        GoogleSignInAccount signin = getSignInned();

        if (signin == null) {
            return false;
        } else {
            handleSignInResult(signin);
            // delayBackup must be set before fillBackupFileId, because the query callback uploads
            // only when it finds the flag true.
            delayBackup = true;
            fillBackupFileId();
        }
        return true;
    }

    private void uploadToDrive(String fileId, Context ctx) {
        FA.getInstance(App.getInstance()).logEvent("BACKUP_click_perform_backup");
        // A non-empty id updates that Drive file's content in place; an empty or null id creates a
        // new file in appDataFolder.
        if (!TextUtils.isEmpty(fileId)) {
            try {
                File metadata = new File()
                        .setName("offo.db");

                java.io.File originFile = ctx.getDatabasePath("offo.db");
                // The database file is sent byte for byte; the MIME type string only labels the
                // upload.
                FileContent fileContent = new FileContent("text/plain", originFile);

                mDriveServiceHelper.updateExistingFile(fileId, metadata, fileContent)
                        .addOnSuccessListener(savedFile -> {
                            // On the update path a null saved file counts as a failure.
                            if (savedFile != null) {
                                onBackupSuccess();
                            } else {
                                onBackupFail();
                            }
                        })
                        .addOnFailureListener(exception -> {
                            onBackupFail();
                            App.logCrashlytics(exception);
                        });
            } catch (Exception e) {
                onBackupFail();
                App.logCrashlytics(e);
            }
        } else {
            File metadata = new File()
                    .setName("offo.db")
                    .setParents(Collections.singletonList("appDataFolder"));
            try {
                java.io.File originFile = ctx.getDatabasePath("offo.db");
                FileContent fileContent = new FileContent("text/plain", originFile);

                mDriveServiceHelper.saveNewFile(metadata, fileContent)
                        .addOnSuccessListener(savedFile -> {
                            if (savedFile != null) {
                                onBackupSuccess();
                            }
                        })
                        .addOnFailureListener(exception -> {
                            onBackupFail();
                            App.logCrashlytics(exception);
                        });

            } catch (Exception e) {
                Log.e(App.TAG, e.getMessage());
                onBackupFail();
            }

        }
    }

    /**
     * Stores a formatted date and the database file's current modification time. backup compares
     * that time to skip unchanged files. It then stops the backup schedule and, if a failure was
     * recorded, clears the failure flag and resets the first-failure time to 0.
     */
    public void onBackupSuccess() {
        FA.getInstance(App.getInstance()).logEvent("BACKUP_backup_job_success");
        String dateString = Util.getDateForLog(App.getInstance().getCurrenDate().getTime());
        BackupActivity.updateSavedValuesDate(dateString, getApplicationContext());
        BackupActivity.updateFileBackupedTimestamp(getApplicationContext().getDatabasePath("offo.db").lastModified(), getApplicationContext());


        App.getInstance().stopBackupShedule();
        if (Util.getBooleanSetting(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, false, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()))) {
            Util.saveBooleanSettingsApply(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, false, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
            Util.saveLongSettingsApply(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_FAIL_FIRST_TIME, 0, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        }
    }

    /**
     * Marks that a failure exists. A failure that follows earlier ones leaves the saved
     * first-failure time unchanged until onBackupSuccess resets it to 0.
     */
    public void onBackupFail() {
        Util.saveBooleanSettingsApply(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_FAIL_EXISTS, true, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        long time = App.getInstance().getCurrenDate().getTime();
        long savedTime = Util.getLongSetting(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_FAIL_FIRST_TIME, 0, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        // remember only the first failure time
        if (savedTime == 0) {
            Util.saveLongSettingsApply(getApplicationContext(), Constants.Settings.SETTINGS_BACKUP_FAIL_FIRST_TIME, time, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        }
    }

}
