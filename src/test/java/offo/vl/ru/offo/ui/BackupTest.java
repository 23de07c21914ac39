/*
 * Tests Drive backup and restore against a local Drive stub whose root URL comes from a system
 * property set per test. Sign-in is simulated by signIn, which answers the activity's pending
 * sign-in request with RESULT_OK. Background uploads are awaited with await, which polls a
 * condition while idling the main looper. The tests cover a full backup-and-restore cycle with the
 * background BackupJob, the job making a first backup, the overlay state around sign-in and failed
 * downloads, the test Drive editor, and RealPathUtils. storedAddresses opens the uploaded bytes as
 * a database to count the rows in the backup.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.everJobs.BackupJob;
import stubs.server.DriveStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backup to the Drive stub server, restore from it, the background BackupJob, the test Drive screen and RealPathUtils. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * JUnit creates a new instance for every test, so each test has its own Drive stub.
     */
    private final DriveStubServer drive = new DriveStubServer();
    private App app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The root URL ends in a slash, so relative Drive paths resolve under it.
        System.setProperty("offo.drive.rootUrl", "http://127.0.0.1:" + drive.start(0) + "/");
        app = App.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        drive.stop();
        System.clearProperty("offo.drive.rootUrl");
    }

    @Test
    public void backupRestoreAndBackgroundJob() throws Exception {
        addAddress("Светланская 1");
        // Hour 7 is saved into the backup; getting 7 back later shows that the restore happened.
        prefs.edit().putInt("pref_notify_hour", 7).apply();
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        signIn(backup);
        backup.findViewById(R.id.buttonBackup).performClick();
        // A positive stored size shows the upload finished.
        await(() -> prefs.getLong(BackupActivity.PREF_BACKUP_SIZE_BC, 0) > 0);

        // Both the addresses and the preference are changed, so the restore has something visible
        // to undo.
        AddressesTable.getInstance().deleteAll();
        addAddress("Алеутская 2");
        prefs.edit().putInt("pref_notify_hour", 20).apply();

        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        signIn(restore);
        // The area becomes visible once the restore screen has found a backup on Drive.
        await(() -> restore.findViewById(R.id.existBackupArea).getVisibility() == View.VISIBLE);
        restore.findViewById(R.id.buttonRestore).performClick();
        await(() -> prefs.getInt("pref_notify_hour", 0) == 7);
        // Only the backed-up address is left; the one added afterwards is gone.
        assertEquals(1, AddressesTable.getInstance().getAddresses().size());
        assertEquals("Светланская 1", AddressesTable.getInstance().getAddresses().get(0).address);

        // Leaving the app schedules BackupJob after 5 s; it uploads the changed database.
        addAddress("Океанский 3");
        App.getInstance().setAppOnScreen(false);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // WorkerParameters is built by hand so that doWork runs directly, with the scheduled
        // work's id and tags; run attempt 1 and generation 0, with the remaining collaborators
        // passed as null.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosByTag(BackupJob.TAG).get().get(0);
        WorkerParameters params = new WorkerParameters(work.getId(), Data.EMPTY, work.getTags(),
                new WorkerParameters.RuntimeExtras(), 1, 0, null, null, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new BackupJob(app, params).doWork());
        // Two addresses in the upload: the restored one plus the one added afterwards.
        await(() -> storedAddresses() == 2);
        // The job's success cancels the scheduled work by its tag.
        await(() -> state(work) == WorkInfo.State.CANCELLED);
    }

    /** With no backup on Drive yet, the job creates one. */
    @Test
    public void jobMakesFirstBackup() throws Exception {
        databaseFile();
        // The job's upload follows a sign-in made through the backup screen.
        signIn(Robolectric.buildActivity(BackupActivity.class).setup().get());
        App.getInstance().setAppOnScreen(false);
        // A random id with no tags, since this work was never scheduled.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, null, null, null, null, null, null);
        new BackupJob(app, params).doWork();
        await(() -> drive.content("offo.db") != null);
    }

    /** An empty spot starts nothing; the restore area asks for sign-in, then opens the restore screen. */
    @Test
    public void restoreAreaSignsInThenOpensRestore() throws Exception {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        signIn(backup);
        View overlay = backup.findViewById(R.id.initProgressArea);
        // A click outside any control must not start a sign-in request.
        backup.getWindow().getDecorView().performClick();
        assertNull(shadowOf(backup).getNextStartedActivityForResult());

        backup.findViewById(R.id.restoreArea).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(backup).getNextStartedActivityForResult().intent;
        shadowOf(backup).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Cancelling the sign-in hides the progress overlay again.
        assertEquals(View.GONE, overlay.getVisibility());
        backup.findViewById(R.id.restoreArea).performClick();
        signIn(backup);
        assertEquals(View.GONE, overlay.getVisibility());
        // After the second click and a sign-in, the restore screen is started for a result.
        assertEquals(BackupRestoreActivity.class.getName(), shadowOf(backup).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A cancelled sign-in and a failed download both uncover the restore screen. */
    @Test
    public void restoreOverlayHidesOnFailures() throws Exception {
        BackupRestoreActivity cancelled = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        // The restore screen starts its own sign-in when it opens.
        Intent request = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        shadowOf(cancelled).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, cancelled.findViewById(R.id.initProgressArea).getVisibility());

        databaseFile();
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        signIn(backup);
        backup.findViewById(R.id.buttonBackup).performClick();
        await(() -> drive.content("offo.db") != null);
        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        signIn(restore);
        await(() -> restore.findViewById(R.id.existBackupArea).getVisibility() == View.VISIBLE);
        // Stopping the server makes the download fail; the overlay still has to disappear.
        drive.stop();
        restore.findViewById(R.id.buttonRestore).performClick();
        await(() -> restore.findViewById(R.id.initProgressArea).getVisibility() == View.GONE);
    }

    /** The test Drive screen saves the file it has just created. */
    @Test
    public void driveScreenSavesCreatedFile() throws Exception {
        TestDRIVE editor = Robolectric.buildActivity(TestDRIVE.class).setup().get();
        signIn(editor);
        editor.findViewById(R.id.create_btn).performClick();
        ((EditText) editor.findViewById(R.id.file_title_edittext)).setText("note.txt");
        ((EditText) editor.findViewById(R.id.doc_content_edittext)).setText("hello");
        // Save is clicked on every round, since it can fail until creating the file is done;
        // performClick returns true when a listener is set, so the upload check runs each time.
        await(() -> editor.findViewById(R.id.save_btn).performClick() && drive.content("note.txt") != null);
        assertEquals("hello", new String(drive.content("note.txt"), StandardCharsets.UTF_8));
    }

    /** RealPathUtils gives no path, rather than throwing, for a document id without a colon. */
    @Test
    public void realPathOfIdWithoutColon() {
        // A provider for the media authority returns an empty cursor with the requested columns,
        // so any lookup there finds no rows.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // A downloads document id of "42" has no colon to split on.
        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "42");
        assertEquals("", RealPathUtils.getRealPathFromURI_API19(app, download));
    }

    /** The database stays open in the folder of the class's first test; a later test needs a file of its own to upload. */
    private void databaseFile() throws IOException {
        File db = app.getDatabasePath("offo.db");
        db.getParentFile().mkdirs();
        db.createNewFile();
    }

    private static void addAddress(String title) {
        AddressesTable.getInstance().add(title, "", false, "", "", "Владивосток", "", "", "", "", "", "");
    }

    /** The local account answers the sign-in Intent the screen starts. */
    static void signIn(Activity activity) {
        // The request Intent itself is sent back as the result data.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, request);
        ShadowLooper.idleMainLooper();
    }

    /** Number of addresses in the backup the Drive stub server holds. */
    private int storedAddresses() {
        try {
            // SQLite opens databases by path, so the uploaded bytes are written to a cache file
            // first.
            File copy = new File(app.getCacheDir(), "stored.db");
            Files.write(copy.toPath(), drive.content("offo.db"));
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + AddressesTable.TNAME, null)) {
                // -1 when there is no row, and also on any failure such as a missing upload, so
                // await keeps polling.
                return c.moveToFirst() ? c.getInt(0) : -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private WorkInfo.State state(WorkInfo work) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState();
        } catch (Exception e) {
            // The checked exceptions from the future are wrapped, so the method can be used inside
            // a BooleanSupplier.
            throw new IllegalStateException(e);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms (about 5 s), idling the main looper each round so that
        // callbacks posted by background work get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked one last time, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }
}
