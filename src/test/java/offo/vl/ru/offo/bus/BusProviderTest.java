/*
 * Builds one address, room, counter and reading, registers the test as a bus subscriber, and posts
 * a send-state change from a worker thread. It then checks two things. The resulting progress
 * event does not arrive until the main looper runs, and then arrives on the main thread. The
 * stored reading takes the online state carried by the posted item. The field progressThread is
 * the only state shared between the subscriber method and the test body.
 */
package offo.vl.ru.offo.bus;

import android.database.Cursor;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.ValueItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BusProviderTest {

    /**
     * Stays null until the progress event is handled, and then holds the thread that handled it.
     */
    Thread progressThread;

    /**
     * The bus finds this method by its annotation and event type once register is called.
     */
    @Subscribe
    public void progress(BusUpdateProgressOnly event) {
        progressThread = Thread.currentThread();
    }

    /** A send result posted from a worker thread reaches App.updateStateArrive on the main thread. */
    @Test
    public void backgroundPostIsDeliveredOnMainThread() throws Exception {
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        long valueId = CounterValueTable.getInstance().addDay(System.currentTimeMillis(), counterId, 123, 5);
        final ValueItem sent = new ValueItem(valueId, 123, 0, System.currentTimeMillis(), 0, 5, 0, addressId, counterId,
                CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND, CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED, "", false, "", 0, 0);
        // Registered only after the rows exist, so no event can come in before the data is in
        // place.
        BusProvider.getInstance().register(this);

        // The posted item carries ONLINE_STATUS_OK_SENDED, which is the state read back from the
        // table below.
        Thread worker = new Thread(() -> BusProvider.getInstance().post(new BusValueStateChangeOnly(sent, "ok", false, null)));
        worker.start();
        // join makes sure the post has returned before the null check, so a delivery made directly
        // on the worker would already be recorded.
        worker.join();
        assertNull(progressThread);

        // Runs the tasks queued on Robolectric's main looper; this is the point where the deferred
        // delivery happens.
        ShadowLooper.idleMainLooper();
        assertEquals(Looper.getMainLooper().getThread(), progressThread);
        Cursor c = CounterValueTable.getInstance().getById(valueId);
        c.moveToFirst();
        assertEquals(CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED.ordinal(), CounterValueTable.getOnlineStatus(c));
        c.close();
        // Takes the test instance off the bus singleton.
        BusProvider.getInstance().unregister(this);
    }
}
