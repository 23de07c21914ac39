/*
 * Holds the location-permission request code and tests for runtime permissions (API 23+).
 */
package offo.vl.ru.offo.util;

import android.os.Build;

public class PermissionUtil {
    public static int CODE_PERM_LOCATION = 201;

    public static boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);

    }
}
