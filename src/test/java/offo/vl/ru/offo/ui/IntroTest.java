/*
 * Drives the first-run intro with Robolectric, pressing buttons inside the pager's current
 * fragment through the shared click helper. It checks the page order, the stored notify hour, the
 * reminder switch and its scheduled jobs, and the hand-off to NoAddressActivity. Each test reads
 * the app's default SharedPreferences after the clicks, so the helper must drain the main looper
 * before any assertion.
 */
package offo.vl.ru.offo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.everJobs.AlarmDailyJob;
import offo.vl.ru.offo.everJobs.AlarmSyncJob;

import static offo.vl.ru.offo.everJobs.RemindersTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * JUnit builds a new instance for each test, so this field is fetched afresh for each run from
     * the current App instance.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    /** The five pages advance by their buttons; the time page stores a morning time; the last page opens NoAddressActivity. */
    @Test
    public void fullIntroStoresTimeAndEndsOnLastPage() {
        // setup() runs create, start and resume, so the pager and its first fragment exist before
        // any click.
        IntroInfoActivity intro = Robolectric.buildActivity(IntroInfoActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.container);
        // Page 0's button only advances the pager, from item 0 to item 1.
        click(intro, pager, R.id.buttonIntro);
        assertEquals(1, pager.getCurrentItem());
        // The morning choice on page 1 both stores the hour and moves on, which the loop's first
        // check at page 2 confirms.
        click(intro, pager, R.id.buttonIntro1morning);
        int hour = prefs.getInt("pref_notify_hour", -1);
        // The default of -1 fails this range check, so the test passes only when a morning hour of
        // 9 or 10 was written.
        assertTrue(hour >= 9 && hour <= 10);
        // Pages 2, 3 and 4 are each checked and then advanced. The click on page 4, the fifth and
        // last, is the one that must end the intro.
        for (int page = 2; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            click(intro, pager, R.id.buttonIntro);
        }
        assertEquals(NoAddressActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Defaulting to false means this passes only if finishing the intro wrote the flag.
        assertTrue(prefs.getBoolean(SplashScreen.INTRO_SHOWED, false));
    }

    /** With intro_30 only the time page shows; one choice turns the reminder on, arms it and ends the intro. */
    @Test
    public void singleTimePageEndsAfterOneChoice() throws Exception {
        // Cancels all WorkManager work and blocks on the result, so the job lookups below start
        // from an empty queue.
        WorkManager.getInstance(App.getInstance()).cancelAllWork().getResult().get();
        // The intro_30 extra makes the activity open on the time page alone.
        Intent start = new Intent(App.getInstance(), IntroInfoActivity.class).putExtra(IntroInfoActivity.intro_30, true);
        IntroInfoActivity intro = Robolectric.buildActivity(IntroInfoActivity.class, start).setup().get();
        // Finding the pager inline is enough here, because the single page sits at current item 0.
        click(intro, intro.findViewById(R.id.container), R.id.buttonIntro2day);

        assertTrue(prefs.getBoolean("prefence_push_notification", false));
        assertNotNull(work(AlarmSyncJob.class));
        assertNotNull(work(AlarmDailyJob.class));
        assertEquals(NoAddressActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** Paging two pages on from the time page and back keeps the time chosen there. */
    @Test
    public void pagingBackKeepsChosenTime() {
        IntroInfoActivity intro = Robolectric.buildActivity(IntroInfoActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.container);
        // Jumping straight to page 1 without animation skips the first page's button.
        pager.setCurrentItem(1, false);
        click(intro, pager, R.id.buttonIntro1morning);
        // Moving two pages away and back may destroy and recreate the time page's view. The test
        // checks that recreation leaves the stored hour unchanged.
        pager.setCurrentItem(3, false);
        pager.setCurrentItem(2, false);
        // Runs posted work such as a rebuilt fragment's restore step before the hour is read.
        ShadowLooper.idleMainLooper();
        int hour = prefs.getInt("pref_notify_hour", -1);
        assertTrue(hour >= 9 && hour <= 10);
    }

    /** Clicks a button on the page the pager shows. */
    static void click(IntroInfoActivity intro, ViewPager pager, int button) {
        // Finds the page fragment by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its fragments. requireView throws if that page has no view
        // yet.
        intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + pager.getCurrentItem())
                .requireView().findViewById(button).performClick();
        // Drains the main looper so posted page changes and preference writes are done before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
