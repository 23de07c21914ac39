/*
 * Robolectric tests cover the feedback screen: sending the saved draft over the network with a
 * retry, and the data dump sent along with it. The send test starts a stub server only to pick a
 * free port, stops it so the first send fails, then restarts it on that port before the retry. The
 * screen's requests answer on other threads, so waitForAnswer sleeps in real time and idles the
 * main looper until the screen finishes or shows a dialog. The dump test stores one reading marked
 * as sent by SMS and reads its status from the dump.
 */
package offo.vl.ru.offo.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.rest.RestClient;
import stubs.server.OffoStubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds, stopping at the first finish or
     * dialog; idling delivers callbacks the network threads posted to the main looper.
     */
    static void waitForAnswer(FeedBackActivity screen) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The saved draft is sent; with the server down a retry is offered, which sends and clears the draft. */
    @Test
    public void draftIsSentAfterRetry() throws Exception {
        OffoStubServer server = new OffoStubServer(Paths.get("stubs/server"));
        // Port 0 lets the stub server pick a free port, which is kept for the restart below.
        int port = server.start(0);
        server.stop();
        App.SHOW_CUSTOM_URLS = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        // commit writes at once, so the screen sees the base URL and the draft when it is built.
        prefs.edit().putString("savedBaseUrl", "http://127.0.0.1:" + port).putString("feedback_saved", "Спасибо").commit();
        // Rebuilds the REST clients after the preference change, so requests go to the stopped
        // port.
        RestClient.getInstance().resetClients();
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        shadowOf(screen).clickMenuItem(R.id.action_send);
        waitForAnswer(screen);
        assertFalse(screen.isFinishing());
        // A failed send keeps the draft and the screen open, with the retry dialog shown.
        assertEquals("Спасибо", prefs.getString("feedback_saved", null));

        server.start(port);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The old retry dialog would end the wait at once, so dialogs are cleared before waiting
        // again.
        ShadowDialog.reset();
        waitForAnswer(screen);
        server.stop();
        assertTrue(screen.isFinishing());
        // A successful send finishes the screen and clears the draft to an empty string.
        assertEquals("", prefs.getString("feedback_saved", null));
    }

    /** The dump sent along reads the SMS column as an SMS state: a reading sent by SMS is sent. */
    @Test
    public void dumpTellsReadingsSentBySms() {
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        // The reading gets timestamp 1 and the row id returned by addDay is marked as sent by SMS.
        CounterValueTable.getInstance().setSendedSMSState(CounterValueTable.getInstance().addDay(1, counterId, 2000, 0));

        // The only address, counter and reading are the first entries of each level of the dump.
        assertEquals("Отправленно", FeedBackActivity.fillAccountsData(App.getInstance()).data_list.get(0).counters_list.get(0).values_list.get(0).status);
    }
}
