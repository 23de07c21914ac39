/*
 * Decides when to ask the user for feedback, keeping a target time, an entry countdown, a
 * first-start time and a version code in SharedPreferences. shouldAskStart seeds these on first
 * use, then asks once the target time has passed or the countdown reaches zero. decreaseCounter
 * lowers the countdown at most once per ten minutes. A stored version code older than the build's
 * resets the target with the new-version entry count. setTargetNewVersion records the current
 * code, and clearNewVersion removes it.
 */
package offo.vl.ru.offo.asker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.BuildConfig;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.util.Util;

public class AskerControler {

    public static final String ASKER_PREF_FIRSTSTART = "asker_preff_first_start";
    public static final String FEED_PREF_TARGETTIME = "feed_target_time";
    public static final String FEED_PREF_TARGETCOUNT = "feed_target_count";
    public static final String FEED_PREF_FEEDVER = "feed_target_ver";
    public static final String FEED_PREF_COUNTEROPERATION = "feed_target_counteroperation";

    public static final int ASK_TYPE_4_NEW_VER = 4;
    public static final int ASK_TYPE_3_ASK_TROUBLE = 2;
    public static final int ASK_TYPE_2_ASK_RECALL = 1;
    public static final int ASK_TYPE_1_ASK_LIKE = 0;

    public static boolean shouldAskStart(Context c, long currentTimeMillis, SharedPreferences sp){

        // The stored code is not updated here, so while it stays older than the build, every call
        // resets the target before the checks below read it.
        if(newVersionComeForReply(c, sp)){
            setTarget(currentTimeMillis, Constants.FB_DELAY_COUNTER_DAYS, Constants.FB_DELAY_COUNTER_NEWVERENTER, c, sp);
        }

        long targetTime = Util.getLongSetting(c, FEED_PREF_TARGETTIME, -1, sp);
        long entersCount = Util.getLongSetting(c, FEED_PREF_TARGETCOUNT, -1, sp);
        long firstStart = Util.getLongSetting(c, ASKER_PREF_FIRSTSTART, -1, sp);

        // If any value is missing, the whole cycle restarts, firstStart included, and that call
        // never asks.
        if(firstStart == -1 || targetTime == -1 || entersCount == -1){
            Util.saveLongSettingsApply(c, ASKER_PREF_FIRSTSTART, currentTimeMillis, sp);
            setTarget(currentTimeMillis, Constants.FB_DELAY_COUNTER_DAYS, Constants.FB_DELAY_COUNTER_ENTERS, c, sp);
            return false;
        } else {
            // For example, a target time already in the past asks at once, whatever the remaining
            // count.
            if(targetTime < currentTimeMillis || entersCount == 0){
                return true;
            } else {
                // For example, a count of 1 drops to 0 and asks now; within ten minutes of the
                // previous decrement it stays at 1 and does not ask.
                entersCount = decreaseCounter(entersCount, c, sp, currentTimeMillis);
                if(entersCount <= 0){
                    return true;
                }
            }
        }
        return false;
    }

    public static void setTarget(long currentTime, int deltaDays, long deltaEnters, Context c, SharedPreferences sp){

        Calendar cal = App.getInstance().getCurrenCalendar();
        cal.setTimeInMillis(currentTime);
        // Adds calendar days from the given time, e.g. deltaDays 3 gives the same local clock time
        // three days later.
        cal.add(Calendar.DAY_OF_MONTH, deltaDays);

        Util.saveLongSettingsApply(c, FEED_PREF_TARGETTIME, cal.getTimeInMillis(), sp);
        // The count is stored as given and replaces any partly used countdown.
        Util.saveLongSettingsApply(c, FEED_PREF_TARGETCOUNT, deltaEnters, sp);
    }

    public static void setTargetNewVersion(Context c, SharedPreferences sp){
        try {
            int versionCode = BuildConfig.VERSION_CODE;
            Util.saveIntSettingsApply(c, FEED_PREF_FEEDVER, versionCode, sp);
        } catch(Exception ex){
            App.logCrashlytics(ex);
        }
    }

    public static boolean newVersionComeForReply(Context c, SharedPreferences sp){

        int storedVersionCode = Util.getIntSetting(c, FEED_PREF_FEEDVER, -1, sp);

        // With no stored code, either never set or cleared, there is no new-version reset.
        if(storedVersionCode == -1){
            return false;
        } else {
            return storedVersionCode < BuildConfig.VERSION_CODE;
        }
    }

    public static void clearNewVersion(Context c, SharedPreferences sp){
        Util.clearSetting(c, sp, FEED_PREF_FEEDVER);
    }

    public static long decreaseCounter(long currentEntersCount, Context c, SharedPreferences sp, long currentTimeMillis){

        // The default of 0 means the first decrement passes the gap check for any current time
        // past ten minutes after the epoch.
        long prev = Util.getLongSetting(c, FEED_PREF_COUNTEROPERATION, 0, sp);

        // at most one decrement per ten minutes
        if((currentTimeMillis - prev) <= 600000L){
            return currentEntersCount;
        }

        // The count never goes below zero, and the timestamp is only advanced when a decrement
        // actually happens.
        if(currentEntersCount > 0){
            currentEntersCount = currentEntersCount - 1;
            Util.saveLongSettingsApply(c, FEED_PREF_COUNTEROPERATION, currentTimeMillis, sp);
        }

        // The count is written even when unchanged, so a zero or skipped value is stored again as
        // it stands.
        Util.saveLongSettingsApply(c, FEED_PREF_TARGETCOUNT, currentEntersCount, sp);
        return currentEntersCount;
    }

}
