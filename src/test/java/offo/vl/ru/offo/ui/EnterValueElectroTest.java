/*
 * Robolectric tests drive the electricity entry screen, both single-tariff and day/night, against
 * real database rows. open() builds the add or edit intent from the counter's stored reading,
 * which last() reads back and also checks there is at most one row. done() types the values,
 * presses done and returns the text of any dialog raised, so each check of format, smaller, equal
 * or much larger values is read as its message. Saving is checked through the result code and the
 * rows left in the database.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.ValueItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnterValueElectroTest {

    /**
     * Set in setup: every counter a test creates belongs to this address and room.
     */
    long addressId, roomId;

    @Before
    public void address() {
        // A phone without a front camera: the screen hides its flash item in onResume.
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        addressId = AddressesTable.getInstance().add("Ленина 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        roomId = RoomTable.getInstance().add(addressId, "Коридор", RoomTable.TYPE_WATER, 0);
    }

    /** The counter's one reading as its readings page passes it on (null when none); checks there is at most one. */
    ValueItem last(long counterId, int type) {
        // Reads the counter's rows newest state straight from the table to build the item the
        // entry screen gets as its previous value.
        Cursor c = CounterValueTable.getInstance().getByCounterId(counterId);
        ValueItem item = null;
        if (c.moveToFirst()) {
            item = new ValueItem(CounterValueTable.getId(c), CounterValueTable.getValueDay(c), CounterValueTable.getValueNight(c),
                    CounterValueTable.getTimestamp(c), type, CounterValueTable.getDayZeros(c), CounterValueTable.getNightZeros(c),
                    addressId, counterId, CounterValueTable.SmsState.SMS_VALUE_UNFILLED, CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED,
                    "", false, "", 0, 0);
        }
        // Fails the test when a save left more than one row, for example when an edit added a row
        // instead of replacing it.
        assertEquals(item == null ? 0 : 1, c.getCount());
        c.close();
        return item;
    }

    EnterValueActivityGreenElectro open(long counterId, int type, boolean edit) {
        // In edit mode the same stored item is passed both as the previous reading and as the
        // reading being edited.
        ValueItem last = last(counterId, type);
        EnterValueActivityGreenElectro screen = Robolectric.buildActivity(EnterValueActivityGreenElectro.class, edit
                ? EnterValueActivityGreenElectro.getIntentEditValue(App.getInstance(), type, counterId, "Изменить показание", last, "777", last, null)
                : EnterValueActivityGreenElectro.getIntentAddValue(App.getInstance(), type, counterId, "Записать показания", last, "777")).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Enters day (and night) and presses done; returns the message of the dialog it raised, or null. */
    String done(EnterValueActivityGreenElectro screen, String day, String night) {
        // Clearing old dialogs makes a null result mean this press raised no dialog.
        ShadowDialog.reset();
        screen.editValueDay.setText(day);
        screen.editValueNight.setText(night);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message view is looked up by the platform id, which holds the text set on the
        // AlertDialog.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    long counter(int type) {
        // Each call adds a new counter in the shared room, so each test works on its own counter.
        return CounterTable.getInstance().add("Счётчик", roomId, type, 0, addressId, false, false);
    }

    @Test
    public void singleTariffEnterAndEdit() {
        long counterId = counter(CounterTable.TYPE_ENERGO_DAY);
        // Type 2 opens the single-tariff layout; type 3 below opens day and night fields.
        EnterValueActivityGreenElectro screen = open(counterId, 2, false);
        assertEquals(null, done(screen, "01234", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ValueItem saved = last(counterId, 2);
        assertEquals(1234, saved.valueDay);
        // "01234" is stored as 1234 with one leading zero, so it can be shown again as typed.
        assertEquals(1, saved.zeros);

        // Edit: the reading comes back as entered; the on-screen delete key takes digits off it.
        screen = open(counterId, 2, true);
        assertEquals("01234", screen.editValueDay.getText().toString());
        screen.key_delete_day.performClick();
        screen.key_delete_day.performClick();
        // Two presses of the delete key take the last two digits, "01234" becoming "012".
        assertEquals("012", screen.editValueDay.getText().toString());
        assertEquals(null, done(screen, "01299", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ValueItem edited = last(counterId, 2);
        assertEquals(1299, edited.valueDay);
        // The edit replaces the row: a new id, and last() still finds only one row.
        assertFalse(edited.id == saved.id);
    }

    @Test
    public void dayNightEnterAndEdit() {
        long counterId = counter(CounterTable.TYPE_ENERGO_NIGHT);
        EnterValueActivityGreenElectro screen = open(counterId, 3, false);
        assertEquals(null, done(screen, "0012345", "06789"));
        ValueItem saved = last(counterId, 3);
        // "0012345" is stored as 12345 and "06789" as 6789, each with its own count of leading
        // zeros.
        assertEquals(12345, saved.valueDay);
        assertEquals(6789, saved.valueNight);

        screen = open(counterId, 3, true);
        assertEquals("0012345", screen.editValueDay.getText().toString());
        assertEquals("06789", screen.editValueNight.getText().toString());
        assertEquals(null, done(screen, "0012400", "06800"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ValueItem edited = last(counterId, 3);
        assertEquals(12400, edited.valueDay);
        assertEquals(6800, edited.valueNight);
        assertFalse(edited.id == saved.id);
    }

    /**
     * Thirty days back from class loading, far enough that the new reading is compared as a
     * month's usage.
     */
    static final long MONTH_AGO = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;

    @Test
    public void singleTariffChecks() {
        long counterId = counter(CounterTable.TYPE_ENERGO_DAY);
        // 12345 with two leading zeros, so a full entry has seven digits, "0012345".
        CounterValueTable.getInstance().addDay(MONTH_AGO, counterId, 12345, 2);
        EnterValueActivityGreenElectro screen = open(counterId, 2, false);

        // Three digits are fewer than the seven the previous reading has, so the format is
        // refused.
        assertEquals("Заполните все цифры, включая лидирующие нули, без цифр после точки", done(screen, "123", ""));
        // An empty field is a zero reading, below the last one.
        assertEquals("Введенное значение меньше предыдущего, продолжить?", done(screen, "", ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Введенное значение равно предыдущему, продолжить?", done(screen, "0012345", ""));
        assertFalse(screen.isFinishing());
        // Called only for its check that nothing was saved: still one row.
        last(counterId, 2);

        // Sixteen times the last reading: asked, and "Да" saves it anyway.
        assertEquals("Дневное значение существено отличается от среднего, продолжить?", done(screen, "0200000", ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The confirmed reading is saved as a second row next to the old one.
        assertEquals(2, CounterValueTable.getInstance().getByCounterId(counterId).getCount());
    }

    @Test
    public void dayNightChecks() {
        long counterId = counter(CounterTable.TYPE_ENERGO_NIGHT);
        // Day 12345 with two zeros and night 5000 with one, so full entries are "0012345" and
        // "05000".
        CounterValueTable.getInstance().addTwo(MONTH_AGO, counterId, 12345, 5000, 2, 1);
        EnterValueActivityGreenElectro screen = open(counterId, 3, false);

        // Each case is day input, night input and the expected message; they cover short input,
        // much larger values on either or both, and every mix of smaller and equal against 12345
        // and 5000.
        String[][] cases = {
                {"123", "05000", "Дневное значение: заполните все цифры, включая лидирующие нули, без  цифр после точки"},
                {"0012345", "12", "Ночное значение: заполните все цифры, включая лидирующие нули, без  цифр после точки"},
                {"0200000", "05001", "Дневное значение гораздо больше предудыщего, продолжить?"},
                {"0012346", "0100000", "Ночное значение гораздо больше предудыщего, продолжить?"},
                {"0200000", "0100000", "Дневное и ночное значения гораздо больше предудыщего, продолжить?"},
                {"", "", "Введенные значения меньше предыдущего, продолжить?"},
                {"0012345", "05000", "Введенные значения равны предыдущим, продолжить?"},
                {"0012344", "05000", "Дневное значение меньше предыдущего, а ночное равно предыдущему, продолжить?"},
                {"0012345", "04999", "Дневное значение равно предыдущему, а ночное меньше предыдущего, продолжить?"},
                {"0012344", "05001", "Введенное дневное значение меньше предыдущего, продолжить?"},
                {"0012345", "05001", "Введенное дневное значение равно предыдущему, продолжить?"},
                {"0012346", "04999", "Введенное ночное значение меньше предыдущего, продолжить?"},
                {"0012346", "05000", "Введенное ночное значение равно предыдущему, продолжить?"},
        };
        for (String[] c : cases) {
            // The input pair is the assertion message, so a failure names the case.
            assertEquals(c[0] + "/" + c[1], c[2], done(screen, c[0], c[1]));
        }
        // None of the cases was confirmed, so the screen is still open and the single row is left
        // as it was.
        assertFalse(screen.isFinishing());
        last(counterId, 3);
    }
}
