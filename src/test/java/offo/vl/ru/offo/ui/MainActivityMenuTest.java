/*
 * Checks deletion from the two bottom-sheet menus of MainActivity: the address menu from the more
 * button and a counter's menu from its row icon. Each path opens the sheet, taps "Удалить",
 * confirms the AlertDialog and checks the table. The shared row helper, also used by other tests,
 * looks up sheet rows by title.
 */
package offo.vl.ru.offo.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.RoomTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {

    /** The address menu opens from the main screen; "Удалить" asks and deletes the address. */
    @Test
    public void addressMenuDeletesAddress() {
        // With no counters or readings the address has nothing to send, which the disabled e-mail
        // row below relies on.
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moreAction).performClick();
        ShadowLooper.idleMainLooper();

        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Светланская 1 — 5", ((TextView) sheet.findViewById(R.id.bottomHeadText)).getText().toString());
        RecyclerView items = sheet.findViewById(R.id.recycler_view);
        // A disabled row carries no click listener at all, so a tap on it does nothing.
        assertFalse(row(items, "Отправить показания по E-mail").hasOnClickListeners());
        // Scrolled, that row's holder is reused for an enabled item: it is opaque and clickable again.
        RecyclerView.ViewHolder reused = items.getChildViewHolder(row(items, "Отправить показания по E-mail"));
        ((RecyclerView.Adapter) items.getAdapter()).bindViewHolder(reused, 0);
        // Position 0 is bound into the disabled row's holder, and the listener must come back.
        // Without a reset, recycled holders would stay dead.
        assertTrue(reused.itemView.hasOnClickListeners());
        // A delta of 0 demands exactly full opacity, so any dimming from the disabled binding must
        // be undone.
        assertEquals(1f, reused.itemView.findViewById(R.id.bottomHeadText).getAlpha(), 0f);
        row(items, "Удалить").performClick();
        ShadowLooper.idleMainLooper();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the deletion also closes the sheet.
        assertFalse(sheet.isShowing());
        // getAddressItemById returns null once the row is gone.
        assertNull(AddressesTable.getInstance().getAddressItemById(addressId));
    }

    /** The counter menu's "Удалить" asks and deletes the counter. */
    @Test
    public void counterMenuDeletesCounter() {
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Adapter position 1 holds the single counter's row; StartRoutingTest reads the same
        // position for its number.
        main.countersRecycleList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iconMore).performClick();
        ShadowLooper.idleMainLooper();

        row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), "Удалить").performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The counter is gone when a lookup by its id returns a cursor with no rows.
        assertEquals(0, CounterTable.getInstance().getById(counterId).getCount());
    }

    /**
     * Scans only the child views currently attached, so a row scrolled out of view is not found.
     * contentEquals compares against the CharSequence from getText, which may be styled text.
     */
    static android.view.View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.bottomHeadText);
            if (title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        // An AssertionError makes the calling test fail and name the missing title.
        throw new AssertionError("no row " + title);
    }
}
