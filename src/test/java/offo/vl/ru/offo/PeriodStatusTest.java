/*
 * Robolectric tests of the period logic, run on ClockApp, whose current date is a static Calendar.
 * day() both moves that clock and returns the moment for stored readings, so the order of day()
 * calls decides what the app sees. One test seeds a counter with an old reading, opens
 * MainActivity and checks the counter row's status and the days-left text across days. The other
 * test calls the online-sending checks directly.
 */
package offo.vl.ru.offo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.ui.MainActivity;

import static offo.vl.ru.offo.db.tables.CounterTable.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeriodStatusTest.ClockApp.class)
public class PeriodStatusTest {

    /** App on a chosen date: all its date logic reads getCurrenDate. */
    public static class ClockApp extends App {
        /**
         * It is static, so it is shared by every test in the run. Each test sets it through day()
         * before any date logic reads it.
         */
        public static final Calendar now = Calendar.getInstance();

        @Override
        public Date getCurrenDate() {
            return now.getTime();
        }
    }

    /**
     * This sets the clock as a side effect, so day(5) in an addDay call also moves "now" to day 5
     * until the next day() call.
     */
    static long day(int day) {
        ClockApp.now.set(2026, Calendar.JANUARY, day, 12, 0, 0);
        return ClockApp.now.getTimeInMillis();
    }

    static String status(ActivityController<MainActivity> main) {
        // Pausing and resuming reruns the activity's resume path, so the row is shown again with
        // the current clock and data.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.get().findViewById(R.id.countersList);
        // The counter row is taken from adapter position 1. If that row is not laid out, the view
        // holder is null and this fails.
        TextView text = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textStatus);
        // A hidden status returns an empty string, which is what the check at day 28 expects.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The counter row's status on the main screen, inside and outside days 20-25. */
    @Test
    public void mainScreenStatus() {
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, TYPE_COLD_WATER, 0, addressId, false, false);
        CounterTable.getInstance().updateAccountInfo("123", "777", "", "", counterId);
        // Taken more than two weeks before the 25th: no reading for this period.
        CounterValueTable.getInstance().addDay(day(5), counterId, 1000, 0);

        day(22);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Снимите показания", status(main));
        main.get().findViewById(R.id.firstButtonCalendar).performClick();
        // Day 22 leaves 25 - 22 = 3 days until the 25th.
        assertEquals("ОСТАЛОСЬ 3 ДНЯ", ((TextView) main.get().findViewById(R.id.textCount)).getText().toString());

        // addDay returns the new reading's id, which is marked as sent, and that turns the status
        // to done.
        CounterValueTable.getInstance().setSendedSMSState(CounterValueTable.getInstance().addDay(day(22), counterId, 2000, 0));
        assertEquals("Готово", status(main));
        assertTrue(App.getInstance().isCalculateComplete);

        // Day 28 lies past days 20 to 25, so the status view is no longer visible.
        day(28);
        assertEquals("", status(main));
        assertEquals(28, App.getInstance().daysToCalculate);
    }

    /** Online sending: Vladivostok water from the 11th, the rest from the 20th; and who may go online. */
    @Test
    public void onlineWindowAndEligibility() {
        App app = App.getInstance();
        day(11);
        assertTrue(app.isPeriodForSendedOnline(TYPE_COLD_WATER, "Владивосток"));
        assertFalse(app.isPeriodForSendedOnline(TYPE_ENERGO_DAY, "Владивосток"));
        assertFalse(app.isPeriodForSendedOnline(TYPE_COLD_WATER, "Хабаровск"));

        day(25);
        // At day 25 a non-personal Vladivostok cold-water reading must go online, but a personal
        // one does not. In the other city, water is refused while night electricity is accepted.
        assertTrue(app.isValueNeedBeSendedOnline(item("Владивосток", false, TYPE_COLD_WATER)));
        assertFalse(app.isValueNeedBeSendedOnline(item("Владивосток", true, TYPE_COLD_WATER)));
        assertFalse(app.isValueNeedBeSendedOnline(item("Хабаровск", false, TYPE_COLD_WATER)));
        assertTrue(app.isValueNeedBeSendedOnline(item("Хабаровск", false, TYPE_ENERGO_NIGHT)));
    }

    static ValueItem item(String city, boolean personal, int type) {
        // Only the city, the personal flag and the counter type vary between items; every other
        // field is fixed.
        ValueItem v = new ValueItem(1, 1, 0, 0, type, 0, 0, 1, 1, null, null, "", false, "", 0, 0);
        v.setCity(city);
        v.isPersonalApp = personal;
        return v;
    }
}
