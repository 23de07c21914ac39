/*
 * Holds no state; the constructor accepts a Context and ignores it.
 */
package offo.vl.ru.offo.util;

import android.content.Context;

public class ThemePreferencesManager {

    public ThemePreferencesManager(Context context) {
    }
}
