/*
 * Checks that Google Play Services are available and keeps a few registration values in the app's
 * default SharedPreferences. Each getter and setter pair reads or writes one key through Util
 * helpers. The keys are sentTokenToServer (default false), gsmToken (default empty string) and
 * is_app_update_channel_registered (default false). The class holds no state of its own, so values
 * persist across launches and are shared with any code that uses the same keys.
 */
package offo.vl.ru.offo.push;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import offo.vl.ru.offo.util.Util;

public class GcmUtils {

    final private static String TAG = "GcmUtils";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Checks whether Google Play Services are available on the device.
     */
    public static boolean checkPlayServices(Context c) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(c);
        // Any result other than SUCCESS gives false, including errors the user could resolve. No
        // resolution dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public static boolean getAppRegistered(Context c){
        return Util.getBooleanSetting(c,"sentTokenToServer", false, PreferenceManager.getDefaultSharedPreferences(c));
    }

    public static void setAppRegistered(Context c, boolean result){
        Util.saveBooleanSettingsApply(c,"sentTokenToServer", result, PreferenceManager.getDefaultSharedPreferences(c));
    }

    public static String getToken(Context c){
        return Util.getStringSetting(c,"gsmToken", "",
                PreferenceManager.getDefaultSharedPreferences(c));
    }

    public static void setToken(Context c, String token){
        Util.saveStringSettingsApply(c,"gsmToken", token, PreferenceManager.getDefaultSharedPreferences(c));
    }

    public static void setAppUpdateChannelRegisterd(Context c, boolean reg){
        Util.saveBooleanSettingsApply(c,"is_app_update_channel_registered", reg,
                PreferenceManager.getDefaultSharedPreferences(c));
    }

    public static boolean isAppUpdateChannelRegistered(Context c){
        return Util.getBooleanSetting(c,"is_app_update_channel_registered", false,
                PreferenceManager.getDefaultSharedPreferences(c));
    }



}
