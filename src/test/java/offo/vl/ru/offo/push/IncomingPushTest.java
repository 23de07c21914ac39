/*
 * Feeds data-only pushes straight into OffoGcmListenerService.onMessageReceived. It checks what
 * lands in NotificationsTable and what the NotificationManager shadow shows. receive() turns
 * key/value pairs into one RemoteMessage. Notice pushes are matched to an address by slug. Command
 * pushes change counters and the planned alarm without storing or showing anything.
 */
package offo.vl.ru.offo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.push.newpush.OffoGcmListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push from FCM arriving at OffoGcmListenerService. */
@RunWith(RobolectricTestRunner.class)
public class IncomingPushTest {

    final Context app = App.getInstance();
    OffoGcmListenerService service;

    @Before
    public void setUp() {
        // A single service instance built by Robolectric gets every message of a test.
        service = Robolectric.buildService(OffoGcmListenerService.class).create().get();
    }

    void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com");
        // Arguments are read as key, value pairs, so their count must be even or data[i + 1] runs
        // past the end.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        service.onMessageReceived(message.build());
    }

    List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static int notices(long addressId) {
        // Counts every stored notice of the address.
        return NotificationsTable.getInstance().getByAddressIdAll(addressId).getCount();
    }

    /** A notice for one house is stored for that address and shown; other houses, or notices turned off, get nothing. */
    @Test
    public void houseNoticeIsStoredAndShown() {
        long ours = AddressesTable.getInstance().add("Светланская 1", "5", false, "svetlanskaya-1", "Светланская 1", "Владивосток", "", "", "", "", "", "");
        long other = AddressesTable.getInstance().add("Алеутская 25", "3", false, "aleutskaya-25", "Алеутская 25", "Владивосток", "", "", "", "", "", "");

        // The slug matches the first address only.
        receive("title", "Отключение воды", "body", "Завтра с 10 до 18", "slug", "svetlanskaya-1", "url", "https://www.city-portal.example/off/blackout/1.html");
        Cursor c = NotificationsTable.getInstance().getByAddressIdAll(ours);
        assertTrue(c.moveToFirst());
        // The stored title joins title and body as "title: body", and the push's url is stored
        // beside it.
        assertEquals("Отключение воды: Завтра с 10 до 18|https://www.city-portal.example/off/blackout/1.html",
                NotificationsTable.getTitle(c) + "|" + NotificationsTable.getUrl(c));
        assertEquals(0, notices(other));
        assertEquals(1, shown().size());
        // The shown notification carries the title without the body.
        assertEquals("Отключение воды", shown().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A slug no address has is neither stored nor shown.
        receive("title", "Чужой дом", "body", "…", "slug", "kirova-12-artem");
        // With notices turned off, even a push for our own slug leaves both counts as they were.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("off_preference_push_notification", false).commit();
        receive("title", "Отключение света", "body", "…", "slug", "svetlanskaya-1");
        assertEquals(1, notices(ours));
        assertEquals(1, shown().size());
    }

    /** Command pushes: clearCounters makes every counter due for a new check, alarm re-plans the reminder. */
    @Test
    public void commandPushesDoTheirJob() {
        long addressId = AddressesTable.getInstance().add("Океанский проспект 17", "2", false, "okeanskiy-17", "", "Владивосток", "", "", "", "", "", "");
        long counterId = CounterTable.getInstance().add("Кухня", RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0),
                CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        // Every counter is marked complete first, so that the clear is visible afterwards.
        CounterTable.getInstance().updateAllDipComplete(true);
        // Removing the planned time means a value above 0 afterwards can only come from the alarm
        // command.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(Constants.Settings.PLANED_ALARM_TIMESTAMP).commit();

        // Both commands come in one push.
        receive("clearCounters", "1", "alarm", "1");

        assertFalse(CounterTable.getInstance().getCounterItemById(counterId).deepcomplete);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong(Constants.Settings.PLANED_ALARM_TIMESTAMP, 0) > 0);
        // Command pushes store no notice and show nothing.
        assertEquals(0, notices(addressId));
        assertTrue(shown().isEmpty());
    }
}
