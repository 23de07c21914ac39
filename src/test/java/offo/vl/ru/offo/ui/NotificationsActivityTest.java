/*
 * Covers NotificationsActivity as MainActivity opens it and on its own. One test stores notices
 * for two addresses and follows the main screen's ring button into the list, checking the
 * filtering and the link opened on tap. The other counts CloseGuard reports across pause and
 * resume to check that reloading leaves no cursor open.
 */
package offo.vl.ru.offo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.db.tables.NotificationsTable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /** The main screen's notification button lists the address's notices; tapping one opens its link. */
    @Test
    public void listsAddressNoticesAndOpensLink() {
        // This address is added first and gets the power notice, which must stay out of the list
        // shown.
        long other = AddressesTable.getInstance().add("Алеутская 2", "7", false, "", "", "Владивосток", "", "", "", "", "", "");
        // The main screen opens on the newest address.
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        NotificationsTable.getInstance().add(addressId, "Отключение воды", 1000, "http://127.0.0.1/water", 1000);
        // This notice has the same address but "nourl" as its link. The single-item assertion
        // below shows it is not listed.
        NotificationsTable.getInstance().add(addressId, "У вас 4 дня", 2000, "nourl", 2000);
        NotificationsTable.getInstance().add(other, "Отключение света", 3000, "http://127.0.0.1/power", 3000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ring button is visible because the shown address has notices.
        assertEquals(View.VISIBLE, main.secondButtonRing.getVisibility());
        main.secondButtonRing.performClick();
        // The list is started for a result, so the shadow records it among started-for-result
        // activities.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        // Builds the list from the very intent the main screen sent, so the address id it carries
        // is what is filtered on.
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, next).setup().get();

        // Of three stored notices, only the water notice matches the address and is listed.
        assertEquals(1, list.notifyRecycleList.getAdapter().getItemCount());
        View row = list.notifyRecycleList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Отключение воды", ((TextView) row.findViewById(R.id.textTop)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tap opens the notice's stored link with ACTION_VIEW.
        assertEquals("http://127.0.0.1/water", opened.getDataString());
    }

    /** Reloading the list on resume closes its cursor (each open cursor window holds a CloseGuard). */
    @Test
    public void resumeLeavesNoCursorOpen() {
        long addressId = AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        ActivityController<NotificationsActivity> list = Robolectric.buildActivity(NotificationsActivity.class,
                NotificationsActivity.getStartIntent(RuntimeEnvironment.getApplication(), addressId)).setup();
        // CloseGuard errors seen so far are the baseline. Cursors already open from the first load
        // are not counted against the resume.
        int open = ShadowCloseGuard.getErrors().size();
        list.pause().resume();
        // An equal count means the reload closed the cursor it replaced, with no new CloseGuard
        // report.
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
