/*
 * Tests the rating prompt through the preference keys from AskerControler. The first test
 * backdates the prompt's dates, opens MainActivity, runs the AskerService work that was recorded,
 * and expects GFeedbackActivity to open and the next target time to move about two weeks ahead.
 * The second registers a fake store handler for the market scheme, answers the prompt with button
 * pairs, and checks which screen starts and how far the target time moves.
 */
package offo.vl.ru.offo.service;

import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.dip.DeepServiceTest.RecordingJobScheduler;
import offo.vl.ru.offo.ui.FeedBackActivity;
import offo.vl.ru.offo.ui.GFeedbackActivity;
import offo.vl.ru.offo.ui.MainActivity;

import static offo.vl.ru.offo.asker.AskerControler.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** "Do you like the app?": asked once its date has passed, then each answer does its action. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingJobScheduler.class)
public class RatingPromptTest {

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    /**
     * day is long (86,400,000 ms), so products such as 999 * day = 86,313,600,000 don't overflow
     * int.
     */
    final long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;

    @Test
    public void mainScreenOpensPromptWhenDue() throws Exception {
        // First start 20 days back and target time one day back make the prompt already due.
        prefs.edit().putLong(ASKER_PREF_FIRSTSTART, now - 20 * day).putLong(FEED_PREF_TARGETTIME, now - day)
                .putLong(FEED_PREF_TARGETCOUNT, 3).commit();
        AddressesTable.getInstance().add("Светланская 1", "5", false, "", "", "Владивосток", "", "", "", "", "", "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // The work MainActivity enqueued, run as Android would.
        for (JobWorkItem item : RecordingJobScheduler.work) {
            if (item.getIntent().getComponent().getClassName().equals(AskerService.class.getName())) {
                Robolectric.buildService(AskerService.class).create().get().onHandleWork(item.getIntent());
            }
        }
        // Pausing and resuming makes the main screen check again after the asker work has run; the
        // two-second idle lets delayed posts fire.
        main.pause().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals(GFeedbackActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // The prompt reschedules itself at least 13 days past the test's start time.
        assertTrue(prefs.getLong(FEED_PREF_TARGETTIME, 0) > now + 13 * day);
    }

    /** Answers by button: right = yes/rate/write, left = not really/later. */
    Intent answer(int... buttons) {
        // A fresh prompt for each call; buttons are clicked in the given order, the prompt has to
        // finish, and the result is the next started Intent, or null if none was started.
        GFeedbackActivity prompt = Robolectric.buildActivity(GFeedbackActivity.class).setup().get();
        for (int button : buttons) prompt.findViewById(button).performClick();
        assertTrue(prompt.isFinishing());
        return shadowOf(prompt).getNextStartedActivity();
    }

    @Test
    public void answersDoTheirAction() {
        // A fake store activity with a VIEW/DEFAULT filter for the market scheme lets the rating
        // Intent resolve to a handler.
        ComponentName store = new ComponentName("store.app", "store.app.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(store, filter);

        // Right then right opens the store page, and the target time moves more than 999 days
        // ahead.
        assertEquals("market://details?id=offo.vl.ru.offo", answer(R.id.buttonRight, R.id.buttonRight).getDataString());
        assertTrue(prefs.getLong(FEED_PREF_TARGETTIME, 0) > now + 999 * day);
        // Left then right leads to the written feedback screen.
        assertEquals(FeedBackActivity.class.getName(), answer(R.id.buttonLeft, R.id.buttonRight).getComponent().getClassName());
        // Left then left starts nothing, and the prompt returns in under 15 days.
        assertNull(answer(R.id.buttonLeft, R.id.buttonLeft));
        assertTrue(prefs.getLong(FEED_PREF_TARGETTIME, 0) < now + 15 * day);
    }
}
