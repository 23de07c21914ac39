/*
 * Drives push-token registration and address subscription end to end against a local stub server.
 * setUp points both the push URL property and the saved base URL at that server, rebuilds the REST
 * clients and empties the shared RecordingJobScheduler queue. Work that the services enqueue is
 * only recorded, so the test advances the flow one item at a time with runNext, or until nothing
 * is left with runWork. Between steps it checks the stored token, the registration flag and each
 * address's subscribed flag. The PlayServicesPresent shadow makes the Play services check pass, so
 * registration goes ahead.
 */
package offo.vl.ru.offo.push;

import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.dip.DeepServiceTest.RecordingJobScheduler;
import offo.vl.ru.offo.push.newpush.RegistrationIntentService;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.service.CheckSubscribeOnline;
import offo.vl.ru.offo.service.CompleteAddressService;
import stubs.server.OffoStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Push token registration and address subscriptions against the stub push server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingJobScheduler.class, PushSubscriptionTest.PlayServicesPresent.class},
        instrumentedPackages = "com.google.android.gms.common")
public class PushSubscriptionTest {

    /** A device with Google Play services (GcmUtils.checkPlayServices). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // 0 is ConnectionResult.SUCCESS, so every availability check through
            // GoogleApiAvailability reports the services as usable.
            return 0;
        }
    }

    OffoStubServer server;
    final Context app = App.getInstance();

    @Before
    public void setUp() throws Exception {
        FirebaseApp.initializeApp(app); // what FirebaseInitProvider does on a device
        server = new OffoStubServer(Paths.get("stubs/server"));
        // start(0) lets the server bind any free port, and the URL is built from the port it
        // returns, so parallel runs don't clash.
        String url = "http://127.0.0.1:" + server.start(0);
        System.setProperty("offo.push.url", url);
        App.SHOW_CUSTOM_URLS = true;
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("savedBaseUrl", url).commit();
        // Comes after the preference write so that clients built again read the stub URL rather
        // than one cached earlier.
        RestClient.getInstance().resetClients();
        // The queue is static and outlives a single test, so leftovers from an earlier test would
        // otherwise run here first.
        RecordingJobScheduler.work.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the next enqueued work item as JobScheduler would. */
    static void runNext() throws Exception {
        // Takes the oldest recorded item (FIFO); it throws IndexOutOfBoundsException if nothing
        // was enqueued.
        Intent intent = RecordingJobScheduler.work.remove(0).getIntent();
        // onHandleWork is protected on JobIntentService, so it is reached by reflection; invoke
        // still dispatches to the subclass override.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The service class comes from the Intent's component, and create() runs its onCreate
        // before the work is handed over.
        handle.invoke(Robolectric.buildService((Class<? extends JobIntentService>) Class.forName(intent.getComponent().getClassName())).create().get(), intent);
    }

    // Work that a job enqueues while running is run too, so whole chains finish; a job that always
    // re-enqueues would keep this loop going forever.
    static void runWork() throws Exception {
        while (!RecordingJobScheduler.work.isEmpty()) runNext();
    }

    static boolean subscribed(long id) {
        Cursor c = AddressesTable.getInstance().getAddressById(id);
        // False both when the row is gone and when its subscribed flag is unset.
        return c.moveToFirst() && AddressesTable.getIsSUbscribed(c);
    }

    /**
     * Token from FCM → registered at the push server; an address without slug is completed from the
     * autocomplete and subscribed; the daily check finds one the server does not list and subscribes it again.
     */
    @Test
    public void registersTokenCompletesAndSubscribesAddresses() throws Exception {
        // Added without a slug, so the completion step has to fetch one from the autocomplete.
        long plain = AddressesTable.getInstance().add("Алеутская 25", "3", false, "", "", "Владивосток", "", "", "", "", "", "");

        RegistrationIntentService.startTokenRefreshTask(app, false, false, "token-1");
        runWork();
        assertEquals("token-1", GcmUtils.getToken(app));
        assertTrue(GcmUtils.getAppRegistered(app));

        CompleteAddressService.startActionCheck(app, false);
        runWork();
        assertEquals("aleutskaya-25", AddressesTable.getInstance().getAddressItemById(plain).slug);
        assertTrue(subscribed(plain));

        // subscribed here but unknown to the server
        long lost = AddressesTable.getInstance().add("Светланская 10", "1", false, "svetlanskaya-10", "Светланская 10", "Владивосток", "", "", "", "", "", "");
        // Marked subscribed only locally, so the server's list does not contain it.
        AddressesTable.getInstance().updateAddressisSubscribed(lost, true);
        CheckSubscribeOnline.startActionCheckOnline(app, false);
        // Only the online check itself runs here: it clears the flag of the address the server
        // doesn't list and leaves the other alone; the resubscription it enqueues runs in the
        // runWork below.
        runNext();
        assertFalse(subscribed(lost));
        assertTrue(subscribed(plain));
        runWork();
        assertTrue(subscribed(lost));

        // a new token: subscriptions are dropped, then the addresses are subscribed again
        RegistrationIntentService.startTokenRefreshTask(app, false, false, "token-2");
        // Running just the refresh shows that a changed token clears the subscriptions before the
        // queued resubscribe work restores them.
        runNext();
        assertEquals("token-2", GcmUtils.getToken(app));
        assertFalse(subscribed(plain));
        runWork();
        assertTrue(subscribed(plain) && subscribed(lost));
    }
}
