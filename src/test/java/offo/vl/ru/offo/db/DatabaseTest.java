/*
 * Checks the app's SQLite database through the table singletons. The tests cover the upgrade of an
 * old file, matching a reading to confirm, keeping an old slug, and putting back an online send
 * that has stalled. schema() renders a database as text, so a fresh install and an upgraded file
 * can be compared as strings. ClockApp.now is the clock the test sets by hand; each reading and
 * queued send in the last test takes its time from it.
 */
package offo.vl.ru.offo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.PeriodStatusTest.ClockApp;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.ValueItem;

import static offo.vl.ru.offo.db.tables.CounterValueTable.OnlineState.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClockApp.class)
public class DatabaseTest {

    /** A version-1 offo.db is brought to version 19 with the tables and columns of a fresh install. */
    @Test
    public void version1FileIsUpgraded() {
        // Taken before the file is replaced, so it describes the fresh install made for this test
        // run.
        String fresh = schema();
        File file = new File(DatabaseManager.getInstance().getReadableDatabase().getPath());
        // The manager is closed first so that nothing holds the file open while it is deleted and
        // written again.
        DatabaseManager.getInstance().close();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the columns an old install had; the upgrade has to add every other table and
        // column.
        old.execSQL("CREATE TABLE addresses (_id INTEGER PRIMARY KEY, title TEXT, apparment TEXT, ispersonalapparment INTEGER)");
        old.execSQL("CREATE TABLE rooms (_id INTEGER PRIMARY KEY, address_id INTEGER, title TEXT, type INTEGER, oorder INTEGER)");
        old.execSQL("CREATE TABLE counter (_id INTEGER PRIMARY KEY, title TEXT, countertype INTEGER, oorder INTEGER, itemid INTEGER,"
                + " counter_number TEXT, counter_account TEXT, visibletracking INTEGER, address_id INTEGER)");
        old.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY, timestamp INTEGER, counter_id INTEGER, valueDay INTEGER, valueNight INTEGER, status INTEGER)");
        // Notices already with their url, as an upgrade broken off after step 8 leaves them.
        old.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY, address_id INTEGER, title TEXT, timestamp INTEGER, url TEXT)");
        // Address 7 has no city column. After the upgrade it is expected to read Владивосток and
        // to own a room titled Общий.
        old.execSQL("INSERT INTO addresses VALUES (7, 'Светланская 1', '5', 0)");
        // Sets the file's user_version, which is the version the upgrade in onLoad starts from.
        old.setVersion(1);
        old.close();

        DatabaseManager.getInstance().onLoad();

        // The version is part of the string, so this also checks that the upgraded file reports
        // the same version as a fresh one.
        assertEquals(fresh, schema());
        assertEquals("Владивосток", AddressesTable.getInstance().getAddressItemById(7).city);
        Cursor room = DatabaseManager.getInstance().getReadableDatabase().rawQuery("SELECT title FROM rooms WHERE address_id = 7", null);
        room.moveToFirst();
        assertEquals("Общий", room.getString(0));
        room.close();
    }

    /** Version, and each table with its sorted columns. */
    static String schema() {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        // Produces text like "v19" followed by one line per table, such as "rooms[_id, address_id,
        // oorder, title, type]".
        StringBuilder s = new StringBuilder("v" + db.getVersion());
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
        while (tables.moveToNext()) {
            // LIMIT 0 returns no rows but still gives the column names.
            Cursor c = db.rawQuery("SELECT * FROM " + tables.getString(0) + " LIMIT 0", null);
            String[] columns = c.getColumnNames();
            c.close();
            // Sorted because columns added by ALTER TABLE come last, while a fresh CREATE lists
            // them in another order.
            Arrays.sort(columns);
            s.append('\n').append(tables.getString(0)).append(Arrays.toString(columns));
        }
        tables.close();
        return s.toString();
    }

    /** updateConfirmedValue with a day value of 0 matches on the night value, or on the counter alone. */
    @Test
    public void confirmedWithoutDayValue() {
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_ENERGY, 0);
        long counterId = CounterTable.getInstance().add("Свет", roomId, CounterTable.TYPE_ENERGO_NIGHT, 0, addressId, false, false);
        // Two readings of the same counter, both with day value 0, differing only in the night
        // value (300 and 400).
        long night = CounterValueTable.getInstance().addTwo(1, counterId, 0, 300, 0, 0);
        long other = CounterValueTable.getInstance().addTwo(2, counterId, 0, 400, 0, 0);

        // Day 0 with night 300 matches the first reading alone, so the 400 reading stays
        // unconfirmed.
        CounterValueTable.getInstance().updateConfirmedValue(counterId, null, 0, 300);
        assertEquals(true, confirmed(night));
        assertEquals(false, confirmed(other));
        // With both values 0, nothing is left to match on but the counter, and the reading still
        // unconfirmed becomes confirmed.
        CounterValueTable.getInstance().updateConfirmedValue(counterId, null, 0, 0);
        assertEquals(true, confirmed(other));
    }

    /**
     * Reads a single row by id and closes the cursor before returning its confirmed flag.
     */
    static boolean confirmed(long id) {
        Cursor c = CounterValueTable.getInstance().getById(id);
        c.moveToFirst();
        boolean confirmed = CounterValueTable.getValueConfirmed(c);
        c.close();
        return confirmed;
    }

    /** updateOldSlug with a null old slug keeps the stored one. */
    @Test
    public void nullOldSlugChangesNothing() {
        long id = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        AddressesTable.getInstance().updateOldSlug(id, "svetlanskaya-1");
        // A null old slug must leave the stored "svetlanskaya-1" in place.
        AddressesTable.getInstance().updateOldSlug(id, null);
        Cursor c = AddressesTable.getInstance().getAddressById(id);
        c.moveToFirst();
        assertEquals("svetlanskaya-1", AddressesTable.getOldSlug(c));
        c.close();
    }

    /** checkDelayedMessages puts back an online send started over a minute ago, not a newer one. */
    @Test
    public void stuckOnlineSendIsReset() throws Exception {
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        // Gives the counter a number and account, as a configured counter has before an online
        // send.
        CounterTable.getInstance().updateAccountInfo("123", "777", "", "", counterId);
        ClockApp.now.set(2026, Calendar.JANUARY, 22, 12, 0, 0);
        // Queued at 12:00:00. The clock then moves on 90 s, the second send is queued at 12:01:30,
        // and the check runs at 12:02:00. The sends are then 120 s and 30 s old, and only the
        // first is past a minute.
        long stuck = queue(addressId, counterId);
        ClockApp.now.add(Calendar.SECOND, 90);
        long recent = queue(addressId, counterId);
        ClockApp.now.add(Calendar.SECOND, 30);

        App.getInstance().checkDelayedMessages();
        // Blocks until an empty task on the same executor has finished; the assertions below need
        // the reset to have run by then.
        App.getInstance().backgroundExecutor.submit(() -> { }).get();

        assertEquals(stuck, id(ONLINE_STATUS_UNDEFINED));
        assertEquals(recent, id(ONLINE_STATUS_INPROGRESS));
    }

    /** A reading sent online as the readings screen does; its work stays queued (Robolectric drops it). */
    static long queue(long addressId, long counterId) {
        // The reading's own time is one minute before the clock. Judged by that time, both
        // readings would be over a minute old at the check (180 s and 90 s), so the expected
        // result needs the age of the send, not of the reading.
        long id = CounterValueTable.getInstance().addDay(ClockApp.now.getTimeInMillis() - 60000, counterId, 1000, 0);
        ValueItem item = new ValueItem(id, 1000, 0, 0, 0, 0, 0, addressId, counterId, null, null, "", false, "", 0, 0);
        // Marks the reading in progress. The reading queued later is asserted to still be in that
        // state.
        App.getInstance().addValueToQueue(item, addressId, false, null, CounterTable.getInstance().getCounterItemById(counterId));
        return id;
    }

    static long id(CounterValueTable.OnlineState state) {
        // Long.MAX_VALUE is the largest time that can be passed.
        Cursor c = CounterValueTable.getInstance().getByStateAndTime(state.ordinal(), Long.MAX_VALUE);
        // Exactly one reading must be in the state; a second match fails the test instead of
        // returning one of them.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        long id = CounterValueTable.getId(c);
        c.close();
        return id;
    }
}
