/*
 * Robolectric tests check how a counter is set up and edited from the main screen. The setup
 * stores an address with one room and one counter that has no number or account yet, starts the
 * main screen and selects that address. Opening the counter row, its menu or adding a room starts
 * the editor for result; opened() builds it from the captured intent and keeps the intent in
 * started so the result can be delivered back. The second test also goes through the SMS number
 * chooser and checks the new counter's type, number and account in the database.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.CounterItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateEditCounterActivityTest {

    long addressId, roomId, counterId;
    MainActivity main;
    /**
     * Intent of the last editor started, needed by receiveResult to match the result to its
     * request.
     */
    Intent started;

    /** A new address as the address editor saves it: a room with a counter not set up yet. */
    @Before
    public void newAddressOnMainScreen() {
        addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < main.addressesList.size(); i++) {
            if (main.addressesList.get(i).id == addressId) main.currentSelectedAddress = i;
        }
        main.updateRoomsList();
        ShadowLooper.idleMainLooper();
    }

    /** The screen the main screen started for result. */
    CreateEditCounterActivity opened() {
        // Reads the pending start the main screen recorded; calling it twice without a new click
        // gets no intent.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CreateEditCounterActivity.class, started).setup().get();
    }

    void done(CreateEditCounterActivity screen) {
        // The done menu item validates the fields and saves; on success the editor sets RESULT_OK
        // and finishes.
        shadowOf(screen).clickMenuItem(R.id.action_done);
    }

    View counterRow() {
        // The counter's row sits at adapter position 1 of the main screen's list, after the item
        // at position 0.
        return main.countersRecycleList.findViewHolderForAdapterPosition(1).itemView;
    }

    @Test
    public void counterIsSetUpFromItsRowAndEditedFromItsMenu() {
        // The counter has no account yet, so a click on its row opens the editor rather than the
        // readings.
        counterRow().performClick();
        CreateEditCounterActivity screen = opened();
        screen.editNumberA.setText("12345");
        screen.editAccountA.setText("777");
        done(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The main screen reloads its rows on RESULT_OK, which is what makes the new number
        // appear.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("№ 12345", ((TextView) counterRow().findViewById(R.id.numberCounter)).getText().toString());

        counterRow().findViewById(R.id.iconMore).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // The first item of the row's menu opens the editor again for the same counter.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen = opened();
        screen.editNumberA.setText("");
        done(screen);

        assertEquals(screen.getString(R.string.create_edit_counter_error_number), screen.textInputLayoutCounter.getError());
        // An empty number is refused with an error on the field, and the screen stays open.
        assertFalse(screen.isFinishing());

        screen.editNumberA.setText("54321");
        done(screen);
        // The second save updates the same counter row: the new number is stored and the account
        // from the first save is kept.
        CounterItem saved = CounterTable.getInstance().getCounterItemById(counterId);
        assertEquals("54321", saved.counternumber);
        assertEquals("777", saved.counteraccount);
    }

    @Test
    public void addedCounterGetsTwoTariffsAndItsSmsNumber() {
        // Adding a room opens the editor for a new counter in that room of the address.
        main.addRoom(addressId, "Владивосток");
        CreateEditCounterActivity screen = opened();
        // The third tab together with the two-value switch makes the counter a day/night
        // electricity counter, as the assertion below checks.
        screen.tabLayout.getTabAt(2).select();
        screen.twoValueSetting.setChecked(true);
        screen.editNumberA.setText("E-9");
        screen.editAccountA.setText("555");

        // A custom SMS number typed in SMSChooseActivity's dialog comes back to this screen.
        screen.smsPanel.performClick();
        Intent smsIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        SMSChooseActivity sms = Robolectric.buildActivity(SMSChooseActivity.class, smsIntent).setup().get();
        // The add button opens a dialog whose text field takes the custom SMS number.
        sms.addNumber.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sms)).setText("9990001122");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Going back finishes the chooser with its result intent, which is then handed to the
        // editor.
        sms.onBackPressed();
        shadowOf(screen).receiveResult(smsIntent, Activity.RESULT_OK, shadowOf(sms).getResultIntent());
        // The ten typed digits are stored on the address with a +7 prefix, so 9990001122 becomes
        // +79990001122.
        assertEquals("+79990001122", AddressesTable.getInstance().getAddressItemById(addressId).electroSms);
        assertEquals("+79990001122", screen.textSmsNumber.getText().toString());

        done(screen);
        assertTrue(screen.isFinishing());
        CounterItem added = null;
        // The room now holds two counters; the one whose id differs from the setup counter is the
        // one just added.
        for (CounterItem item : main.loadCounterList(roomId)) {
            if (item.counterId != counterId) added = item;
        }
        assertEquals(CounterTable.TYPE_ENERGO_NIGHT, added.counterType);
        assertEquals("E-9", added.counternumber);
        assertEquals("555", added.counteraccount);
    }
}
