/*
 * Drives online sending and the background counter check against OffoStubServer, which listens on
 * a local port serving the data in stubs/server. setUp points the app's saved base URL at that
 * port and rebuilds the REST clients. send() queues a reading as the app does. It runs the
 * recorded work item through DeepService.onHandleWork on the test thread, then reads the row back
 * into a ValueItem. handleActionDEEPCheck is called directly to check the counter states. events
 * collects every state change the bus posts, and the tests assert on the last one.
 */
package offo.vl.ru.offo.dip;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.bus.BusValueStateChangeOnly;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.rest.RestClient;
import stubs.server.OffoStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Online sending and the counter check against the stub server (stubs/server/accounts.csv). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepServiceTest.RecordingJobScheduler.class)
public class DeepServiceTest {

    /** Keeps the work the app enqueues, which Robolectric's JobScheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it outlives each test; setUp clears it.
         */
        public static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // Hands the job on after recording it, so the scheduler still gets it.
            return super.enqueue(job, item);
        }
    }

    OffoStubServer server;
    long addressId, roomId;
    final List<BusValueStateChangeOnly> events = new ArrayList<>();

    @Subscribe
    public void onState(BusValueStateChangeOnly event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = new OffoStubServer(Paths.get("stubs/server"));
        // Port 0 lets the server pick a free port; the port returned goes into the base URL.
        int port = server.start(0);
        // Static flags, reset in tearDown so later tests see the default behaviour.
        App.SHOW_CUSTOM_URLS = true;
        App.DEBUG_ONLINE_PERIOD = true;
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("savedBaseUrl", "http://127.0.0.1:" + port).commit();
        RestClient.getInstance().resetClients();
        addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "svetlanskaya-1", "Светланская 1", "Владивосток", "", "", "", "", "", "");
        roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        // Emptied here so that remove(0) in send takes the item enqueued by this test.
        RecordingJobScheduler.work.clear();
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        server.stop();
        App.SHOW_CUSTOM_URLS = false;
        App.DEBUG_ONLINE_PERIOD = false;
    }

    /**
     * The arguments come as account then number but go to updateAccountInfo as number then
     * account.
     */
    long counter(String account, String number) {
        long id = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        CounterTable.getInstance().updateAccountInfo(number, account, "", "", id);
        return id;
    }

    /** Sends a reading the way the readings screen does and runs the work the app enqueued. */
    ValueItem send(long counterId, long value) {
        long now = App.getInstance().getCurrenDate().getTime();
        long id = CounterValueTable.getInstance().addDay(now, counterId, value, 0);
        ValueItem item = new ValueItem(id, value, 0, now, CounterTable.TYPE_COLD_WATER, 0, 0, addressId, counterId,
                CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND, CounterValueTable.OnlineState.ONLINE_STATUS_READY_TO_SEND, "", false, "", 0, 0);
        App.getInstance().addValueToQueue(item, addressId, false, null, CounterTable.getInstance().getCounterItemById(counterId));
        // Takes the first work item recorded, so each send must enqueue exactly one. onHandleWork
        // runs on the test thread, so the row is final when the call returns.
        Robolectric.buildService(DeepService.class).create().get().onHandleWork(RecordingJobScheduler.work.remove(0).getIntent());

        Cursor c = CounterValueTable.getInstance().getById(id);
        c.moveToFirst();
        // Built from the stored columns rather than from the item that was passed in, so the
        // assertions see what the service wrote.
        ValueItem stored = new ValueItem(id, value, 0, now, CounterTable.TYPE_COLD_WATER, 0, 0, addressId, counterId,
                CounterValueTable.SmsState.fromId(CounterValueTable.getSMSStatus(c)),
                CounterValueTable.OnlineState.fromId(CounterValueTable.getOnlineStatus(c)), CounterValueTable.getOnlineMessage(c),
                CounterValueTable.getValueConfirmed(c), CounterValueTable.getRawMessage(c), CounterValueTable.getRawMessageResource(c),
                CounterValueTable.getErrorCode(c));
        c.close();
        return stored;
    }

    int dipResult(long counterId) {
        Cursor c = CounterTable.getInstance().getById(counterId);
        c.moveToFirst();
        int result = CounterTable.getDeepResult(c);
        c.close();
        return result;
    }

    @Test
    public void readingIsAcceptedThenLowerReadingIsRejected() {
        long counterId = counter("1001", "12345");

        // After 1300 is accepted, the second send of 1250 falls below it. The error then quotes
        // the accepted value as "00001300" and has error code 3.
        ValueItem sent = send(counterId, 1300);
        assertEquals("Отправлено", ValueItem.getErrorForState(sent));
        assertTrue(sent.isValueConfirmed);
        assertEquals(CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED, events.get(events.size() - 1).valueItem.getOnlineStatus());
        assertEquals(CounterTable.DIP_STATE_OK, dipResult(counterId));

        ValueItem lower = send(counterId, 1250);
        assertEquals("Ошибка в показаниях", ValueItem.getErrorForState(lower));
        assertTrue(lower.onlineError, lower.onlineError.contains("00001300"));
        assertEquals(3, lower.errorCode);
    }

    @Test
    public void unknownCounterIsACounterError() {
        // Number 99 pairs a known account with an unknown counter, so the counter check fails as
        // well as the send.
        long counterId = counter("1001", "99");

        ValueItem sent = send(counterId, 10);
        assertEquals("Ошибка в настройке счетчика", ValueItem.getErrorForState(sent));
        assertEquals(CounterTable.DIP_STATE_ERROR_COUNTERN, dipResult(counterId));
        assertEquals(CounterValueTable.OnlineState.ONLINE_STATUS_ERROR_COUNTERS, events.get(events.size() - 1).valueItem.getOnlineStatus());
    }

    @Test
    public void backgroundCheckSetsCounterStates() {
        long good = counter("1001", "12345");
        // Same number with account 9, which the stub does not find.
        long badAccount = counter("9", "12345");

        // True means the check finished. The good counter is then complete and holds the last
        // accepted value the stub reports, "00001200".
        assertTrue(DeepService.handleActionDEEPCheck(20, App.getInstance()));

        assertEquals(CounterTable.DIP_STATE_OK, dipResult(good));
        assertTrue(CounterTable.getInstance().getCounterItemById(good).deepcomplete);
        assertEquals("00001200", lastAccepted(good));
        assertEquals(CounterTable.DIP_STATE_ERROR_ACCOUNTN, dipResult(badAccount));
        assertTrue(CounterTable.getInstance().getCounterItemById(badAccount).deepMessage.contains("не найден"));
    }

    @Test
    public void serverDownLeavesReadingFailedAndCheckRetried() {
        long counterId = counter("1001", "12345");
        // Stopped before sending, so both the send and the check meet a connection failure.
        server.stop();

        assertEquals("Ошибка при отправлении", ValueItem.getErrorForState(send(counterId, 1300)));
        assertFalse(DeepService.handleActionDEEPCheck(21, App.getInstance()));
        // The counter stays incomplete after a failed check.
        assertFalse(CounterTable.getInstance().getCounterItemById(counterId).deepcomplete);
    }

    String lastAccepted(long counterId) {
        Cursor c = CounterTable.getInstance().getById(counterId);
        c.moveToFirst();
        String value = CounterTable.getLastValueAcceptedDec(c);
        c.close();
        return value;
    }
}
