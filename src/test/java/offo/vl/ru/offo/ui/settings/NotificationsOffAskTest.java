/*
 * Turns on a push switch in SettingsActivity while the shadow NotificationManager reports
 * notifications blocked. It then accepts the dialog that appears and checks the intent that opens
 * this app's notification settings page.
 */
package offo.vl.ru.offo.ui.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsOffAskTest {

    /** Turning a push switch on while the system blocks notifications offers the app's notification settings. */
    @Test
    public void yesOpensAppNotificationSettings() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Notifications must be blocked before the switch turns on, because the ask depends on
        // that state.
        shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Setting false first makes the next call a real change. CompoundButton notifies its
        // listener only when the checked state changes.
        screen.newverSettings.setChecked(false);
        screen.newverSettings.setChecked(true);
        ShadowLooper.idleMainLooper();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        // The package extra points the system settings page at this app.
        assertEquals(screen.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
