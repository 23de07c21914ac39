/*
 * Checks that the app enables the boot receiver, then clears every WorkManager job and sends a
 * boot broadcast. Each of the three jobs must then be back in ENQUEUED state, found by a tag equal
 * to the job class's full name.
 */
package offo.vl.ru.offo.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.everJobs.AlarmDailyJob;
import offo.vl.ru.offo.everJobs.AlarmSyncJob;
import offo.vl.ru.offo.everJobs.DEEPCheckSyncJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    /** App enables the boot receiver; after a reboot it arms the reminder and the counter check again. */
    @Test
    public void bootRearmsAlarms() throws Exception {
        App app = App.getInstance();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        // Cancels the jobs enqueued at app start so they can't satisfy the checks;
        // getResult().get() blocks until the cancel is applied.
        WorkManager.getInstance(app).cancelAllWork().getResult().get();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the receiver has run only after
        // idling.
        ShadowLooper.idleMainLooper();

        assertTrue(enqueued(AlarmSyncJob.class));
        assertTrue(enqueued(AlarmDailyJob.class));
        assertTrue(enqueued(DEEPCheckSyncJob.class));
    }

    /**
     * True if any work under the tag is still waiting; cancelled, running or finished entries
     * don't count.
     */
    static boolean enqueued(Class<?> job) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(App.getInstance()).getWorkInfosByTag(job.getName()).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) return true;
        }
        return false;
    }
}
