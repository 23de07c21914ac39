/*
 * Tests adding and editing an address through the server's autocomplete, using one stub server for
 * the whole class. setUp writes the saved base URL and rebuilds the REST clients before each test.
 * search focuses the address field, types into the search fragment, and uses row to poll the
 * results list until the wanted suggestion appears before tapping it. One test adds from the
 * empty-state screen; the other edits through the main screen's menu and checks that the SMS
 * number survives.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.rest.RestClient;
import stubs.server.OffoStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing an address with the server's autocomplete (stubs/server/addresses.csv). */
@RunWith(RobolectricTestRunner.class)
public class AddAddressTest {

    /** One server for the class: Constants reads offo.khab.url once. */
    static OffoStubServer server;
    static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new OffoStubServer(Paths.get("stubs/server"));
        // start(0) binds a free port; the URL built from it serves both the property and each
        // test's preferences.
        url = "http://127.0.0.1:" + server.start(0);
        System.setProperty("offo.khab.url", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Robolectric gives every test a fresh application and preferences, so these settings are
        // written again per test while the server keeps running.
        App.SHOW_CUSTOM_URLS = true;
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("savedBaseUrl", url).commit();
        RestClient.getInstance().resetClients();
    }

    /** Focuses the address field, types into the search screen and taps the suggestion. */
    static void search(AddAddressActivity screen, String typed, String tap) throws InterruptedException {
        // Focusing the field inside the pager opens the search fragment; idling lets the fragment
        // appear before it is looked up.
        screen.findViewById(R.id.addressdefineViewPager).findViewById(R.id.editAddress).requestFocus();
        ShadowLooper.idleMainLooper();
        View search = screen.findViewById(R.id.searchFragment);
        ((EditText) search.findViewById(R.id.editAddress)).setText(typed);
        row(search.findViewById(R.id.resultsList), tap).performClick();
        // Idling after the tap lets the chosen suggestion reach the form.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the loader's suggestion. */
    static View row(RecyclerView list, String text) throws InterruptedException {
        // Up to 100 rounds of 50 ms (about 5 s): the sleep gives the off-thread loader time, and
        // idling delivers its results into the list.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < list.getChildCount(); j++) {
                // getText returns a CharSequence, hence contentEquals rather than equals.
                if (text.contentEquals(((TextView) list.getChildAt(j).findViewById(R.id.address)).getText())) return list.getChildAt(j);
            }
            Thread.sleep(50);
        }
        // Names the missing suggestion when the loader never shows it.
        throw new AssertionError("no suggestion " + text);
    }

    /** The empty screen's add button → city → house from the suggestions → flat → Done. */
    @Test
    public void addsAddressFromAutocomplete() throws Exception {
        NoAddressActivity empty = Robolectric.buildActivity(NoAddressActivity.class).setup().get();
        empty.findViewById(R.id.homeaction).performClick();
        // The add screen is built from the Intent the empty screen really started, so its extras
        // are carried over.
        Intent add = shadowOf(empty).getNextStartedActivity();
        AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
        screen.findViewById(R.id.cityArea).performClick();
        ShadowLooper.idleMainLooper();
        // Picking the city first is needed before the house search.
        screen.findViewById(R.id.areaVlad).performClick();
        ShadowLooper.idleMainLooper();

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the address check runs at once, as a busy device may
        search(screen, "светланская 1", "Светланская 1");
        ((EditText) screen.findViewById(R.id.editAppartment)).setText("5");
        shadowOf(screen).clickMenuItem(R.id.action_done);

        AddressItem saved = AddressesTable.getInstance().getAddresses().get(0); // the newest
        // All saved fields are compared in one joined string, so a single failure shows every
        // field.
        assertEquals("Светланская 1|5|Владивосток|svetlanskaya-1|https://www.meters-portal.example/off/svetlanskaya-1.html",
                saved.address + "|" + saved.appartment + "|" + saved.city + "|" + saved.slug + "|" + saved.page_url);
        // The rooms and counters created for the new address come from the stub server's data for
        // that house.
        assertEquals(3, RoomTable.getInstance().getByAddressId(saved.id).getCount());
        assertEquals(5, CounterTable.getInstance().getByAddressId(saved.id).getCount());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Handing RESULT_OK back to the empty screen makes it move on to MainActivity.
        shadowOf(empty).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen's "Редактировать адрес" → Khabarovsk search → Done; the recipients page keeps the SMS number. */
    @Test
    public void editsAddressKeepingItsSmsNumber() throws Exception {
        // The SMS number is the seventh argument; the test checks it is unchanged after the edit.
        long id = AddressesTable.getInstance().add("Муравьева-Амурского 5", "7", false, "muravyeva-amurskogo-5", "Муравьева-Амурского 5",
                "Хабаровск", "+79990000001", "", "", "", "https://www.portal-east.example/house/muravyeva-amurskogo-5", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.moreAction).performClick();
        ShadowLooper.idleMainLooper();
        // The menu lists its items in a dialog; the row helper picks one by its label.
        MainActivityMenuTest.row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), "Редактировать адрес").performClick();
        ShadowLooper.idleMainLooper();
        AddAddressActivity screen = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        search(screen, "карла", "Карла Маркса 40");
        shadowOf(screen).clickMenuItem(R.id.action_done);

        // Read by the same id, because an edit updates the existing row rather than adding one.
        AddressItem saved = AddressesTable.getInstance().getAddressItemById(id);
        assertEquals("Карла Маркса 40|7|karla-marksa-40|https://www.portal-east.example/house/karla-marksa-40|+79990000001",
                saved.address + "|" + saved.appartment + "|" + saved.slug + "|" + saved.page_url + "|" + saved.coldSms);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
