/*
 * Robolectric tests drive the readings screen of one cold-water counter, end to end. The setup
 * stores an address, a room, a counter and its account info, starts the main screen, selects that
 * address and lays out its rooms. Each test first opens the readings screen by clicking the
 * counter's row and starting the intent the click produced. Screens are built one by one from
 * captured intents, and results go back by hand with receiveResult, because Robolectric starts no
 * activity and routes no result between them. The tests cover entering a first reading, sending
 * one by SMS, and showing usage and deleting a reading in the history.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CounterFillActivityTest {

    /**
     * Id of the counter made in setup; tests use it to add readings to the same counter the screen
     * shows.
     */
    long counterId;
    MainActivity main;

    /** A Khabarovsk address as the address editor saves it, with its cold-water counter set up. */
    @Before
    public void addressOnMainScreen() {
        long addressId = AddressesTable.getInstance().add("Ленина 1", "5", false, "", "", "Хабаровск", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        // Gives the counter account info, so its row leads to the readings screen as a set-up
        // counter.
        CounterTable.getInstance().updateAccountInfo("123", "777", "", "", counterId);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // currentSelectedAddress is an index into addressesList, not a row id, so the new
        // address's position has to be found by id before the rooms are refreshed.
        for (int i = 0; i < main.addressesList.size(); i++) {
            if (main.addressesList.get(i).id == addressId) main.currentSelectedAddress = i;
        }
        main.updateRoomsList();
        // Idling the looper runs the posted layout pass; without it
        // findViewHolderForAdapterPosition can return null for rows that are not bound yet.
        ShadowLooper.idleMainLooper();
    }

    /** The readings screen as the counter's row on the main screen opens it. */
    CounterFillActivity openReadings() {
        // The counter's row sits at adapter position 1 in this list; position 0 holds a different
        // item.
        main.countersRecycleList.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click only records the intent; building the activity from it is what actually opens
        // the screen.
        CounterFillActivity screen = Robolectric.buildActivity(CounterFillActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void readingEnteredOnEntryScreenIsListed() {
        CounterFillActivity screen = openReadings();
        // With no readings stored, the empty-state area is the one shown.
        assertEquals(View.VISIBLE, screen.areaNoReportYet.getVisibility());

        screen.findViewById(R.id.noResultFABAdd).performClick();
        // A phone with a front camera (the entry screen reads its menu in onResume otherwise).
        shadowOf(App.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Intent entry = shadowOf(screen).getNextStartedActivityForResult().intent;
        EnterValueActivityGreenWater water = Robolectric.buildActivity(EnterValueActivityGreenWater.class, entry).setup().get();
        water.editValueDay.setText("12345");
        shadowOf(water).clickMenuItem(R.id.action_done);
        // The entry screen saves the reading itself, and delivering RESULT_OK makes the readings
        // screen reload from the database.
        shadowOf(screen).receiveResult(entry, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, screen.areaReport.getVisibility());
        // One reading entered gives exactly one row in the history list.
        assertEquals(1, screen.listValuesRecycleView.getAdapter().getItemCount());
    }

    @Test
    public void khabarovskReadingGoesToSmsApp() {
        // A reading stored for today before the screen opens, so the send button has something to
        // send.
        CounterValueTable.getInstance().addDay(System.currentTimeMillis(), counterId, 12345000, 0);
        // A fake SMS app with an ACTION_SENDTO filter for the smsto scheme is registered so the
        // send intent resolves to an activity in the shadow package manager.
        ComponentName smsApp = new ComponentName("sms.app", "sms.app.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        ShadowPackageManager packageManager = shadowOf(App.getInstance().getPackageManager());
        packageManager.addActivityIfNotPresent(smsApp);
        packageManager.addIntentFilterForActivity(smsApp, filter);
        CounterFillActivity screen = openReadings();

        screen.sendValueButton.performClick();
        // Outside days 20-25 a warning comes before the reading's card; both are confirmed.
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // When no date warning appears, the second pass finds the already dismissed card
            // dialog, and isShowing keeps the test from clicking it twice.
            if (dialog.isShowing()) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }

        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Advancing the looper by two seconds runs the delayed posts that set the status text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Передано в смс-приложение", ((TextView) screen.findViewById(R.id.sentText)).getText().toString());
        // The history hears of the send through the bus and marks the reading as sent.
        ImageView status = screen.listValuesRecycleView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status);
        // getCreatedFromResId checks which drawable resource the status icon was loaded from, the
        // mark of a sent reading.
        assertEquals(R.drawable.ic_receipt_colored, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void historyShowsUsageAndDeletesReading() {
        // Yesterday 123500 and today 128000: the difference of 4500 stored units is shown as 4.5
        // cubic metres in the history below.
        CounterValueTable.getInstance().addDay(System.currentTimeMillis() - 86400000L, counterId, 123500, 0);
        CounterValueTable.getInstance().addDay(System.currentTimeMillis(), counterId, 128000, 0);
        CounterFillActivity screen = openReadings();

        // The reading menu's last item opens the counter's history.
        screen.listValuesRecycleView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconMore).performClick();
        // The reading's menu opens as a dialog holding a RecyclerView, which needs an idle pass
        // before its holders exist.
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        // Item at position 2 of the menu is the one that opens the history screen.
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent historyIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        RollActivity history = Robolectric.buildActivity(RollActivity.class, historyIntent).setup().get();
        RecyclerView rows = history.findViewById(R.id.listValues);
        // The newest row shows usage against the previous reading, 128000 minus 123500, that is
        // 4.5.
        assertEquals("= 4.5 m\u00B3", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bottomTextLeft)).getText().toString());

        // The row's menu icon opens the sheet; its one item deletes the reading, reported to the list once.
        int[] removed = {0};
        // Counts rows the adapter reports as removed, so the test can check the delete is
        // announced exactly once and not as a full refresh.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconMore).performClick();
        ViewGroup sheet = history.findViewById(R.id.bottomsheet);
        // The sheet is the last child of the bottomsheet layout, and its list of items is that
        // view's second child.
        ListView items = (ListView) ((ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1)).getChildAt(1);
        shadowOf(items).performItemClick(0);
        // One of the two readings is left in the database after the delete.
        assertEquals(1, CounterValueTable.getInstance().getByCounterId(counterId).getCount());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, removed[0]);
        // The sheet is gone, only the screen's content stays.
        assertEquals(1, sheet.getChildCount());

        shadowOf(history).clickMenuItem(android.R.id.home);
        // Leaving through the home button sets RESULT_OK, which tells the readings screen to
        // reload.
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        shadowOf(screen).receiveResult(historyIntent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // After the result the readings screen shows the one reading still stored.
        assertEquals(1, screen.listValuesRecycleView.getAdapter().getItemCount());
    }
}
