/*
 * Follows start-up routing: SplashScreen waits 1.5 s and then chooses the intro or
 * NoAddressActivity, which passes on to MainActivity. Each hop's intent is taken from the
 * application shadow and used to build the next activity, so the extras travel as in real use. The
 * second test checks that MainActivity falls back to the first address when the saved pager
 * position is out of range.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.RoomTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    /** A fresh install goes from the splash to the intro after 1.5 s; a stored address leads on to the main screen. */
    @Test
    public void splashRoutesToIntroThenToMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Nothing starts before the delay has run on the main looper.
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        // Advances the looper clock 1.5 s, which runs the splash's delayed routing.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(IntroInfoActivity.class.getName(), next.getComponent().getClassName());
        // A fresh install gets the full intro, not the single time page.
        assertFalse(next.getBooleanExtra(IntroInfoActivity.intro_30, false));
        // The splash finishes itself so Back does not return to it.
        assertTrue(splash.isFinishing());

        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        CounterTable.getInstance().updateAccountInfo("12345", "1001", "", "", counterId);
        // A second splash with a stored address and counter now routes to NoAddressActivity
        // instead of the intro.
        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        next = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(NoAddressActivity.class.getName(), next.getComponent().getClassName());

        Activity noAddress = Robolectric.buildActivity(NoAddressActivity.class, next).setup().get();
        // NoAddressActivity forwards to MainActivity straight from setup, with no user input.
        next = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(noAddress.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Светланская 1 — 5", main.toolbar_address.getText().toString());
        TextView counter = main.countersRecycleList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.numberCounter);
        // The counter row shows the account number set by updateAccountInfo, with a "№ " prefix.
        assertEquals("№ 12345", counter.getText().toString());
    }

    /** A saved address position past the end of the list starts the main screen on the first address. */
    @Test
    public void savedPositionPastTheEndShowsFirstAddress() {
        AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        AddressesTable.getInstance().add("Алеутская 2", "7", false, "", "", "Владивосток", "", "", "", "", "", "");
        // Position 5 with only two addresses, 0 and 1, is out of range, so MainActivity must start
        // on item 0 instead.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("prefence_selected_address", 5).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.horizontalAddressViewPager.getCurrentItem());
        // The toolbar shows the address at list position 0, whichever insert that is.
        assertEquals(main.addressesList.get(0).getAddress(), main.toolbar_address.getText().toString());
    }
}
