/*
 * Checks whether a newer release of the app is listed on its Google Play store page, keeping the
 * highest known version number and the time of the last store fetch in default shared preferences.
 * onHandleWork maps ACTION_CHECK to a once-per-checkPeriod silent check and ACTION_UPDATE to a
 * forced check that notifies at once. Version strings become integers by dropping dots and
 * right-padding with zeros to at least three digits, so "2.12" is 212 and "2.1" is 210. showPush
 * builds the update notification, whose tap and buttons broadcast UpdateVersionReceiver actions.
 */
package offo.vl.ru.offo.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.util.Util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Check for new release app in google play
 */
public class VersionCheckService extends JobIntentService {


    /**
     * Both actions run handleActionCheck; ACTION_UPDATE skips the one-day throttle and posts the
     * notification itself when a newer version is found.
     */
    public static final String ACTION_CHECK = "offo.vl.ru.offo.service.action.CHECK";
    public static final String ACTION_UPDATE = "offo.vl.ru.offo.service.action.UPDATE";

    /**
     * Holds the highest version integer seen so far, either the installed one or one read from the
     * store.
     */
    public static final String PREF_NEW_VER_INT = "pref_new_ver_int";
    /**
     * Epoch-millis time of the last store fetch that produced a version string; a failed fetch
     * does not update it, so the next non-forced call tries again.
     */
    static final String PREF_NEW_VER_CHECK_TIMESTAMP = "pref_new_ver_timestamp";

    /**
     * Check period is 1 days
     */
    static final long checkPeriod = 1 * 86400000;

    static int JOB_ID = Constants.JobsId.VERCHECK_JOB_ID;

    @Override
    public void onCreate() {
        super.onCreate();

        // On O and later the service goes into the foreground with the app's progress notification
        // (id 1) as soon as it is created, before any work is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(Constants.INPROGRESS_NOTIFICATION, App.getInstance().getProgressNotification(this));
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Null intents and unknown actions do nothing.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CHECK.equals(action)) {
                handleActionCheck(false);
            } else if (ACTION_UPDATE.equals(action)) {
                handleActionCheck(true);
            }
        }
    }


    /**
     * Check version of apk in updates in google PLAY
     */
    private void handleActionCheck(boolean forceShow) {
        try {
            SharedPreferences defValues = PreferenceManager.getDefaultSharedPreferences(this);
            // When this setting is false (default true) the method returns at once, even for a
            // forced ACTION_UPDATE.
            boolean needCheck = Util.getBooleanSetting(this, "prefence_newver_push_notification", true, defValues);
            if (!needCheck) {
                return;
            }

            long currentDateTime = App.getInstance().getCurrenDate().getTime();
            long lastCheck = defValues.getLong(PREF_NEW_VER_CHECK_TIMESTAMP, 0);

            // Only non-forced checks are throttled, and a lastCheck of 0 means never fetched. With
            // checkPeriod 86400000 ms, a call 20 hours after the last fetch returns here and one
            // 25 hours after goes on.
            if (!forceShow) {
                if (lastCheck != 0) {
                    if (currentDateTime - lastCheck < checkPeriod) {
                        return;
                    }
                }
            }

            // Текущая установленная версия
            String fullVersion = "2.12"
                    .replace("-DEBUG", "")
                    .replace("beta", "");
            // Same rule as get3IntValueFromString, but done inline, so a parse failure here goes
            // to the outer catch rather than returning 0.
            fullVersion = fullVersion.replace(".", "");
            while (fullVersion.length() < 3) {
                fullVersion += "0";
            }
            int currentVersion = Integer.valueOf(fullVersion);

            // Последня доступная версия
            int availableVersion = defValues.getInt(PREF_NEW_VER_INT, 0);

            // A stored version above the installed one sets the flag even if the network fetch
            // below fails.
            if (currentVersion < availableVersion) {
                // New version is already available and in memory
                App.newVersionAvailable = true;
            }

            // After an upgrade the stored value is raised to the installed version, so an older
            // stored store version is no longer treated as newer.
            if (currentVersion > availableVersion) {
                defValues.edit().putInt(PREF_NEW_VER_INT, currentVersion).apply();
            }

            // Fetch version from store
            String newVersion = null;
            try {
                String storePageUrl = "https://play.google.com/store/apps/details?id=";
                // Debug builds query the listing of the fixed package id; other builds use the
                // running package name.
                if (App.APP_DEBUG) {
                    storePageUrl += "offo.vl.ru.offo";
                } else {
                    storePageUrl += this.getPackageName();
                }
                // Downloads and parses the store page with a 30-second timeout, a desktop browser
                // user agent and a referrer header.
                Document document = Jsoup.connect(storePageUrl)
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                // The version text is the own text of the first div with itemprop softwareVersion.
                // If none matches, the exception is caught below and newVersion stays null.
                Elements tags = document.select("div[itemprop=softwareVersion]");

                Element first = tags.first();
                newVersion = first.ownText();

                defValues.edit().putLong(PREF_NEW_VER_CHECK_TIMESTAMP, App.getInstance().getCurrenDate().getTime()).apply();
            } catch (Exception e) {
                App.logCrashlytics(e);
            }

            if (newVersion == null || newVersion.isEmpty()) {
                return;
            }

            // The store version is converted the same way. For example, "2.13" becomes 213, which
            // is above an installed 212, so the new-version branch runs.
            String newVersionDigits = newVersion.replace(".", "");
            while (newVersionDigits.length() < 3) {
                newVersionDigits += "0";
            }
            int newVer = Integer.valueOf(newVersionDigits);

            // found new version
            if (newVer > currentVersion) {
                App.newVersionAvailable = true;
                defValues.edit().putInt(PREF_NEW_VER_INT, newVer).apply();

                // A forced check posts the notification now. Otherwise the notification is left to
                // App.setAlarmUpdatePush.
                if (forceShow) {
                    showPush(this, newVersion);
                } else {
                    App.setAlarmUpdatePush(App.getInstance());
                }
            }
        } catch (Exception e) {
            // Catches anything else, such as Integer.valueOf rejecting digits mixed with other
            // characters ("2.1b" becomes "21b").
            App.logCrashlytics(e);
        }
    }

    /**
     * Показ всплывающего сообщения
     */
    public static void showPush(Context context, String newVersion) {
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The yes broadcast carries only the ACTION_YES action and a userAnswer extra of 1.
        Intent yesIntent = new Intent(context, UpdateVersionReceiver.class);
        yesIntent.setAction(UpdateVersionReceiver.ACTION_YES);

        Bundle bundle = new Bundle();
        bundle.putInt("userAnswer", 1);
        yesIntent.putExtras(bundle);

        PendingIntent yesPendingIntent;
        // FLAG_IMMUTABLE exists only from M, so older releases use FLAG_UPDATE_CURRENT. The
        // request codes (12345 here, 12 for the no action) and the actions keep the two
        // PendingIntents apart.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            yesPendingIntent = PendingIntent.getBroadcast(context, 12345, yesIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            yesPendingIntent = PendingIntent.getBroadcast(context, 12345, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String prefix = "";
        // Only on M and earlier is the title prefixed with "OFFO. ".
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            prefix = "OFFO. ";
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        {
            // Tapping the body fires the same yes broadcast as the Update button, and auto-cancel
            // removes the notification after the tap.
            Notification.Builder mBuilder = new Notification.Builder(context)
                    .setContentTitle(prefix + "новая версия: " + newVersion)
                    .setContentText("Перейти к обновлению?")
                    .setSound(soundUri) //This sets the sound to play
                    .setAutoCancel(true)
                    .setWhen(when)
                    .setContentIntent(yesPendingIntent);

            mBuilder.setSmallIcon(R.drawable.icon_home_24);

            Intent noIntent = new Intent(context, UpdateVersionReceiver.class);
            noIntent.setAction(UpdateVersionReceiver.ACTION_NO);

            bundle = new Bundle();
            bundle.putInt("userAnswer", 1);
            noIntent.putExtras(bundle);

            PendingIntent noPendingIntent;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                noPendingIntent = PendingIntent.getBroadcast(context, 12, noIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                noPendingIntent = PendingIntent.getBroadcast(context, 12, noIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // "Обновить" sends ACTION_YES and "Закрыть" sends ACTION_NO.
            mBuilder.addAction(R.drawable.ic_done, "Обновить", yesPendingIntent);

            mBuilder.addAction(R.drawable.ic_w_close, "Закрыть", noPendingIntent);
            mBuilder.setColor(context.getResources().getColor(R.color.design_fab_send_daytheme));

            // From O a notification needs a channel. Its id here is the title including the
            // version, so each distinct version string gets its own high-importance channel
            // without vibration.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(prefix + "новая версия: " + newVersion, "offo", importance);
                notificationChannel.setDescription("Перейти к обновлению?");
                notificationChannel.enableVibration(false);

                notificationManager.createNotificationChannel(notificationChannel);

                mBuilder.setChannelId(prefix + "новая версия: " + newVersion);
            }

            // Fixed id 3, so a later showPush replaces the earlier update notification instead of
            // adding another.
            notificationManager.notify(Constants.VERSIONUPD_NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Uses the same conversion as handleActionCheck, so it returns 212 for "2.12".
     */
    public static int getAppVersion() {

        // Текущая установленная версия
        String fullVersion = "2.12"
                .replace("-DEBUG", "")
                .replace("beta", "");

        return get3IntValueFromString(fullVersion);
    }

    /**
     * Turns the OS release into a number the same way. For example, "8.1.0" gives 810 and "4.4.4"
     * gives 444.
     */
    public static int getOSVersion() {

        // Текущая версия android
        String fullVersion = Build.VERSION.RELEASE;

        return get3IntValueFromString(fullVersion);
    }

    public static int get3IntValueFromString(String version) {
        try {
            version = version.replace(".", "");
            while (version.length() < 3) {
                version += "0";
            }

            return Integer.parseInt(version);
        } catch (Exception e) {
            App.logCrashlytics(e);
        }

        return 0;
    }
}
