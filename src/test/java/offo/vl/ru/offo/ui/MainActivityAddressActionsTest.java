/*
 * Stores one address with a room, a cold-water counter and a reading, then opens each address-menu
 * row through pick. pick taps the more button, the named row and an optional dialog button, and
 * returns the next started activity. The test checks the chooser text, the mailto subject, the
 * house page URL and the CSV export. The calls run in sequence on one MainActivity, and the share
 * step changes reading state that later steps leave alone.
 */
package offo.vl.ru.offo.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.db.tables.RoomTable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The address menu's share, e-mail, house page and CSV export start what they promise. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAddressActionsTest {

    /**
     * Set inside the test before any pick call, because pick reads it.
     */
    MainActivity main;

    /** Taps the menu row and the dialog button it may bring; returns the activity started. */
    Intent pick(String row, int dialogButton) {
        // Opens the bottom-sheet menu, whose list pick then searches by row title.
        main.findViewById(R.id.moreAction).performClick();
        ShadowLooper.idleMainLooper();
        // Uses MainActivityMenuTest.row, which finds only rows currently laid out and fails with
        // the missing title.
        MainActivityMenuTest.row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), row).performClick();
        ShadowLooper.idleMainLooper();
        // A dialogButton of 0 means the row starts its activity directly, without a confirmation
        // dialog.
        if (dialogButton != 0) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(dialogButton).performClick();
        ShadowLooper.idleMainLooper();
        // Returns null if nothing was started. Callers that dereference the result would then fail
        // with a NullPointerException.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void menuActionsStartTheirIntents() throws Exception {
        // The fourth argument, "svetlanskaya-1", reappears as the page name in the house URL
        // checked below.
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "svetlanskaya-1", "Светланская 1", "Владивосток", "", "", "", "", "", "");
        long roomId = RoomTable.getInstance().add(addressId, "Кухня", RoomTable.TYPE_WATER, 0);
        long counterId = CounterTable.getInstance().add("Кухня", roomId, CounterTable.TYPE_COLD_WATER, 0, addressId, false, false);
        // Sets the account number 12345, which shows up as "№12345" in the shared text and "№
        // 12345" in the CSV.
        CounterTable.getInstance().updateAccountInfo("12345", "777", "", "", counterId);
        // The stored value 12345 is shown as 12.345 m³, and 500 below becomes 0.5, so readings are
        // kept in thousandths.
        CounterValueTable.getInstance().addDay(System.currentTimeMillis(), counterId, 12345, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Share to TSZH, "mark as sent": the chooser gets the readings text and the reading is marked.
        Intent chooser = pick("Поделиться", AlertDialog.BUTTON_POSITIVE);
        // Sharing goes through a system chooser, so the real share intent is wrapped in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Показания: Светланская 1 — 5\n") && text.contains("№12345 (Кухня): 12.345 м³"));
        // Long.MAX_VALUE as the time bound counts marked readings of any date. Exactly one means
        // the only reading was marked when BUTTON_POSITIVE ("mark as sent") was chosen.
        assertEquals(1, CounterValueTable.getInstance().getByStateAndTime(CounterValueTable.OnlineState.ONLINE_STATUS_OK_SENDED.ordinal(), Long.MAX_VALUE).getCount());

        // BUTTON_NEGATIVE on the e-mail dialog still sends the e-mail; it only changes whether
        // readings are marked.
        Uri mail = pick("Отправить показания по E-mail", AlertDialog.BUTTON_NEGATIVE).getData();
        assertEquals("mailto", mail.getScheme());
        // The mailto URI percent-encodes the Cyrillic subject, so it is decoded before matching.
        assertTrue(mail.toString(), Uri.decode(mail.toString()).contains("subject=Показания: Светланская 1 — 5"));

        assertEquals("http://www.housing.example/off/svetlanskaya-1.html?utm_source=offo&utm_medium=main_view",
                pick("Страница дома на сайте", 0).getDataString());

        // CSV export: the sheet lists apps taking a CSV; the picked one gets the file through the FileProvider.
        // A second counter read on another date leaves the first one's cell for that date empty.
        long hotId = CounterTable.getInstance().add("Ванная", roomId, CounterTable.TYPE_HOT_WATER, 0, addressId, false, false);
        // 40 days is 40 × 86,400,000 = 3,456,000,000 ms, which exceeds int range, so the L
        // suffixes are needed to keep it from overflowing.
        CounterValueTable.getInstance().addDay(System.currentTimeMillis() - 40L * 86400000L, hotId, 500, 0);
        // A fake spreadsheet app registered with the shadow package manager, with a
        // DEFAULT-category SEND filter for text/csv, so the export sheet has one app to list.
        ComponentName sheets = new ComponentName("sheets.app", "sheets.app.Import");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/csv");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(sheets);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(sheets, filter);
        pick("Эскспорт в CSV", 0);
        // The sheet's last child holds the app list as its child 1. Clicking item 0 picks the fake
        // app.
        ViewGroup layout = main.findViewById(R.id.bottomSheetLayoutShare);
        ((ListView) ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(1)).performItemClick(null, 0, 0);
        Intent export = shadowOf(main).getNextStartedActivity();
        assertEquals(sheets, export.getComponent());
        Uri file = export.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file URI must come from this FileProvider authority, so the receiving app can read
        // it without file-path access.
        assertEquals("offo.vl.ru.offo.fileprovider", file.getAuthority());
        // The provider's file sits directly in the cache directory under its last path segment, so
        // the test reads it back from there as UTF-8.
        String csv = new String(Files.readAllBytes(new File(main.getCacheDir(), file.getLastPathSegment()).toPath()), "UTF-8");
        // The absent "0.0" shows that the cold counter's cell for the hot counter's date stays
        // empty rather than holding zero.
        assertTrue(csv, csv.contains("\"№ 12345\"") && csv.contains("\"12.345\"") && csv.contains("\"0.5\"") && !csv.contains("\"0.0\""));
    }
}
