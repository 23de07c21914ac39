/*
 * Checks that a backup still works after the first sign-in request is cancelled. BackupActivity
 * asks for sign-in when it opens; the test cancels that, presses backup, and answers the sign-in
 * request the button makes through BackupTest.signIn. It then waits until the Drive stub holds the
 * database and the stored backup size is positive, and expects the info text to contain neither of
 * the two checked phrases. Each test gets its own Drive stub, whose URL is passed in a system
 * property.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import stubs.server.DriveStubServer;

import static offo.vl.ru.offo.ui.BackupTest.await;
import static offo.vl.ru.offo.ui.BackupTest.signIn;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A backup made with the sign-in the backup button asks for, after the first one was cancelled. */
@RunWith(RobolectricTestRunner.class)
public class BackupAfterCancelledSignInTest {

    private final DriveStubServer drive = new DriveStubServer();

    @Before
    public void setUp() throws Exception {
        System.setProperty("offo.drive.rootUrl", "http://127.0.0.1:" + drive.start(0) + "/");
    }

    @After
    public void tearDown() {
        drive.stop();
        // Clearing the property keeps a stopped server's URL from reaching later tests.
        System.clearProperty("offo.drive.rootUrl");
    }

    @Test
    public void backupFollowsSignInForUpload() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The activity's first request for a result is the sign-in it starts on opening.
        Intent first = shadowOf(backup).getNextStartedActivityForResult().intent;
        shadowOf(backup).receiveResult(first, Activity.RESULT_CANCELED, null);

        backup.findViewById(R.id.buttonBackup).performClick();
        signIn(backup);
        // await polls for up to about 5 s, so both the upload and the size write have time to
        // finish.
        await(() -> drive.content("offo.db") != null && prefs.getLong(BackupActivity.PREF_BACKUP_SIZE_BC, 0) > 0);
        String shown = ((TextView) backup.findViewById(R.id.commonData)).getText().toString();
        // The shown text is the failure message, so a failed check prints what the screen said.
        assertFalse(shown, shown.contains("никогда") || shown.contains("ноль байт"));
    }
}
