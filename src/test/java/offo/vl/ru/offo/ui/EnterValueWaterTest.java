/*
 * Robolectric tests drive the water entry screen for a cold-water counter that already holds one
 * reading from a month ago. The setup stores that row and builds the matching item in last, which
 * each intent passes on as the previous value. done() types the value, presses done and returns
 * any dialog message, while rows() counts the counter's stored readings, so each test checks both
 * what the screen asked and what it wrote. Edits replace the stored row instead of adding one.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Intent;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnterValueWaterTest {

    long counterId;
    /**
     * The item for the stored reading, given to the intents as the previous and, when editing, the
     * edited reading.
     */
    ValueItem last;

    /** A cold-water counter with one reading 01000000 a month ago, as the readings page holds it. */
    @Before
    public void counterWithReading() {
        // A phone without a front camera: the screen hides its flash item in onResume.
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        long addressId = AddressesTable.getInstance().add("Ленина 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Ванная", RoomTable.TYPE_WATER, 0);
        counterId = CounterTable.getInstance().add("Ванная", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        long time = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        // 1000000 with one leading zero, shown as the eight digits "01000000".
        long id = CounterValueTable.getInstance().addDay(time, counterId, 1000000, 1);
        // Type 0 matches the single-value layout used by most tests here.
        last = new ValueItem(id, 1000000, 0, time, 0, 1, 0, addressId, counterId, CounterValueTable.SmsState.SMS_VALUE_UNFILLED,
                CounterValueTable.OnlineState.ONLINE_STATUS_UNDEFINED, "", false, "", 0, 0);
    }

    EnterValueActivityGreenWater open(Intent intent) {
        EnterValueActivityGreenWater screen = Robolectric.buildActivity(EnterValueActivityGreenWater.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Enters the text and presses done; returns the message of the dialog it raised, or null. */
    String done(EnterValueActivityGreenWater screen, String text) {
        // Clearing old dialogs makes a null result mean this press raised no dialog.
        ShadowDialog.reset();
        screen.editValueDay.setText(text);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    int rows() {
        // Counts the counter's stored readings and closes the cursor so no cursor stays open
        // between checks.
        Cursor c = CounterValueTable.getInstance().getByCounterId(counterId);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void editReplacesReading() {
        // The reading's menu "Изменить" on the readings page, with the server's refusal as the error.
        EnterValueActivityGreenWater screen = open(EnterValueActivityGreenWater.getIntentEditValue(App.getInstance(), 0, counterId,
                "Изменить показание", last, "777", last, "Показание отклонено"));
        assertEquals("01000000", screen.editValueDay.getText().toString());
        assertEquals("Показание отклонено", screen.textInputLayout.getError().toString());

        // The on-screen delete key takes the digit before the cursor; typing clears the error.
        screen.editValueDay.setSelection(3);
        screen.key_delete_day.performClick();
        assertEquals("0100000", screen.editValueDay.getText().toString());
        // "0105" is filled out with trailing zeros to the previous reading's eight digits,
        // "01050000", saved as 1050000 with one leading zero.
        assertEquals(null, done(screen, "0105"));
        assertTrue(screen.textInputLayout.getError() == null || screen.textInputLayout.getError().length() == 0);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        Cursor c = CounterValueTable.getInstance().getByCounterId(counterId);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1050000, CounterValueTable.getValueDay(c));
        assertEquals(1, CounterValueTable.getDayZeros(c));
        // The edit stores a new row and removes the old one, so one row remains with a different
        // id.
        assertFalse(CounterValueTable.getId(c) == last.id);
        c.close();
    }

    /** Day/night readings: an empty night value is not stored and the screen stays open. */
    @Test
    public void twoValuesWithoutNightStayOpen() {
        EnterValueActivityGreenWater screen = open(EnterValueActivityGreenWater.getIntentAddValue(App.getInstance(), 3, counterId,
                "Записать показания", last, "777"));
        // Type 3 expects a night value too; with only the day value nothing is saved and no dialog
        // is raised.
        assertEquals(null, done(screen, "0012345"));
        assertFalse(screen.isFinishing());
        assertEquals(1, rows());
    }

    /** Editing a day/night reading replaces its row. */
    @Test
    public void twoValueEditReplacesReading() {
        EnterValueActivityGreenWater screen = open(EnterValueActivityGreenWater.getIntentEditValue(App.getInstance(), 3, counterId,
                "Изменить показание", last, "777", last, null));
        // The night value is set straight on the field the screen keeps, so the save has both
        // values.
        screen.nightValue = "0001000";
        assertEquals(null, done(screen, "0012345"));
        assertEquals(1, rows());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void valueChecksRefuseOrAsk() {
        EnterValueActivityGreenWater screen = open(EnterValueActivityGreenWater.getIntentAddValue(App.getInstance(), 0, counterId,
                "Записать показания", last, "777"));

        // Twenty-one digits are refused as an error in the value.
        assertEquals("ошибка в значении", done(screen, "123456789012345678901"));
        // An empty field is a zero reading, below the last one.
        assertEquals("Введенное значение меньше предыдущего, продолжить?", done(screen, ""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // "01" filled out to "01000000" equals the stored 1000000, so the screen asks before
        // saving.
        assertEquals("Введенное значение равно предыдущему, продолжить?", done(screen, "01"));
        assertEquals(1, rows());
        assertFalse(screen.isFinishing());

        // Twenty times the last reading: asked, and "Да" saves it anyway.
        assertEquals("Значение гораздо больше предудыщего, продолжить?", done(screen, "2"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After "Да" the reading is saved as a second row and the screen returns RESULT_OK.
        assertEquals(2, rows());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
